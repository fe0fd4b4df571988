package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;

/**
 * One pay channel, as PayFacade drives it from the cashdesk page.
 */
public interface IPayMethods {

    /**
     * "arousePay": starts the payment with the channel's app or SDK.
     */
    void arousePay(String parmaJsonStr, JSONObject paramJsonObj, String payChannel, String callJsFunc,
                   Activity activity, String redirectUrl, IPayNotifyThirdPartListener payNotifyThirdPartListener);

    /**
     * "notifyPayResult": the page passes a result that goes to the listener.
     */
    void rcvPayResult(String parmaJsonStr, JSONObject paramJsonObj, String payChannel, String callJsFunc,
                      Activity activity, String redirectUrl, IPayNotifyThirdPartListener payNotifyThirdPartListener);
}
