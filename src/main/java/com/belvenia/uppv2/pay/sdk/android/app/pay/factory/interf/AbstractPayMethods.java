/*
 * Shared base for payment channel classes. It builds the Bundle that carries a payment result as a
 * JSON string under the key "payResult" and delivers it to an IPayNotifyThirdPartListener.
 * rcvPayResult forwards a result already assembled as JSON, buildPayNotifyBundle assembles one
 * from separate fields, and payNotify is the null-tolerant entry the channel classes call.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;

import java.net.URLEncoder;

public abstract class AbstractPayMethods implements IPayMethods{
    private static String TAG = AbstractPayMethods.class.getSimpleName();

    @Override
    public void rcvPayResult(String parmaJsonStr, JSONObject paramJsonObj, String payChannel, String callJsFunc, Activity activity, String redirectUrl, IPayNotifyThirdPartListener payNotifyThirdPartListener) {
        // The finally block closes the activity even when parsing the result or the listener call
        // throws.
        try {
            if (payNotifyThirdPartListener != null) {
                payNotifyThirdPartListener.notify(buildPayNotifyBundleFromMyJsPayResult(parmaJsonStr));
            } else {
                AppLog.error(TAG, "回调失败，没有支付回调监听器");
            }
        } finally {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 构建整个支付sdk支付结果的通知消息
     */
    public static Bundle buildPayNotifyBundle(String payStatus, String payMsg, String descr, String redirectUrl, String orderId, String theCash, String srcResult) {
        // The result takes the shape
        // {"payResult":{status,msg,descr,redirectUrl,orderId,theCash,srcResult}}, serialised into
        // the bundle entry also named "payResult".
        JSONObject payResultNodeJonObj = new JSONObject();
        JSONObject payResultcontentJonObj = new JSONObject();

        payResultcontentJonObj.put("status", payStatus);
        payResultcontentJonObj.put("msg", payMsg);
        payResultcontentJonObj.put("descr", descr);
        payResultcontentJonObj.put("redirectUrl", redirectUrl);
        payResultcontentJonObj.put("orderId", orderId);
        payResultcontentJonObj.put("theCash", theCash);
        try {
            // srcResult is URL-encoded, for example "a b=c" becomes "a+b%3Dc". A null srcResult,
            // which most callers pass, is stored empty.
            payResultcontentJonObj.put("srcResult", srcResult == null ? "" : URLEncoder.encode(srcResult, "UTF-8"));
        } catch (Exception e) {
            payResultcontentJonObj.put("srcResult", "URLEncoder.encode error");
        }

        payResultNodeJonObj.put("payResult", payResultcontentJonObj);

        Bundle bundle = new Bundle();
        bundle.putString("payResult", payResultNodeJonObj.toString());

        return bundle;
    }

    /**
     * 构建整个支付sdk支付结果的通知消息
     */
    public static Bundle buildPayNotifyBundleFromMyJsPayResult(String jsPayResultJsonStr) {
        // Unlike buildPayNotifyBundle, this keeps the incoming object flat: after the routing keys
        // funcName and payChannel are removed, the object itself becomes the "payResult" string,
        // with no extra wrapping.
        JSONObject jsonObject = JSON.parseObject(jsPayResultJsonStr);
        jsonObject.remove("funcName");
        jsonObject.remove("payChannel");

        Bundle bundle = new Bundle();
        bundle.putString("payResult", jsonObject.toJSONString());

        return bundle;
    }

    public static void payNotify(IPayNotifyThirdPartListener payNotifyThirdPartListener, String status, String statusMsg, String detail, String redirectUrl, String orderId, String theCash, String srcResult){
        // With a null listener, the result is only logged and the caller gets no exception.
        if (payNotifyThirdPartListener != null) {
            payNotifyThirdPartListener.notify(AbstractPayMethods.buildPayNotifyBundle(status, statusMsg, detail, redirectUrl, orderId, theCash, srcResult));
        } else {
            AppLog.error(TAG, "回调失败，没有支付回调监听器");
        }
    }
}
