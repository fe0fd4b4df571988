package com.belvenia.uppv2.pay.sdk.android.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.Constants;
import com.belvenia.uppv2.pay.sdk.android.app.http.HttpConstant;
import com.belvenia.uppv2.pay.sdk.android.app.http.MainBiz;
import com.belvenia.uppv2.pay.sdk.android.app.http.UppvUrlCallback;
import com.belvenia.uppv2.pay.sdk.android.app.pay.PayFacade;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.ysf.YsfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.norledor.cyb.R;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 聚合支付收银台
 * Shows the cashdesk page with PayFacade as its JavaScript interface; the pay channels report
 * through the payNotify listener. Payments that come back here (ZJZF Alipay, UnionPay, ABC bank)
 * are reported from this activity.
 */
public class GzdsyCashdeskActivity extends Activity {
	private static final String TAG = GzdsyCashdeskActivity.class.getSimpleName();

	/** Cashdesk page: a URL (http, https or file) to load, otherwise HTML to show. */
	public static final String EXTRA_SPLASH_PAY = "splashPay";
	public static final String EXTRA_PAY_TITLE = "payTitle";
	/** An IPayNotifyThirdPartListener. */
	public static final String EXTRA_PAY_NOTIFY = "payNotify";
	/** Name under which the page's script reaches PayFacade: window.PayFacade.invoke(param, callJsFunc). */
	public static final String JS_INTERFACE_NAME = "PayFacade";
	/** Query parameter of the cashdesk URL taken as the page to go to after payment. */
	public static final String PARAM_REDIRECT_URL = "redirectUrl";

	private WebView mWebView = null;
	private TextView mTitleView = null;
	private IPayNotifyThirdPartListener mPayNotify = null;
	private String mRedirectUrl = null;
	private boolean mReported = false;

