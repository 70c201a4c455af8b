/*
 * Does not open or release the camera: whoever calls setCamera keeps and frees it. The preview
 * starts from one of two sides, whichever comes last: setCamera when the surface is already valid,
 * or surfaceCreated once the surface appears after the camera is set. surfaceChanged restarts the
 * preview on the resized surface, and surfaceDestroyed only stops it. The turn computed in
 * setCamera is kept so the recorder can read it through getDisplayOrientation.
 */
package com.jalvilio.wk.api.video.wxlikevideo.views;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live camera picture: once a camera is set, the preview runs on this surface, turned
 * to match the screen orientation.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private int mCameraId;
    private int mDisplayOrientation;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }

    /** Degrees the preview is turned by. */
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /**
     * Uses the camera for the preview; starts at once when the surface already exists.
     */
    public void setCamera(Camera camera, int cameraId) {
        mCamera = camera;
        mCameraId = cameraId;
        mDisplayOrientation = displayOrientation(cameraId);
        camera.setDisplayOrientation(mDisplayOrientation);
        // Without a valid surface the preview is left for surfaceCreated to start.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview(getHolder());
        }
    }

    private int displayOrientation(int cameraId) {
        // Falls back to no rotation when the view does not sit in an Activity.
        int rotation = Surface.ROTATION_0;
        if (getContext() instanceof Activity) {
            rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        }
        // Surface rotation constants run 0 to 3, so this gives 0, 90, 180 or 270 degrees.
        int degrees = rotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the turn is inverted to undo the mirroring, e.g. sensor 270 at
            // rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: e.g. sensor 90 with the screen turned 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview(SurfaceHolder holder) {
        // Nothing to show until setCamera has supplied a camera.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            // the surface went away; the next surfaceCreated starts again
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // The running preview is stopped first so that startPreview binds it again to the
            // resized surface.
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // not running
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                // Only the preview stops here; the camera stays open for the next surfaceCreated.
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                // already released
            }
        }
    }
}
