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

/**
 * Subclass that binds the views of WeixinPayFragment and wires pay and call, then calls init.
 */
public final class WeixinPayFragment_
    extends WeixinPayFragment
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
        // it go to this fragment's notifier.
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
        // A superclass view wins; frag_weixin_pay is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here: the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.frag_weixin_pay, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; they are bound again when the view is recreated.
        contentView_ = null;
        phone = null;
        text_auths = null;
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
     * Builds WeixinPayFragment_, the type that binds the views and calls init.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the id is absent; a view of another type fails the cast.
        phone = ((EditText) hasViews.findViewById(R.id.phone));
        text_auths = ((TextView) hasViews.findViewById(R.id.text_auths));
        // Both buttons are only wired for clicks and kept in no field.
        View view_btn_pay = hasViews.findViewById(R.id.btn_pay);
        View view_btCall = hasViews.findViewById(R.id.btCall);
        if (view_btn_pay!= null) {
            view_btn_pay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WeixinPayFragment_.this.btPay();
                }
            });
        }
        if (view_btCall!= null) {
            view_btCall.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WeixinPayFragment_.this.btCall();
                }
            });
        }
        // The @AfterViews method runs last, with every view and listener in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WeixinPayFragment>
    {


        @Override
        public WeixinPayFragment build() {
            WeixinPayFragment_ fragment_ = new WeixinPayFragment_();
            // Arguments set here survive recreation by the fragment manager.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
