package org.opencv.core;

/** Stand-in for OpenCV's CvType: the one element type used, 8-bit unsigned with 4 channels. */
public final class CvType {

    // OpenCV's encoding: depth CV_8U (0) + (channels - 1) << 3
    public static final int CV_8UC4 = 24;
}
