/*
 * Starts a WeChat payment for the software plan. init registers the WeChat API object, takes a
 * phone number from the stored user and lets a "phone" argument override it, then shows that
 * number and any "auths" validity text. btPay posts the phone and an amount of 50 to the server's
 * app_pay/uniOrder endpoint; on success, the response's "data" object is passed to invokeWeXinPay,
 * which fills a PayReq from the nested "data" and "orderResp" objects and sends it through the API
 * object. btCall opens the dialer with the support number from resources.
 */
package com.yc.parkcharge2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.PayType;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.TitleUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frag_weixin_pay)
public class WeixinPayFragment extends Fragment{
    /**
     * Created and registered in init; invokeWeXinPay uses it, so a payment can only be sent after
     * init has run.
     */
    private IWXAPI api;
    /**
     * Starts as "" and is replaced by the stored user's phone and then by the "phone" argument, so
     * it can become null if the stored user has no phone; the check before setText covers both
     * null and empty.
     */
    private String phoneParam = "";
    private String auths = null;

    @ViewById
    EditText phone;
    @ViewById
    TextView text_auths;
    @AfterViews
    public void init(){
        TitleUtil.initTitle(this,"微信支付", true);

        api = WXAPIFactory.createWXAPI(getActivity(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        SysUser user = UserStoreUtil.getUserInfo(MyApplication.getInstances());
        if(user!=null){
            phoneParam=user.getPhone();
        }

        // Argument values take precedence over the stored user, but a missing "phone" key keeps
        // the stored value.
        Bundle bundle = getArguments();
        if(bundle!=null){
            String phoneParams = bundle.getString("phone");
            if(phoneParams!=null){
                phoneParam = phoneParams;
            }
            auths = bundle.getString("auths");
        }
        if(phoneParam!=null&&!"".equals(phoneParam)){
            phone.setText(phoneParam);
        }
        if(auths!=null&&!"".equals(auths)){
            text_auths.setText("软件有效期："+auths);
        }
    }

    @Click(R.id.btn_pay)
    public void btPay(){
        Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JSONObject params = new JSONObject();
        try {
            // The request body carries the current phoneParam, not the text now in the phone
            // field.
            params.put("phone",phoneParam);
            params.put("totalAmount","50");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path is appended directly to the server_url resource with no separator added.
        String url=getString(R.string.server_url)+"app_pay/uniOrder";

        HttpRequestUtil.request(url,new StringEntity(params.toString(),"UTF-8"),getActivity(),new AbstractCallback(getActivity()) {
            @Override
            public void doSuccess(JSONObject response) {
                try {
                    // The server's response is expected to nest the payment fields as data.data
                    // and the order as data.orderResp.
                    invokeWeXinPay(response.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the signed payment fields from "data" into a PayReq; if any key is missing, getString
     * throws, the exception is printed and no request is sent.
     */
    public  void invokeWeXinPay(JSONObject jsonParam){
        PayReq req = new PayReq();
        try {
            JSONObject data = jsonParam.getJSONObject("data");
            JSONObject order = jsonParam.getJSONObject("orderResp");
            req.appId			= data.getString("appid");
            req.partnerId		= data.getString("partnerid");
            req.prepayId		= data.getString("prepayid");
            req.nonceStr		= data.getString("noncestr");
            req.timeStamp		= data.getString("timestamp");
            req.packageValue	= data.getString("package");
            req.sign			= data.getString("sign");
            // Order id, phone and plan code (50 is the monthly plan) are joined with "&", e.g.
            // "123&13800000000&1", and returned with the payment result.
            req.extData			= order.getString("id")+"&"+ phoneParam+"&"+ PayType.MONTH.getCode(); // optional
            if(api.getWXAppSupportAPI()>=0x22000001){
            }
            api.sendReq(req);
            System.out.println("end00");
        } catch(Exception e) {
            e.printStackTrace();
        }
        System.out.println("end");
    }

    @Click(R.id.btCall)
    public void btCall(){
        // Unlike the SysInfo screen, the number is read from resources at click time, so this
        // works even before init.
        Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+  getString(R.string.phone)));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }
}
