/*
 * Base for server-reply callbacks. onSuccess sends a reply whose code equals SUCCESS to the
 * subclass's doSuccess. Any other reply goes to onFailed, which toasts msg through the context
 * passed at construction. A subclass can override onSuccess to handle other codes first, as
 * LoginActivity does.
 */
package com.yc.parkcharge2.common;

import android.content.Context;
import android.widget.Toast;

import com.yc.parkcharge2.interfaces.CallbackInterface;

import org.json.JSONObject;

/**
 * Checks a server reply: code SUCCESS goes to doSuccess, anything else shows the reply's msg.
 */
public abstract class AbstractCallback implements CallbackInterface {

    private Context context;

    public AbstractCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject res) {
        // optString gives "" when code is missing, so such a reply is treated as a failure.
        if (Constants.SUCCESS.equals(res.optString(Constants.CODE))) {
            doSuccess(res);
        } else {
            onFailed(res.optString(Constants.MSG));
        }
    }

    @Override
    public void onFailed(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public abstract void doSuccess(JSONObject res);
}
