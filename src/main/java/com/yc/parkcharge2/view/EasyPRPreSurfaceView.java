/*
 * A plain SurfaceView with the two constructors needed to create it from code and from a layout
 * file.
 */
package com.yc.parkcharge2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 摄像头预览区域
 */
public class EasyPRPreSurfaceView extends SurfaceView {

    public EasyPRPreSurfaceView(Context context) {
        super(context);
    }

    public EasyPRPreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
