/*
 * Writes a bitmap to the given path as a JPEG at quality 100, creating any missing parent folders
 * first. The stream is closed even when compressing or flushing throws.
 */
package com.yc.parkcharge2.view;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 保存图片为JPEG文件
     */
    public static void savePic(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
