package com.yc.parkcharge2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests: a stored user, the main screen, taps, dialogs and waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Stores a signed-in user, as a licensed login leaves it; tests start behind the licence check. */
    public static SysUser signIn() {
        SysUser user = new SysUser();
        user.setId("u1");
        user.setName("张三");
        user.setPhone("13800000000");
        user.setParkId("p1");
        user.setParkName("一号停车场");
        user.setAuths("2027-12-31");
        UserStoreUtil.saveUserInfo(MyApplication.getInstances(), user);
        return user;
    }

    public static MainActivity startMain() {
        signIn();
        // The user must be stored before setup, since without one the activity opens login and
        // finishes.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle() {
        // Runs the tasks already posted to the main looper, so posted work and shown dialogs exist
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static AlertDialog dialog() {
        // This is null when no dialog has been shown, which makes dialogTitle and press throw
        // NullPointerException.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the latest dialog. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    public static Fragment current() {
        return FragmentManagerUtil.getCurFragment();
    }

    /** Runs the main looper until the condition holds, for replies of the server stand-in. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time, and fail throws to end the loop. A
        // condition that already holds returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                // Gives background threads time to post their replies before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view counts as hidden, and isShown also needs every ancestor to be visible.
        return view != null && view.isShown();
    }
}
