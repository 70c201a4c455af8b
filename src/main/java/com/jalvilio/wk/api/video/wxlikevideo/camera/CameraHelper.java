package com.jalvilio.wk.api.video.wxlikevideo.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Opening and setting up the device camera for video recording.
 */
public class CameraHelper {

    /**
     * The id of the back camera, or of the first camera when there is no back one; -1 without any
     * camera.
     */
    public static int getDefaultCameraID() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /**
     * Opens the camera, or returns null when it cannot be had (no camera, in use, or no
     * permission).
     */
    public static Camera getCameraInstance(int cameraId) {
        if (cameraId < 0) {
            return null;
        }
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Sets the focus mode when the camera supports it; true when set.
     */
    public static boolean setCameraFocusMode(String focusMode, Camera camera) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
            return true;
        }
        return false;
    }
}
