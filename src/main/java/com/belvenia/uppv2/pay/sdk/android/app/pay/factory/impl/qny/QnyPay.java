/*
 * Launches payment through the QNY PayTask using fields from the param object sent by the page,
 * and reports the asynchronous result to the listener. The callback copies status and text into
 * instance fields, notifies the listener with the original request JSON, then closes the activity;
 * setup failures instead notify fail and show a toast.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.qny;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.gznx.qny.pay.OnPayResultV2Listener;
import com.gznx.qny.pay.PayRequest;
import com.gznx.qny.pay.PayTask;

import java.util.Map;

/**
 * 黔农云支付实现类
 *
 */
public class QnyPay extends AbstractPayMethods
{
	public static final String TAG = QnyPay.class.getSimpleName();
	
	/**
	 * Written only by the result callback, so they hold the last result this instance received.
	 */
	private String resultStatus;
	private String resultStr;
	
	@Override
	public void arousePay(final String parmaJsonStr, JSONObject paramJsonObj, final String payChannel, String callJsFunc, final Activity activity, 
			final String redirectUrl, final IPayNotifyThirdPartListener payNotifyThirdPartListener)
	{
		PayTask payTask;
		try
		{
			// A missing param node makes this null and the next read throws, which the catch
			// reports as fail.
			JSONObject originParam = paramJsonObj.getJSONObject("param");
			PayRequest payRequest = new PayRequest();
			payRequest.AppNo = originParam.getString("AppNo");
			payRequest.MerNo = originParam.getString("MerNo");
			payRequest.Sign = originParam.getString("Sign");
			payRequest.SignType = originParam.getString("SignType");
			payRequest.Token = originParam.getString("Token");

			payTask = new PayTask(activity);
			payTask.payV2(payRequest, new OnPayResultV2Listener() { // 回调函数
				@Override
				public void onResultV2(Map<String, String> result) {
					// Status and text are passed on exactly as QNY returns them, with no mapping
					// to other status words.
					resultStr = result.get("result");
					resultStatus = result.get("resultStatus");
					payNotify(payNotifyThirdPartListener, resultStatus, resultStr, parmaJsonStr, redirectUrl, null, null, null);
					if (activity != null)
					{
						activity.finish();
					}
				}
			});
			
		}
		catch (Exception ex)
		{
			String failMsg = "支付异常：" + ex.getMessage();
			AppLog.error(TAG, "黔农云支付异常", ex);
			payNotify(payNotifyThirdPartListener, "fail", failMsg, parmaJsonStr, redirectUrl, null, null, null);
			ToastUtil.showToast(activity, "唤起黔农云支付异常", ex.getMessage(), Toast.LENGTH_LONG);
		}
    }
}
