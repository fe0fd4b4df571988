package com.norledor.cyb.http.callback;

/**
 * Reports open progress, a failure message, or success with the opened appid.
 */
public interface OpenSubAppCallBack {

    void onProgress(int progress);

    void openError(String msg);

    void openSuccess(String appid);

}
