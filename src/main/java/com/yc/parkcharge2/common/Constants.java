package com.yc.parkcharge2.common;

public class Constants {
    /** 未上传 */
    public static final String UNUPLOAD_SING = "0";
    /** 已上传 */
    public static final String UPLOAD_SIGN = "1";
    /** 小型车 */
    public static final int CAR_TYPE_S = 0;

    // keys and codes of the server's replies {"code":..,"msg":..,"data":..}
    public static final String DATA = "data";
    /**
     * Codes are compared as text via optString, so a JSON number 0 matches SUCCESS as well.
     */
    public static final String CODE = "code";
    public static final String MSG = "msg";
    /** 请求成功 */
    public static final String SUCCESS = "0";
    /** 软件未授权（未付费或已过期） */
    public static final String UNPAID = "2";
}
