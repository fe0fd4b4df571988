/*
 * Base for request callbacks, holding the calling activity and an optional Loading dialog.
 * Subclasses supply onSuccess; the default onFailed closes the dialog and logs the message.
 */
package com.norledor.cyb.http.callback;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.widget.Loading;

/**
 * 请求回调，在主线程执行
 */
public abstract class MyCallBack {
    protected Activity mActivity;
    protected Loading mLoading;

    public MyCallBack(Activity activity, Loading loading) {
        this.mActivity = activity;
        this.mLoading = loading;
    }

    public abstract void onSuccess(JsonElement data);

    public void onFailed(String message) {
        // Null is allowed for requests shown without a spinner; a subclass that overrides this
        // takes over both the dismiss and the log.
        if (mLoading != null) {
            mLoading.dismiss();
        }
        Logger.e("请求失败:" + message);
    }
}
