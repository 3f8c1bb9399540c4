/*
 * Binds LoginActivity through the AndroidAnnotations notifier. onCreate registers this activity
 * with its own notifier. Each setContentView overload then calls notifyViewChanged, which runs
 * onViewChanged. onViewChanged looks up the phone and password fields, routes btLogin clicks to
 * btLogin, and only then calls init. Calling setContentView again repeats the binding and reruns
 * init.
 */
package com.yc.parkcharge2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the layout and binds the views and click handlers declared by annotations in
 * LoginActivity. Start it as LoginActivity_ or nothing is bound.
 */
public final class LoginActivity_ extends LoginActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this activity's
        // notifier is swapped in around init_ and super.onCreate, then the previous one is put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored; the overridden setContentView
        // still notifies onViewChangedNotifier_ directly, so binding happens here.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    // Activity's findViewById is generic in this SDK; this plain form is what HasViews declares.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        phone = ((EditText) hasViews.findViewById(R.id.phone));
        password = ((EditText) hasViews.findViewById(R.id.password));
        View view_btLogin = hasViews.findViewById(R.id.btLogin);
        // If the layout has no btLogin view, no click listener is set and the rest of the binding
        // still runs.
        if (view_btLogin != null) {
            view_btLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.btLogin();
                }
            });
        }
        // init runs last, with both fields and the listener in place, so its phone.setText finds a
        // bound view.
        init();
    }
}
