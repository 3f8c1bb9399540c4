package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yc.parkcharge2.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the two price fields of StrateType02Fragment and wires save and return.
 */
public final class StrateType02Fragment_
    extends StrateType02Fragment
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
            contentView_ = inflater.inflate(R.layout.frag_strate_type_02, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; they are bound again when the view is recreated.
        contentView_ = null;
        price1 = null;
        price2 = null;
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
        price1 = ((EditText) hasViews.findViewById(R.id.price1));
        price2 = ((EditText) hasViews.findViewById(R.id.price2));
        // Save and return are looked up only to attach listeners and are not kept in fields.
        View view_save = hasViews.findViewById(R.id.save);
        View view_btReturn = hasViews.findViewById(R.id.btReturn);
        // Each listener is attached only if the layout has that view.
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType02Fragment_.this.save();
                }
            });
        }
        if (view_btReturn!= null) {
            view_btReturn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StrateType02Fragment_.this.btReturn();
                }
            });
        }
        // The @AfterViews method runs last, with every view and listener in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StrateType02Fragment>
    {


        @Override
        public StrateType02Fragment build() {
            StrateType02Fragment_ fragment_ = new StrateType02Fragment_();
            // Arguments collected by the builder are set before the fragment is returned, so init
            // can read them.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
