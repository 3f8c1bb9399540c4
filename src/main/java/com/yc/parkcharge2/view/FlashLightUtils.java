/*
 * Switches the shared camera's flash between torch and off by rewriting its parameters. It does
 * nothing when CameraManager holds no open camera.
 */
package com.yc.parkcharge2.view;

import android.hardware.Camera;

/**
 * 闪光灯开关
 */
public class FlashLightUtils {

    public static void isLightEnable(boolean enable) {
        Camera camera = CameraManager.get().getCamera();
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
