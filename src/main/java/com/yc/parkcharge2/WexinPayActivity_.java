/*
 * Binds WexinPayActivity through the AndroidAnnotations notifier, in the same way as the login
 * screen. onCreate registers this activity with its own notifier, and each setContentView overload
 * then runs onViewChanged. That method fills the four pay-type radio buttons, the payTypes group
 * and the phone and text_auths labels. It routes btPay, btCall and btReturn clicks to the base
 * class's handlers and calls init last. LoginActivity starts this subclass with phone, auths and
 * payTypeCode extras, so init can read them once the views are bound.
 */
package com.yc.parkcharge2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the layout and binds the views and click handlers declared by annotations in
 * WexinPayActivity. Start it as WexinPayActivity_ or nothing is bound.
 */
public final class WexinPayActivity_ extends WexinPayActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to whichever notifier is current, so this activity's
        // notifier is made current just for init_ and super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the old notifier is back. The overridden setContentView notifies
        // this activity's notifier directly, which triggers the binding below.
        setContentView(R.layout.activity_wexin_pay);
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
        // Each cast assumes the id has that widget type in activity_wexin_pay; a view of another
        // type would throw ClassCastException here.
        payType1 = ((RadioButton) hasViews.findViewById(R.id.payType1));
        payType0 = ((RadioButton) hasViews.findViewById(R.id.payType0));
        payType3 = ((RadioButton) hasViews.findViewById(R.id.payType3));
        payType4 = ((RadioButton) hasViews.findViewById(R.id.payType4));
        payTypes = ((RadioGroup) hasViews.findViewById(R.id.payTypes));
        phone = ((TextView) hasViews.findViewById(R.id.phone));
        text_auths = ((TextView) hasViews.findViewById(R.id.text_auths));
        // The three buttons are looked up as plain View because only their clicks are used.
        View view_btPay = hasViews.findViewById(R.id.btPay);
        View view_btCall = hasViews.findViewById(R.id.btCall);
        View view_btReturn = hasViews.findViewById(R.id.btReturn);
        // Each listener is set only when its view exists, so a layout without one of the buttons
        // still binds the rest.
        if (view_btPay != null) {
            view_btPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WexinPayActivity_.this.btPay();
                }
            });
        }
        if (view_btCall != null) {
            view_btCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WexinPayActivity_.this.btCall();
                }
            });
        }
        if (view_btReturn != null) {
            view_btReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WexinPayActivity_.this.btReturn();
                }
            });
        }
        // init runs after every field and listener is set, so it can fill the labels and radio
        // buttons it needs.
        init();
    }
}
