/*
 * Issues the three version-check requests. Each builds its URL through HttpConstant and passes an
 * empty parameter map to the inherited get, which delivers the result to the given callback.
 */
package com.norledor.cyb.http;

import android.content.Context;

import com.norledor.cyb.http.base.BaseBiz;
import com.norledor.cyb.http.callback.MyCallBack;

import java.util.HashMap;
import java.util.Map;

public class MainBiz extends BaseBiz {
    /**
     * 获取原声APK下载地址
     */
    public void getApk(final MyCallBack mCallBack){

        // Sends no query parameters; everything the server needs is encoded in the URL path.
        Map<String, String> map = new HashMap<>();
        String url = HttpConstant.getAPKUrl();
        get(url,map,mCallBack);
    }

    /**
     * 获取H5更新下载地址
     */
    public void getDissApk(Context context , final MyCallBack mCallBack){

        Map<String, String> map = new HashMap<>();
        String url = HttpConstant.getDissAPKUrl(context);
        get(url,map,mCallBack);
    }

    /**
     * 获取各子应用会的下载版本
     */
    public void getSubAppVersion(Context context , String subAppId, final MyCallBack mCallBack){

        Map<String, String> map = new HashMap<>();
        String url = HttpConstant.getSubAppVersionUrl(context,subAppId);
        get(url,map,mCallBack);
    }


}
