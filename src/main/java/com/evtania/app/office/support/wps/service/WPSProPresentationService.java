/*
 * Keeps the presentation interface handed over by the connection service and, once it arrives,
 * reports the document as opened through sendOpenEvent. The handle sits in a static field, so
 * every instance of this class shares the same presentation, and isDocumentOpened turns true once
 * any instance has received one.
 */
package com.evtania.app.office.support.wps.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

import cn.wps.moffice.service.presentation.Presentation;

public class WPSProPresentationService extends WPSProConnectionService {
    private static Presentation mPresentation = null;

    private Handler presentationLoadCheckHandler = new Handler();

    @Override
    protected boolean isDocumentOpened() {
        return mPresentation != null;
    }

    @Override
    protected void onCreateService(IInterface iInterface) {
        // An interface of any other type is ignored, which leaves the stored handle and the open
        // state unchanged.
        if (iInterface instanceof Presentation) {
            mPresentation = (Presentation) iInterface;
            loadCheck();
        }
    }

    @Override
    protected void returnInternalProperties(String propertyIds, Bundle propertyValues, Messenger msg) throws RemoteException {

    }

    private void loadCheck() {
        onDocLoaded();
    }

    private void onDocLoaded(){
        if (mParams != null){
            sendOpenEvent(mParams.getDocType(), mParams.getRawFileType() != null ? mParams.getRawFileType().name() : "unknown");
        }
    }
}
