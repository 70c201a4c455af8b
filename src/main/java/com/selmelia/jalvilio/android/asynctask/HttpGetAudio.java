/*
 * Downloads one URL into memory on a background thread and hands the bytes to an optional
 * listener. The listener's two methods run on the UI thread, one before the download and one
 * after. Any failure, including a non-200 answer, reaches the listener as null.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.os.AsyncTask;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one audio file over HTTP GET into memory; params[0] is the URL. The listener gets the
 * bytes, or null when the download failed or the server did not answer 200.
 */
public class HttpGetAudio extends AsyncTask<String, Void, byte[]> {

    private static final String TAG = "HttpGetAudio";

    /**
     * Optional; with none set, the task still downloads but the bytes go nowhere.
     */
    private OnTaskExecute onTaskExecute;

    /**
     * 下载前后的回调
     */
    public interface OnTaskExecute {
        void onPreExecute();

        void onPostExecute(byte[] byteData);
    }

    public void setOnTaskExecute(OnTaskExecute onTaskExecute) {
        this.onTaskExecute = onTaskExecute;
    }

    @Override
    protected void onPreExecute() {
        if (onTaskExecute != null) {
            onTaskExecute.onPreExecute();
        }
    }

    @Override
    protected byte[] doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            // Waits up to 15 s to connect and up to 30 s between reads.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "下载音频失败:" + conn.getResponseCode() + " " + params[0]);
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8 * 1024];
            int n;
            // Copies 8 KB at a time until end of stream; the whole file is kept in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.d(TAG, "下载音频异常:" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(byte[] result) {
        if (onTaskExecute != null) {
            onTaskExecute.onPostExecute(result);
        }
    }

}
