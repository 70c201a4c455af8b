/*
 * Downloads the resource at a given address into a local file and reports percent complete to a
 * ProgressBar. doHttpRequest takes the source address and destination path from its first two
 * Params. It streams the response body to disk in 10 KB chunks and publishes a percentage after
 * each chunk, and onProgressUpdate pushes the first published value onto the bar. The result is a
 * Results holding the saved path on success, or a message chosen by the kind of exception caught.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;
import android.widget.ProgressBar;

import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class DownLoadDocTask extends AbstractTask {

    /**
     * Loop guard for the copy loop; doHttpRequest sets it to false in its finally block.
     */
    private boolean      finished = true;
    private ProgressBar  progressBar;

    public DownLoadDocTask(Context context, boolean isShowProgressDialog, ProgressBar progressBar) {
        super(context, isShowProgressDialog);
        this.progressBar = progressBar;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        HttpURLConnection httpURLConnection = null;
        RandomAccessFile output = null;
        InputStream inputStream = null;
        try {
            // The first Params holds the address to fetch and the second the file path to write;
            // both must be Strings, or the cast throws and the generic catch returns failure.
            String downUrl = (String) params[0].getObject();
            String saveUrl = (String) params[1].getObject();
            int curSize = 0;
            byte[] buf;
            httpURLConnection = (HttpURLConnection) new URL(downUrl).openConnection();
            httpURLConnection.setAllowUserInteraction(true);
            httpURLConnection.setConnectTimeout(15 * 1000);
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
                // Float math keeps curSize * 100 from overflowing int once more than about 21 MB
                // has arrived; e.g. 10240 bytes of 50000 gives 1024000 / 50000 = 20.48, cast to
                // 20.
                publishProgress((int) ((curSize * 100f) / totalSize), 0);
                if (curSize == totalSize) {
                    break;
                }
                Thread.sleep(10);
            }
            inputStream.close();
            output.close();
            httpURLConnection.disconnect();

            return new Results(true, saveUrl);
        }
        catch (ConnectException e) {
            e.printStackTrace();
            return new Results(false, "连接服务器失败");
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return new Results(false, "连接超时");
        }
        catch (Exception e) {
            e.printStackTrace();
            return new Results(false, "下载失败,格式或者路径错误");
        }
        finally {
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
        progressBar.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

}
