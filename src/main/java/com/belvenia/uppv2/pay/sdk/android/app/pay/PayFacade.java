/*
 * Receives every payment call from page JavaScript through invoke, parses its JSON argument, asks
 * PayOrgFactory for the handler matching payChannel and routes funcName to arousePay or
 * rcvPayResult on it. The activity, redirect URL and result listener are set once in the
 * constructor and passed along on each call. Any failure on the way is logged, finishes the
 * activity and reports a fail result to the listener.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.PayOrgFactory;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.IPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;

/**
 * 支付门面类
 * 任何类型支付的js调用均会走到本类的invoke方法中
 * 然后交给factory类分发
 */
public class PayFacade {
	private static String TAG = PayFacade.class.getSimpleName();
	
	private Activity mActivity = null;
	private IPayNotifyThirdPartListener payNotifyThirdPartListener = null;
	private String redirectUrl = null;
	
	public PayFacade(Activity activity, String redirectUrl, 
			IPayNotifyThirdPartListener payNotifyThirdPartListener) {
		setmActivity(activity);
		setRedirectUrl(redirectUrl);
		setPayNotifyThirdPartListener(payNotifyThirdPartListener);
	}
	
	public Activity getmActivity() {
		return mActivity;
	}
	
	private PayFacade setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
		return this;
	}

	public IPayNotifyThirdPartListener getPayNotifyThirdPartListener() {
		return payNotifyThirdPartListener;
	}
	
	private PayFacade setPayNotifyThirdPartListener(
			IPayNotifyThirdPartListener payNotifyThirdPartListener) {
		this.payNotifyThirdPartListener = payNotifyThirdPartListener;
		return this;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
	
	private PayFacade setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
		return this;
	}

	/**
	 * Exposed to page JavaScript; param must be a JSON object carrying funcName and payChannel,
	 * and callJsFunc is passed through untouched to the handler.
	 */
	@JavascriptInterface
	public void invoke(String param, String callJsFunc)
	{
		try
		{
			JSONObject paramJsonObj = JSONObject.parseObject(param);
			// A null result means the text produced no object, which is turned into an exception
			// so it takes the same failure path as every other error.
			if (paramJsonObj == null)
			{
				throw new Exception("invalid invoke param");
			}

			String funcName = paramJsonObj.getString("funcName");
			String payChannel = paramJsonObj.getString("payChannel");
			// An unknown channel yields null, so the handler call in invokePayOrg throws and ends
			// in the catch block below as a fail notice.
			IPayMethods payOrg = PayOrgFactory.newPayOrg(payChannel);
			this.invokePayOrg(payOrg, param, paramJsonObj, payChannel, funcName, callJsFunc,
					this.getmActivity(), this.getRedirectUrl(), this.getPayNotifyThirdPartListener());
		}
		catch (Exception ex)
		{
			AppLog.error(TAG, "PayFacade.invoke异常, param:" + param + ", callJsFunc:" + callJsFunc, ex);
			// The activity is closed on failure before the listener is told of it.
			if (this.getmActivity() != null)
			{
				this.getmActivity().finish();
			}
			
			// The fail notice carries the exception message and the raw param text in its detail
			// field, plus the redirect URL.
			AbstractPayMethods.payNotify(this.payNotifyThirdPartListener, "fail", "PayFacade.invoke异常", "exception:" + ex.getMessage() 
																				+ ", param: " + param, this.getRedirectUrl(), null, null, null);
		}
	}
	
	private void invokePayOrg(IPayMethods payOrg, String paramJsonStr, JSONObject paramJsonObj, 
			String payChannel, String funcName, String callJsFunc, Activity activity, String redirectUrl,
			IPayNotifyThirdPartListener payNotifyThirdPartListener) throws Exception
	{
		if ("arousePay".equals(funcName))
		{
			payOrg.arousePay(paramJsonStr, paramJsonObj, payChannel, callJsFunc, activity, redirectUrl, payNotifyThirdPartListener);
		}
		else if ("notifyPayResult".equals(funcName))
		{
			payOrg.rcvPayResult(paramJsonStr, paramJsonObj, payChannel, callJsFunc, activity, redirectUrl, payNotifyThirdPartListener);
		}
		else
		{
			throw new Exception("invalid js-funcName:" + funcName);	
		}
	}
}
