/*
 * Stub of the printer service. Unlike the SDK's service, which connects to a real printer,
 * openPort here succeeds at once without touching any device and reports itself connected at once.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Gprinter SDK's GpPrintService: a bound service standing for the printer. An
 * open port is the remembered device address; what is printed is appended to
 * receipt_<printerId>.prn in the app's files dir. Answers go out as GpCom broadcasts to this app.
 */
public class GpPrintService extends Service {

    // printer id -> address of the device its port is open to
    private final Map<Integer, String> openPorts = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new GpService.Stub() {

            @Override
            public int openPort(int PrinterId, int PortType, String DeviceName, int PortNumber) {
                openPorts.put(PrinterId, DeviceName);
                sendConnectState(PrinterId, GpCom.STATE_CONNECTED);
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }

            @Override
            public void closePort(int PrinterId) {
                openPorts.remove(PrinterId);
                sendConnectState(PrinterId, GpCom.STATE_DISCONNECTED);
            }

            @Override
            public int queryPrinterStatus(int PrinterId, int Timesout, int requestCode) {
                Intent status = new Intent(GpCom.ACTION_DEVICE_REAL_STATUS);
                status.putExtra(GpCom.EXTRA_PRINTER_ID, PrinterId);
                status.putExtra(GpCom.EXTRA_PRINTER_REQUEST_CODE, requestCode);
                status.putExtra(GpCom.EXTRA_PRINTER_REAL_STATUS,
                        openPorts.containsKey(PrinterId) ? GpCom.STATE_NO_ERR : GpCom.STATE_OFFLINE);
                send(status);
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }

            // Fixed at 0 in this stub whatever printer id is given, while the SDK's service
            // reports the command type of the connected printer.
            @Override
            public int getPrinterCommandType(int PrinterId) {
                // 0: ESC (receipt) commands
                return 0;
            }

            @Override
            public int sendEscCommand(int PrinterId, String b64) {
                if (!openPorts.containsKey(PrinterId)) {
                    return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
                }
                byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
                try (FileOutputStream out = new FileOutputStream(
                        new File(getFilesDir(), "receipt_" + PrinterId + ".prn"), true)) {
                    out.write(bytes);
                } catch (IOException e) {
                    return GpCom.ERROR_CODE.FAILED.ordinal();
                }
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        };
    }

    private void sendConnectState(int printerId, int state) {
        Intent intent = new Intent(GpCom.ACTION_CONNECT_STATUS);
        intent.putExtra(GpCom.EXTRA_PRINTER_ID, printerId);
        intent.putExtra(GpCom.EXTRA_CONNECT_STATE, state);
        send(intent);
    }

    private void send(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
