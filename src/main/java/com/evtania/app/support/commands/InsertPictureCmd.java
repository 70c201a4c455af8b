/*
 * Sends the WPS_INSERT_IMAGE action with a bookmark name and image path taken from parameters 0
 * and 1. It sets no pending flag and handles no reply.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;

public class InsertPictureCmd extends WPSDocumentServiceCommand {

    public InsertPictureCmd(Context context) {
        super(context);
    }

    @Override
    public String label() {
        return "KT_Insert_Picture";
    }

    @Override
    void executeInternal(CommandParameters p, CommandCallback callback) {
        /*
            WPS_INSERT_IMAGE// 动作：在书签处插入图片；WPS_INSERT_IMAGE_PATH
            WPS_INSERT_IMAGE_BOOKMARK // 需要插入图片的书签名
            WPS_INSERT_IMAGE_PATH // 图片在设备中的绝对路径
         */
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_INSERT_IMAGE");
        // Both values must be non-null; getString otherwise throws ClassCastException before the
        // Bundle is sent.
        bundle.putString("WPS_INSERT_IMAGE_BOOKMARK", p.getString(0));
        bundle.putString("WPS_INSERT_IMAGE_PATH", p.getString(1));
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
