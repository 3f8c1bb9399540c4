/*
 * Drives the device-facing screens under Robolectric. A QR code is painted into a fake camera
 * preview frame to park or check out a plate. The plate-scan screens are taken through preview,
 * torch, shutter and recognition, and the print screen is given paired Bluetooth devices and a
 * bound printer service. The tests reach the app's database through MyApplication and the camera
 * through the CameraManager singleton, which the @After method closes. Helpers at the bottom build
 * the inputs: NV21 frames, blank JPEGs, device lists and a checkout intent.
 */
package com.yc.parkcharge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gprinter.service.GpPrintService;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.gen.ParkRecDao;
import com.yc.parkcharge2.print.observer.BluetoothObserver;
import com.yc.parkcharge2.view.CameraManager;
import com.yc.parkcharge2.view.EasyPrBiz;
import com.yc.parkcharge2.view.EasyPrPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device jobs: QR entry, plate scan and receipt printing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DeviceJobsTest {

    /**
     * The one plate used for the QR content, the print intent's extras and the recognition result.
     */
    private static final String PLATE = "粤B12345";

    /**
     * closeDvice clears the held camera, so that openCamera in the next test opens its own camera
     * instead of finding this one.
     */
    @After
    public void closeCamera() {
        // the plate scan's camera lives in a singleton
        CameraManager.get().closeDvice();
    }

    @Test
    public void qrScanParksNewPlateAndOpensCheckoutForKnownOne() throws Exception {
        // The first scan finds no open record for the plate, so it stores one record in state "0".
        scanQr("sample_owner_" + PLATE);
        assertEquals("停车成功！", ShadowToast.getTextOfLatestToast());
        List<ParkRec> recs = parkRecs().queryBuilder().where(ParkRecDao.Properties.CarNo.eq(PLATE)).list();
        assertEquals(1, recs.size());
        assertEquals("0", recs.get(0).getState());

        // A second scan of the same plate finds the open record and shows the checkout form
        // instead of adding a record, so the count stays at 1.
        MainActivity main = scanQr("sample_owner_" + PLATE);
        assertTrue(TestSupport.shown(main, R.id.btSaveCharge));
        assertEquals(PLATE, TestSupport.text(main, R.id.carNo));
        assertEquals(1, parkRecs().count());

        // paid and gone: the next scan of the plate parks it anew
        TestSupport.click(main, R.id.btSaveCharge);
        // Confirming the charge moves the record to state "1" and writes one ChargeRec. The next
        // scan therefore parks the plate again, and exactly one record is left in state "0".
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", parkRecs().load(recs.get(0).getId()).getState());
        scanQr("sample_owner_" + PLATE);
        assertEquals("停车成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, parkRecs().queryBuilder().where(ParkRecDao.Properties.CarNo.eq(PLATE), ParkRecDao.Properties.State.eq("0")).count());
        assertEquals(1, MyApplication.getInstances().getDaoSession().getChargeRecDao().count());
    }

    @Test
    public void qrScanOfOtherContentShowsErrorAndParksNothing() throws Exception {
        // Content that is not in the sample_owner_ form used above is rejected with a toast before
        // anything is stored.
        scanQr("http://example.com/" + PLATE);
        assertEquals("二维码内容不合法", ShadowToast.getTextOfLatestToast());
        assertEquals(0, parkRecs().count());
    }

    @Test
    public void plateScanShootsRecognizesAndFillsEntryForm() {
        MainActivity main = TestSupport.startMain();
        TestSupport.click(main, R.id.btScanPlate);
        // The scan screen is started for a result. Its intent is kept both to build the activity
        // and to send the result back to main later.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanPlateActivity2.class.getName(), scan.getComponent().getClassName());
        ActivityController<ScanPlateActivity2> controller = Robolectric.buildActivity(ScanPlateActivity2.class, scan).setup();
        ScanPlateActivity2 activity = controller.get();
        // The recognizer handle must become non-zero and survive a pause and resume before any
        // camera work begins.
        keepsRecognizerOnResume(controller, () -> ScanPlateActivity2.handle);
        Camera camera = openPreview(activity);
        // the surface going releases the camera; it opens again with the surface
        SurfaceView surface = activity.findViewById(R.id.preSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // After surfaceDestroyed the singleton holds no camera, so the next openPreview shows that
        // surfaceCreated opens a new camera and starts its preview.
        assertNull(CameraManager.get().getCamera());
        camera = openPreview(activity);

        // Each tap flips both the button label and the camera's flash mode, and the second tap
        // restores both.
        TestSupport.click(activity, R.id.btnOpenLight);
        assertEquals("关灯", TestSupport.text(activity, R.id.btnOpenLight));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        TestSupport.click(activity, R.id.btnOpenLight);
        assertEquals("开灯", TestSupport.text(activity, R.id.btnOpenLight));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Robolectric's camera hands the picture callback no bytes at once: the shot stops the
        // preview, and its recognition reads no plate
        activity.findViewById(R.id.btnShutter).performClick();
        assertFalse(shadowOf(camera).isPreviewing());
        TestSupport.waitFor(() -> "换个姿势试试!".equals(ShadowToast.getTextOfLatestToast()));
        // a picture too small to crop the frame from: the preview comes back for another shot
        camera.stopPreview();
        activity.startRecognize(jpeg(1, 1), camera);
        TestSupport.idle();
        assertEquals("车牌识别--保存图片异常！！！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera).isPreviewing());
        camera.stopPreview();
        // the callback's path with a real JPEG: crop, save, recognize (the stand-in reads no plate)
        activity.startRecognize(jpeg(camera), camera);
        // the saved crop is the frame's share of the upright photo (as wide as the picture is high)
        Bitmap photo = BitmapFactory.decodeFile(EasyPrPath.getPhotoTempFilePath(activity, "1"));
        // The picture is landscape, so the upright photo is as wide as the picture is high. The
        // crop width is the frame width scaled from surface pixels to photo pixels, with the
        // multiplication done before the integer division. For example, a 600-pixel frame on a
        // 1080-pixel surface over a picture 1440 high gives 600*1440/1080 = 800.
        int uprightWidth = camera.getParameters().getPictureSize().height;
        int surfaceWidth = activity.findViewById(R.id.preSurfaceView).getWidth();
        assertEquals(EasyPrBiz.getDefRectFrame(activity).width() * uprightWidth / surfaceWidth, photo.getWidth());
        TestSupport.waitFor(() -> "换个姿势试试!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(camera).isPreviewing());

        // A recognized plate finishes ScanPlateActivity2 with result code 1 and an intent that
        // carries the plate.
        activity.recognizedCallback(PLATE);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        // Robolectric does not route the result by itself, so it is handed to main here, which
        // then fills carNo after idling.
        shadowOf(main).receiveResult(scan, 1, shadowOf(activity).getResultIntent());
        TestSupport.idle();
        assertEquals(PLATE, TestSupport.text(main, R.id.carNo));
    }

    @Test
    public void scanPlateTestShowsItsToast() {
        // ScanPlateTestActivity goes through the same shutter and recognition steps, but it only
        // shows the plate in a toast and stays open.
        ActivityController<ScanPlateTestActivity> controller = Robolectric.buildActivity(ScanPlateTestActivity.class).setup();
        ScanPlateTestActivity activity = controller.get();
        keepsRecognizerOnResume(controller, () -> ScanPlateTestActivity.handle);
        Camera camera = openPreview(activity);
        activity.findViewById(R.id.btnShutter).performClick();
        assertFalse(shadowOf(camera).isPreviewing());
        activity.startRecognize(jpeg(camera), camera);
        TestSupport.waitFor(() -> "换个姿势试试!".equals(ShadowToast.getTextOfLatestToast()));
        activity.recognizedCallback(PLATE);
        assertEquals("车牌号：" + PLATE, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void printSendsReceiptToPairedPrinter() throws Exception {
        // One bonded device is named GP-Printer. The printed receipt is read back from
        // receipt_0.prn in the files folder, decoded as GB18030, and checked against each intent
        // extra.
        ActivityController<PrintActivity> controller = startPrint("GP-Printer");
        PrintActivity print = controller.get();
        File receipt = new File(print.getFilesDir(), "receipt_0.prn");
        String text = new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GB18030"));
        assertTrue(text, text.contains("停车场名称:一号停车场"));
        assertTrue(text, text.contains("车牌号:" + PLATE));
        assertTrue(text, text.contains("入场时间:12-01 08:30"));
        assertTrue(text, text.contains("停车时长:2小时5分钟"));
        assertTrue(text, text.contains("费用:5.0(元)"));

        // closed: no more printer events, the service let go
        controller.destroy();
        // Destroying the activity removes it from BluetoothObserver and unbinds the print service,
        // which shows up as one unbound connection on the application.
        assertEquals(0, BluetoothObserver.getInstance().countObservers());
        assertEquals(1, shadowOf(MyApplication.getInstances()).getUnboundServiceConnections().size());
    }

    @Test
    public void printWithoutPairedPrinterDiscovers() {
        // With no bonded device taken as the printer, printing starts Bluetooth discovery and no
        // receipt file is written.
        PrintActivity print = startPrint("Headset", null).get(); // the second one's name is not known
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertFalse(new File(print.getFilesDir(), "receipt_0.prn").exists());
    }

    private static ParkRecDao parkRecs() {
        return MyApplication.getInstances().getDaoSession().getParkRecDao();
    }

    /** Opens the entry form, taps 扫码 and shows the capture camera one frame holding a QR code of content. */
    private static MainActivity scanQr(String content) throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.click(main, R.id.btScan);
        // Reflection reads the fragment manager's private "shown" map and then the container
        // fragment's private camera field. Both field names must match the app's code.
        Map<Integer, Fragment> shown = ReflectionHelpers.getField(main.getSupportFragmentManager(), "shown");
        Camera camera = ReflectionHelpers.getField(shown.get(R.id.container), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter
        // resolution, width*height*3/2 bytes in all. For example, 640x480 gives 307200 + 153600 =
        // 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 0xFF is white and chroma 0x80 is neutral, so the frame starts plain white.
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        // Dark modules become luma 0, shifted 170 pixels right and 90 down. The preview must be at
        // least 470 wide and 390 high for the 300x300 code to fit without wrapping into the next
        // row.
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (qr.get(x, y)) {
                    nv21[(y + 90) * size.width + x + 170] = 0;
                }
            }
        }
        // The frame goes to the preview callback the fragment registered. Idling then runs the
        // decode result's posted work, such as the toast or the checkout form.
        shadowOf(camera).invokePreviewCallback(nv21);
        TestSupport.idle();
        return main;
    }

    /** Runs the preview surface's callbacks, as the window does when it shows the surface. */
    private static Camera openPreview(Activity activity) {
        // Fires surfaceCreated on every registered callback, then expects CameraManager to hold a
        // previewing camera. That camera is returned for shadow checks.
        SurfaceView surface = activity.findViewById(R.id.preSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = CameraManager.get().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** A JPEG of the camera's picture size. */
    private static byte[] jpeg(Camera camera) {
        Camera.Size size = camera.getParameters().getPictureSize();
        return jpeg(size.width, size.height);
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the size and the JPEG encoding matter here: the bitmap is blank, and recognition is
        // expected to read no plate from it.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Paired devices of those names, the printer service bound, the receipt from checkout, 打印 tapped. */
    private static ActivityController<PrintActivity> startPrint(String... deviceNames) {
        TestSupport.signIn();
        Application app = MyApplication.getInstances();
        Set<BluetoothDevice> devices = new HashSet<>();
        for (int i = 0; i < deviceNames.length; i++) {
            // The addresses end in the device index, 50, 51 and so on, so each device in the set
            // is distinct.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(deviceNames[i]);
            devices.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
        // bindService for GpPrintService hands back the binder of a service instance built by
        // Robolectric, so the activity gets a live connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
                Robolectric.buildService(GpPrintService.class).create().get().onBind(null));

        Intent intent = new Intent(app, PrintActivity.class);
        intent.putExtra("carNo", PLATE);
        intent.putExtra("start", "12-01 08:30");
        intent.putExtra("timeLong", "2小时5分钟");
        intent.putExtra("charges", "5.0");
        intent.putExtra("end", "2026-12-01 10:35:00");
        ActivityController<PrintActivity> controller = Robolectric.buildActivity(PrintActivity.class, intent).setup();
        PrintActivity print = controller.get();
        // Idling lets queued setup work, such as the service connection, run before printing. The
        // print button below is found by position, as the second child of the layout root.
        TestSupport.idle();
        // activity_print's 打印, the Button with android:onClick="printTestPageClicked"
        ViewGroup content = print.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        TestSupport.idle();
        return controller;
    }

    /** Once the recognizer is built, pausing and resuming the screen keeps it instead of building another. */
    private static void keepsRecognizerOnResume(ActivityController<?> controller, LongSupplier handle) {
        // The recognizer is built off the main thread, so the helper waits until the handle is
        // set.
        TestSupport.waitFor(() -> handle.getAsLong() != 0);
        long built = handle.getAsLong();
        controller.pause().resume();
        // A latch posted on AsyncTask's serial executor runs only after every task queued before
        // it, including any rebuild that resume started. It fails the test if that takes longer
        // than 10 seconds.
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        try {
            assertTrue(tasksDone.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The same handle after resume means no second recognizer was built.
        assertEquals(built, handle.getAsLong());
    }
}
