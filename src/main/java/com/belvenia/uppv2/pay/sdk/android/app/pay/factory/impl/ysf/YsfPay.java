/*
 * Starts a UnionPay (云闪付) payment and later reports its result. arousePay stores the activity,
 * listener and redirect URL in static fields, reads the transaction number from param.tn and
 * passes it to UPPayAssistEx.startPay with a mode chosen from the SDK environment. The result
 * comes back through the static wxOnRespFromThirdPart, which reads those static fields, so
 * arousePay must run first. A later arousePay overwrites the state of an earlier one. If starting
 * fails, the listener is told "fail" at once and a toast is shown.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.ysf;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.unionpay.UPPayAssistEx;

public class YsfPay extends AbstractPayMethods {

    private final String TAG = YsfPay.class.getSimpleName();

    /**
     * Held statically because the result callback wxOnRespFromThirdPart is static and has no
     * instance to read from; each arousePay replaces these values.
     */
    private static IPayNotifyThirdPartListener sPayNotifyThirdPartListener;
    /**
     * 支付完成后的当前页面跳转地址
     */
    private static String sRedirectUrl;
    private static Activity sActivity;

    /**
     * Tn : 交易流水号
     * Mode :
     *  01 : 测试环境(注意这里填的模式是字符串，也就是“01“，而非数字)
     *  00 : 生产环境
     */
    private final String MODE_PRO_ENV = "00";// 生产环境
    private final String MODE_TEST_ENV = "01";// 测试环境

    @Override
    public void arousePay(String parmaJsonStr,
                             JSONObject paramJsonObj,
                             String payChannel,
                             String callJsFunc,
                             Activity activity,
                             String redirectUrl,
                             IPayNotifyThirdPartListener payNotifyThirdPartListener) {
        sActivity = activity;
        sPayNotifyThirdPartListener = payNotifyThirdPartListener;
        sRedirectUrl = redirectUrl;
        try {
            // Expects a shape like {"param":{"tn":...}}; a missing param object makes this line
            // throw, and the catch reports the failure.
            String orderInfo = paramJsonObj.getJSONObject("param").getString("tn");
            // The mode string must be chosen before startPay, since startPay receives it together
            // with the transaction number.
            String sMode = env2YsyEnv();
            UPPayAssistEx.startPay(activity, null, null, orderInfo, sMode);
        } catch (Exception e) {
            AppLog.error(TAG, "云闪付支付异常", e);
            // The raw parameter string goes in the detail slot, while order id, amount and
            // original result stay null because nothing was parsed.
            payNotify(payNotifyThirdPartListener, "fail", "支付异常：" + e.getMessage(), parmaJsonStr, redirectUrl, null, null, null);
            ToastUtil.showToast(activity, "唤起云闪付支付异常", e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Finishes and lets go of the activity stored by the last arousePay and passes statusMsg as both
     * the status and the message.
     */
    public static void wxOnRespFromThirdPart(String statusMsg) {
        // The null check covers a callback that arrives before any arousePay or arrives twice.
        // Clearing the field keeps the same activity from being finished again, but the listener
        // and redirect URL are not cleared, so a repeat call notifies again.
        if (null != sActivity) {
            sActivity.finish();
            sActivity = null;
        }
        // The UnionPay callback carries no order id, amount or raw result here, so those are
        // passed as null.
        payNotify(sPayNotifyThirdPartListener,
                statusMsg, statusMsg, null,
                sRedirectUrl,
                null, null, null);
    }

    /**
     * SDK 环境 -> 云闪付环境
     */
    private String env2YsyEnv() {
        // Only the exact string ENV_DEV selects test mode "01"; any other value, including null,
        // falls through to production "00".
        if ("ENV_DEV".equals(UppvSdkEnv.getEnv())) {
            return MODE_TEST_ENV;
        } else {
            return MODE_PRO_ENV;
        }
    }
}
