/*
 * Downloads from the first URL passed to execute into the file path on a background thread,
 * publishing percent progress to the dialog, which is shown before the work starts. doInBackground
 * returns null or an error text. onPostExecute then hides the dialog and either shows the error in
 * a toast or starts the package installer on the file. A cancel deletes the file instead.
 */
package com.ixnevel.corelib.core.updateapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app package to a file while the progress dialog shows how far it got, then
 * asks the system to install it. Cancelling the dialog cancels the task (the part file is
 * deleted).
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private final Activity mActivity;
    private final String mFilePath;
    private final ProgressDialog mProgressDialog;

    /**
     * @param filePath where the package is saved
     */
    public DownloadTask(Activity activity, String filePath, ProgressDialog progressDialog) {
        mActivity = activity;
        mFilePath = filePath;
        mProgressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground. The dialog stays in its initial look
        // until the first progress update makes it determinate.
        mProgressDialog.show();
    }

    /**
     * @return null on success, otherwise what went wrong
     */
    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        File file = new File(mFilePath);
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.connect();
            // A reply other than 200 ends the task with the code and message before any file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
            // This is -1 when the server sends no length. Then no progress is published and the
            // dialog keeps its initial look.
            int fileLength = connection.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked once per chunk of up to 4096 bytes, before that
                    // chunk is written.
                    if (isCancelled()) {
                        return "cancelled";
                    }
                    total += count;
                    if (fileLength > 0) {
                        // total is a long, so the product cannot overflow: 500000 bytes of 2000000
                        // give 500000*100/2000000 = 25 percent.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            }
            return null;
        } catch (IOException e) {
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The finally block runs after the try block has closed the streams, so the part file
            // of a cancelled download is removed.
            if (isCancelled()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled(String result) {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so no install is started.
        new File(mFilePath).delete();
    }

    @Override
    protected void onPostExecute(String result) {
        mProgressDialog.dismiss();
        // A non-null result is an error text from doInBackground, and no install is tried.
        if (result != null) {
            Toast.makeText(mActivity, "下载失败: " + result, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive type makes the system hand the file to the installer.
        intent.setDataAndType(Uri.fromFile(new File(mFilePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
