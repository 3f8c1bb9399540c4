/*
 * Lets the user pick a purchase plan and pay for it through WeChat Pay. After the views are bound,
 * init registers the WeChat API, fills in the phone and status text, and ties the radio group to
 * payType. A tap on the pay button posts the phone, amount and plan code to the server's uniOrder
 * endpoint. The "data" object of a successful reply goes to invokeWeXinPay, which builds a PayReq
 * and hands it to the WeChat app. The fields api, phoneParam and payType are shared by these
 * methods, and flag limits each screen to one order.
 */
package com.yc.parkcharge2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.PayType;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_wexin_pay)
public class WexinPayActivity extends AppCompatActivity {
    @ViewById
    RadioButton payType1;
    @ViewById
    RadioButton payType0;
    @ViewById
    RadioButton payType3;

    @ViewById
    RadioButton payType4;

    @ViewById
    RadioGroup payTypes;
    @ViewById
    TextView phone;
    @ViewById
    TextView text_auths;
    /**
     * Starts empty, is replaced by the stored user's phone and then by a "phone" extra, and is
     * both sent with the order and packed into extData.
     */
    private String phoneParam = "";
    /**
     * Shown in text_auths; when null or empty, the fixed expired label is shown instead.
     */
    private String auths = null;
    /**
     * Stays null unless the intent carries a plan code or the user picks a radio button; btPay
     * falls back to MONTH.
     */
    PayType payType;


    @AfterViews
    final void init() {
        // api is created here, before any tap can reach invokeWeXinPay, which calls it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");
        // A "phone" extra overrides the stored user's phone only when the extra is non-null.
        SysUser user= UserStoreUtil.getUserInfo(this);
        if (user != null) {
            phoneParam = user.getPhone();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String phoneParams = bundle.getString("phone");
            if (phoneParams != null) {
                phoneParam = phoneParams;
            }
            auths = bundle.getString("auths");
            String payTypeCode=bundle.getString("payTypeCode");
            // A missing or empty code leaves payType null.
            if(payTypeCode!=null && !"".equals(payTypeCode)) {
                payType = PayType.getInstance(payTypeCode);
            }
            // For a first-time purchase only the first-use option is shown and checked, and the
            // status text is replaced. The listener is attached only later, so payType comes from
            // the code and not from this check.
            if(payType==PayType.FIRST){
                payType0.setVisibility(View.VISIBLE);
                payType0.setChecked(true);
                payType1.setVisibility(View.GONE);
                payType3.setVisibility(View.GONE);
                payType4.setVisibility(View.GONE);
                auths="首次使用，请先购买";
            }

        }
        if (phoneParam != null && !"".equals(phoneParam)) {
            phone.setText(phoneParam);
        }

        if (auths != null && !"".equals(auths)) {
            text_auths.setText(""+auths);
        } else {
            text_auths.setText("已过期");
        }

        // payType changes only when the selection changes, so an untouched group keeps whatever
        // value init set, which may be null.
        payTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.payType0:
                        payType=PayType.FIRST;
                        break;
                    case R.id.payType1:
                        payType=PayType.MONTH;
                        break;
                    case R.id.payType3:
                        payType=PayType.YEAR;
                        break;
                    case R.id.payType4:
                        payType=PayType.ONECE;
                        break;
                }
            }
        });
    }

    private IWXAPI api;
    /**
     * Set on the first tap and never cleared in this class, so a failed order can't be retried
     * without reopening the screen.
     */
    boolean flag=false;

    @Click(R.id.btPay)
    public void btPay() {
        // only the first tap places an order
        if(flag){
            return;
        }else{
            flag=true;
        }
        String uri = "tel:" + phone;
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        JSONObject params = new JSONObject();
        try {
            // If neither the intent nor the radio group chose a plan, the MONTH amount and code
            // are sent.
            payType=payType==null ? PayType.MONTH:payType;
            params.put("phone", phoneParam);
            params.put("totalAmount", payType.getPays());
            params.put("payType",payType.getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success only the reply's "data" object is passed on; a JSON error is printed, and
        // flag stays true.
        String url = getString(R.string.server_url) + "app_pay/uniOrder";
        HttpRequestUtil.request(url, new StringEntity(params.toString(), "UTF-8"), this, new AbstractCallback(this) {
            @Override
            public void doSuccess(JSONObject response) {
                try {
                    invokeWeXinPay(response.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * jsonParam must hold a "data" object with the signed WeChat fields and an "orderResp" object
     * with an "id". If any key is missing, the exception is caught and the request is not sent.
     */
    public void invokeWeXinPay(JSONObject jsonParam) {
        PayReq req = new PayReq();
        try {
            JSONObject data = jsonParam.getJSONObject("data");
            JSONObject order = jsonParam.getJSONObject("orderResp");
            req.appId = data.getString("appid");
            req.partnerId = data.getString("partnerid");
            req.prepayId = data.getString("prepayid");
            req.nonceStr = data.getString("noncestr");
            req.timeStamp = data.getString("timestamp");
            req.packageValue = data.getString("package");
            req.sign = data.getString("sign");
            // The three values are joined with "&", for example order id 42 gives
            // "42&<phone>&<plan code>".
            req.extData = order.getString("id") + "&" + phoneParam + "&" + payType.getCode();
            if (api.getWXAppSupportAPI() >= 570425345) {

            }
            // sendReq only hands the request to the WeChat app; the payment result does not come
            // back through this method.
            api.sendReq(req);
            System.out.println("end00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("end");
    }


    /**
     * ACTION_DIAL opens the dialer with the support number from resources filled in; it does not
     * place the call.
     */
    @Click(R.id.btCall)
    public void btCall() {
        String uri = "tel:" + getString(R.string.phone);
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    /**
     * Opens the generated login activity without finishing this one.
     */
    @Click(R.id.btReturn)
    public void btReturn() {
        startActivity(new Intent(this, LoginActivity_.class));
    }

}
