package org.opencv.android;

/** Stand-in for OpenCV Android SDK's LoaderCallbackInterface: told when OpenCV is ready. */
public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
