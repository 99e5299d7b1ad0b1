/*
 * Static helpers that check for camera hardware and open cameras by id through the
 * android.hardware.Camera API. When a camera can't be opened they log the failure and return null
 * or false instead of throwing.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

/**
 * The device's cameras through the platform Camera API.
 */
@SuppressWarnings("deprecation")
public final class CameraUtils {

    private CameraUtils() {
    }

    public static boolean isCameraSupported(Context context) {
        // The check needs both the package manager feature and a camera count above zero.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && Camera.getNumberOfCameras() > 0;
    }

    public static boolean isFrontCameraSupported(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reuses one CameraInfo for every id and stops at the first front-facing camera.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /** Whether the camera can light its flash as a torch. */
    public static boolean isFlashSupported(Context context, int cameraId) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return false;
        }
        // The camera is opened only to read its flash modes, so the check returns false when it
        // can't be opened, for example while it is in use. The finally block releases the camera
        // whichever way the check ends.
        Camera camera = getCameraInstance(cameraId);
        if (camera == null) {
            return false;
        }
        try {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            // Only torch mode counts, so a camera that offers only other flash modes is reported
            // as unsupported.
            return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } finally {
            camera.release();
        }
    }

    /** @return the opened camera, or null when it can't be opened */
    public static Camera getCameraInstance(int cameraId) {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or the id is invalid;
            // the exception is logged with the id.
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            DebugLog.ex(e, cameraId);
            return null;
        }
    }
}
