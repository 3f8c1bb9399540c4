package org.opencv.core;

/**
 * Stand-in for OpenCV's Mat: a matrix of 8-bit elements kept in a Java array (there is no native
 * object; its "address" is only an identity).
 */
public class Mat {

    private int rows;
    private int cols;
    private int type;
    private byte[] data;

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    /** Reallocates the matrix unless it already has this size and type. */
    public void create(int rows, int cols, int type) {
        if (data != null && this.rows == rows && this.cols == cols && this.type == type) {
            return;
        }
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        data = new byte[rows * cols * channels()];
    }

    /** Copies bytes in starting at element (row, col); returns how many were copied. */
    public int put(int row, int col, byte[] bytes) {
        int start = (row * cols + col) * channels();
        int n = Math.min(bytes.length, data.length - start);
        System.arraycopy(bytes, 0, data, start, n);
        return n;
    }

    public long getNativeObjAddr() {
        // Identity hashes can repeat for two live Mats, but real addresses cannot.
        return System.identityHashCode(this);
    }

    private int channels() {
        return (type >> 3) + 1;
    }
}
