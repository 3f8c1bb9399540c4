/*
 * Sends form or JSON posts through one AsyncHttpClient held for the whole app; replies arrive
 * later on the given handler.
 */
package com.yc.parkcharge2.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

public class HttpClientUtil {

    /**
     * Created once at class load and reused by every post.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /** Form post. */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(context, url, params, handler);
    }

    /** JSON body post. */
    public static void post(Context context, String url, StringEntity entity, AsyncHttpResponseHandler handler) {
        // The entity is sent as the request body, labelled application/json.
        client.post(context, url, entity, "application/json", handler);
    }
}
