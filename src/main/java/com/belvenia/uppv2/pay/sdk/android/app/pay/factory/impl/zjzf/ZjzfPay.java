/*
 * Starts a payment on one of three channels, chosen by payChannel: WeChat through
 * CPCNPay.weixinPay, Alipay through CPCNPay.zhifubaoPay with a result callback, or a hand-off to
 * the ABC bank app through BankABCCaller. Launch failures and exceptions are reported at once
 * through AbstractPayMethods.payNotify as "fail". The Alipay outcome arrives in its callback.
 * WeChat outcomes arrive later through the static wxOnRespFromThirdPart, which reads the activity,
 * listener and redirect URL that arousePay stored in the static fields. The status helpers turn
 * each channel's raw codes into the "success", "fail", "cancel" or "unkown" strings handed to the
 * listener.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cpcn.cpcn_pay_sdk.CPCNPay;
import com.cpcn.cpcn_pay_sdk.PayResult;
import com.cpcn.cpcn_pay_sdk.ZhifubaoCallback;
import com.example.caller.BankABCCaller;
import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * The fields are static so that the static wxOnRespFromThirdPart can reach the activity, listener
 * and redirect URL of the payment it answers. Each arousePay call overwrites them, so a WeChat
 * result always goes to the most recent caller; the activity is let go once a result closed it.
 */
public class ZjzfPay extends AbstractPayMethods {
    private static String sRedirectUrl;
    private static Activity sActivity;
    private static IPayNotifyThirdPartListener sPayNotifyThirdPartListener;


