/*
 * Builds a black full-screen layout holding one VideoView, then plays the given URL with a media
 * controller. The activity closes when playback finishes, when it fails, or at once when no URL is
 * given.
 */
package com.selmelia.jalvilio.android.activity.subscription;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a web page's video (extra {@code src}, a URL) full screen in landscape, when the page asks for it through
 * the JS bridge ("fullScreen"). Closes at the end of the video or when it cannot be played.
 */
public class FullScreenForWebviewVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so it comes first along
        // with the full-screen flag.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        String src = getIntent().getStringExtra("src");
        // A missing or blank src closes the activity before any view is built.
        if (src == null || src.trim().isEmpty()) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        MediaController controller = new MediaController(this);
        // Anchors the play and seek controls to the video so they appear over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player shows no error dialog
                // and does not call the completion listener; finish() closes the activity itself.
                finish();
                return true;
            }
        });
        // The URL is trimmed, the same way the blank check above trims it.
        videoView.setVideoURI(Uri.parse(src.trim()));
        videoView.start();
    }
}
