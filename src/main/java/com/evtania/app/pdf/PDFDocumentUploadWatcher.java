/*
 * Turns incoming service messages into application-wide broadcasts about a PDF upload. Each of
 * four message codes maps to one broadcast action that carries no extras, so receivers learn only
 * that the stage happened. Any other code is ignored without logging.
 */
package com.evtania.app.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.service.AbstractService;

public class PDFDocumentUploadWatcher extends AbstractService {

    public static final String TAG = "软航PDF文档服务";


    @Override
    protected void onReceiveMessage(Message message) throws RemoteException {
        Bundle arguments = message.getData();

        // A message without a data bundle is logged and dropped, even when its code is one of the
        // known ones.
        if (arguments == null){
            Log.e(TAG, "invalid message");
        }else {
            switch (message.what) {
                case 10980: {
                    // 通知所有接受者开始准备发送文件
                    this.sendBroadcast(new Intent("PDFKit2.Event.PDFUploadStart"));
                }
                break;
                case 10981: {
                    this.sendBroadcast(new Intent("PDFKit2.Event.PDFUploadComplete"));
                }
                break;
                case 10982: {
                    this.sendBroadcast(new Intent("PDFKit2.Event.PDFUploadFailed"));
                }
                break;
                case 10983: {
                    this.sendBroadcast(new Intent("PDFKit2.Event.PDFUploadActionDropped"));
                }
                break;
                default:
                    break;
            }
        }

    }
}
