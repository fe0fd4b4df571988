/*
 * Builds a WeChat PayReq from the page's param node, registers the app id and sends the request,
 * then reports the later WeChat response to the listener. Because the response arrives through the
 * static wxOnRespFromThirdPart, arousePay first saves the activity, listener and redirect URL into
 * static fields that the response handler reads; a newer arousePay call overwrites them. Early
 * failures notify fail immediately.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付实现类
 *
 */
public class WxPay extends AbstractPayMethods {
	
	public static final String TAG = WxPay.class.getSimpleName();
	
	/**
	 * Shared across all instances so the static response entry point can reach the caller of the
	 * latest arousePay.
	 */
	private static IPayNotifyThirdPartListener sPayNotifyThirdPartListener = null;
	private static Activity sActivity = null;
	private static String sRedirectUrl = null;
	
	@Override
	public void arousePay(final String parmaJsonStr, JSONObject paramJsonObj, final String payChannel, String callJsFunc, 
			final Activity activity, String redirectUrl, final IPayNotifyThirdPartListener payNotifyThirdPartListener)
	{

		try
		{
			// Stored before any parsing so they are set even if this call fails.
			sActivity = activity;
			sPayNotifyThirdPartListener = payNotifyThirdPartListener;
			sRedirectUrl = redirectUrl;
			JSONObject innerParamJsonObject = paramJsonObj.getJSONObject("param");
			
			if(innerParamJsonObject == null)
			{
				throw new Exception("参数错误，未找到param节点, parmaStr:" + parmaJsonStr);
			}
			
			String status = innerParamJsonObject.getString("status");
			
			// Only status 0000 means prepay succeeded; any other value, including a missing one,
			// goes to the failure branch.
			if("0000".equals(status))
			{
				// 微信支付参数
				PayReq request = new PayReq();
				
				// Fund-account channels use camelCase keys, and the app id comes from UppvSdkEnv
				// rather than the param node.
				if ("ZJZF_WXAPP".equals(payChannel)) {
					// 走资金账户支付接口的字段命名
					request.appId = UppvSdkEnv.getWxAppId();
					request.partnerId = innerParamJsonObject.getString("partnerId");
					request.prepayId = innerParamJsonObject.getString("prepayId");
					request.nonceStr = innerParamJsonObject.getString("nonceStr");
					request.timeStamp = innerParamJsonObject.getString("timeStamp");
				} else {
					request.appId = innerParamJsonObject.getString("appid");
					request.partnerId = innerParamJsonObject.getString("partnerid");
					request.prepayId = innerParamJsonObject.getString("prepayid");
					request.nonceStr = innerParamJsonObject.getString("noncestr");
					request.timeStamp = innerParamJsonObject.getString("timestamp");
				}
				
				request.packageValue = innerParamJsonObject.getString("package");
				request.sign = innerParamJsonObject.getString("sign");
				
				IWXAPI api = WXAPIFactory.createWXAPI(activity, request.appId);
				
				// A false result from registerApp aborts before any request is sent.
				boolean res = api.registerApp(request.appId);
				if (res == false)
				{
					throw new Exception("微信注册失败, appId=" + request.appId);
				}
				
				res = api.sendReq(request);
				if (res == false)
				{
					throw new Exception("发送支付请求失败, param=" + parmaJsonStr);
				}
			}
			else
			{
				// retmsg is read from the outer object, not from the param node.
				String failTip = "预支付失败, status=" + status + ", retmsg=" + paramJsonObj.getString("retmsg");
				AppLog.error(TAG, failTip);
				payNotify(payNotifyThirdPartListener, "fail", failTip, parmaJsonStr, redirectUrl, null, null, null);
				ToastUtil.showToast(activity, "支付失败", ":" + paramJsonObj.getString("retmsg"), Toast.LENGTH_LONG);
			}
		}
		catch(Exception ex)
		{
			AppLog.error(TAG, "唤起支付异常", ex);
			
			String failMsg = "支付异常：" + ex.getMessage();
			payNotify(payNotifyThirdPartListener, "fail", failMsg, parmaJsonStr, redirectUrl, null, null, null);
			ToastUtil.showToast(activity, "唤起支付异常", ex.getMessage(), Toast.LENGTH_LONG);
		}
		finally
		{
			// Runs on every path, so the activity closes right after the request is handed to
			// WeChat, not when the result comes back.
			if (activity != null)
			{
				activity.finish();
			}
		}
	}
	
	/**
	 * Only pay responses (COMMAND_PAY_BY_WX) are handled, and others are
	 * ignored. The status is mapped from errCode, and the whole response is passed as JSON.
	 */
	public static void wxOnRespFromThirdPart(BaseResp baseResp)
	{
		if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			// Clearing the field means a repeated response cannot finish the same activity again.
			if (sActivity != null)
			{
				sActivity.finish();
				sActivity = null;
			}
			
			// No request JSON is available here, so that slot is null and the full response goes
			// as JSON in the last argument.
			payNotify(sPayNotifyThirdPartListener, WxPay.getPayStatusFromRespErrCode(baseResp.errCode), baseResp.errStr, null, sRedirectUrl,
					null, null, JSON.toJSONString(baseResp));
		}
	}
	
	public static void wxOnReqFromThirdPart(BaseReq baseReq)
	{
	}
	
	/**
	 * Maps WeChat errCode to a status word: 0 gives success, -1 fail, -2 cancel, and anything
	 * else, say -3, gives unkown as spelled.
	 */
	public static String getPayStatusFromRespErrCode(int errCode)
	{
		switch (errCode)
		{
		case 0:
			return "success";
		case -1:
			return "fail";
		case -2:
			return "cancel";
		default:
			return "unkown";
		}
	}
}
