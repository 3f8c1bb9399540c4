/*
 * Shows a plate-number entry dialog and reports the answer through CallBack. CallBack's three
 * empty methods let callers override only the ones they need, and MsgUtil reuses the same class.
 */
package com.yc.parkcharge2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog to enter a plate number.
 */
public class KeyboardUtil {

    public static AlertDialog showKeyboardDialog(Activity activity, final CallBack callBack) {
        // Final so the 确定 listener can read the field when the button is pressed.
        final EditText text = new EditText(activity);
        text.setHint("请输入车牌号");
        // show() builds and displays the dialog, so the returned dialog is already visible and the
        // caller may dismiss it.
        return new AlertDialog.Builder(activity)
                .setTitle("车牌号")
                .setView(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed; an empty entry still reaches OK as an
                        // empty string, not null.
                        callBack.OK(text.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the 取消 button calls CANCEL; closing with back or an outside tap
                        // calls nothing.
                        callBack.CANCEL();
                    }
                })
                .show();
    }

    /**
     * Answers of the dialogs here and in MsgUtil; override what is needed.
     */
    public static class CallBack {
        /**
         * Called by MsgUtil's 确定 button.
         */
        public void OK() {
        }

        /**
         * Called by this dialog's 确定 button with the trimmed plate text.
         */
        public void OK(String result) {
        }

        public void CANCEL() {
        }
    }
}
