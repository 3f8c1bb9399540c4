/*
 * Supplies the view wiring that StrateType01Fragment's annotations ask for. It inflates
 * frag_strate_type_01, looks up each annotated view by id, and attaches click listeners and text
 * watchers that call the parent's handlers; then it runs init. The hand-off goes through an
 * OnViewChangedNotifier: onCreate registers this fragment on its own notifier, and onViewCreated
 * fires that notifier, which calls back onViewChanged. View references live only from
 * onViewCreated until onDestroyView clears them. Instances come from builder(), which attaches the
 * arguments that carry typeId.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public final class StrateType01Fragment_ extends StrateType01Fragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView; it is null before creation and after onDestroyView, and
     * in those periods findViewById returns null.
     */
    private View contentView_;

    /**
     * Per-fragment notifier; onViewChanged is reached only through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the
        // prior one, so the registration in init_ lands here; the prior notifier is restored after
        // super.onCreate, limiting the swap to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass is asked first, and the layout is inflated only if it returns no view;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_strate_type_01, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root and every bound view after the parent tears down, so the fragment keeps
        // no views across a destroy; the next onViewCreated looks them up again.
        super.onDestroyView();
        contentView_ = null;
        startTime = null;
        endTime = null;
        free_long = null;
        time_long1 = null;
        first_long_txt = null;
        ratio = null;
        ratio_txt = null;
        price1 = null;
        price2 = null;
        startTime2 = null;
        endTime2 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered with this notifier, which includes this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose build creates this subclass, not the parent, and sets its arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the id refers to a view of that type; an id missing from the layout
        // leaves its field null.
        startTime = (TextView) hasViews.findViewById(R.id.startTime);
        endTime = (TextView) hasViews.findViewById(R.id.endTime);
        free_long = (EditText) hasViews.findViewById(R.id.free_long);
        time_long1 = (EditText) hasViews.findViewById(R.id.time_long1);
        first_long_txt = (TextView) hasViews.findViewById(R.id.first_long_txt);
        ratio = (EditText) hasViews.findViewById(R.id.ratio);
        ratio_txt = (TextView) hasViews.findViewById(R.id.ratio_txt);
        price1 = (EditText) hasViews.findViewById(R.id.price1);
        price2 = (EditText) hasViews.findViewById(R.id.price2);
        startTime2 = (TextView) hasViews.findViewById(R.id.startTime2);
        endTime2 = (TextView) hasViews.findViewById(R.id.endTime2);
        View view_save = hasViews.findViewById(R.id.save);
        View view_btReturn = hasViews.findViewById(R.id.btReturn);
        // A listener is attached only when its view exists, so a layout without that id is skipped
        // rather than failing.
        if (view_save != null) {
            view_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StrateType01Fragment_.this.save();
                }
            });
        }
        if (view_btReturn != null) {
            view_btReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StrateType01Fragment_.this.btReturn();
                }
            });
        }
        if (startTime != null) {
            startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view itself is passed, so one handler serves both start labels;
                    // endTime and endTime2 share showEdDialog in the same way.
                    StrateType01Fragment_.this.showStDialog((TextView) view);
                }
            });
        }
        if (startTime2 != null) {
            startTime2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StrateType01Fragment_.this.showStDialog((TextView) view);
                }
            });
        }
        if (endTime != null) {
            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StrateType01Fragment_.this.showEdDialog((TextView) view);
                }
            });
        }
        if (endTime2 != null) {
            endTime2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StrateType01Fragment_.this.showEdDialog((TextView) view);
                }
            });
        }
        // These watchers forward each change to the parent's echo methods; only onTextChanged does
        // any work.
        TextView view = (TextView) hasViews.findViewById(R.id.time_long1);
        if (view != null) {
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    StrateType01Fragment_.this.onTextChangeOnTimeLong1(view, s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        TextView view1 = (TextView) hasViews.findViewById(R.id.ratio);
        if (view1 != null) {
            view1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    StrateType01Fragment_.this.onTextChangeOnRatio(view1, s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // init runs last, after the listeners and watchers are attached, so the setText calls in
        // fill_price_along_ext already fire the watchers and update first_long_txt and ratio_txt.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, StrateType01Fragment> {

        @Override
        public StrateType01Fragment build() {
            // args is the Bundle the builder collected; the parent's init reads typeId from it.
            StrateType01Fragment_ fragment_ = new StrateType01Fragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
