/*
 * Holds one process-wide Camera behind an eagerly built singleton. openCamera opens it only when
 * none is held, and startPreview binds it to a surface holder, so openCamera must come first.
 * closeDvice stops, releases and forgets the camera, so a later open starts fresh.
 */
package com.yc.parkcharge2.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理（单例）
 */
public class CameraManager {

    private static CameraManager instance = new CameraManager();

    private Camera camera;

    private CameraManager() {
    }

    public static CameraManager get() {
        return instance;
    }

    public void openCamera(Context context) {
        if (camera == null) {
            camera = Camera.open();
        }
    }

    public void startPreview(Activity activity, SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void closeDvice() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
