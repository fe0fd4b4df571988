/*
 * Performs a GET on a new thread, parses the body as a ResponseBean and reports back on the main
 * thread through MyCallBack. request builds the query, opens the connection with 15 s timeouts and
 * reads the whole body as UTF-8. get then calls onSuccess with bean.data when code equals
 * SUCCESS_CODE, and onFailed with a message for a failed request, a bad body or another code.
 */
package com.norledor.cyb.http.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norledor.cyb.http.bean.ResponseBean;
import com.norledor.cyb.http.callback.MyCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET请求：在子线程请求，结果按ResponseBean解析后回到主线程
 */
public class BaseBiz {
    /*** 接口成功码*/
    public static final int SUCCESS_CODE = 200;
    /**
     * Bound to the main looper, so both callbacks run on the main thread whichever thread made the
     * request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(final String url, final Map<String, String> params, final MyCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure;
                try {
                    // Gson gives null for an empty body, which the null check below turns into a
                    // failure.
                    final ResponseBean bean = new Gson().fromJson(request(url, params), ResponseBean.class);
                    if (bean != null && bean.code == SUCCESS_CODE) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(bean.data);
                            }
                        });
                        // Return skips the failure post, so a success never also calls onFailed.
                        return;
                    }
                    // A parsed body with another code reports the server's message, which may
                    // itself be null.
                    failure = bean == null ? "empty response" : bean.message;
                } catch (Exception e) {
                    // Any Exception ends here: a non-200 status, a timeout, bad JSON or a null
                    // params map or value.
                    failure = e.toString();
                }
                // Copied into a final local because the anonymous Runnable may capture only final
                // or effectively final variables.
                final String message = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailed(message);
                    }
                });
            }
        }).start();
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries are joined with "&" and both sides encoded as form data: {a: "1", b: "x y"}
            // gives a=1&b=x+y.
            query.append(query.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        URLConnection connection = new URL(fullUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection instanceof HttpURLConnection) {
            // getResponseCode connects and reads the status, so any status but 200, such as 404,
            // fails as "HTTP 404" before the body is read.
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
        }
        // try-with-resources closes the stream on error as well.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        }
    }
}
