/*
 * Shows the system information screen with a support phone number and an optional download of a
 * custom calculation model. After the views are bound, init sets the title, reads the phone number
 * from string resources, and makes the custom-model layout visible only when the stored user has a
 * non-empty model. The call button opens the dialer with that number, the download button runs
 * CaculateModelDownloadService, and save clears the stored user before opening the login screen.
 */
package com.yc.parkcharge2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.yc.parkcharge2.LoginActivity_;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.service.CaculateModelDownloadService;
import com.yc.parkcharge2.util.TitleUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_sys_info)
public class SysInfoFragment extends Fragment{
    /**
     * Stays empty until init reads the resource, so btCall depends on init having run.
     */
    private String phone = "";
    @ViewById
    LinearLayout layout_custom_caculateModel;
    @AfterViews
    public void init(){
        TitleUtil.initTitle(this,"停车收费系统", true);
        phone = getString(R.string.phone);

        SysUser user = UserStoreUtil.getUserInfo(getContext());
        // A null model and an empty model are handled the same way: the layout keeps the
        // visibility set in its XML.
        if(user.getCaculateModel()!=null&&!"".equals(user.getCaculateModel())){
            layout_custom_caculateModel.setVisibility(View.VISIBLE);
        }
    }
    @Click(R.id.btn_call)
    public void btCall(){
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed until the
        // user confirms.
        Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }

    @Click(R.id.btn_down_custom_cm)
    public void downCustomCaculateModel(){
        CaculateModelDownloadService service = new CaculateModelDownloadService();
        service.execute();
    }

    public void save(){
        // The stored user is cleared before the login screen opens, so login starts without saved
        // user info.
        UserStoreUtil.clearUserInfo(getActivity());
        startActivity(new Intent(getActivity(), LoginActivity_.class));
    }
}
