package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android support library's Fragment: holds its arguments, the activity it was
 * attached to and its view; the FragmentManager drives the lifecycle methods.
 */
public class Fragment {

    private Bundle arguments;
    // Set by FragmentManager when the fragment is added; kept after it is replaced.
    Activity activity;
    FragmentManager manager;
    View view;

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        // Before attachment this throws NullPointerException; the support library throws
        // IllegalStateException.
        return activity.getResources();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public FragmentManager getFragmentManager() {
        return manager;
    }

    public View getView() {
        return view;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // The manager remembers who asked, so the activity can hand the result back here.
        manager.requests.put(requestCode, this);
        // Any request code is accepted here; the support library rejects codes wider than 16 bits.
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }
}
