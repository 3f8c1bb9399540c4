/*
 * Runs a camera preview under a mask frame, and on the shutter button captures a JPEG, crops the
 * region under the mask, saves it to a temp file, and runs native plate recognition on it in the
 * background. In onResume OpenCV is loaded; on success the hyperlpr native library is loaded and a
 * background task copies model assets and builds the recognizer, whose handle is kept in a static
 * field. The capture path is takePicture, then startRecognize, then RecognizeTask, then
 * recognizedCallback, which shows the plate in a toast and restarts the preview. The surface
 * callbacks open the camera and start the preview; surfaceDestroyed and onDestroy close it.
 */
package com.yc.parkcharge2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.parkcharge2.hyperlpr.DeepAssetUtil;
import com.yc.parkcharge2.hyperlpr.DeepCarUtil;
import com.yc.parkcharge2.view.BitmapUtil;
import com.yc.parkcharge2.view.CameraManager;
import com.yc.parkcharge2.view.EasyPRPreSurfaceView;
import com.yc.parkcharge2.view.EasyPRPreViewMaskLayer;
import com.yc.parkcharge2.view.EasyPrBiz;
import com.yc.parkcharge2.view.EasyPrPath;
import com.yc.parkcharge2.view.FlashLightUtils;

import java.io.File;
import java.util.Date;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class ScanPlateTestActivity extends Activity {
    private static final String TAG = "ParkCharge";

    //view
    private EasyPRPreSurfaceView surfaceView;
    private EasyPRPreViewMaskLayer maskLayerView;
    private Button btnShutter; //拍照
    private TextView text;
    private Button btnOpenLight;//开灯
    private boolean lightIsOpen = false;
    /**
     * Time in milliseconds of the last accepted shutter press. It starts at 0, so the first press
     * passes the two-second check.
     */
    long timestamp;
    private ImageView imageView;
    Bundle bundle = null;

    // written by the init task's thread, read by the recognition task's
    public static volatile long handle;
    /**
     * Set by initRecognizer to the app's internal files directory. Both the model paths and the
     * asset copy target read it, so it must be assigned before copyFilesFromAssets runs.
     */
    private static String sdcarddir = "";
    MySurfaceViewHolderCallBack holderCallBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_plate_test);
        surfaceView = (EasyPRPreSurfaceView) findViewById(R.id.preSurfaceView);
        maskLayerView = (EasyPRPreViewMaskLayer) findViewById(R.id.maskLayerView);
        btnShutter = (Button) findViewById(R.id.btnShutter);
        text = (TextView) findViewById(R.id.text);
        btnOpenLight = (Button) findViewById(R.id.btnOpenLight);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        holderCallBack = new MySurfaceViewHolderCallBack();

        initListener();
        // The camera is opened only once the surface exists, through this callback, not in
        // onCreate.
        surfaceView.getHolder().addCallback(holderCallBack);

    }

    class MySurfaceViewHolderCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            CameraManager.get().openCamera(ScanPlateTestActivity.this);
            CameraManager.get().startPreview(ScanPlateTestActivity.this, surfaceView.getHolder());
            maskLayerView.onStart();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Autofocus is tried only when CameraManager holds a camera. Any exception from
            // autoFocus is printed and ignored.
            if (CameraManager.get().getCamera() != null) {
                try {
                    //自动对焦
                    CameraManager.get().getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                // Focus runs once per surface change, and only a successful focus
                                // is cancelled afterwards.
                                CameraManager.get().getCamera().cancelAutoFocus();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // the camera goes with the surface; surfaceCreated opens it again
            CameraManager.get().closeDvice();
            onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bundle = getIntent().getExtras();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        // The camera is released here and in surfaceDestroyed.
        CameraManager.get().closeDvice();
        super.onDestroy();

    }


    private void initListener() {
        //拍摄按钮点击 事件
        btnShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curTime = new Date().getTime();
                // Example: with timestamp 9000, a press at 10000 gives 1000, which is not over
                // 2000, so it is ignored. A press at 11500 gives 2500, so it is accepted and
                // timestamp becomes 11500.
                if (curTime - timestamp > 2000) { //2秒内只能点击一次控制
                    timestamp = new Date().getTime();
                    // Only the JPEG callback is given, so data holds JPEG bytes that BitmapFactory
                    // can decode.
                    CameraManager.get().getCamera().takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            //拍照得到的照片
                            startRecognize(data, camera);

                        }
                    });
                }
            }
        });

        //打开和关闭 灯light
        btnOpenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lightIsOpen tracks the flash state in this activity. The button label names the
                // action the next press performs.
                if (!lightIsOpen) {
                    //打开闪光灯
                    FlashLightUtils.isLightEnable(true);
                    lightIsOpen = true;
                    btnOpenLight.setText("关灯");
                } else {
                    FlashLightUtils.isLightEnable(false);
                    lightIsOpen = false;
                    btnOpenLight.setText("开灯");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //等待系统加载
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.3.0", this, mLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            // With the bundled library, the callback is invoked directly on the UI thread.
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(ScanPlateTestActivity.this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(TAG, "OpenCV loaded successfully");
                    // Runs on every successful connect. Loading the same library again in the same
                    // class loader does nothing.
                    System.loadLibrary("hyperlpr");
                    // Asset copying and model loading run off the UI thread. Until they finish,
                    // handle is still 0; once built, later onResume calls keep it.
                    if (handle != 0) {
                        break;
                    }
                    // onPostExecute does no work, so nothing reports when loading is done.
                    // RecognizeTask checks handle for 0 instead.
                    new AsyncTask<Void,Void,Void>(){

                        @Override
                        protected Void doInBackground(Void... params) {
                            initRecognizer();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                        }
                    }.execute();

                }
                break;
                default:
                    // Statuses other than success go to BaseLoaderCallback's own handling.
                    super.onManagerConnected(status);
                    break;
            }
        }
    };


    /**
     * 拍照完后 fun(obj)--> obj--> 再进行以下操作
     * @param data
     * @param camera
     */
    public void startRecognize(byte[] data, Camera camera) {

        Bitmap rawBitmap = null;
        boolean recognizing = false;
        try {
            // The decoded JPEG is rotated 90 degrees before the ratios are taken, so widthRatio
            // and heightRatio are measured on the rotated image.
            rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            rawBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            //按蒙层的大小 裁剪出 车牌的图片

            //获取surface与bitmap的宽高比例 -按surface基数
            float widthRatio = (float) (rawBitmap.getWidth()) / surfaceView.getWidth();
            float heightRatio = (float) (rawBitmap.getHeight()) / surfaceView.getHeight();
            Rect mastLayerFrame = EasyPrBiz.getDefRectFrame(this);
            Rect rect = new Rect();
            rect.left = (int) (mastLayerFrame.left * widthRatio);
            rect.top = (int) (mastLayerFrame.top * heightRatio);
            rect.right = rect.left + (int) (mastLayerFrame.width() * widthRatio);
            rect.bottom = rect.top + (int) (mastLayerFrame.height() * heightRatio);

            // If the scaled rect reaches past the bitmap, createBitmap throws
            // IllegalArgumentException. The catch below then shows a toast and restarts the
            // preview.
            Bitmap bmp = Bitmap.createBitmap(rawBitmap, rect.left, rect.top, rect.width(), rect.height(), null, false);
            // The name is fixed, so every capture targets the same temp path.
            String fileName = "1";
            String path = EasyPrPath.getPhotoTempFilePath(this, fileName);
            BitmapUtil.savePic(bmp, path);

            imageView.setImageBitmap(bmp);


            //识别这张图片了，新开线程去调用识别方法返回一个识别到的结果

            new RecognizeTask().execute(0);
            // Set only after the task was started without throwing. The finally block uses it to
            // decide whether to stop or restart the preview.
            recognizing = true;
        } catch (Throwable e) {
            Toast.makeText(MyApplication.getInstances(), "车牌识别--保存图片异常！！！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // rawBitmap is recycled whether or not cropping succeeded. bmp is kept, because the
            // ImageView shows it.
            if (rawBitmap != null) {
                try {
                    rawBitmap.recycle();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Preview stays stopped while recognition runs. recognizedCallback restarts it once a
            // result, or an empty result, comes back; a capture that failed before restarts here.
            if (CameraManager.get().getCamera() != null) {
                if (recognizing) {
                    CameraManager.get().getCamera().stopPreview();
                } else {
                    CameraManager.get().getCamera().startPreview();
                }
            }
        }


    }


    /**
     * Decodes the first file in the temp photo folder off the UI thread and passes it to the
     * native recognizer. It returns the plate text, or an empty string.
     */
    class RecognizeTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String result = "";
            try {
                File photoFolder = new File(EasyPrPath.getPhotoTempFolderPath(MyApplication.getInstances()));
                int nums = 0;
                // listFiles returns null if the folder is missing or unreadable. nums is used only
                // for the log line.
                File[] files = photoFolder.listFiles();
                if (files != null && files.length > 0) {
                    nums = files.length;
                }
                Log.i("图片个数", "图片个数：" + nums);
                // no recognition until initRecognizer has built handle
                if (files != null && files.length > 0 && handle != 0) {
                    String[] picPaths = new String[files.length];
                    // Only files[0] is decoded, the first entry listFiles returns.
                    Bitmap temp = BitmapFactory.decodeFile(files[0].getAbsolutePath());
                    int rows = temp.getWidth();
                    int cols = temp.getHeight();
                    Mat image = new Mat(rows, cols, CvType.CV_8UC4);
                    // bitmapToMat fills the Mat as 4-channel RGBA, sized to the bitmap.
                    Utils.bitmapToMat(temp, image);
                    long matAddrRgba = image.getNativeObjAddr();
                    // The native side gets the Mat through its address. image is a local that
                    // stays reachable until this call returns.
                    result = DeepCarUtil.SimpleRecognization(matAddrRgba, handle); //识别
                }
            } catch (Throwable e) {
                Log.e("车牌识别异常", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so the toasts and startPreview in recognizedCallback happen
            // there.
            recognizedCallback(s);
        }
    }


    /**
     * Both branches restart the preview and differ only in the toast. An empty or null result asks
     * the user to retry. An exception here shows an error toast and finishes the activity.
     */
    public void recognizedCallback(String plateRecognized) {
        try {
            if (plateRecognized != null && !"".equals(plateRecognized)) {
                Toast.makeText(MyApplication.getInstances(), "车牌号：" + plateRecognized, Toast.LENGTH_SHORT).show();
                //这里不跳转页面

                if (CameraManager.get().getCamera() != null) {
                    CameraManager.get().getCamera().startPreview();
                }


            } else {
                Toast.makeText(MyApplication.getInstances(), "换个姿势试试!", Toast.LENGTH_SHORT).show();
                if (CameraManager.get().getCamera() != null) {
                    CameraManager.get().getCamera().startPreview();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(MyApplication.getInstances(), "车牌识别出现异常 - ，请重试!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Runs on the init task's background thread. The assets must be copied before
     * InitPlateRecognizer, because all seven paths point into the files directory. handle is
     * written last, so RecognizeTask sees a nonzero value only after the copy and the init have
     * both finished.
     */
    public void initRecognizer() {
        sdcarddir = this.getApplicationContext().getFilesDir().getAbsolutePath();
        String cascade_filename = sdcarddir + File.separator + "cascade.xml";
        String finemapping_prototxt = sdcarddir + File.separator + "HorizonalFinemapping.prototxt";
        String finemapping_caffemodel = sdcarddir + File.separator + "HorizonalFinemapping.caffemodel";
        String segmentation_prototxt = sdcarddir + File.separator + "Segmentation.prototxt";
        String segmentation_caffemodel = sdcarddir + File.separator + "Segmentation.caffemodel";
        String character_prototxt = sdcarddir + File.separator + "CharacterRecognization.prototxt";
        String character_caffemodel = sdcarddir + File.separator + "CharacterRecognization.caffemodel";
        copyFilesFromAssets();

        handle = DeepCarUtil.InitPlateRecognizer(cascade_filename, finemapping_prototxt, finemapping_caffemodel, segmentation_prototxt, segmentation_caffemodel, character_prototxt, character_caffemodel);

    }


    private void copyFilesFromAssets() {
        // Copies the "hyperlpr" asset folder into sdcarddir, where initRecognizer's paths expect
        // the model files.
        DeepAssetUtil.CopyAssets(this, "hyperlpr", sdcarddir);
    }


}
