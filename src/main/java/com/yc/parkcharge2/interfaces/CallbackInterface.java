/*
 * Receives a request outcome: a JSON result, or a failure message.
 */
package com.yc.parkcharge2.interfaces;

import org.json.JSONObject;

public interface CallbackInterface {
    void onSuccess(JSONObject res);
    void onFailed(String msg);
}
