package com.yc.parkcharge2;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import parkserver.ParkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric is the host. Starts the server stand-in on loopback, builds
 * MyApplication and the manifest's launcher activity (LoginActivity_) and prints what the screen
 * shows. Run with `mvn -q test -Dtest=Launcher` (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // Uses the same port as ManagementJobsTest and is stopped in finally, so the port is free
        // for the next run.
        ParkServer server = ParkServer.start(18089);
        try {
            Activity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            // Runs the posted work so the screen is filled before it is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** One line per visible text view (TextView, EditText, Button...): its text, or its hint when empty; an empty input shows as "[EditText] ". */
    private static void print(View view) {
        // A hidden view hides its whole subtree, so children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so they are printed here too.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String kind = "[" + view.getClass().getSimpleName() + "] ";
            if (tv.getText().length() > 0) {
                System.out.println(kind + tv.getText());
            } else if (tv.getHint() != null) {
                System.out.println(kind + "hint: " + tv.getHint());
            } else if (view instanceof EditText) {
                System.out.println(kind);
            }
        }
        // Walks depth first, in the same order the views are laid out in the tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
