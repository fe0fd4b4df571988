/*
 * Carries one Alipay payment outcome from the worker thread in ZfbPay to its main-thread handler.
 * It bundles the listener to notify, the activity to close, the redirect URL, order id, amount,
 * Alipay's raw result map and an extra message. All values are set once in the constructor. The
 * setters are private and never called here, so other classes can only read the values. On
 * ZfbPay's setup-failure path the result map is null and extData holds the exception message
 * instead.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb;

import android.app.Activity;

import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;

import java.util.Map;

/**
 * 支付结果
 */
public class PayResultMsg {

    private IPayNotifyThirdPartListener mPayNotifyThirdPartListener;
    private Activity mActivity;
    private String mRedirectUrl;
    private String mOrderId;
    private String mTheCash;
    /**
     * Raw key/value result returned by PayTask.payV2, or null when Alipay was never called.
     */
    private Map<String, String> mPayResult;
    /**
     * 扩展数据
     */
    private String extData;

    /**
     * Any argument may be null; for example, order id and amount are null when parsing failed
     * before they were read.
     */
    public PayResultMsg(IPayNotifyThirdPartListener pPayNotifyThirdPartListener,
                          Activity pActivity,
                          String pRedirectUrl,
                          String pOrderId,
                          String pTheCash,
                          Map<String, String> pPayResult,
                          String pExtData) {
        mPayNotifyThirdPartListener = pPayNotifyThirdPartListener;
        mActivity = pActivity;
        mRedirectUrl = pRedirectUrl;
        mOrderId = pOrderId;
        mTheCash = pTheCash;
        mPayResult = pPayResult;
        extData = pExtData;
    }

    public IPayNotifyThirdPartListener getmPayNotifyThirdPartListener() {
        return mPayNotifyThirdPartListener;
    }

    private void setmPayNotifyThirdPartListener(IPayNotifyThirdPartListener mPayNotifyThirdPartListener) {
        this.mPayNotifyThirdPartListener = mPayNotifyThirdPartListener;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    private void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String getmRedirectUrl() {
        return mRedirectUrl;
    }

    private void setmRedirectUrl(String mRedirectUrl) {
        this.mRedirectUrl = mRedirectUrl;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    private void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmTheCash() {
        return mTheCash;
    }

    private void setmTheCash(String mTheCash) {
        this.mTheCash = mTheCash;
    }

    public Map<String, String> getmPayResult() {
        return mPayResult;
    }

    private void setmPayResult(Map<String, String> mPayResult) {
        this.mPayResult = mPayResult;
    }

    public String getExtData() {
        return extData;
    }

    private void setExtData(String extData) {
        this.extData = extData;
    }
}
