/*
 * Copies each file listed directly under an asset folder into a directory, one file at a time in 8
 * KB chunks; the first IOException is printed and stops the remaining copies.
 */
package com.yc.parkcharge2.hyperlpr;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把assets目录下的模型文件复制到指定目录
 */
public class DeepAssetUtil {

    public static void CopyAssets(Context context, String assetDir, String dir) {
        try {
            // an absent asset folder lists nothing
            String[] files = context.getAssets().list(assetDir);
            for (String name : files) {
                InputStream in = context.getAssets().open(assetDir + "/" + name);
                // An existing file of the same name is overwritten, and the target directory must
                // already exist, since nothing here creates it.
                OutputStream out = new FileOutputStream(new File(dir, name));
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of stream, and only the len bytes actually read are
                // written from each chunk.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
