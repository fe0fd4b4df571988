/*
 * Keeps one lazily created MainBiz and uses the inherited get method to request the fund-account
 * payment result from a caller-given URL with an empty parameter map.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import java.util.HashMap;
import java.util.Map;

public class MainBiz extends BaseBiz {

	private static MainBiz mainBiz;
	
	public static MainBiz newInstance() {
		if (null == mainBiz) {
			synchronized (MainBiz.class) {
				mainBiz = new MainBiz();
			}
		}
		return mainBiz;
	}

	/**
	 * 获取资金账户支付结果
	 * @param zjAlipayResultUrl
	 * @param urlCallback
	 */
	public void getZjAlipayResult(String zjAlipayResultUrl, UppvUrlCallback urlCallback){
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		get(zjAlipayResultUrl, paramsMap, urlCallback);
	}
}
