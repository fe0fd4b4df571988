/*
 * Receives WeChat payment callbacks and passes each request and response on to WxPay, logging the
 * app id, open id and result code along the way.
 */
package com.norledor.cyb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.norledor.cyb.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 收款
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    /**
     * Static, so setsWxAppId changes it for every later launch; it has to be set before onCreate
     * runs for the new id to reach createWXAPI.
     */
    private static String sWxAppId = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzdsy_belvenia_uppv2_activity_pay_result);

        api = WXAPIFactory.createWXAPI(this, sWxAppId);
        api.handleIntent(getIntent(), this);
        // finish is called right after the launch intent is handled, so the result layout is not
        // left on screen for the user.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    public static void setsWxAppId(String appId) {
        sWxAppId = appId;
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onPayReq, openId=" + req.openId
                + ", transaction=" + req.transaction
                + ", appId=" + sWxAppId);
        WxPay.wxOnReqFromThirdPart(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode=" + resp.errCode
                + ", errMsg=" + resp.errStr
                + ", appId=" + sWxAppId
                + ", openId=" + resp.openId);
        // The result is only logged and forwarded; this page itself shows nothing for success or
        // failure.
        WxPay.wxOnRespFromThirdPart(resp);
    }

}
