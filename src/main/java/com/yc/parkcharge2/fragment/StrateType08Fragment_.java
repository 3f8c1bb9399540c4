/*
 * Subclass of StrateType08Fragment that inflates its layout, binds all its view fields and
 * connects click and checked-change handlers to the parent's methods. onCreate registers the
 * fragment on its own OnViewChangedNotifier, and onViewCreated fires that notifier. onViewChanged
 * then looks up each view, attaches listeners to those that are present and calls init() last.
 * Views are reached through the stored root, and onDestroyView drops every reference.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StrateType08Fragment_
    extends StrateType08Fragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in only while init_ runs, so the static registration
        // lands on it; the earlier notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no root is held, that is, before onCreateView and after
        // onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating frag_strate_type_08 when the parent returns no view, without
            // attaching it to the container.
            contentView_ = inflater.inflate(R.layout.frag_strate_type_08, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every field bound in onViewChanged is cleared so that no stale view outlives the
        // destroyed layout.
        free_long = null;
        startTime1 = null;
        endTime1 = null;
        price1 = null;
        time_long1 = null;
        ck_two = null;
        price2 = null;
        time_long2 = null;
        layout_two = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged fires only after the root from onCreateView is stored, so findViewById can
        // resolve the ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StrateType08Fragment_.FragmentBuilder_ builder() {
        return new StrateType08Fragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        free_long = ((EditText) hasViews.findViewById(R.id.free_long));
        startTime1 = ((TextView) hasViews.findViewById(R.id.startTime1));
        endTime1 = ((TextView) hasViews.findViewById(R.id.endTime1));
        price1 = ((EditText) hasViews.findViewById(R.id.price1));
        time_long1 = ((EditText) hasViews.findViewById(R.id.time_long1));
        ck_two = ((CheckBox) hasViews.findViewById(R.id.ck_two));
        price2 = ((EditText) hasViews.findViewById(R.id.price2));
        time_long2 = ((EditText) hasViews.findViewById(R.id.time_long2));
        layout_two = ((LinearLayout) hasViews.findViewById(R.id.layout_two));
        View view_save = hasViews.findViewById(R.id.save);
        View view_btReturn = hasViews.findViewById(R.id.btReturn);
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType08Fragment_.this.save();
                }
            });
        }
        if (view_btReturn!= null) {
            view_btReturn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType08Fragment_.this.btReturn();
                }
            });
        }
        if (startTime1!= null) {
            startTime1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked view is passed on as the TextView whose "HH:mm" text seeds the
                    // picker and which receives the result.
                    StrateType08Fragment_.this.showStDialog(((TextView) view));
                }
            });
        }
        if (endTime1!= null) {
            endTime1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType08Fragment_.this.showEdDialog(((TextView) view));
                }
            });
        }
        if (ck_two!= null) {
            // This listener is set before init(), so a setChecked that changes the state while
            // stored values load can also run checkedChangeOnCkTwo.
            ck_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StrateType08Fragment_.this.checkedChangeOnCkTwo(buttonView, isChecked);
                }
            });
        }
        // init() comes after all the bindings because it fills every bound view from the stored
        // rows.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StrateType08Fragment_.FragmentBuilder_, StrateType08Fragment>
    {


        @Override
        public StrateType08Fragment build() {
            StrateType08Fragment_ fragment_ = new StrateType08Fragment_();
            // The bundle gathered through the FragmentBuilder base becomes the arguments from
            // which init reads typeId.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
