/*
 * Maps broadcasts to BluetoothObserver codes. Real-status replies are routed by the request code
 * carried in the intent, a connect-state change publishes 6 only once connected, and any Bluetooth
 * link loss publishes 3. Other actions and other request codes publish nothing.
 */
package com.yc.parkcharge2.print.observer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gprinter.command.GpCom;

/**
 * Turns the printer service's and Bluetooth's broadcasts into BluetoothObserver codes for
 * PrintActivity.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    // request codes PrintActivity passes to queryPrinterStatus
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
    private static final int REQUEST_PRINT_RECEIPT = 0xfc;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The one shared instance, so PrintActivity observing it receives codes from every
        // receiver.
        BluetoothObserver observer = BluetoothObserver.getInstance();
        if (GpCom.ACTION_DEVICE_REAL_STATUS.equals(action)) {
            // A missing extra reads as -1, which matches neither request code, so nothing is
            // published.
            int requestCode = intent.getIntExtra(GpCom.EXTRA_PRINTER_REQUEST_CODE, -1);
            int status = intent.getIntExtra(GpCom.EXTRA_PRINTER_REAL_STATUS, -1);
            if (requestCode == MAIN_QUERY_PRINTER_STATUS) {
                // ready: check receipt mode; otherwise find the printer and connect
                observer.publish(status == GpCom.STATE_NO_ERR ? 6 : 7);
            } else if (requestCode == REQUEST_PRINT_RECEIPT && status == GpCom.STATE_NO_ERR) {
                // A receipt request whose status is not STATE_NO_ERR publishes nothing, so no
                // receipt is sent.
                observer.publish(1);
            }
        } else if (GpCom.ACTION_CONNECT_STATUS.equals(action)) {
            if (intent.getIntExtra(GpCom.EXTRA_CONNECT_STATE, -1) == GpCom.STATE_CONNECTED) {
                observer.publish(6);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // The device is not checked, so a disconnect of any Bluetooth device asks for a
            // reconnect.
            observer.publish(3);
        }
    }
}
