package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views of SysInfoFragment and wires the call and model download controls,
 * then calls init.
 */
public final class SysInfoFragment_
    extends SysInfoFragment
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
        // super.onCreate runs while this notifier is still current, so registrations made in it
        // also receive the view-changed call.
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
        // A superclass view is used as is; frag_sys_info is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here: the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.frag_sys_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; they are bound again when the view is recreated.
        contentView_ = null;
        layout_custom_caculateModel = null;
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
     * Builds SysInfoFragment_, so the view binding and init take effect.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout lacks the id; a view of another type fails the cast.
        layout_custom_caculateModel = ((LinearLayout) hasViews.findViewById(R.id.layout_custom_caculateModel));
        // The two buttons are only wired for clicks and kept in no field, so onDestroyView has
        // nothing of theirs to clear.
        View view_btn_call = hasViews.findViewById(R.id.btn_call);
        View view_btn_down_custom_cm = hasViews.findViewById(R.id.btn_down_custom_cm);
        if (view_btn_call!= null) {
            view_btn_call.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SysInfoFragment_.this.btCall();
                }
            });
        }
        if (view_btn_down_custom_cm!= null) {
            view_btn_down_custom_cm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SysInfoFragment_.this.downCustomCaculateModel();
                }
            });
        }
        // The @AfterViews method runs last, with every view and listener in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SysInfoFragment>
    {


        @Override
        public SysInfoFragment build() {
            SysInfoFragment_ fragment_ = new SysInfoFragment_();
            // Arguments attached here are kept when the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
