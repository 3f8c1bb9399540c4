package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's WXAPIFactory: a billing stand-in for a device without the
 * WeChat app, so nothing is ever paid. A pay result arrives only as an intent whose extras
 * "_wxapi_command_type", "_wxapi_baseresp_errcode", "_wxapi_baseresp_errstr" and
 * "_wxapi_payresp_extdata" handleIntent turns into a PayResp.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            // no WeChat app to register with
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            // 0: WeChat is not installed
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // nobody to pay
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Unlike the SDK's handleIntent, this handles only pay responses and does not verify
            // the intent's sender.
            if (intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
            resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
            resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
            handler.onResp(resp);
            return true;
        }
    }
}
