package com.belvenia.uppv2.pay.sdk.android.app.http;

/**
 * Answer of a BaseBiz request, always called on the main thread, exactly once per request.
 */
public interface UppvUrlCallback {

	/**
	 * The server answered 2xx; response is the body as text.
	 */
	void onSuccess(String response);

	/**
	 * No answer or a non-2xx one; errorMsg says why.
	 */
	void onFailure(String errorMsg);
}
