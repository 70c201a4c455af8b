/*
 * Downloads a file to a local path with a chunked copy loop but without any progress view of its
 * own. doHttpRequest reads the source address and destination path from its first two Params and
 * publishes a percentage after each chunk. The progress, pre-execute and post-execute overrides
 * only delegate to AbstractTask. Success returns a fixed completion message rather than the saved
 * path, and any exception produces one generic failure result.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;

import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadWaterVideoTask extends AbstractTask {

    private boolean finished = true;

    public DownLoadWaterVideoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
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
            // Used both for the percentage and to end the loop once exactly this many bytes have
            // been written, without waiting for end of stream.
            int totalSize = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();
            File f = new File(saveUrl);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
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
                // Truncated percentage, e.g. 30720 of 40960 bytes gives 3072000 / 40960 = 75.
                publishProgress((int) ((curSize * 100f) / totalSize), 0);
                if (curSize == totalSize) {
                    break;
                }
                Thread.sleep(10);
            }
            inputStream.close();
            output.close();
            httpURLConnection.disconnect();
            return new Results(true, "下载完成");
        }
        catch (Exception e) {
            e.printStackTrace();
            return new Results(false, "下载失败，请重试");
        }
        finally {
            // Clears the loop flag and closes the stream, file and connection when the stream was
            // opened; failures while closing are only printed.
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
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Results results) {
        super.onPostExecute(results);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
