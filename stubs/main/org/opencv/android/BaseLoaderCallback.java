package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OpenCV Android SDK's BaseLoaderCallback: the default answer to a failed load
 * logs it and closes the activity that asked.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    private final Context context;

    public BaseLoaderCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader/BaseLoaderCallback", "OpenCV loading failed, status " + status);
            // OpenCV's own callback shows a dialog before finishing.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
