/*
 * Sets up the hosting MainActivity's shared toolbar for a fragment: its title, whether the back
 * button shows, and an optional right button with its callback.
 */
package com.yc.parkcharge2.util;

import android.support.v4.app.Fragment;

import com.yc.parkcharge2.MainActivity;
import com.yc.parkcharge2.common.CommonToolBar;

public class TitleUtil {
    public static void initTitle(Fragment fragment, String title, boolean showCallBack) {
        // Passing no label hides the right button.
        initTitle(fragment, title, showCallBack, null, null);
    }

    public static void initTitle(Fragment fragment, String title, boolean showCallBack, String rightButton, CommonToolBar.CallBack rightCallBack) {

        // The fragment must be attached to a MainActivity, or the cast or the toolbar access
        // fails.
        MainActivity activity = (MainActivity) fragment.getActivity();

        CommonToolBar toolBar = activity.toolBar;
        toolBar.setTitle(activity, title);

        if (showCallBack == false) {
            toolBar.hideCallBack(activity);
            // A screen with no back button is treated as top level, so the fragment history is
            // cleared and a later back() has nothing to return to.
            FragmentManagerUtil.clear();

        } else {
            toolBar.showCallBack(activity);
        }

        if (rightButton != null) {
            toolBar.showRightBtn(activity, rightButton, rightCallBack);
        } else {
            toolBar.hideRightBtn(activity);
        }

    }
}