    @Override
    public void arousePay(final String parmaJsonStr, JSONObject paramJsonObj, String payChannel, String callJsFunc, final Activity activity, final String redirectUrl, final IPayNotifyThirdPartListener payNotifyThirdPartListener) {
        // These fields are set before payChannel is checked, so even an unrecognised channel
        // overwrites the previous caller's activity, listener and URL.
        sActivity = activity;
        sPayNotifyThirdPartListener = payNotifyThirdPartListener;
        sRedirectUrl = redirectUrl;

        if ("ZJZF_WXAPP".equals(payChannel)) {
            try {
                JSONObject innerParamJsonObject = paramJsonObj.getJSONObject("param");
                // The WeChat channel reads "authCode" from the "param" object. If "param" is
                // absent, nothing is reported, but the finally block still closes the activity.
                if (innerParamJsonObject != null) {
                    String authCode = innerParamJsonObject.getString("authCode");

                    boolean isSuccess = CPCNPay.weixinPay(activity, UppvSdkEnv.getWxAppId(), authCode);
                    // Only a false return is reported here. On true, the outcome is left to
                    // wxOnRespFromThirdPart.
                    if (!isSuccess) {
                        // 提示中金支付微信支付异常
                        AbstractPayMethods.payNotify(payNotifyThirdPartListener, "fail", "中金微信支付异常", parmaJsonStr, redirectUrl, null, null, null);
                    }
                }
            } catch (Exception e) {
                // 提示中金支付微信支付异常
                AbstractPayMethods.payNotify(payNotifyThirdPartListener, "fail", "中金微信支付异常：" + e.getMessage(), parmaJsonStr, redirectUrl, null, null, null);
            } finally {
                // The activity closes in every outcome of this branch: launched, refused or
                // thrown.
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if ("ZJZF_ALIAPP".equals(payChannel)) {
            try {
                // 本机未安装支付宝
                if(!isAliPayInstalled(sActivity)){
                    ToastUtil.showToast(activity, "请先安装支付宝", "", Toast.LENGTH_LONG);
                    return;
                }

                // The Alipay channel reads the plural "params" object. "body" is the payment
                // string, and the merchant id and pay number are kept for the cashdesk's own
                // result query.
                JSONObject innerParamJsonObject = paramJsonObj.getJSONObject("params");
                if (innerParamJsonObject != null) {
                    String authCode = innerParamJsonObject.getString("body");
                    final String merchantId = innerParamJsonObject.getString("tEzfMerchantid");
                    final String uppPayNO = innerParamJsonObject.getString("UPP_PAY_NO");

                    // The callback closes the activity and then reports the outcome. Its detail
                    // field carries the Alipay memo instead of parmaJsonStr.
                    boolean isSuccess = CPCNPay.zhifubaoPay(activity, authCode, new ZhifubaoCallback() {
                        @Override
                        public void onResult(PayResult payResult) {
                            if (activity != null) {
                                activity.finish();
                            }

                            // For example, a result status of "9000" gives "success", and anything
                            // else, null included, gives "fail".
                            String status = getPayStatusFromRespStatus(payResult.getResultStatus());
                            String statusMsg = payResult.getResult();
                            String detail = payResult.getMemo();

                            AbstractPayMethods.payNotify(payNotifyThirdPartListener, status, statusMsg, detail, redirectUrl, null, null, null);
                        }
                    });


                    if (isSuccess) {
                        // Only a cashdesk activity is told to query the result. Other activity
                        // types get the callback alone.
                        if (activity instanceof GzdsyCashdeskActivity) {
                            ((GzdsyCashdeskActivity) activity).setSearchPayResultAndUrl(true, merchantId, uppPayNO);
                        }
                        // 拉起支付宝，主动查询支付结果都由收银台内部维护
                    } else {
                        // A refused launch closes the activity before the failure is reported, so
                        // the listener sees the result after the page is gone.
                        if (activity != null) {
                            activity.finish();
                        }

                        // 提示中金支付宝支付异常
                        AbstractPayMethods.payNotify(payNotifyThirdPartListener, "fail", "中金支付宝支付异常", parmaJsonStr, redirectUrl, null, null, null);
                    }
                }
            } catch (Exception e) {
                // 提示中金支付宝支付异常
                AbstractPayMethods.payNotify(payNotifyThirdPartListener, "fail", "中金支付宝支付异常：" + e.getMessage(), parmaJsonStr, redirectUrl, null, null, null);
            }
        } else if ("ZJZF_ABC_APP".equals(payChannel)) {
            // 本机安装农行掌银
            if (BankABCCaller.isBankABCAvaiable(activity)) {
                try {
                    JSONObject innerParamJsonObject = paramJsonObj.getJSONObject("param");
                    if (innerParamJsonObject != null) {
                        // The ABC channel reads the "form" value from "param" and passes it as the
                        // order id.
                        String orderId = innerParamJsonObject.getString("form");

                        // The call names this app's package and the cashdesk activity class, with
                        // "pay" as the action string.
                        BankABCCaller.startBankABC(activity, activity.getPackageName(), "com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity", "pay", orderId);
                    }
                } catch (Exception e) {
                    // 提示中金农行支付异常
                    AbstractPayMethods.payNotify(payNotifyThirdPartListener, "fail", "中金农行支付异常：" + e.getMessage(), parmaJsonStr, redirectUrl, null, null, null);
                }
            } else {
                // When the bank app is unavailable, the user only sees this toast; the listener is
                // not notified and the activity stays open.
                ToastUtil.showToast(activity, "没安装农行掌银，或已安装农行掌银版本不支持", "", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Clearing sActivity after finishing means a repeated response does not finish it again. The
     * listener and redirect URL stay set, so later responses still reach the last caller. Response
     * types other than the two handled below only close the activity.
     */
    public static void wxOnRespFromThirdPart(BaseResp resp) {
        if (sActivity != null) {
            sActivity.finish();
            sActivity = null;
        }

        // Mini program results carry their status in extMsg. An empty or missing extMsg (the user
        // backed out) has no status and is reported as cancel; exceptions are only printed.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {      //支付结果回调
            try {
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;

                JSONObject jsonObject = JSONObject.parseObject(launchMiniProResp.extMsg);
                String status = jsonObject != null ? jsonObject.getString("status") : null;

                // errStr fills both the message and the description. The whole response is
                // serialised as srcResult, which buildPayNotifyBundle URL-encodes.
                AbstractPayMethods.payNotify(sPayNotifyThirdPartListener, getMiniPayStatusFromRespErrCode(status), resp.errStr, resp.errStr, sRedirectUrl, null, null, JSON.toJSONString(resp));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // Plain WeChat pay results use errCode; for example, -2 becomes "cancel".
            AbstractPayMethods.payNotify(sPayNotifyThirdPartListener, getPayStatusFromRespErrCode(resp.errCode), resp.errStr, null, sRedirectUrl, null, null, JSON.toJSONString(resp));
        }
    }

    public static String getPayStatusFromRespStatus(String resultStatus) {
        String status;
        // TextUtils.equals accepts null, so a missing status becomes "fail" without an exception.
        if (TextUtils.equals(resultStatus, "9000")) {
            status = "success";
        } else {
            status = "fail";
        }
        return status;
    }

    /**
     * Any code other than 0, -1 or -2, for example -3, yields the string "unkown" exactly as
     * spelled here.
     */
    public static String getPayStatusFromRespErrCode(int wxErrCode) {
        String status;
        switch (wxErrCode) {
            case 0: // 成功
                status = "success";
                break;

            case -1: // 错误
                status = "fail";
                break;

            case -2: // 取消
                status = "cancel";
                break;

            default:
                status = "unkown";
                break;
        }
        return status;
    }

    /**
     * Only "20" and "30" are recognised. Every other value, including null from a missing extMsg,
     * counts as "cancel".
     */
    private static String getMiniPayStatusFromRespErrCode(String status) {
        String backStatus;
        if ("20".equals(status)) {// 成功
            backStatus = "success";
        } else if ("30".equals(status)) {// 失败
            backStatus = "fail";
        } else { //取消
            backStatus = "cancel";
        }
        return backStatus;
    }

    // 检查是否有应用能处理 alipays 协议，出错时默认视为已安装
    public static boolean isAliPayInstalled(Context context) {
        try {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity gives null when no installed activity handles the alipays URI, which
            // makes the result false.
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            return componentName != null;
        } catch (Exception e) {
            return true;
        }
    }

}
