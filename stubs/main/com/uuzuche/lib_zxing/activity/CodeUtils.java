package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

/** Stand-in for lib_zxing's CodeUtils: only the callback the capture fragment reports to. */
public class CodeUtils {

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
