/*
 * Subclass of ParkFragment that does the AndroidAnnotations view wiring. onCreate registers the
 * fragment with its own notifier, and onViewCreated fires that notifier once the view exists.
 * onViewChanged then looks up the bound fields, attaches the save, scan and scanPlate click
 * handlers and finally calls init. onDestroyView drops every view reference, and builder() creates
 * instances with the builder's arguments already set.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParkFragment_ extends ParkFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's own notifier makes init_ register the listener there, and
        // the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before onCreateView or after onDestroyView return null.
        return (contentView_ == null)
                ? null
                : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // frag_park is inflated here only if ParkFragment itself returned no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_park, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be freed while the fragment
        // instance lives on; onViewChanged binds them again when a new view is created.
        contentView_ = null;
        carNo = null;
        preCharges = null;
        space_code = null;
        layout_space = null;
        layoutBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here binds the fields from the new view before init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ParkFragment_.FragmentBuilder_ builder() {
        return new ParkFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        carNo = ((EditText) hasViews.findViewById(R.id.carNo));
        preCharges = ((EditText) hasViews.findViewById(R.id.preCharges));
        space_code = ((EditText) hasViews.findViewById(R.id.space_code));
        layout_space = ((LinearLayout) hasViews.findViewById(R.id.layout_space));
        layoutBtn = ((LinearLayout) hasViews.findViewById(R.id.layoutBtn));
        View view_btSave = hasViews.findViewById(R.id.btSave);
        View view_btScan = hasViews.findViewById(R.id.btScan);
        View view_btScanPlate = hasViews.findViewById(R.id.btScanPlate);

        // Each button listener is attached only if the layout contains that id.
        if (view_btSave != null) {
            view_btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParkFragment_.this.save();
                }
            });
        }
        if (view_btScan != null) {
            view_btScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParkFragment_.this.scan();
                }
            });
        }
        if (view_btScanPlate != null) {
            view_btScanPlate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParkFragment_.this.scanPlate();
                }
            });
        }
        // init is called last because it uses carNo and layout_space, which are assigned above.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ParkFragment_.FragmentBuilder_, ParkFragment> {


        @Override
        public ParkFragment build() {
            ParkFragment_ fragment_ = new ParkFragment_();
            // args is the Bundle filled through the builder's inherited argument setters.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
