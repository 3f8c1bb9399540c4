/*
 * Declares the plate recognition methods; their bodies live in the native library, so calling one
 * before that library is loaded throws UnsatisfiedLinkError.
 */
package com.yc.parkcharge2.hyperlpr;

/**
 * 车牌识别本地方法（libhyperlpr），调用前须先 System.loadLibrary("hyperlpr")
 */
public class DeepCarUtil {

    /**
     * Takes seven model file paths: cascade detection, then fine mapping, segmentation and
     * character recognition as prototxt/caffemodel pairs.
     */
    public static native long InitPlateRecognizer(String casacde_detection,
                                                  String finemapping_prototxt, String finemapping_caffemodel,
                                                  String segmentation_prototxt, String segmentation_caffemodel,
                                                  String charRecognization_proto, String charRecognization_caffemodel);

    public static native String SimpleRecognization(long inputMat, long object);
}
