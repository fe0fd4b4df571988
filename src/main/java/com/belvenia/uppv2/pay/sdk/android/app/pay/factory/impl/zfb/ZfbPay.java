/*
 * Runs an Alipay payment and reports its result. arousePay pulls biz_content out of the order
 * string, URL-decodes it and reads out_trade_no and total_amount. It then always starts a new
 * thread. On success that thread calls PayTask.payV2 and posts a what=1 message; on setup failure
 * it posts a what=2 message carrying the exception text. mHandler handles both on the main looper:
 * it closes the activity, maps the result to a status and calls payNotify from a finally block, so
 * each message produces one notification even if handling throws.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belvenia.uppv2.pay.sdk.android.app.common.Constants;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;

import java.net.URLDecoder;
import java.util.Map;

/**
 * 封装 aliPay 支付逻辑
 *
 */
public class ZfbPay extends AbstractPayMethods {

    public final static String TAG = ZfbPay.class.getSimpleName();

    @Override
    public void arousePay(final String parmaJsonStr,
                          JSONObject paramJsonObj,
                          String payChannel,
                          String callJsFunc,
                          final Activity activity,
                          final String redirectUrl,
                          final IPayNotifyThirdPartListener payNotifyThirdPartListener) {
        // Declared outside the try so the catch can pass them on; they remain null when the
        // failure happens before parsing finishes.
        String orderId = null;
        String theCash = null;
        Runnable payRunnable;
        try {
            // 获取本次支付的订单号和 金额
            String origParam = paramJsonObj.getString("param");
            // Returns null when no biz_content key is found; decoding null then throws, which
            // takes the catch path.
            String bizContentStr = getBizContentFromOrigParam(origParam);
            bizContentStr = URLDecoder.decode(bizContentStr, "UTF-8");
            StringBuilder strBuilderOrderId = new StringBuilder("");
            StringBuilder strBuilderTheCash = new StringBuilder("");
            // The StringBuilders act as out-parameters, because the helper produces two values.
            getOrderIdAndTheCashFromBizContent(bizContentStr, strBuilderOrderId, strBuilderTheCash);
            orderId = strBuilderOrderId.toString();
            theCash = strBuilderTheCash.toString();

            // These copies exist because the anonymous Runnable can only capture effectively final
            // locals.
            final String orderIdFinal = orderId;
            final String theCashFinal = theCash;
            // payV2 blocks, so it runs off the main thread; its result goes back through mHandler,
            // which finishes the activity once Alipay has answered.
            payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(origParam, true);
                    Message msg = new Message();
                    // what=1 tells the handler that Alipay returned a result map.
                    msg.what = 1;
                    msg.obj = new PayResultMsg(payNotifyThirdPartListener, activity,
                            redirectUrl, orderIdFinal, theCashFinal, result, null);
                    mHandler.sendMessage(msg);
                }
            };
        } catch (final Exception e) {
            AppLog.error(TAG, "ali支付异常, param:" + parmaJsonStr, e);
            // Setup failed, so Alipay never runs with the activity: it may close now.
            if (null != activity) {
                activity.finish();
            }
            final String orderIdFinal = orderId;
            final String theCashFinal = theCash;
            // The failure is still sent through the handler on a thread, so both paths report on
            // the main thread in the same way.
            payRunnable = new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    // what=2 marks a setup failure; the result map is null and the exception
                    // message travels as extData.
                    msg.what = 2;
                    msg.obj = new PayResultMsg(payNotifyThirdPartListener, activity,
                            redirectUrl, orderIdFinal, theCashFinal, null, e.getMessage());
                    mHandler.sendMessage(msg);
                }
            };
        }

        // Reached on both paths, so every arousePay call leads to exactly one posted message.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may finish activities
     * and show toasts.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Defaults used if handling throws part way: the listener still gets "fail", with any
            // fields not yet filled left null.
            String status = "fail";
            String statusMsg = null;
            String detail = null;
            String redirectUrl = null;
            String orderId = null;
            String theCash = null;
            String origResult = null;
            PayResultMsg prm = (PayResultMsg) msg.obj;
            IPayNotifyThirdPartListener payNotifyThirdPartListener  = null;
            switch (msg.what) {
                // 支付宝返回了支付结果
                case 1: {
                    payNotifyThirdPartListener = prm.getmPayNotifyThirdPartListener();
                    try {
                        PayResult payResult = null;
                        // The activity is closed before the result is parsed, so it closes even if
                        // parsing then fails.
                        if (null != prm.getmActivity()) {
                            prm.getmActivity().finish();
                        }
                        payResult = new PayResult(prm.getmPayResult());
                        status = getPayStatusFromRespStatus(payResult.getResultStatus());
                        statusMsg = payResult.getResult();
                        detail = payResult.getMemo();
                        redirectUrl = prm.getmRedirectUrl();
                        orderId = prm.getmOrderId();
                        theCash = prm.getmTheCash();
                        // The parsed result is serialized back to JSON and passed on as the
                        // original result.
                        origResult = JSON.toJSONString(payResult);
                    } catch (Exception e) {
                        AppLog.error(TAG, "处理支付回调异常:" + msg.toString(), e);
                    } finally {
                        // Runs whether or not the parsing above threw, and keeps whatever values
                        // were assigned before the exception.
                        payNotify(payNotifyThirdPartListener,
                                status, statusMsg, detail, redirectUrl, orderId, theCash, origResult);
                    }
                }
                break;
                // 唤起支付前出现异常
                case 2: {
                    payNotifyThirdPartListener = prm.getmPayNotifyThirdPartListener();
                    try {
                        if (prm.getmActivity() != null) {
                            ToastUtil.showToast(prm.getmActivity(), "网络不稳定，支付失败", null, Toast.LENGTH_LONG);
                            prm.getmActivity().finish();
                        }
                        PayResult payResult = new PayResult(prm.getmPayResult());
                        // Always "fail" here, because Alipay never ran.
                        status = "fail";
                        statusMsg = prm.getExtData();
                        // Result and memo are joined with "||" into one detail string.
                        detail = payResult.getResult() + "||" + payResult.getMemo();
                        redirectUrl = prm.getmRedirectUrl();
                        orderId = prm.getmOrderId();
                        theCash = prm.getmTheCash();
                        origResult = JSON.toJSONString(payResult);
                    } catch (Exception e) {
                        AppLog.error(TAG, "处理支付回调异常:" + msg.toString(), e);
                    } finally {
                        payNotify(payNotifyThirdPartListener,
                        status, statusMsg, detail, redirectUrl, orderId, theCash, origResult);
                    }
                }
                break;
                // Unknown what codes are ignored and send no notification.
                default:
                break;
            }
        }
    };

    /**
     * 从原始参数中获取 biz_content字段的值。该值是URLEncode处理过的，需由调用方decode。
     */
    private String getBizContentFromOrigParam(String origParam) {
        // A match on "?biz_content" is tried before "&biz_content", and only the first occurrence
        // counts. A string that starts with biz_content, with no ? or & before it, returns null.
        int theIndex = origParam.indexOf("?biz_content");
        String bizContentStr = null;
        int startIndex = 0;
        int endIndex = 0;
        if (-1 != theIndex) {
            // The flag length moves past the key, and the +1 in substring skips one more character
            // before the value. The value then runs up to the next '&', or to the end of the
            // string when there is none.
            startIndex = theIndex + Constants.AliPay.PAY_PARAM_BIZ_CONTENT_FLAG_LEN;
            endIndex = origParam.indexOf('&', startIndex);
            if (-1 != endIndex) {
                bizContentStr = origParam.substring(startIndex + 1, endIndex);
            } else {
                bizContentStr = origParam.substring(startIndex + 1);
            }
        } else {
            theIndex = origParam.indexOf("&biz_content");
            if (-1 != theIndex) {
                startIndex = theIndex + Constants.AliPay.PAY_PARAM_BIZ_CONTENT_FLAG_LEN;
                endIndex = origParam.indexOf('&', startIndex);
                if (-1 != endIndex) {
                    bizContentStr = origParam.substring(startIndex + 1, endIndex);
                } else {
                    bizContentStr = origParam.substring(startIndex + 1);
                }
            }
        }

        return bizContentStr;
    }

    /**
     * 从biz_content对应的json串中获取订单号和金额
     *
     * @param bizContent biz_content 的 json 串
     */
    private void getOrderIdAndTheCashFromBizContent(String bizContent, final StringBuilder orderId, StringBuilder theCash)
            throws Exception {
        // Invalid JSON makes this throw, and arousePay turns that into the setup-failure path.
        JSONObject bizContentJsonObj = JSONObject.parseObject(bizContent);
        orderId.setLength(0);
        // getString returns null for a missing key, and StringBuilder.append(null) writes the text
        // "null". So a missing out_trade_no yields the order id "null", not an empty string.
        orderId.append(bizContentJsonObj.getString("out_trade_no"));
        theCash.setLength(0);
        theCash.append(bizContentJsonObj.getString("total_amount"));
    }

    /**
     * 支付宝 resultStatus -> 支付状态
     */
    public static String getPayStatusFromRespStatus(String resultStatus) {
        // TextUtils.equals accepts null, so a null resultStatus maps to "fail". For example,
        // "9000" gives "success", while "6001" or any other code gives "fail".
        String payStatus = "fail";
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            payStatus = "success";
        } else {
            payStatus = "fail";
        }

        return payStatus;
    }
}
