/*
 * Lets the PDF viewer reopen after the process crashes. Before a viewer starts,
 * addViewerLaunchFlag saves its launch arguments to a file in the data folder. install sets a
 * default uncaught-exception handler that, on a crash, reads that file back into a Bundle, starts
 * PDFViewerActivity in a new task with those extras and then ends the process.
 * clearViewerLaunchFlag removes the file, after which a crash only ends the process.
 */
package com.evtania.app.pdf;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.utils.SystemHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Has only static members. The application is held through a weak reference, so this class never
 * keeps it alive.
 */
@SuppressLint({"NewApi"})
public final class PDFViewerOnCrash {
    private static final String TAG = "软航文档组件";

    // Set by install from the application context and read by the crash handler to start the
    // viewer.
    private static WeakReference<Application> application;

    private static String getPDArgsFilePath() {
        return SystemHelper.getDataFolder() + "/pd_args.launch";
    }

    // Deletes any earlier file first, so arguments from a previous launch are not replayed.
    // Nothing is written unless the params, form fields and view settings are all present, while
    // the HTTP headers are optional.
    public static void addViewerLaunchFlag(Bundle bundle) {
        clearViewerLaunchFlag();

        Params fileParams = bundle.getParcelable("EDIT_FILE_PARAMS");
        CustomFields fileFormFields = bundle.getParcelable("EDIT_FILE_FORM_FIELDS");
        CustomFields httpHeaders = bundle.getParcelable("EDIT_FILE_HTTP_HEADERS");
        PDFSettings pdfRenderSettings = bundle.getParcelable("VIEW_SETTINGS");
        String filePath = bundle.getString("OpenFile");

        if (fileParams != null && fileFormFields != null && pdfRenderSettings != null) {
            try {
                FileOutputStream outputStream = new FileOutputStream(getPDArgsFilePath());
                // 记录文件路径、params、form fields、pdf render Settings
                DataOutputStream dataOut = new DataOutputStream(outputStream);
                // Record layout: path, params, form fields, view settings, then a marker saying
                // whether HTTP headers follow. loadViewerLaunchBundle reads the fields in exactly
                // this order, so both methods must change together.
                dataOut.writeUTF(filePath);
                // params
                fileParams.write(dataOut);
                // form fields
                fileFormFields.write(dataOut);
                // pdf render settings
                pdfRenderSettings.write(dataOut);
                // http headers
                if (httpHeaders != null){
                    // "f1H" means headers follow and "f0H" means there are none.
                    dataOut.writeUTF("f1H");
                    httpHeaders.write(dataOut);
                }else {
                    dataOut.writeUTF("f0H");
                }

            } catch (IOException e) {
                Log.e(TAG, "create pdf launch args failed!");
                // A write failure removes the file so that a half-written record is not read after
                // a crash.
                clearViewerLaunchFlag();
            }
        }
    }

    // Deletes the launch-arguments file if it exists, and logs at error level on every call.
    public static void clearViewerLaunchFlag() {
        Log.e(TAG, "clear pdf launch args");

        File clean = new File(getPDArgsFilePath());
        if (clean.exists()) {
            clean.delete();
        }
    }

    // Returns null when the file is missing or any read throws IOException. The crash handler then
    // skips the relaunch.
    private static Bundle loadViewerLaunchBundle() {
        File launch = new File(getPDArgsFilePath());

        Bundle bundle = null;

        if (launch.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(launch);

                DataInputStream dataIn = new DataInputStream(inputStream);
                // 记录文件路径、params、form fields、pdf render Settings
                String filePath = dataIn.readUTF();

                // params
                Params params = Params.read(dataIn);

                // form fields
                CustomFields fields = CustomFields.read(dataIn);

                // pdf render settings
                PDFSettings pdfRenderSettings = PDFSettings.read(dataIn);

                // http headers
                CustomFields formHeaders = new CustomFields();
                // Without the "f1H" marker, the headers entry is an empty CustomFields rather than
                // null.
                String formHeadersTag = dataIn.readUTF();
                if ("f1H".equals(formHeadersTag)) {
                    // get http headers
                    formHeaders = CustomFields.read(dataIn);
                }

                bundle = new Bundle();
                bundle.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
                bundle.putParcelable("EDIT_FILE_HTTP_HEADERS", formHeaders);
                bundle.putParcelable("EDIT_FILE_PARAMS", params);
                bundle.putParcelable("VIEW_SETTINGS", pdfRenderSettings);
                bundle.putString("OpenFile", filePath);

            } catch (IOException e) {
                bundle = null;
            }
        }

        return bundle;
    }

    // Only logs when context is null, or when the current default handler already comes from this
    // package.
    public static void install(Context context) {
        if (context == null) {
            Log.e(TAG, "Install failed: context is null!");
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Log.w(TAG, "PDFViewerOnCrash will be installed, but may not be reliable in API lower than 14");
            }

            final Thread.UncaughtExceptionHandler oldHandler = Thread
                    .getDefaultUncaughtExceptionHandler();


            // The handler installed below is an anonymous class whose name starts with this
            // package, for example com.evtania.app.pdf.PDFViewerOnCrash$1, so a second install is
            // recognised and skipped.
            if (oldHandler != null
                    && oldHandler.getClass().getName()
                    .startsWith("com.evtania.app.pdf")) {
                Log.e(TAG, "You have already installed PDFViewerOnCrash, doing nothing!");
            } else {
                // Keeps the application context rather than the passed one, so an activity passed
                // in is not retained.
                application = new WeakReference<>((Application) context.getApplicationContext());

                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        Log.e(TAG, "App has crashed, executing PDFViewerOnCrash's UncaughtExceptionHandler", throwable);

                        Bundle bundle = loadViewerLaunchBundle();

                        if (bundle == null) {
                            Log.e(TAG, "resume viewer after crashed ignored: no launch args.");
                        } else {
                            String filePath = bundle.getString("OpenFile", null);
                            if (filePath == null) {
                                Log.e(TAG, "resume viewer after crashed ignored: invalid file path.");
                            } else {
                                Log.d(TAG, "resume viewer after crashed.");

                                // FLAG_ACTIVITY_NEW_TASK is required because the viewer is started
                                // from the application context rather than from an activity.
                                Intent resumeIntent = new Intent(application.get(), PDFViewerActivity.class);
                                resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                resumeIntent.setAction(Intent.ACTION_VIEW);
                                Uri fileUri = Uri.fromFile(new File(bundle.getString("OpenFile", null)));
                                resumeIntent.setDataAndType(fileUri, "application/pdf");

                                Bundle resumeBundle = loadViewerLaunchBundle();

                                // params
                                resumeIntent.putExtras(resumeBundle);

                                application.get().startActivity(resumeIntent);
                            }
                        }

                        // After the relaunch attempt, or after either skip, the process is killed
                        // and exit status 10 is requested, so the crashed process does not go on
                        // running.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                });
            }
        }
    }
}
