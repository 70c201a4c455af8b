/*
 * Downloads a file to a local path and drives a SectorProgressView, managing its visibility as
 * well as its percentage. onPreExecute shows the view at 0 percent, onProgressUpdate sets the
 * percentage published after each 10 KB chunk, and onPostExecute hides it again. doHttpRequest
 * returns a Results with the saved path on success, and every caught exception type yields the
 * same failure message.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;
import android.view.View;

import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.video.SectorProgressView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadVideoTask extends AbstractTask {

    /**
     * Keeps the copy loop running; cleared in the finally block of doHttpRequest.
     */
    private boolean          finished = true;
    private SectorProgressView progressBar;

    public DownLoadVideoTask(Context context, boolean isShowProgressDialog, SectorProgressView progressBar) {
        super(context, isShowProgressDialog);
        this.progressBar = progressBar;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        HttpURLConnection httpURLConnection = null;
        RandomAccessFile output = null;
        InputStream inputStream = null;
        try {
            String downUrl = (String) params[0].getObject();
            String saveUrl = (String) params[1].getObject();
            int curSize = 0;
            byte[] buf;
            httpURLConnection = (HttpURLConnection) new URL(downUrl).openConnection();
            httpURLConnection.setAllowUserInteraction(true);
            // Content length from the response headers; it is the denominator for the percentage
            // and the byte count at which the loop stops early.
            int totalSize = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();
            File f = new File(saveUrl);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            // Opened in read-write mode after the parent directories are created; seek(0) makes
            // writing start at the beginning of the file.
            output = new RandomAccessFile(f, "rw");
            int increase = 0;
            output.seek(curSize);
            buf = new byte[1024 * 10];
            while (finished) {
                increase = inputStream.read(buf);
                if (increase == -1) {
                    break;
                }
                output.write(buf, 0, increase);
                curSize += increase;
                publishProgress((int) ((curSize * 100f) / totalSize), 0);
                if (curSize == totalSize) {
                    break;
                }
                // Short pause between chunks; an interrupt here surfaces as InterruptedException
                // and returns the failure result.
                Thread.sleep(10);
            }
            inputStream.close();
            output.close();
            httpURLConnection.disconnect();

            return new Results(true, saveUrl);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return new Results(false, "下载失败,格式或者路径错误");
        }
        catch (IOException e) {
            e.printStackTrace();
            return new Results(false, "下载失败,格式或者路径错误");
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return new Results(false, "下载失败,格式或者路径错误");
        }
        finally {
            // Runs on every exit path, so the loop flag is cleared and the stream, file and
            // connection are closed whether the download succeeded or failed, provided the input
            // stream was opened.
            finished = false;
            if (null != inputStream) {
                try {
                    inputStream.close();
                    if (output != null) {
                        output.close();
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage; the second published value is always 0 and is not read
        // here.
        progressBar.setPercent(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Results results) {
        progressBar.setVisibility(View.INVISIBLE);
        super.onPostExecute(results);
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setPercent(0f);
        super.onPreExecute();
    }

}
