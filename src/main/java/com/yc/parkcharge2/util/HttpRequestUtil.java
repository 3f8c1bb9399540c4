/*
 * Each request overload posts through HttpClientUtil, wrapping the callback in a
 * JsonHttpResponseHandler. That handler reduces every reply to either onSuccess with the JSON
 * object or onFailed with a message string.
 */
package com.yc.parkcharge2.util;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Posts to the server and hands the JSON reply to an AbstractCallback.
 */
public class HttpRequestUtil {

    /** Content types the model download accepts. */
    public static String[] contentTypes = new String[]{"application/octet-stream", "application/java-archive"};

    public static void request(String url, RequestParams params, Context context, AbstractCallback callback) {
        HttpClientUtil.post(context, url, params, getHandler(callback));
    }

    public static void request(String url, StringEntity entity, Context context, AbstractCallback callback) {
        HttpClientUtil.post(context, url, entity, getHandler(callback));
    }

    /**
     * A new handler for each request, holding that request's callback.
     */
    private static JsonHttpResponseHandler getHandler(final AbstractCallback callback) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a reply parsed as a JSON object reaches onSuccess; the status code and
                // headers are dropped.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The server's message under Constants.MSG is preferred. An error object without
                // that key gives an empty string from optString. With no JSON error body, for
                // example a timeout, the exception text is used.
                callback.onFailed(errorResponse != null ? errorResponse.optString(Constants.MSG) : throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // An array error body is ignored and only the exception message is passed on,
                // which can be null.
                callback.onFailed(throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The raw text body is ignored here too; only the throwable's message reaches the
                // callback.
                callback.onFailed(throwable.getMessage());
            }
        };
    }
}
