/*
 * Binds ChargeFragment to its layout. onCreate registers the fragment as a view-change listener,
 * and onCreateView inflates frag_charge. onViewCreated fires the notifier, so onViewChanged looks
 * up the views, attaches click handlers for save and memberCharges, and then calls init.
 * onDestroyView clears every view reference, and FragmentBuilder_ creates instances with the
 * argument bundle that init reads.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChargeFragment_
    extends ChargeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in so the registration in init_ lands on it, and
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created and after onDestroyView, since contentView_ is
        // only set in between.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default onCreateView returns null, so the layout is inflated here without attaching
        // it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_charge, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old views be released while the fragment itself
        // may live on.
        contentView_ = null;
        carNo = null;
        startTime = null;
        timeLong = null;
        parkCharges = null;
        start_end = null;
        layout_start_end = null;
        subCharges = null;
        preCharges = null;
        spaceCode = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, so views are bound and init runs again each time the view
        // is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChargeFragment_.FragmentBuilder_ builder() {
        return new ChargeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        carNo = ((TextView) hasViews.findViewById(R.id.carNo));
        startTime = ((TextView) hasViews.findViewById(R.id.startTime));
        timeLong = ((TextView) hasViews.findViewById(R.id.timeLong));
        parkCharges = ((TextView) hasViews.findViewById(R.id.parkCharges));
        start_end = ((TextView) hasViews.findViewById(R.id.start_end));
        layout_start_end = ((LinearLayout) hasViews.findViewById(R.id.layout_start_end));
        subCharges = ((TextView) hasViews.findViewById(R.id.subCharges));
        preCharges = ((TextView) hasViews.findViewById(R.id.preCharges));
        spaceCode = ((TextView) hasViews.findViewById(R.id.spaceCode));
        View view_btSaveCharge = hasViews.findViewById(R.id.btSaveCharge);
        View view_memberCharges = hasViews.findViewById(R.id.memberCharges);
        // Handlers are attached only when the layout contains the button.
        if (view_btSaveCharge!= null) {
            view_btSaveCharge.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChargeFragment_.this.save();
                }
            });
        }
        if (view_memberCharges!= null) {
            view_memberCharges.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChargeFragment_.this.memberCharges();
                }
            });
        }
        // init runs last because it writes into the fields bound just above.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChargeFragment_.FragmentBuilder_ , ChargeFragment>
    {


        @Override
        public ChargeFragment build() {
            ChargeFragment_ fragment_ = new ChargeFragment_();
            // The arguments are set before the fragment is returned so that getArguments in init
            // finds "id".
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
