/*
 * Runs each GET on a new thread named uppv-http and posts the outcome through a main-Looper
 * handler, so UppvUrlCallback code never runs on the worker thread and exactly one of onSuccess or
 * onFailure fires per request. The query string is built by appending URL-encoded params, and any
 * exception along the way, including a non-2xx status, ends in onFailure carrying the exception's
 * text.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import android.os.Handler;
import android.os.Looper;

import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's own HTTP access: a GET on a worker thread, its answer handed back on the main thread.
 */
public class BaseBiz {
	private static final String TAG = BaseBiz.class.getSimpleName();
	/**
	 * Bound to the main Looper, so runnables posted from the worker thread run the callback on the
	 * UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * GETs url with params appended as a URL-encoded query; callback.onSuccess gets the body of a
	 * 2xx answer, onFailure the reason.
	 */
	public void get(final String url, final Map<String, String> params, final UppvUrlCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder fullUrl = new StringBuilder(url);
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// The first param gets '?' unless url already holds one; for example url
						// a?x=1 with params {b=2} becomes a?x=1&b=2.
						fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&')
								.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					int code = conn.getResponseCode();
					// A non-2xx code is thrown here so that it reaches onFailure, for example as
					// "java.lang.Exception: HTTP 404".
					if (code < 200 || code >= 300) {
						throw new Exception("HTTP " + code);
					}
					final String body = readBody(conn.getInputStream());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					AppLog.error(TAG, "GET failed: " + url, e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e.toString());
						}
					});
				}
			}
		}, "uppv-http").start();
	}

	private static String readBody(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
