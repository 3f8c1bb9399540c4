package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Gprinter SDK's AIDL interface GpService: the calls the app makes on the bound
 * printer service. The service lives in the app's own process, so Stub is the binder itself.
 */
public interface GpService {

    int openPort(int PrinterId, int PortType, String DeviceName, int PortNumber) throws RemoteException;

    void closePort(int PrinterId) throws RemoteException;

    int queryPrinterStatus(int PrinterId, int Timesout, int requestCode) throws RemoteException;

    int getPrinterCommandType(int PrinterId) throws RemoteException;

    int sendEscCommand(int PrinterId, String b64) throws RemoteException;

    abstract static class Stub extends Binder implements GpService {

        public static GpService asInterface(IBinder obj) {
            // A non-local binder gives null here, while generated AIDL returns a proxy.
            return obj instanceof GpService ? (GpService) obj : null;
        }
    }
}
