package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Android support library's FragmentManager: one per activity; shows one
 * fragment per container and runs transactions at once (no back stack).
 */
public class FragmentManager {

    private final Activity activity;
    // container id -> fragment shown in it
    private final Map<Integer, Fragment> shown = new HashMap<>();
    // request code -> fragment that started the activity for a result
    final Map<Integer, Fragment> requests = new HashMap<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void replace(int containerId, Fragment fragment) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // Unlike the support library, the replaced fragment gets no onStop, onDestroy or onDetach.
        Fragment old = shown.remove(containerId);
        if (old != null) {
            old.onPause();
            old.onDestroyView();
            if (old.view != null) {
                container.removeView(old.view);
                old.view = null;
            }
        }
        fragment.activity = activity;
        fragment.manager = this;
        shown.put(containerId, fragment);
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
            fragment.onViewCreated(view, null);
        }
        fragment.onResume();
    }

    /** Hands an activity result to the fragment that asked for it, if one did. */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = requests.remove(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
