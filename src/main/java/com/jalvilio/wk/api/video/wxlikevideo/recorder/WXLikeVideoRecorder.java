package com.jalvilio.wk.api.video.wxlikevideo.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;

import com.jalvilio.wk.api.video.utils.LogUtils;
import com.jalvilio.wk.api.video.wxlikevideo.views.CameraPreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records short videos (MPEG-4, H.264 + AAC) from the camera of a CameraPreviewView and the
 * microphone, into a file under the folder on external storage, with the take's first frame as
 * its thumbnail beside it. The camera and microphone are the device's, reached through
 * MediaRecorder.
 */
public class WXLikeVideoRecorder {

    private static final String TAG = "WXLikeVideoRecorder";
    private static final String DEFAULT_FOLDER = "/jalvilio/videos/";

    private final Context mContext;
    private final String mFolder;
    private final String mFileName;

    private int mOutputWidth = 320;
    private int mOutputHeight = 240;
    private CameraPreviewView mCameraPreviewView;
    private MediaRecorder mMediaRecorder;

    private String mFilePath;
    private boolean mRecording = false;
    private long mStartTime;
    /** Length of the last (or current) take in microseconds. */
    private long mTimestamp;

    private OnAudioInitFailedListener mOnAudioInitFailedListener;
    private OnStopRecordListener mOnStopRecordListener;

    /**
     * @param folder   folder under external storage (e.g. "/jalvilio/videos/"); null for the default
     * @param fileName file name without extension; null for one from the start time
     */
    public WXLikeVideoRecorder(Context context, String folder, String fileName) {
        this.mContext = context;
        this.mFolder = folder == null ? DEFAULT_FOLDER : folder;
        this.mFileName = fileName;
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setCameraPreviewView(CameraPreviewView view) {
        mCameraPreviewView = view;
    }

    public void setOnAudioInitFailedListener(OnAudioInitFailedListener listener) {
        mOnAudioInitFailedListener = listener;
    }

    public void setOnStopRecordListener(OnStopRecordListener listener) {
        mOnStopRecordListener = listener;
    }

    /**
     * Chooses the file for the next take.
     */
    public void initRecorder() {
        File dir = new File(Environment.getExternalStorageDirectory(), mFolder);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = mContext.getExternalFilesDir(null);
        }
        String name = mFileName != null ? mFileName : String.valueOf(System.currentTimeMillis());
        mFilePath = new File(dir, name + ".mp4").getAbsolutePath();
    }

    /**
     * Starts a take; false when the camera or microphone cannot be used.
     */
    public boolean startRecording() {
        if (mRecording) {
            return true;
        }
        if (mCameraPreviewView == null || mCameraPreviewView.getCamera() == null) {
            return false;
        }
        if (mFilePath == null || mFileName == null) {
            initRecorder();
        }
        Camera camera = mCameraPreviewView.getCamera();
        mMediaRecorder = new MediaRecorder();
        try {
            camera.unlock();
            mMediaRecorder.setCamera(camera);
            try {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } catch (RuntimeException e) {
                LogUtils.debug(TAG, "audio init failed");
                release(camera);
                if (mOnAudioInitFailedListener != null) {
                    mOnAudioInitFailedListener.audioInitFailed();
                }
                return false;
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoSize(mOutputWidth, mOutputHeight);
            // The front camera's preview is mirrored, so its turn is the other way round from the
            // sensor's turn that the video needs.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraPreviewView.getCameraId(), info);
            int orientation = mCameraPreviewView.getDisplayOrientation();
            mMediaRecorder.setOrientationHint(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - orientation) % 360 : orientation);
            mMediaRecorder.setOutputFile(mFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.debug(TAG, "start failed: " + e);
            release(camera);
            return false;
        }
        mRecording = true;
        mStartTime = System.currentTimeMillis();
        mTimestamp = 0;
        return true;
    }

    /**
     * Ends the take (if one runs). The stop listener is not told: it hears of a take the recorder
     * ends by itself (none here, as no length or size limit is set), while the caller that ends a
     * take goes on from there itself (its release, pause or interruption).
     */
    public void stopRecording() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mTimestamp = (System.currentTimeMillis() - mStartTime) * 1000;
        Camera camera = mCameraPreviewView.getCamera();
        try {
            mMediaRecorder.stop();
            saveThumbnail();
        } catch (RuntimeException e) {
            // stopped too soon: no valid file
            LogUtils.debug(TAG, "stop failed: " + e);
        }
        release(camera);
    }

    /**
     * Writes the take's first frame next to it as a JPEG of the same name (".jpg" for ".mp4"), the
     * thumbnail that the preview and the upload of the video read.
     */
    private void saveThumbnail() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mFilePath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                try (FileOutputStream out = new FileOutputStream(mFilePath.replace(".mp4", ".jpg"))) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
            retriever.release();
        } catch (IOException | RuntimeException e) {
            LogUtils.debug(TAG, "no thumbnail: " + e);
        }
    }

    private void release(Camera camera) {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        try {
            camera.lock();
        } catch (RuntimeException e) {
            // already locked or released
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /** Wall-clock start of the current take, in milliseconds. */
    public long getStartTime() {
        return mStartTime;
    }

    /** Length of the take in microseconds (while recording: so far). */
    public long getTimestamp() {
        if (mRecording) {
            return (System.currentTimeMillis() - mStartTime) * 1000;
        }
        return mTimestamp;
    }

    public interface OnAudioInitFailedListener {
        void audioInitFailed();
    }

    public interface OnStopRecordListener {
        void stopRecord(long timestamp);
    }
}
