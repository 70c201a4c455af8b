package com.evtania.app.office.support.pdf.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evtania.app.files.ImagePreviewActivity;
import com.evtania.app.pdf.PDFViewerActivity;
import com.evtania.app.support.AbstractFileService;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

/**
 * Document service for PDF, XPS and image files (alias "pdf_document"). Remote files are first
 * downloaded by {@link AbstractFileService}; local files open in the in-app viewers.
 */
public class PDFFileService extends AbstractFileService {

    private static final String TAG = "软航PDF文档服务";

    @Override
    protected void processRequest(Params params, CustomFields customFormFields, CustomFields customHttpHeaders, Bundle data) {
        if (params.getDocumentLocalAddress() == null) {
            Log.e(TAG, "no local document to open");
            return;
        }
        Intent intent = new Intent(this, PDFViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle(data);
        extras.putParcelable("EDIT_FILE_PARAMS", params);
        extras.putParcelable("EDIT_FILE_FORM_FIELDS", customFormFields);
        if (customHttpHeaders != null) {
            extras.putParcelable("EDIT_FILE_HTTP_HEADERS", customHttpHeaders);
        }
        extras.putString("OpenFile", params.getDocumentLocalAddress());
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void processViewImageRequest(Message msg, Params params, Bundle data) {
        if (params.getDocumentLocalAddress() == null) {
            Log.e(TAG, "no local image to open");
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("OpenFile", params.getDocumentLocalAddress());
        startActivity(intent);
    }

    @Override
    protected void processViewXPSRequest(Message msg, Params params, Bundle data) {
        processRequest(params, new CustomFields(), null, data);
    }
}
