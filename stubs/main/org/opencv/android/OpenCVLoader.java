package org.opencv.android;

import android.content.Context;

/**
 * Stand-in for OpenCV Android SDK's OpenCVLoader: this OpenCV is plain Java (no native library to
 * load), so it is always ready.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        return true;
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        // Called before returning, unlike OpenCV's asynchronous load.
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
