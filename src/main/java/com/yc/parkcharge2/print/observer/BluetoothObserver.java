package com.yc.parkcharge2.print.observer;

import java.util.Observable;

/**
 * Publishes printer and Bluetooth events as codes to PrintActivity (7: find a printer and connect,
 * 6: check receipt mode, 1: send the receipt, 3: reconnect).
 */
public class BluetoothObserver extends Observable {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static BluetoothObserver instance = new BluetoothObserver();

    private BluetoothObserver() {
    }

    public static BluetoothObserver getInstance() {
        return instance;
    }

    public void publish(int code) {
        // Without setChanged, notifyObservers sends nothing.
        setChanged();
        notifyObservers(code);
    }
}
