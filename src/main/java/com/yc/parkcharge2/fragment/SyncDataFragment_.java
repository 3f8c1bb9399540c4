package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the day's totals of SyncDataFragment and wires the date and sync controls,
 * then calls init.
 */
public final class SyncDataFragment_
    extends SyncDataFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers with it; the previous one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs before the previous notifier is restored, so registrations made in
        // it land on this fragment's notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view takes precedence; frag_sync_data is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here: the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.frag_sync_data, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; they are bound again when the view is recreated.
        contentView_ = null;
        startTime = null;
        t_count = null;
        t_sum = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the current notifier, which onCreate has set to this fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views and runs init each time the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builds SyncDataFragment_, the type whose callbacks bind the views and call init.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null when the layout lacks the id, and a view of another type fails the
        // cast.
        startTime = ((TextView) hasViews.findViewById(R.id.startTime));
        t_count = ((TextView) hasViews.findViewById(R.id.t_count));
        t_sum = ((TextView) hasViews.findViewById(R.id.t_sum));
        // Looked up only to wire the click; no field keeps it.
        View view_sync = hasViews.findViewById(R.id.sync);
        if (startTime!= null) {
            startTime.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SyncDataFragment_.this.showStDialog();
                }
            });
        }
        if (view_sync!= null) {
            view_sync.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SyncDataFragment_.this.syncData();
                }
            });
        }
        // The @AfterViews method runs last, with every view and listener in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SyncDataFragment>
    {


        @Override
        public SyncDataFragment build() {
            SyncDataFragment_ fragment_ = new SyncDataFragment_();
            // Arguments set here survive recreation of the fragment by the fragment manager.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
