/*
 * Prints a parking receipt on a Bluetooth printer through a bound printer service, driven by
 * integer codes that BluetoothObserver pushes to update. onCreate makes this activity the only
 * observer and binds the service, and onStart copies the car number, times and charges from the
 * launching intent. Later codes pick a paired printer and open a port to it, query the printer
 * status, or build and send the ESC receipt. onDestroy removes the observer and unbinds. Every
 * service call uses port 0 through mGpService, which stays null until the binding connects.
 */
package com.yc.parkcharge2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.service.GpPrintService;
import com.yc.parkcharge2.print.observer.BluetoothObserver;
import com.yc.parkcharge2.util.PrintUtil;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

public class PrintActivity extends Activity implements Observer{


    /**
     * Passed as the request code of queryPrinterStatus, marking what each status query is for.
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
    private static final int REQUEST_PRINT_LABEL = 0xfd;
    private static final int REQUEST_PRINT_RECEIPT = 0xfc;
    private PrinterServiceConnection conn = null;
    private BluetoothAdapter mBtAdapter;
    private GpService mGpService;


    private BluetoothDevice mDevice;

    /**
     * Filled from the intent extras in onStart. They stay "" when there are no extras, and become
     * null for any key missing from the bundle.
     */
    Bundle bundle = null;
    String carNo = "";
    String charges = "";
    String timeLong = "";
    String start = "";
    String end = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        // Clearing every observer on the shared singleton first means codes reach only this
        // activity instance.
        BluetoothObserver.getInstance().deleteObservers();
        BluetoothObserver.getInstance().addObserver(this);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        conn = new PrinterServiceConnection();
        Intent i = new Intent(this, GpPrintService.class);
        // Binding is asynchronous: mGpService is set only once onServiceConnected runs.
        bindService(i, conn, BIND_AUTO_CREATE);


    }

    @Override
    protected void onDestroy() {
        // releases what onCreate took
        BluetoothObserver.getInstance().deleteObserver(this);
        unbindService(conn);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reread on every start, so the receipt fields always reflect the current launching
        // intent.
        bundle = this.getIntent().getExtras();
        if(bundle != null){
            charges = bundle.getString("charges");
            timeLong = bundle.getString("timeLong");
            start = bundle.getString("start");
            end = bundle.getString("end");
            carNo = bundle.getString("carNo");
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The unboxing cast requires the observable to notify with an Integer. Codes other than 3,
        // 7, 6 and 1 are ignored.
        int code = (int)o;
        switch (code){
            case 3:
                Log.d("aaaa","11111");
                connectOrDisConnectToDevice();
                break;
            case 7:
                // mDevice is never cleared, so a printer found by an earlier search is still used
                // when none matches now. Discovery starts only when no device has ever been found.
                doGetBondedDevices();
                if(mDevice != null){
                    connectOrDisConnectToDevice();
                }else{
                    mBtAdapter.startDiscovery();
                }
                break;
            case 6:
                gpPrint();
                break;
            case 1:
                sendReceipt();
                break;
            default:
                break;
        }
    }


    /**
     * Connect to the Bluetooth printer device
     */
    void connectOrDisConnectToDevice() {
            // Closes port 0 before opening it so a reconnect starts from a closed port. A failure
            // to close is only printed, and opening still goes ahead. mDevice must already be set,
            // because case 3 calls this without checking it.
            try {
                mGpService.closePort(0);
            } catch (RemoteException e) {

                e.printStackTrace();
            }
            // Open port
            try {

                mGpService.openPort(0, 4, mDevice.getAddress(), 0);
            } catch (RemoteException e) {

                e.printStackTrace();
            }


    }

    public void printTestPageClicked(View view) {
        checkGPprinter();
    }

    private void checkGPprinter(){
        try {
            mGpService.queryPrinterStatus(0, 500, MAIN_QUERY_PRINTER_STATUS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Query all bluetooth device information
     */
    private void doGetBondedDevices() {
        // getBondedDevices lists only devices already paired with this adapter, not ones in range.
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // The last paired device whose name contains "Printer" or "Feasycom" wins; a device
                // whose name is not known (null) is passed over.
                if(device.getName() != null && (device.getName().contains("Printer") || device.getName().contains("Feasycom"))){
                    mDevice = device;
                }
            }
        }
    }

    private void gpPrint(){
        try {

            int type = mGpService.getPrinterCommandType(0);
            // 0 is the ESC (receipt) command mode
            if (type == 0) {
                // Only the status query happens here. The receipt bytes are sent later, by
                // sendReceipt, when code 1 arrives.
                mGpService.queryPrinterStatus(0,1000,REQUEST_PRINT_RECEIPT);
            } else {
                Toast.makeText(PrintActivity.this,
                        "Printer is not receipt mode", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (RemoteException e)
        {

            e.printStackTrace();
        }

    }

    void sendReceipt() {
        EscCommand esc = PrintUtil.printCert(carNo,start,timeLong,charges);
        Vector<Byte> datas = esc.getCommand();
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        // sendEscCommand takes the command as a String, so the raw ESC bytes are Base64-encoded
        // before being passed.
        String sss = Base64.encodeToString(bytes, Base64.DEFAULT);
        int rs;
        try {
            rs = mGpService.sendEscCommand(0, sss);
            // The int result indexes GpCom.ERROR_CODE in declaration order. Every value except
            // SUCCESS shows a toast naming the code.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(PrintActivity.this, "打印失败：" + r, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {

            e.printStackTrace();
            Toast.makeText(PrintActivity.this, "打印失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName  name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            // Cleared so that later calls no longer go through the disconnected binder.
            mGpService = null;
        }
        @Override
        public void onServiceConnected(ComponentName  name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }
    }
}
