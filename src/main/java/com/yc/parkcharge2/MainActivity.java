package com.yc.parkcharge2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
            startActivity(new Intent(this, LoginActivity_.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        toolBar = new CommonToolBar();

        RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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
        });
        showFragment(FragmentFactory.getParkFrag());
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
