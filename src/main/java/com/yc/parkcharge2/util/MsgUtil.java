/*
 * Builds alert dialogs and toasts. The four-argument showDialog chooses button texts by whether a
 * callback is given and delegates to the six-argument one, which adds a button only for each
 * non-null text.
 */
package com.yc.parkcharge2.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.yc.parkcharge2.MyApplication;

public class MsgUtil {

    /**
     * Confirm dialog: 确定 -> OK(), 取消 -> CANCEL(); without a callback only 确定.
     */
    public static Dialog showDialog(Context context, String title, String msg, final KeyboardUtil.CallBack callBack) {
        if (callBack == null) {
            // With no callback, a lone 确定 button only dismisses the dialog.
            return showDialog(context, title, msg, "确定", null, null);
        }
        return showDialog(context, title, msg, "确定", "取消", callBack);
    }

    /**
     * A button only for each text given; with no text it is a wait dialog the caller cancels.
     */
    public static Dialog showDialog(Context context, String title, String msg, String okText, String cancelText, final KeyboardUtil.CallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (okText != null) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The null check lets buttons exist without a callback; a click still closes
                    // the dialog.
                    if (callBack != null) {
                        callBack.OK();
                    }
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) {
                        callBack.CANCEL();
                    }
                }
            });
        }
        // With neither button, back and outside taps cannot close it, so the caller must keep the
        // returned Dialog and dismiss it.
        if (okText == null && cancelText == null) {
            builder.setCancelable(false);
        }
        return builder.show();
    }

    public static void showMsg(String msg) {
        // Uses the object from MyApplication.getInstances() as context, so no Activity is needed.
        // As with any Toast, it must be called on a thread with a Looper, such as the main thread.
        Toast.makeText(MyApplication.getInstances(), msg, Toast.LENGTH_SHORT).show();
    }
}
