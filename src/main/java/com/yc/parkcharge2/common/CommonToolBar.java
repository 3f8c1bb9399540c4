/*
 * Changes the toolbar views inside whatever activity is passed in. It holds no view references and
 * looks each view up by id on every call, so the activity must contain the toolbar_title,
 * toolbar_back and toolbar_right ids.
 */
package com.yc.parkcharge2.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yc.parkcharge2.R;
import com.yc.parkcharge2.util.FragmentManagerUtil;

/**
 * Drives the toolbar views of activity_main: title, back control and right button.
 */
public class CommonToolBar {

    /**
     * Implementers override callBack; showRightBtn calls it on each click of the right button.
     */
    public abstract static class CallBack {
        protected abstract void callBack();
    }

    public void setTitle(Activity activity, String title) {
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
    }

    public void showCallBack(Activity activity) {
        View back = activity.findViewById(R.id.toolbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control always delegates to FragmentManagerUtil.back, whichever screen
                // shows it.
                FragmentManagerUtil.back();
            }
        });
    }

    public void hideCallBack(Activity activity) {
        activity.findViewById(R.id.toolbar_back).setVisibility(View.GONE);
    }

    public void showRightBtn(Activity activity, String text, final CallBack callBack) {
        Button right = (Button) activity.findViewById(R.id.toolbar_right);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        // Each call sets a new listener, so only the latest callBack runs; hideRightBtn hides the
        // button but keeps its listener.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.callBack();
            }
        });
    }

    public void hideRightBtn(Activity activity) {
        activity.findViewById(R.id.toolbar_right).setVisibility(View.GONE);
    }
}