	/** Set by ZjzfPay on the JavaScript bridge thread after it has launched Alipay. */
	private volatile boolean mSearchPayResult = false;
	private volatile String mMerchantId = null;
	private volatile String mUppPayNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzdsy_belvenia_uppv2_activity_pay_result);
		mTitleView = findViewById(R.id.gzdsy_uppv2_title);
		mWebView = findViewById(R.id.gzdsy_uppv2_webview);

		Intent intent = getIntent();
		String splashPay = stringExtra(intent, EXTRA_SPLASH_PAY);
		String payTitle = stringExtra(intent, EXTRA_PAY_TITLE);
		Serializable payNotify = intent == null ? null : intent.getSerializableExtra(EXTRA_PAY_NOTIFY);

		mPayNotify = (IPayNotifyThirdPartListener) payNotify;
		mRedirectUrl = redirectUrlOf(splashPay);

		if (payTitle != null) {
			setTitle(payTitle);
			mTitleView.setText(payTitle);
		}

		if (TextUtils.isEmpty(splashPay)) {
			AppLog.error(TAG, "收银台信息为空");
			reportAndFinish("fail", "收银台信息为空", null, null);
			return;
		}

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new MainThreadPayFacade(this, mRedirectUrl, mPayNotify), JS_INTERFACE_NAME);

		if (isUrl(splashPay)) {
			mWebView.loadUrl(splashPay.trim());
		} else {
			mWebView.loadDataWithBaseURL(null, splashPay, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Called by ZjzfPay once Alipay is launched: when this activity resumes, the cashdesk server is
	 * asked for the result of that payment.
	 */
	public void setSearchPayResultAndUrl(boolean searchPayResult, String merchantId, String uppPayNO) {
		mMerchantId = merchantId;
		mUppPayNo = uppPayNO;
		mSearchPayResult = searchPayResult;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSearchPayResult && !isFinishing()) {
			mSearchPayResult = false;
			searchZjAlipayResult();
		}
	}

	/**
	 * Asks the cashdesk server for the ZJZF Alipay result, once. Its JSON answer's "status" is
	 * reported: "success" as success, "cancel" as cancel, anything else (or no answer) as fail.
	 */
	private void searchZjAlipayResult() {
		String url = HttpConstant.getZjAlipayResultUrl()
				+ "?merchantId=" + encode(mMerchantId)
				+ "&UPP_PAY_NO=" + encode(mUppPayNo);
		MainBiz.newInstance().getZjAlipayResult(url, new UppvUrlCallback() {
			@Override
			public void onSuccess(String response) {
				String status = "fail";
				String msg = null;
				try {
					JSONObject answer = JSONObject.parseObject(response);
					if (answer != null) {
						String answerStatus = answer.getString("status");
						if ("success".equalsIgnoreCase(answerStatus)) {
							status = "success";
						} else if ("cancel".equalsIgnoreCase(answerStatus)) {
							status = "cancel";
						}
						msg = answer.getString("msg");
					}
				} catch (Exception e) {
					AppLog.error(TAG, "支付结果解析异常:" + response, e);
				}
				if (TextUtils.isEmpty(msg)) {
					msg = "success".equals(status) ? "支付成功" : "支付未完成";
				}
				reportAndFinish(status, msg, response, response);
			}

			@Override
			public void onFailure(String errorMsg) {
				reportAndFinish("fail", "查询支付结果失败", errorMsg, null);
			}
		});
	}

	/**
	 * UnionPay answers here with extra "pay_result"; YsfPay reports it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (hasPayAppResult(data)) {
			mReported = true;
			YsfPay.wxOnRespFromThirdPart(data.getStringExtra(Constants.PayApp.EXTRA_PAY_RESULT));
		}
	}

	/**
	 * The ABC bank app comes back to this activity (BankABCCaller.startBankABC names it) with
	 * extra "pay_result".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (hasPayAppResult(intent)) {
			rcvBankAppResult(intent);
		}
	}

	private void rcvBankAppResult(Intent intent) {
		String payResult = intent.getStringExtra(Constants.PayApp.EXTRA_PAY_RESULT);
		String status;
		if ("success".equalsIgnoreCase(payResult)) {
			status = "success";
		} else if ("cancel".equalsIgnoreCase(payResult)) {
			status = "cancel";
		} else {
			status = "fail";
		}
		reportAndFinish(status, payResult, null, null);
	}

	/**
	 * Leaving the cashdesk without a result reports cancel.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		reportAndFinish("cancel", "用户取消支付", null, null);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	/**
	 * Reports once per cashdesk and closes it; later calls and calls after finish do nothing.
	 */
	private void reportAndFinish(String status, String msg, String descr, String srcResult) {
		if (mReported || isFinishing()) {
			return;
		}
		mReported = true;
		finish();
		AbstractPayMethods.payNotify(mPayNotify, status, msg, descr, mRedirectUrl, null, null, srcResult);
	}

	private static boolean hasPayAppResult(Intent intent) {
		return intent != null && intent.getStringExtra(Constants.PayApp.EXTRA_PAY_RESULT) != null;
	}

	private static String stringExtra(Intent intent, String name) {
		if (intent == null) {
			return null;
		}
		Object value = intent.getSerializableExtra(name);
		return value == null ? null : value.toString();
	}

	private static boolean isUrl(String splashPay) {
		String s = splashPay.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("file://");
	}

	private static String redirectUrlOf(String splashPay) {
		if (TextUtils.isEmpty(splashPay) || !isUrl(splashPay)) {
			return null;
		}
		try {
			return Uri.parse(splashPay.trim()).getQueryParameter(PARAM_REDIRECT_URL);
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The page calls invoke on the WebView's bridge thread, which has no Looper; the pay channels
	 * show toasts and start activities, so the call is moved to the main thread.
	 */
	private static class MainThreadPayFacade extends PayFacade {
		MainThreadPayFacade(Activity activity, String redirectUrl, IPayNotifyThirdPartListener listener) {
			super(activity, redirectUrl, listener);
		}

		@Override
		@JavascriptInterface
		public void invoke(final String param, final String callJsFunc) {
			Activity activity = getmActivity();
			if (activity == null || Looper.myLooper() == Looper.getMainLooper()) {
				super.invoke(param, callJsFunc);
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainThreadPayFacade.super.invoke(param, callJsFunc);
				}
			});
		}
	}
}
