/*
 * Extends MyFragment to supply its layout, its view lookups and its click wiring. onCreate
 * registers the fragment as a view-change listener on its own notifier. onCreateView keeps the
 * parent's view or inflates frag_my. onViewCreated then fires that notifier, which calls
 * onViewChanged to fill the view fields, attach click handlers and finally run init().
 * findViewById searches only the stored content view, so lookups work only between onCreateView
 * and onDestroyView, which drops the view and every bound field.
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

public final class MyFragment_
    extends com.yc.parkcharge2.fragment.MyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; registerOnViewChangedListener adds to whichever notifier is current,
     * so this one must be installed before init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null before the view exists and again after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier current and returns the old one, so the
        // registration in init_ lands on onViewChangedNotifier_; restoring the old one afterwards
        // leaves the current notifier as it was before this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when no view is held, so the null checks in
        // onViewChanged skip the matching bindings.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from MyFragment wins; only when it returns null is frag_my inflated, with
        // attachToRoot false because the fragment manager adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_my, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared so the fragment does not keep views of a destroyed hierarchy;
        // onViewChanged fills them again when a new view is created.
        contentView_ = null;
        btEmpList = null;
        user_phone = null;
        user_auths = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super means MyFragment's own onViewCreated runs before the fields below
        // are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts expect the layout to give these ids these widget types; an id not found yields
        // null, and the field stays null.
        btEmpList = ((LinearLayout) hasViews.findViewById(R.id.btEmpList));
        user_phone = ((TextView) hasViews.findViewById(R.id.user_phone));
        user_auths = ((TextView) hasViews.findViewById(R.id.user_auths));
        View view_btStrate = hasViews.findViewById(R.id.btStrate);
        View view_btChargeLog = hasViews.findViewById(R.id.btChargeLog);
        View view_scanPlate = hasViews.findViewById(R.id.scanPlate);
        View view_btMemList = hasViews.findViewById(R.id.btMemList);
        View view_btSpaceList = hasViews.findViewById(R.id.btSpaceList);
        View view_btPwd = hasViews.findViewById(R.id.btPwd);
        View view_btSysInfo = hasViews.findViewById(R.id.btSysInfo);
        View view_version_update = hasViews.findViewById(R.id.version_update);
        View view_btExit = hasViews.findViewById(R.id.btExit);
        View view_btPrint = hasViews.findViewById(R.id.btPrint);
        View view_btFill = hasViews.findViewById(R.id.btFill);
        View view_syncData = hasViews.findViewById(R.id.syncData);
        // Each button gets a handler only if its id is found, and each handler calls one
        // MyFragment method, e.g. version_update calls btUpdate and btStrate calls strateTypeList.
        if (view_btStrate!= null) {
            view_btStrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.strateTypeList();
                }
            });
        }
        if (view_btChargeLog!= null) {
            view_btChargeLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btChargeLog();
                }
            });
        }
        if (view_scanPlate!= null) {
            view_scanPlate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.scanPlate();
                }
            });
        }
        // btEmpList is both a bound field and a click target, so the check uses the field instead
        // of a local.
        if (btEmpList!= null) {
            btEmpList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btEmpList();
                }
            });
        }
        if (view_btMemList!= null) {
            view_btMemList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btMemList();
                }
            });
        }
        if (view_btSpaceList!= null) {
            view_btSpaceList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btSpaceList();
                }
            });
        }
        if (view_btPwd!= null) {
            view_btPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btPwd();
                }
            });
        }
        if (view_btSysInfo!= null) {
            view_btSysInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btSysInfo();
                }
            });
        }
        if (view_version_update!= null) {
            view_version_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btUpdate();
                }
            });
        }
        if (view_btExit!= null) {
            view_btExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btExit();
                }
            });
        }
        if (view_btPrint!= null) {
            view_btPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btPrint();
                }
            });
        }
        if (view_btFill!= null) {
            view_btFill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btFill();
                }
            });
        }
        if (view_syncData!= null) {
            view_syncData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment_.this.btSyncData();
                }
            });
        }
        // init runs last, after every field and handler above is set, so it can rely on them.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MyFragment>
    {


        @Override
        public MyFragment build() {
            // build returns a MyFragment_, so the bindings above take effect, and it carries the
            // arguments collected by the builder.
            MyFragment_ fragment_ = new MyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
