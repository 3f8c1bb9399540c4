package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the Android support library's AppCompatActivity: a plain Activity that owns the
 * fragment manager and hands activity results to the fragment that asked for them.
 */
public class AppCompatActivity extends Activity {

    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched by the plain request code, not by encoded bits.
        fragmentManager.dispatchActivityResult(requestCode, resultCode, data);
    }
}
