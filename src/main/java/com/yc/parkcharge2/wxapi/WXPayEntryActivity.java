/*
 * Handles WeChat Pay results delivered back to the app and turns them into a follow-up action. The
 * SDK routes each incoming intent, on creation or on a new intent, to onResp. For a pay response,
 * readExtData first splits the order id, phone and pay type code out of extData into fields. On
 * success, a waiting dialog is shown and the server's order query runs after a delay: a returned
 * data object leads to a dialog that clears stored user info and opens login with the phone.
 * Failure or cancellation offers to reopen the pay screen instead; the shared handler lets
 * onDestroy drop a pending query.
 */
package com.yc.parkcharge2.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.parkcharge2.LoginActivity_;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.WexinPayActivity_;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.KeyboardUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
	/**
	 * Set by readExtData; onResp calls it before any branch reads these fields.
	 */
	private String orderId;
    private String phone;
    private String payTypeCode;
    /**
     * Created only on a successful payment, so it stays null otherwise, which is why onDestroy
     * checks it.
     */
    private Handler handler;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Dispatches the launching intent's request or response to onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see the newest result, not the one
        // the activity was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every pending callback and message, so a delayed order query
			// never runs after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {
	}

    // extData carries "orderId&phone&payTypeCode"
    public void readExtData(BaseResp baseResp) {
        // The cast holds because onResp calls this only after checking for a pay-by-WeChat
        // response.
        PayResp resp = (PayResp) baseResp;
        String extData = resp.extData.toString();
        // The string must split into at least three parts, e.g. "123&p&wx" gives orderId "123",
        // phone "p" and payTypeCode "wx".
        String[] extDataList = extData.split("&");
        orderId = extDataList[0];
        phone = extDataList[1];
        payTypeCode = extDataList[2];
    }

	@Override
	public void onResp(BaseResp resp) {
        // Responses of any other type are ignored.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The numeric code is compared as a string: "0" is success, "-1" failure, "-2" cancel.
            String errorCode = String.valueOf(resp.errCode);
            String errMsg = "";
            // Runs before the branch so both the success and retry paths have phone and
            // payTypeCode.
            readExtData(resp);
            if("0".equals(errorCode)){
                String orderId = this.orderId;
                final RequestParams params = new RequestParams();
                params.put("orderId" ,orderId);
                final String url = this.getString(R.string.server_url) + "app_pay/orderQuery";
                final Context context = this.getApplicationContext();
                final Dialog dialog = MsgUtil.showDialog(WXPayEntryActivity.this, "支付中", "请稍等", null, null, null);

                // give the server time to receive the payment notification before querying the order
                handler = new Handler();
                Runnable r = new Runnable(){
                    public void run(){
                        HttpRequestUtil.request(url, params, context, new AbstractCallback(context) {
                            @Override
                            public void doSuccess(JSONObject response) {
                                try {
                                    // Throws JSONException when "data" is absent, so the
                                    // completion dialog appears only when the order query returns
                                    // a data object; otherwise the waiting dialog closes.
                                    response.getJSONObject("data");
                                    // Only the waiting dialog is closed here; the completion
                                    // dialog replaces it.
                                    dialog.cancel();

                                    MsgUtil.showDialog(WXPayEntryActivity.this, "支付完成", "支付完成，请重新登录", "确定", null, new KeyboardUtil.CallBack() {
                                        @Override
                                        public void OK() {
                                            // Stored user info is cleared before login opens, and
                                            // the phone from extData goes along in the bundle.
                                            UserStoreUtil.clearUserInfo(WXPayEntryActivity.this);
                                            Intent intent = new Intent(WXPayEntryActivity.this, LoginActivity_.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("phone", WXPayEntryActivity.this.phone);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dialog.cancel();
                                }
                            }

                            @Override
                            public void onFailed(String msg) {
                                super.onFailed(msg);
                                // Runs the base failure handling first, then closes the waiting
                                // dialog so it never stays open.
                                dialog.cancel();
                            }
                        });
                    }
                };
                // The query runs 3000 ms later on the main thread's Handler, unless the activity is
                // destroyed before.
                handler.postDelayed(r, 3000);
            }else{
                // Any other nonzero code leaves errMsg as it was initialised.
                if("-1".equals(errorCode)){
                    errMsg = "支付失败";
                }else if("-2".equals(errorCode)){
                    errMsg = "支付取消";
                }
                MsgUtil.showDialog(WXPayEntryActivity.this, errMsg, "请重新支付", "确认", null, new KeyboardUtil.CallBack() {
                    @Override
                    public void OK() {
                        // Reopens the pay screen with the same phone and pay type so the user can
                        // pay again.
                        Intent intent = new Intent(WXPayEntryActivity.this, WexinPayActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phone);
                        bundle.putString("payTypeCode", payTypeCode);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
		}
	}
}
