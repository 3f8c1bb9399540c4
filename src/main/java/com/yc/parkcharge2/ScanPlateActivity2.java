/*
 * Runs a camera screen that shoots a frame, crops it to a rectangle from
 * EasyPrBiz.getDefRectFrame, saves the crop to a temp file and reads a licence plate from it with
 * the native recognizer. The holder callback opens and closes the camera as the preview surface
 * comes and goes. onResume loads OpenCV, and the loader callback builds the recognizer handle once
 * in a background task. A shutter press goes through startRecognize, which stops the preview and
 * starts RecognizeTask. Its result reaches recognizedCallback, which either returns the plate to
 * the caller and finishes, or restarts the preview.
 */
package com.yc.parkcharge2;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 车牌识别Activity
 */
public class ScanPlateActivity2 extends Activity
{
    private static final String TAG = "ParkCharge";

    private EasyPRPreSurfaceView surfaceView;           //摄像头预览区域
    private EasyPRPreViewMaskLayer maskLayerView;      //摄像头预览遮罩层
    private Button btnShutter, btnOpenLight;        //拍照、开关灯按钮
    private TextView text;                          //显示识别结果
    /**
     * Time in milliseconds of the last accepted shutter press; it starts at 0, so the first press
     * always passes the 2000 ms check.
     */
    long timestamp ;
    /**
     * Mirrors the flash state set through FlashLightUtils, and decides which way the next
     * light-button press switches it.
     */
    private boolean lightIsOpen=false;
    /**
     * Refreshed from the launching intent's extras on every onStart.
     */
    Bundle bundle = null; // 声明一个Bundle对象,用来存储数据
    MySurfaceViewHolderCallBack holderCallBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_plate2);
        surfaceView = (EasyPRPreSurfaceView) findViewById(R.id.preSurfaceView);
        maskLayerView =(EasyPRPreViewMaskLayer) findViewById(R.id.maskLayerView);
        btnShutter = (Button) findViewById(R.id.btnShutter);
        text = (TextView) findViewById(R.id.text);
        btnOpenLight = (Button) findViewById(R.id.btnOpenLight);

        // The callback's methods use surfaceView and maskLayerView, so those views are looked up
        // before it is registered.
        holderCallBack =new MySurfaceViewHolderCallBack();
        initListener();
        surfaceView.getHolder().addCallback(holderCallBack);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        bundle = getIntent().getExtras();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        // The camera is released when the activity is destroyed, and when its surface goes.
        CameraManager.get().closeDvice();
        super.onDestroy();
    }

    private void initListener()
    {
        btnShutter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Debounce: a press counts only if more than 2000 ms have passed since the last
                // accepted one; presses at 10000 and 11500 ms give one shot.
                long curTime = (new Date()).getTime();
                if (curTime - timestamp > 2000L)
                {
                    timestamp = (new Date()).getTime();
                    // Only the JPEG callback, the third argument, is supplied, so startRecognize
                    // receives the compressed JPEG bytes.
                    CameraManager.get().getCamera().takePicture(null, null, new Camera.PictureCallback()
                    {
                        @Override
                        public void onPictureTaken(byte[] bytes, Camera camera)
                        {
                            startRecognize(bytes, camera);
                        }
                    });
                }
            }
        });

        btnOpenLight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each press flips the flash and relabels the button with the action the next
                // press will take.
                if(!lightIsOpen){
                    FlashLightUtils.isLightEnable(true);
                    lightIsOpen=true;
                    btnOpenLight.setText("关灯");
                }else{
                    FlashLightUtils.isLightEnable(false);
                    lightIsOpen=false;
                    btnOpenLight.setText("开灯");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: the bundled OpenCV is used directly if present, otherwise OpenCV
        // Manager loads it and calls mLoaderCallback later.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.3.0", this, mLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    Log.i(TAG, "OpenCV loaded successfully");
                    // Repeated loadLibrary calls for a library already loaded by the same class
                    // loader are ignored, so resuming again does no harm here.
                    System.loadLibrary("hyperlpr");
                    // Copying model assets and building the recognizer do disk I/O, so they run in
                    // the background. Once handle is built, later onResume calls keep it.
                    if (handle != 0) {
                        break;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... arg0) {
                            initRecognizer();
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute();
                } break;
                default:
                {
                    // Any non-success status gets BaseLoaderCallback's default handling.
                    super.onManagerConnected(status);
                } break;
            }
        }
    };

    public void startRecognize(byte[] bytes, Camera camera)
    {
        Bitmap photo=null;
        boolean recognizing = false;
        try
        {
            // The decoded JPEG is rotated by 90 degrees, which swaps its width and height before
            // they are compared with the view's size.
            photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix matrix = new Matrix();
            matrix.postRotate(90f);
            photo = Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix,true);

            //计算比例
            float ratioByWitdth = (float) photo.getWidth() / (float) surfaceView.getWidth();
            // These ratios map view coordinates to photo pixels; a 1080x1920 photo shown in a
            // 540x960 view gives 2.0 for both.
            float ratioByHeight =  (float)photo.getHeight() / (float) surfaceView.getHeight();

            //根据比例算出截图的范围
            Rect rect = EasyPrBiz.getDefRectFrame(this);
            // With ratio 2.0, a frame at left 50, top 300, 440 wide and 200 high crops (100, 600)
            // at 880x400. A crop that runs past the photo's edge throws, and the catch below
            // handles it.
            Bitmap choseBitmap = Bitmap.createBitmap(photo,(int) (rect.left* ratioByWitdth),
                    (int) (rect.top* ratioByHeight), (int) (rect.width() * ratioByWitdth),
                    (int) (rect.height() * ratioByHeight), null,false);
            // RecognizeTask is not given this path; it lists the temp folder and decodes the first
            // file it finds there.
            String path = EasyPrPath.getPhotoTempFilePath(this, "1");
            BitmapUtil.savePic(choseBitmap, path);
            // Only the saved file is used after this, so the crop's pixels are freed at once.
            choseBitmap.recycle();

            RecognizeTask task = new RecognizeTask();
            // The argument 0 is not read by doInBackground.
            task.execute(0);
            // Set only after the task has started, so any failure above leaves it false and the
            // finally block restarts the preview.
            recognizing = true;
        }
        catch (Throwable e)
        {
            // Throwable also catches errors such as running out of memory while decoding or
            // cropping a large photo.
            Toast.makeText(MyApplication.getInstances(), "车牌识别--保存图片异常！！！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        finally
        {
            if (photo != null)
            {
                try
                {
                    photo.recycle();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Preview is stopped while recognition runs; recognizedCallback restarts it only when
            // the result is empty, and a successful result finishes the activity instead. A shot
            // whose crop or save failed starts no recognition, so its preview restarts here.
            if (CameraManager.get().getCamera() != null)
            {
                if (recognizing)
                {
                    CameraManager.get().getCamera().stopPreview();
                }
                else
                {
                    CameraManager.get().getCamera().startPreview();
                }
            }
        }
    }

    public void recognizedCallback(String getRecStr)
    {
        try
        {
            // A null or empty string means no plate was read.
            if (getRecStr != null && !"".equals(getRecStr))
            {
                text.setText(getRecStr);
                String sCarNo = getRecStr;
                Intent intent = new Intent();
                intent.putExtra("carNo", sCarNo); //存入数据到intent
                //设置结果，并进行传送, 第一个参数为结果码
                setResult(1, intent);
                finish();   // 结束当前activity
            }
            else
            {
                Toast.makeText(MyApplication.getInstances(), "换个姿势试试!", Toast.LENGTH_SHORT).show();
                if (CameraManager.get().getCamera() != null)
                {
                    CameraManager.get().getCamera().startPreview();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            Toast.makeText(MyApplication.getInstances(), "车牌识别出现异常 - ，请重试!", Toast.LENGTH_SHORT).show();
            // After an unexpected failure the screen closes rather than retrying.
            finish();
        }
    }
    /**
     * Set by initRecognizer to the absolute path of the app's internal files directory, both where
     * the model files are copied and where they are loaded from.
     */
    private static String sdcarddir = "";
    // written by the init task's thread, read by the recognition task's
    public static volatile long handle = 0;

    /**
     * Runs on the init task's background thread. It builds the seven model file paths and copies
     * the assets before the native init, so that init finds its files on disk.
     */
    public void  initRecognizer() {
        sdcarddir = this.getApplicationContext().getFilesDir().getAbsolutePath();
        String cascade_filename = sdcarddir + File.separator + "cascade.xml";
        String finemapping_prototxt = sdcarddir + File.separator +  "HorizonalFinemapping.prototxt";
        String finemapping_caffemodel = sdcarddir  + File.separator +  "HorizonalFinemapping.caffemodel";
        String segmentation_prototxt =  sdcarddir  + File.separator +  "Segmentation.prototxt";
        String segmentation_caffemodel =  sdcarddir  + File.separator +  "Segmentation.caffemodel";

        String character_prototxt =  sdcarddir  + File.separator +  "CharacterRecognization.prototxt";
        String character_caffemodel =  sdcarddir  + File.separator +  "CharacterRecognization.caffemodel";

        copyFilesFromAssets();

        // A non-zero handle means the recognizer is ready; the volatile write makes it visible to
        // RecognizeTask's thread.
        handle = DeepCarUtil.InitPlateRecognizer(cascade_filename, finemapping_prototxt, finemapping_caffemodel, segmentation_prototxt, segmentation_caffemodel, character_prototxt, character_caffemodel);
    }

    private void copyFilesFromAssets()
    {
        // Copies the "hyperlpr" asset folder into sdcarddir, so sdcarddir must be set before this
        // call.
        DeepAssetUtil.CopyAssets(this, "hyperlpr", sdcarddir);
    }

    //车牌识别异步任务
    class RecognizeTask extends AsyncTask<Integer,Integer, String>
    {
        @Override
        protected String doInBackground(Integer... integers)
        {
            // Stays empty when no file is found, when the handle is not yet built or when
            // recognition throws; recognizedCallback then shows a toast and restarts the preview.
            String license = "";
            try
            {
                File file = new File(EasyPrPath.getPhotoTempFolderPath(MyApplication.getInstances()));
                // listFiles returns null if the folder does not exist, which the checks below
                // cover.
                File[] files = file.listFiles();
                //获取图片个数。一般一个
                int nums = 0;
                if (files != null && files.length>0)
                {
                    nums = files.length;
                }
                Log.i("图片个数", "图片个数："+nums);
                // no recognition until initRecognizer has built handle
                if (files != null && files.length>0 && handle != 0){
                    String[] ss = new String[files.length];
                    // Only the first listed file is decoded.
                    Bitmap mBitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    Mat m = new Mat(width, height, CvType.CV_8UC4);
                    // bitmapToMat fills the Mat with the bitmap's RGBA pixels, and the native
                    // recognizer gets the Mat's native address together with the handle.
                    Utils.bitmapToMat(mBitmap, m);
                    license = DeepCarUtil.SimpleRecognization(m.getNativeObjAddr(), handle);
                }
            }
            catch (Throwable e)
            {
                Log.e("车牌识别异常", e.getMessage());
                e.printStackTrace();
            }
            return license;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so recognizedCallback may update the views
            // and finish the activity.
            recognizedCallback(result);
        }
    }

    class MySurfaceViewHolderCallBack implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            //打开相机并开始预览
            CameraManager.get().openCamera(ScanPlateActivity2.this);
            // The preview is drawn onto this surface's holder, and the mask layer starts once the
            // preview is running.
            CameraManager.get().startPreview(ScanPlateActivity2.this, surfaceView.getHolder());
            maskLayerView.onStart();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            if (CameraManager.get().getCamera() != null)
            {
                try
                {
                    // A single autofocus pass is requested each time the surface changes; a
                    // successful pass is followed by cancelAutoFocus.
                    CameraManager.get().getCamera().autoFocus(new Camera.AutoFocusCallback()
                    {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera)
                        {
                            if (success)
                            {
                                CameraManager.get().getCamera().cancelAutoFocus();
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    // autoFocus throws a RuntimeException when it fails; it is caught here so that
                    // a surface change cannot crash the screen.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // The surface going away releases the camera (surfaceCreated opens it again), then
            // triggers the activity's own onStop, which does nothing beyond the superclass call.
            CameraManager.get().closeDvice();
            onStop();
        }
    }

}
