/*
 * Launches the system camera to record into a new file, then reads the recorded file's length and
 * first frame. It returns the path, the length and the thumbnail path to the caller. The target
 * file's path is saved in the instance state, so a recreated activity keeps waiting for the camera
 * result instead of recording again.
 */
package com.selmelia.jalvilio.android.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.selmelia.jalvilio.android.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a video for a web page (CommonWebViewActivity, on the page's "action_team_video_record" request): the
 * camera app records into {@link Constants#VIDEO_PATH}, then the result carries the video's path
 * (extra {@code videoPath}), its length in milliseconds (extra {@code recordTime})
 * and a thumbnail of its first frame (extra {@code videoThumbnail}; these are CommonWebViewActivity's VIDEO_PATH, RECORD_TIME and VIDEO_THUMBNAIL). Cancelled or failed: no result.
 */
public class TeamVideoRecordActivity extends Activity {

    /**
     * Result extra keys; the caller reads the same strings.
     */
    private static final String VIDEO_PATH = "videoPath";
    private static final String RECORD_TIME = "recordTime";
    private static final String VIDEO_THUMBNAIL = "videoThumbnail";

    /**
     * Matches the camera's result in onActivityResult; any other request code is ignored.
     */
    private static final int REQUEST_CAPTURE = 1;

    /**
     * Recording target, for example team_<millis>.mp4 under the video directory.
     */
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("videoFile") != null) {
            // Recreated while the camera runs: the path is restored and the camera is not launched
            // a second time.
            videoFile = new File(savedInstanceState.getString("videoFile"));
            return;
        }
        File dir = new File(Constants.VIDEO_PATH);
        dir.mkdirs();
        videoFile = new File(dir, "team_" + System.currentTimeMillis() + ".mp4");
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        // With no app to handle video capture, the caller gets RESULT_CANCELED at once.
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString("videoFile", videoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // The recording counts only with RESULT_OK and an existing file.
        if (resultCode != RESULT_OK || videoFile == null || !videoFile.exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        long recordTime = 0;
        String thumbnail = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is a string in milliseconds; when it is missing the length stays
            // 0.
            recordTime = duration == null ? 0 : Long.parseLong(duration);
            // Time 0 microseconds gives the first frame.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                // The thumbnail sits beside the video under the same name, team_123.mp4 becoming
                // team_123.jpg, saved as JPEG at quality 80.
                File thumb = new File(videoFile.getParentFile(), videoFile.getName().replace(".mp4", ".jpg"));
                FileOutputStream out = new FileOutputStream(thumb);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
                thumbnail = thumb.getAbsolutePath();
            }
        } catch (IOException | RuntimeException e) {
            // the video is still sent, without length or thumbnail
        } finally {
            try {
                // release() can throw on some platform versions, so its exceptions are swallowed
                // to keep the result step running.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        Intent result = new Intent();
        result.putExtra(VIDEO_PATH, videoFile.getAbsolutePath());
        result.putExtra(RECORD_TIME, recordTime);
        // Null when no frame could be read or saving it failed.
        result.putExtra(VIDEO_THUMBNAIL, thumbnail);
        setResult(RESULT_OK, result);
        finish();
    }
}
