/*
 * A SimpleAdapter with nothing added: each map's from-keys fill the matching to view ids in every
 * row.
 */
package com.yc.parkcharge2.common;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class MyDataAdapter extends SimpleAdapter {

    public MyDataAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
