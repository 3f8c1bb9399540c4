/*
 * Checks scanned QR text and returns whatever follows the fixed owner prefix.
 */
package com.yc.parkcharge2.util;

/**
 * 处理二维码的工具类
 */
public class QRCodeUtil {

    public static final String PREFIX = "sample_owner_";

    /**
     * 处理二维码返回来的内容判断是否符合要求
     */
    public static String checkReult(String result) {
        if (result == null || "".equals(result)) {
            throw new RuntimeException("二维码内容为空");
        }
        int idx = result.indexOf(PREFIX);
        if (idx == -1) {
            throw new RuntimeException("二维码内容不合法");
        }
        // Uses the first match and drops any text before it, e.g. "xsample_owner_123" gives "123";
        // a prefix at the very end gives an empty string.
        return result.substring(idx + PREFIX.length());
    }
}
