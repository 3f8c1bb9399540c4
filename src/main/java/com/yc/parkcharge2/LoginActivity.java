/*
 * Signs a user in against the server. btLogin rejects an empty phone, then posts phone and
 * password through HttpRequestUtil and sends the reply to an AbstractCallback. An UNPAID code
 * opens WexinPayActivity_ with the reply's phone, auths and payTypeCode. Any other code goes to
 * the base onSuccess, which calls doSuccess only for SUCCESS. doSuccess turns data into a SysUser,
 * stores it with UserStoreUtil and replaces this screen with MainActivity. init and btLogin run
 * only when LoginActivity_ binds the views, so this class must be started as that subclass.
 */
package com.yc.parkcharge2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Sign-in: posts phone and password; a licensed answer saves the user and opens MainActivity, an
 * unpaid one opens the payment screen.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity {

    @ViewById
    EditText phone;
    @ViewById
    EditText password;

    @AfterViews
    void init() {
        // WXPayEntryActivity passes the phone after a payment
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null on a plain launch, so the Bundle is checked before the phone
        // extra is read.
        if (bundle != null && bundle.getString("phone") != null) {
            phone.setText(bundle.getString("phone"));
        }
    }

    @Click
    void btLogin() {
        // The phone is trimmed, so a field of only spaces counts as empty and is rejected.
        String phoneText = phone.getText().toString().trim();
        if ("".equals(phoneText)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", phoneText);
        // The password is sent as typed, without trimming, so any leading or trailing spaces are
        // part of it.
        params.put("password", password.getText().toString());
        // The path is appended to the server_url resource as is; no separator is added here.
        String url = getString(R.string.server_url) + "user/login";
        HttpRequestUtil.request(url, params, this, new AbstractCallback(this) {
            @Override
            public void onSuccess(JSONObject res) {
                // licence unpaid or expired: go to the payment screen
                if (Constants.UNPAID.equals(res.optString(Constants.CODE))) {
                    JSONObject data = res.optJSONObject(Constants.DATA);
                    Intent intent = new Intent(LoginActivity.this, WexinPayActivity_.class);
                    intent.putExtra("phone", data.optString("phone"));
                    intent.putExtra("auths", data.optString("auths"));
                    intent.putExtra("payTypeCode", data.optString("payTypeCode"));
                    startActivity(intent);
                } else {
                    // Any other code falls back to the base handling: SUCCESS ("0") reaches
                    // doSuccess below, and anything else shows the reply's msg as a toast.
                    super.onSuccess(res);
                }
            }

            @Override
            public void doSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject(Constants.DATA);
                SysUser user = new SysUser();
                user.setId(data.optString("id"));
                user.setName(data.optString("name"));
                user.setPhone(data.optString("phone"));
                user.setParkId(data.optString("parkId"));
                user.setParkName(data.optString("parkName"));
                // no custom charge model: null, as ClassLoaderUtil expects
                String caculateModel = data.optString("caculateModel");
                // A missing key gives "" from optString, and an explicit JSON null is caught by
                // isNull before optString could turn it into text; both cases store null.
                user.setCaculateModel(data.isNull("caculateModel") || "".equals(caculateModel) ? null : caculateModel);
                user.setCaculateModelTitle(data.optString("caculateModelTitle"));
                user.setAuths(data.optString("auths"));
                // The user is saved before MainActivity starts, because MainActivity sends anyone
                // without stored user info back to login.
                UserStoreUtil.saveUserInfo(LoginActivity.this, user);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish drops the login screen, so Back from the main screen does not return
                // here.
                finish();
            }
        });
    }
}
