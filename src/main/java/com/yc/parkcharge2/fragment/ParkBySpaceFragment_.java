package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the space list of ParkBySpaceFragment (it reuses frag_member_list); every edit
 * of the code filter re-runs the list query.
 */
public final class ParkBySpaceFragment_
    extends ParkBySpaceFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the inflated layout; every view lookup goes through it.
     */
    private View contentView_;
    /**
     * One notifier per instance; onViewCreated fires it to bind views and wire listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers with it; the previous one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate also runs while this fragment's notifier is current.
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
        // A view returned by the superclass is used in place of the default layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here: the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.frag_member_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; they are bound again when the view is recreated.
        contentView_ = null;
        spaces = null;
        name = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views and runs init each time the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder creates this subclass, so view binding and init take place.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        spaces = ((ListView) hasViews.findViewById(R.id.listviewEmployees));
        name = ((EditText) hasViews.findViewById(R.id.name));
        // The same name field is looked up again as a TextView to attach the watcher.
        TextView view = ((TextView) hasViews.findViewById(R.id.name));
        if (view!= null) {
            view.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Called after every edit, including one that empties the field.
                    ParkBySpaceFragment_.this.textChanage();
                }
            });
        }
        // The @AfterViews method runs last, with every view and listener in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ParkBySpaceFragment>
    {


        @Override
        public ParkBySpaceFragment build() {
            ParkBySpaceFragment_ fragment_ = new ParkBySpaceFragment_();
            // Arguments collected by the builder are set before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
