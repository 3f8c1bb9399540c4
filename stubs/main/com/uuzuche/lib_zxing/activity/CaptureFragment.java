package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Stand-in for lib_zxing's CaptureFragment: a camera preview whose frames (NV21) are decoded with
 * zxing core's QR reader. A hit stops the camera and reports the text with a grayscale picture of
 * the frame; a miss is reported and the preview goes on.
 */
public class CaptureFragment extends Fragment implements Camera.PreviewCallback {

    private static final String TAG = "CaptureFragment";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private SurfaceView surfaceView;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This view is a bare SurfaceView with no layout or viewfinder overlay, unlike lib_zxing's
        // fragment, which inflates its own layout that includes a viewfinder.
        surfaceView = new SurfaceView(getActivity());
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            closeCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            // Only QR codes are read here, and the decoding runs on the thread that opened the
            // camera in onResume; lib_zxing instead decodes several barcode formats on a separate
            // thread.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            analyzeCallback.onAnalyzeFailed();
            return;
        } finally {
            reader.reset();
        }
        closeCamera();
        analyzeCallback.onAnalyzeSuccess(grayBitmap(source), result.getText());
    }

    private void closeCamera() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private static Bitmap grayBitmap(PlanarYUVLuminanceSource source) {
        byte[] lum = source.getMatrix();
        int[] pixels = new int[lum.length];
        for (int i = 0; i < lum.length; i++) {
            pixels[i] = 0xFF000000 | (lum[i] & 0xFF) * 0x010101;
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
