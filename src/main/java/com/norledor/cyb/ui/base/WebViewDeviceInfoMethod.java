/*
 * Serves storage, device-info and update-check requests coming from a page in the web view. Stored
 * values go to one ACache bound to the activity, keyed by the string the page sends.
 * getStorageSync returns its value directly, while getDeviceInfo and getStorage answer later
 * through sendH5. sendH5 posts a JSON envelope of type, success, msg and data to the page with a
 * javascript: URL that calls postMessage. Request parameters arrive as JSON text; the only fields
 * read are key, and value in setStorage.
 */
package com.norledor.cyb.ui.base;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.ToNumberPolicy;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.DensityUtil;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.appCommon.utils.UploadApkUtil;
import com.norledor.cyb.appCommon.widget.Loading;
import com.norledor.cyb.http.MainBiz;
import com.norledor.cyb.http.bean.ApkBean;
import com.norledor.cyb.http.bean.PostWebViewBean;
import com.norledor.cyb.http.callback.ApkCallBack;
import com.norledor.cyb.http.callback.MyCallBack;

import java.util.HashMap;
import java.util.Map;

public class WebViewDeviceInfoMethod {
    private BaseActivity mActivity;

    private PermissionUtils permissionUtils;

    private X5WebView webView;


    private WebViewDeviceInfoMethod() {
    }

    /**
     * The cache is looked up once here from the activity, so all storage methods of this instance
     * share it.
     */
    public WebViewDeviceInfoMethod(BaseActivity mActivity, PermissionUtils permissionUtils,X5WebView webView) {
        this.mActivity = mActivity;
        this.permissionUtils = permissionUtils;
        this.webView = webView;
        this.mACache = ACache.get(mActivity);
    }



    private ACache mACache;


    /**
     * 获取app版本号
     */
    public String getAppVersion() {
        return DeviceUtil.getVersionName(mActivity);
    }


    /**
     * Shows a loading indicator, fetches the package info, and on success hides the indicator and
     * passes the parsed ApkBean to UploadApkUtil.update with a cancel callback that does nothing.
     * The work is posted to the UI thread so the indicator can be shown whichever thread calls
     * this; nothing is sent back to the page.
     */
    public void checkVersion() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainBiz biz = new MainBiz();
                UploadApkUtil util = new UploadApkUtil(mActivity);
                Loading mLoading = new Loading(mActivity);
                mLoading.show();
                biz.getApk(new MyCallBack(mActivity,mLoading) {
                    @Override
                    public void onSuccess(JsonElement s) {
                        mLoading.dismiss();
                        ApkBean bean = new Gson().fromJson(s, ApkBean.class);
                        util.update(bean, new ApkCallBack() {
                            @Override
                            public void onClickCancel() {
                            }
                        }, true);
                    }
                });
            }
        });
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        // The navigation bar height is a fixed 40 dp converted to pixels, not measured on the
        // device.
        String navigationBarHeight = String.valueOf(DensityUtil.dip2px(mActivity,40));
        String appVersion = DeviceUtil.getVersionName(mActivity);

        HashMap<String, Object> map = new HashMap<>();
        // The page gets statusBarHeight in dp as a number, while navigationBarHeight stays a string.
        map.put("statusBarHeight", DensityUtil.px2dip(mActivity,DeviceUtil.getStatusBarHeightPx(mActivity)));
        map.put("navigationBarHeight", navigationBarHeight);  // 默认40
        map.put("appVersion", appVersion);
        // bottomAreaHeight is a fixed 50, sent as a number with no unit conversion.
        map.put("bottomAreaHeight", 50);


        sendH5("getDeviceInfo", map, true, "OK");
    }

    /**
     * 同步获取缓存及信息
     */
    public String getStorageSync(String localParam) {
        String key = null;
        // Only the "key" entry is read. A non-string key value throws ClassCastException, and when
        // no key entry exists the cache is queried with null.
        Map<String, Object> maps = new Gson().fromJson(localParam, Map.class);
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            switch (entry.getKey()) {
                case "key": {
                    key = (String) entry.getValue();
                    break;
                }
                default:
                    break;
            }
        }

        // 查询存储的值
        return mACache.getAsString(key);

    }


    /**
     * 异步获取缓存及信息
     */
    public void getStorage(String localParam) {
        String key = null;
        Map<String, Object> maps = new Gson().fromJson(localParam, Map.class);
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            switch (entry.getKey()) {
                case "key": {
                    key = (String) entry.getValue();
                    break;
                }
                default:
                    break;
            }
        }
        // 查询存储的值
        if (!TextUtils.isEmpty(key)) {
            HashMap<String, Object> backMap = new HashMap<>();
            backMap.put("value", mACache.getAsString(key));

            sendH5("getStorage", backMap, true, "");
        }


    }

    /**
     * 缓存数据
     *
     * @param localParam 参数
     */
    public void setStorage(String localParam) {

        Logger.e("数据"+localParam);

        String key = null;
        String value = null;
        // Numbers stay as the page wrote them (5, not 5.0) when a non-string value is kept as JSON.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
        // For {"key":"k","value":{"n":1}} the cache gets {"n":1} under k; for "value":"abc" it
        // gets abc without quotes.
        Map<String, Object> maps = gson.fromJson(localParam, Map.class);
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            switch (entry.getKey()) {
                case "key": {
                    key = (String) entry.getValue();
                    break;
                }
                case "value": {
                    // A string is kept as it is; numbers, booleans and objects as their JSON text.
                    value = entry.getValue() instanceof String ? (String) entry.getValue() : gson.toJson(entry.getValue());
                    break;
                }
                default:
                    break;
            }
        }
        // 保存值
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mACache.put(key, value);
        }

    }

    /**
     * 清理缓存
     *
     * @param key 清除的key
     */
    public void removeStorage(String key) {
        // Unlike the other storage methods, the argument here is the key itself, not JSON text.
        mACache.remove(key);
    }


    /**
     * The bean is serialized twice, once for the log and once for the script. The page receives it
     * as the first argument of postMessage with target origin '*'. loadUrl runs inside
     * runOnUiThread so callers on any thread can use this method.
     */
    private void sendH5(String type, HashMap<String, Object> map, boolean success, String msg) {

        PostWebViewBean bean = new PostWebViewBean();
        bean.setType(type);
        bean.setSuccess(success);
        bean.setMsg(msg);
        bean.setData(map);
        Log.e("传值", new Gson().toJson(bean));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:postMessage(" + new Gson().toJson(bean) + ",'*')");
            }
        });
    }


}
