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
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 15000;

	/**
	 * GETs url with params appended as a URL-encoded (UTF-8) query string; null or empty params
	 * leave the url as it is. The callback, if any, gets onSuccess with the body of a 2xx answer or
	 * onFailure with the reason, on the main thread.
	 */
	public void get(String url, Map<String, String> params, final UppvUrlCallback callback) {
		final String fullUrl;
		try {
			fullUrl = appendQuery(url, params);
		} catch (Exception e) {
			deliverFailure(callback, "invalid request: " + e);
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
					conn.setReadTimeout(READ_TIMEOUT_MS);
					conn.setUseCaches(false);
					int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						String body = readBody(conn.getInputStream(), charsetOf(conn.getContentType()));
						deliverSuccess(callback, body);
					} else {
						deliverFailure(callback, "HTTP " + code + " " + conn.getResponseMessage());
					}
				} catch (Exception e) {
					AppLog.error(TAG, "GET failed: " + fullUrl, e);
					deliverFailure(callback, e.getClass().getSimpleName() + ": " + e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "uppv-http");
		thread.start();
	}

	static String appendQuery(String url, Map<String, String> params) throws Exception {
		if (url == null) {
			throw new Exception("url is null");
		}
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			query.append('=');
			query.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		if (query.length() == 0) {
			return url;
		}
		String separator;
		if (url.indexOf('?') < 0) {
			separator = "?";
		} else if (url.endsWith("?") || url.endsWith("&")) {
			separator = "";
		} else {
			separator = "&";
		}
		return url + separator + query;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					String charset = p.substring("charset=".length()).trim().replace("\"", "");
					if (charset.length() > 0) {
						return charset;
					}
				}
			}
		}
		return "UTF-8";
	}

	private static String readBody(InputStream in, String charset) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	private static void deliverSuccess(final UppvUrlCallback callback, final String body) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(body);
			}
		});
	}

	private static void deliverFailure(final UppvUrlCallback callback, final String errorMsg) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(errorMsg);
			}
		});
	}
}
