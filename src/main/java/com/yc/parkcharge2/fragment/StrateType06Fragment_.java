/*
 * Subclass of StrateType06Fragment that supplies its layout, binds its view fields and wires its
 * buttons. On creation it registers itself with its own OnViewChangedNotifier. Once the view
 * exists, onViewCreated fires that notifier, and onViewChanged looks up each field, attaches the
 * save and return click handlers and finally runs init(). findViewById answers from the stored
 * root, and onDestroyView clears every view reference again, so the fields are usable only between
 * onViewChanged and onDestroyView.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StrateType06Fragment_
    extends StrateType06Fragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is made current only around init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier rather than to another one. The previous
        // notifier is restored right afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in onViewChanged
        // work only once the root is stored.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the parent supplies no view. attachToRoot is false because the fragment
            // manager adds the returned root to the container itself.
            contentView_ = inflater.inflate(R.layout.frag_strate_type_06, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views keeps the fragment from holding the destroyed view tree; they
        // are bound again on the next onViewChanged.
        time_long1 = null;
        sum1 = null;
        time_long2 = null;
        sum2 = null;
        time_long3 = null;
        sum3 = null;
        time_long4 = null;
        sum4 = null;
        price = null;
        time_long2_txt = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StrateType06Fragment_.FragmentBuilder_ builder() {
        return new StrateType06Fragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        time_long1 = ((EditText) hasViews.findViewById(R.id.time_long1));
        sum1 = ((EditText) hasViews.findViewById(R.id.sum1));
        time_long2 = ((EditText) hasViews.findViewById(R.id.time_long2));
        sum2 = ((EditText) hasViews.findViewById(R.id.sum2));
        time_long3 = ((EditText) hasViews.findViewById(R.id.time_long3));
        sum3 = ((EditText) hasViews.findViewById(R.id.sum3));
        time_long4 = ((EditText) hasViews.findViewById(R.id.time_long4));
        sum4 = ((EditText) hasViews.findViewById(R.id.sum4));
        price = ((EditText) hasViews.findViewById(R.id.price));
        time_long2_txt = ((TextView) hasViews.findViewById(R.id.time_long2_txt));
        // The buttons are looked up locally and get listeners only when they are present in the
        // layout.
        View view_save = hasViews.findViewById(R.id.save);
        View view_btReturn = hasViews.findViewById(R.id.btReturn);
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType06Fragment_.this.save();
                }
            });
        }
        if (view_btReturn!= null) {
            view_btReturn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType06Fragment_.this.btReturn();
                }
            });
        }
        // init() runs only after every field is bound and every listener is set, so it can use any
        // of them.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StrateType06Fragment_.FragmentBuilder_, StrateType06Fragment>
    {


        @Override
        public StrateType06Fragment build() {
            StrateType06Fragment_ fragment_ = new StrateType06Fragment_();
            // args is the bundle gathered through the FragmentBuilder base class, and it is passed
            // on as the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
