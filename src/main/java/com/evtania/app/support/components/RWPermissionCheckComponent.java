/*
 * Asks an Activity host for storage read and write permissions on install and routes the answer to
 * two hook methods. install requests both permissions together under request code 10, but only
 * when either one is missing. onRequestPermissionsResult calls rwStoragePermissionGranted only
 * when both results come back granted, and calls rwStoragePermissionDenied otherwise. Both hooks
 * do nothing in this class.
 */
package com.evtania.app.support.components;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RWPermissionCheckComponent implements SupportComponent, ActivityCompat.OnRequestPermissionsResultCallback
{
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 10;

    @Override
    @TargetApi(16)
    public void install(ContextCallback callback)
    {
        Context context = callback.getContext();
        // A null or non-Activity context skips the check, because requestPermissions needs an
        // Activity.
        if (context != null && context instanceof Activity)
        {
            int readPermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermissionCheck != PackageManager.PERMISSION_GRANTED
                    || readPermissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void uninstall(ContextCallback callback)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Results for other request codes are ignored.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        {
            // read and write permissions are requested together
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                rwStoragePermissionGranted();
            }
            else
            {
                rwStoragePermissionDenied();
            }
        }
    }

    public void rwStoragePermissionGranted()
    {
    }

    public void rwStoragePermissionDenied()
    {
    }
}
