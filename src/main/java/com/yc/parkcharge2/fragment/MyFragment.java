/*
 * Shows the stored user's phone and validity period once the views are bound, then turns each
 * button click into a fragment swap through FragmentManagerUtil, an activity launch, or a request
 * to the server_url base through HttpRequestUtil whose doSuccess shows the result in a dialog or
 * message. The stored SysUser from UserStoreUtil supplies the park id, phone and validity period
 * sent by requests and the top-up screen; logout clears it.
 */
package com.yc.parkcharge2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.yc.parkcharge2.LoginActivity_;
import com.yc.parkcharge2.PrintActivity;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.ScanPlateTestActivity;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.service.MemberDownloadService;
import com.yc.parkcharge2.service.MemberSyncService;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.TitleUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的：当前用户信息和各维护页面的入口
 */
@EFragment(R.layout.frag_my)
public class MyFragment extends Fragment {

    @ViewById
    LinearLayout btEmpList;
    @ViewById
    TextView user_phone, user_auths;

    @AfterViews
    public void init() {
        TitleUtil.initTitle(this, "我的", false);
        SysUser user = UserStoreUtil.getUserInfo(getActivity());
        user_phone.setText(user.getPhone());
        user_auths.setText("软件有效期：" + user.getAuths());
    }

    @Click(R.id.btStrate)
    public void strateTypeList() {
        FragmentManagerUtil.loadFragment(this, FragmentFactory.getStrateTypeListFrag());
    }

    /**
     * With no id given, the view id comes from the method name, btChargeLog, yet the handler opens
     * the sync-data fragment.
     */
    @Click
    public void btChargeLog() {
        FragmentManagerUtil.loadFragment(this, FragmentFactory.getSyncDataFrag());
    }

    @Click
    public void scanPlate() {
        startActivity(new Intent(getActivity(), ScanPlateTestActivity.class));
    }

    /**
     * 本停车场的员工，从服务器取
     */
    @Click
    public void btEmpList() {
        // Kept in a final local because the response callback runs after this method has returned
        // and still needs it to build the dialog.
        final Activity activity = getActivity();
        RequestParams params = new RequestParams();
        params.put("parkId", UserStoreUtil.getUserInfo(activity).getParkId());
        String url = getString(R.string.server_url) + "user/empList";
        HttpRequestUtil.request(url, params, activity, new AbstractCallback(activity) {
            @Override
            public void doSuccess(JSONObject res) {
                JSONArray emps = res.optJSONArray(Constants.DATA);
                String[] items = new String[emps.length()];
                for (int i = 0; i < emps.length(); i++) {
                    JSONObject emp = emps.optJSONObject(i);
                    // Each row is name, a space, then phone; optString gives an empty string for a
                    // missing key, so {"name":"A"} becomes "A ".
                    items[i] = emp.optString("name") + " " + emp.optString("phone");
                }
                // No item listener is set, so the list is read-only and tapping a row just closes
                // the dialog.
                new AlertDialog.Builder(activity).setTitle("员工列表").setItems(items, null).show();
            }
        });
    }

    @Click
    public void btMemList() {
        FragmentManagerUtil.loadFragment(this, FragmentFactory.getMemberListFrag());
    }

    @Click
    public void btSpaceList() {
        FragmentManagerUtil.loadFragment(this, FragmentFactory.getSpaceListFrag());
    }

    /**
     * 修改密码：输入新密码后提交服务器
     */
    @Click
    public void btPwd() {
        final Activity activity = getActivity();
        // Built in code as the dialog's only view; final so the OK listener can read its text at
        // click time.
        final EditText password = new EditText(activity);
        password.setHint("新密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity).setTitle("修改密码").setView(password)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams();
                        // The stored phone says whose password changes; the typed text is sent
                        // trimmed, so " abc " goes out as "abc".
                        params.put("phone", UserStoreUtil.getUserInfo(activity).getPhone());
                        params.put("password", password.getText().toString().trim());
                        String url = activity.getString(R.string.server_url) + "user/updatePwd";
                        HttpRequestUtil.request(url, params, activity, new AbstractCallback(activity) {
                            @Override
                            public void doSuccess(JSONObject res) {
                                MsgUtil.showMsg("密码修改成功");
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    @Click
    public void btSysInfo() {
        FragmentManagerUtil.loadFragment(this, FragmentFactory.getSysInfoFrag());
    }

    /**
     * 检查服务器上是否有新版本
     */
    @Click(R.id.version_update)
    public void btUpdate() {
        final Activity activity = getActivity();
        // Stays 0 if the package lookup fails, in which case any server versionCode above 0
        // reports a new version.
        int code = 0;
        try {
            code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Copied into a final local because code is reassigned inside the try and the anonymous
        // callback can only capture final values.
        final int versionCode = code;
        String url = getString(R.string.server_url) + "app/version";
        HttpRequestUtil.request(url, new RequestParams(), activity, new AbstractCallback(activity) {
            @Override
            public void doSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject(Constants.DATA);
                // Compares integer version codes only: installed 5 and server 6 gives the
                // new-version text with the server's versionName, while server 5 gives the
                // up-to-date text.
                String msg = data.optInt("versionCode") > versionCode
                        ? "发现新版本：" + data.optString("versionName") : "已是最新版本";
                MsgUtil.showDialog(activity, "版本更新", msg, null);
            }
        });
    }

    @Click
    public void btExit() {
        // The stored user is cleared before the login screen starts, and finishing the host
        // activity keeps Back from returning to this screen.
        UserStoreUtil.clearUserInfo(getActivity());
        startActivity(new Intent(getActivity(), LoginActivity_.class));
        getActivity().finish();
    }

    @Click
    public void btPrint() {
        startActivity(new Intent(getActivity(), PrintActivity.class));
    }

    /**
     * 续费：带上手机号和当前有效期
     */
    @Click
    public void btFill() {
        SysUser user = UserStoreUtil.getUserInfo(getActivity());
        // Arguments are attached before loadFragment adds the fragment, since a fragment's
        // arguments cannot be set once it is active.
        Fragment fragment = FragmentFactory.getWeixinPayFrag();
        Bundle bundle = new Bundle();
        bundle.putString("phone", user.getPhone());
        bundle.putString("auths", user.getAuths());
        fragment.setArguments(bundle);
        FragmentManagerUtil.loadFragment(this, fragment);
    }

    /**
     * 会员数据：先上传本地未同步的，再从服务器下载
     */
    @Click(R.id.syncData)
    public void btSyncData() {
        // Both services are created fresh on each click and started in this order, sync before
        // download.
        new MemberSyncService().execute();
        new MemberDownloadService().execute();
    }
}
