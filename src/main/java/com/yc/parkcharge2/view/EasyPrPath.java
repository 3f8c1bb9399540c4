/*
 * Builds paths under the plate_temp folder of the app cache, creating that folder on each call. A
 * file path is that folder plus the name and ".jpg".
 */
package com.yc.parkcharge2.view;

import android.content.Context;

import java.io.File;

/**
 * 车牌照片临时目录
 */
public class EasyPrPath {

    public static String getPhotoTempFolderPath(Context context) {
        File folder = new File(context.getCacheDir(), "plate_temp");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getPhotoTempFilePath(Context context, String name) {
        return getPhotoTempFolderPath(context) + "/" + name + ".jpg";
    }
}
