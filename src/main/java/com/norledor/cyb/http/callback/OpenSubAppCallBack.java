package com.norledor.cyb.http.callback;

/**
 * Reports open progress, a failure message, or success with the address to open.
 */
public interface OpenSubAppCallBack {

    void onProgress(int progress);

    void openError(String msg);

    void openSuccess(String url);

}
