/*
 * Draws a Camera's preview into this SurfaceView. The preview starts when the surface is created,
 * restarts on every size or format change and stops when the surface goes away. changeCameraId
 * releases the held camera, opens another in its place and previews it on the same holder.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

/**
 * Shows a camera's preview on its surface while the surface exists.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /** Switches to another camera: releases the current one and previews the new one. */
    public Camera changeCameraId(int cameraId) {
        // The preview is stopped before the camera is released, then the new camera is attached to
        // the same holder.
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
        }
        // The result may be null when the camera can't be opened; startPreview then does nothing
        // and null is returned.
        mCamera = CameraUtils.getCameraInstance(cameraId);
        startPreview(getHolder());
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped and started again so the camera picks up the changed surface.
        stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void startPreview(SurfaceHolder holder) {
        // Does nothing without a camera or before the surface exists.
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            DebugLog.ex(e);
        }
    }

    private void stopPreview() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                DebugLog.ex(e);
            }
        }
    }
}
