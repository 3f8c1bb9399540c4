package com.gprinter.command;

/**
 * Stand-in for the Gprinter SDK's GpCom: result codes of the printer service and the names of the
 * broadcasts it sends.
 */
public class GpCom {

    /** Port connection changes; extras EXTRA_PRINTER_ID and EXTRA_CONNECT_STATE. */
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    public static final String EXTRA_PRINTER_ID = "printer.id";
    public static final String EXTRA_CONNECT_STATE = "connect.status";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 5;

    /** Answer to queryPrinterStatus; extras EXTRA_PRINTER_ID, EXTRA_PRINTER_REQUEST_CODE, EXTRA_PRINTER_REAL_STATUS. */
    public static final String ACTION_DEVICE_REAL_STATUS = "action.device.real.status";
    public static final String EXTRA_PRINTER_REQUEST_CODE = "printer.request_code";
    public static final String EXTRA_PRINTER_REAL_STATUS = "printer.real.status";
    public static final int STATE_NO_ERR = 0;
    public static final int STATE_OFFLINE = 1;

    /** The service's call results are these ordinals. */
    public enum ERROR_CODE {
        SUCCESS, FAILED, PORT_IS_NOT_OPEN
    }
}
