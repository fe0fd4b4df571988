/*
 * Returns the fund-account result query page URL, using the test address unless the environment
 * reported by UppvSdkEnv equals ENV_PRO.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;

/**
 * HTTP请求的公共常量
 */
public class HttpConstant {

	public static String getZjAlipayResultUrl(){
		String url = "https://cashdesk.test.example/uppv2cashdesk/cashStagePayInnerQuery.html";
		
		if ("ENV_PRO".equals(UppvSdkEnv.getEnv())) { // 正式环境
			url = "https://cashdesk.prod.example/uppv2cashdesk/cashStagePayInnerQuery.html";
		}
		return url;
	}
}
