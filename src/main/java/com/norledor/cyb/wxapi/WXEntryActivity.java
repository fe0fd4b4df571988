/*
 * Receives WeChat callbacks for this app. Mini-program responses are handed to ZjzfPay; other
 * responses are treated as login results and shown with a blocking spinner while they are handled.
 * A successful login posts its authorization code on the default EventBus as a MessageEvent;
 * denied, cancelled or failed logins post nothing. Every response path closes the page.
 */
package com.norledor.cyb.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.norledor.cyb.appCommon.service.MessageEvent;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调入口
 */

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private String openid;
    private ProgressBar progressBar;
    public String result;
    private WebViewMethod method;
    private WXEntryActivity mContext;
    private ProgressDialog mProgressDialog;
    private String unionid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent routes the callback carried by the launch intent to onReq or onResp on this
        // object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when WeChat reuses this
        // existing page.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Spinner cannot be dismissed by the user; each answer to the login request dismisses it.
     */
    private void createProgressDialog() {
        // mContext is assigned here, so it stays null until the first non-mini-program response
        // arrives.
        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //设置进度条的形式为圆形转动的进度条
        mProgressDialog.setCancelable(false);                           //设置是否可以通过点击Back键取消
        mProgressDialog.setCanceledOnTouchOutside(false);               //设置在点击Dialog外是否取消Dialog进度条
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Mini-program responses go to ZjzfPay and leave before the login path, so no progress dialog
        // is shown for them.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            ZjzfPay.wxOnRespFromThirdPart(baseResp);
            finish();
            return;
        }
        // The spinner is created only once a login result has arrived, and each branch below
        // dismisses it before finishing.
        createProgressDialog();
        switch (baseResp.errCode) {
            // Denied and cancelled logins close quietly; no event is posted, so subscribers never
            // learn of them.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                mProgressDialog.dismiss();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Unchecked cast: any other non-mini-program response arriving with ERR_OK would throw
                // ClassCastException.
                String code = ((SendAuth.Resp) baseResp).code;
                postAuthCode(code);
                Log.d("微信demouserwxlogin", "" + openid);
                break;
            // Any other error code is handled the same way as a cancel.
            default:
                mProgressDialog.dismiss();
                finish();
                break;
        }
    }

    /**
     * 将授权返回的code通过EventBus发送出去
     *
     * @param code 授权返回的code
     */
    private void postAuthCode(final String code) {

        // Dismissing before finish keeps the dialog from outliving the page it belongs to.
        mProgressDialog.dismiss();
        // The code is posted here, not exchanged; subscribers to MessageEvent on the default bus
        // receive it.
        EventBus.getDefault().post(new MessageEvent(code));
        finish();
    }
}
