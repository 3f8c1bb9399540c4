/*
 * Hosts the screens shown after sign-in. onCreate sends the user back to LoginActivity_ when
 * UserStoreUtil holds no user. Otherwise it sets the layout and creates toolBar. It then gives
 * every child of the tabs group one click listener, which swaps a fresh FragmentFactory fragment
 * into the container. The park screen is shown first.
 */
package com.yc.parkcharge2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.yc.parkcharge2.common.CommonToolBar;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.util.UserStoreUtil;

/**
 * Main screen after sign-in: a toolbar, a fragment container and the tabs for the top-level screens.
 */
public class MainActivity extends AppCompatActivity {

    public CommonToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nobody signed in: back to login
        if (UserStoreUtil.getUserInfo(this) == null) {
            // LoginActivity_ is started rather than LoginActivity, because only the subclass binds
            // its views and click.
            startActivity(new Intent(this, LoginActivity_.class));
            finish();
            // Returning before setContentView means a screen that is finishing never inflates the
            // main layout.
            return;
        }
        setContentView(R.layout.activity_main);
        toolBar = new CommonToolBar();

        RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs);
        // a click, not a change of the checked tab, so tapping the checked tab shows its screen again
        View.OnClickListener onTab = new View.OnClickListener() {
            @Override
            public void onClick(View tab) {
                switch (tab.getId()) {
                    case R.id.tab_park:
                        showFragment(FragmentFactory.getParkFrag());
                        break;
                    case R.id.tab_space:
                        showFragment(FragmentFactory.getParkBySpaceFrag());
                        break;
                    case R.id.tab_query:
                        showFragment(FragmentFactory.getParkQueryFrag());
                        break;
                    case R.id.tab_my:
                        showFragment(FragmentFactory.getMyFrag());
                        break;
                }
            }
        };
        // Every child of the group gets the listener; a child whose id matches no case is ignored
        // by the switch.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(onTab);
        }
        // The park screen is shown on start, whichever radio button the layout has checked.
        showFragment(FragmentFactory.getParkFrag());
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container. The transaction is not added to
        // the back stack, and each tap shows a new instance with fresh state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
