/*
 * Works out the default on-screen frame for the licence plate from the screen size.
 */
package com.yc.parkcharge2.view;

import android.content.Context;
import android.graphics.Rect;

public class EasyPrBiz {

    /**
     * 获得车牌的rect小方块
     */
    public static Rect getDefRectFrame(Context context) {
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        int left = 80;
        // Gives a square with 80-px side margins, centered vertically; e.g. 1080×1920 gives left
        // 80, top 960−460=500, right 1000, bottom 1420.
        int top = height / 2 - (width - 160) / 2;
        int right = width - left;
        int bottom = height / 2 + (width - 160) / 2;
        Rect rect = new Rect(left, top, right, bottom);
        return rect;
    }
}
