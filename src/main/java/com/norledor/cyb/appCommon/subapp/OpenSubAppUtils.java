/*
 * Decides how a sub-app is opened and reports the outcome through OpenSubAppCallBack. Child routes
 * and network apps get a URL immediately, while local apps compare the server version against the
 * version cached in ACache. If no version is cached, or the server's version is newer,
 * DownloadSubAppService is started with the bean and a ResultReceiver. The receiver forwards
 * progress and errors, and on completion it resolves the local entry file. The constants here are
 * shared with the service as intent-extra keys, cache-key parts and result codes. openSubApp must
 * run first because it sets the cache that the other methods use.
 */
package com.norledor.cyb.appCommon.subapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.FileUtils;
import com.norledor.cyb.appCommon.utils.UploadApkUtil;
import com.norledor.cyb.http.HttpConstant;
import com.norledor.cyb.http.bean.SubAppBean;
import com.norledor.cyb.http.callback.OpenSubAppCallBack;
import com.norledor.cyb.ui.base.WebViewUrlMethod;

public class OpenSubAppUtils {

    private static final String TAG = "OpenSubAppUtils";
    //子应用缓存相关
    public static final String SUB_APP_CACHE_KEY = "SUB_DIST_VERSION_";
    //子应用key相关
    public static final String SUB_APP_KEY_SEPARATE = "_";
    //结果码回调接口
    public static final String SUB_APP_DOWNLOAD_RECEIVER_KEY = "SUB_APP_RECEIVER";
    //下载任务key
    public static final String SUB_APP_VERSION_KEY = "SUB_APP_VERSION";
    //下载任务进度回调
    public static final String SUB_APP_DOWNLOAD_PROGRESS = "SUB_APP_DOWNLOAD_PROGRESS";
    //跳转H5打开APP,点到点,点到云
    public static final String SUB_APP_BEAN_KEY = "SUB_APP_BEAN";
    public static final String SUB_APP_ID_KEY = "SUB_APP_ID";
    //下载H5APP进度回调
    public static final int DOWNLOAD_STATUS_PROGRESS = 10018;
    //下载失败
    public static final int DOWNLOAD_STATUS_ERROR = 10019;
    //下载完成
    public static final int DOWNLOAD_STATUS_FINISHED = 20020;

    /**
     * Set in openSubApp and then read by getSubAppVersion and getWebViewOpenUrl.
     */
    ACache mACache;

    /**
     * @param subAppBean 子应用实体
     */
    public void openSubApp(final Activity mContext, final SubAppBean subAppBean, OpenSubAppCallBack openSubAppCallBack) {
        mACache = ACache.get(mContext);
        //原生路由：打开H5内的页面
        if (subAppBean.getIsChildRoute()) {
            openSubAppCallBack.openSuccess(WebViewUrlMethod.getWebViewUrl(mACache, mContext, subAppBean.getOpenUrl()));
        } else if (!subAppBean.isNetworkAddress()) {
            //本地应用，获取用户下载应用版本，作比较
            getSubAppVersion(mContext, subAppBean, openSubAppCallBack);
        } else {
            //网络应用：直接打开地址
            openSubAppCallBack.openSuccess(subAppBean.getOpenUrl());
        }
    }

    /**
     * 不是网络应用的情况下，判断是否有本地更新文件，是否需要更新
     *
     * @param subAppBean
     */
    private void getSubAppVersion(Activity mContext, SubAppBean subAppBean, OpenSubAppCallBack openSubAppCallBack) {
        if (subAppBean == null) {
            return;
        }
        UploadApkUtil uploadApkUtil = new UploadApkUtil(mContext);
        // compareVersions(server, cached) is true only when the server version is newer. For
        // example, "1.0.3" against "1.0.2" downloads, while "1.0.2" against "1.0.2" opens the
        // local copy.
        String distVersion = mACache.getAsString(SUB_APP_CACHE_KEY + subAppBean.getAppId() +
                SUB_APP_KEY_SEPARATE + subAppBean.getType());
        //不存在本地版本 或者 存在本地版本，但是远程服务器版本是最新的
        if (TextUtils.isEmpty(distVersion) || uploadApkUtil.compareVersions(subAppBean.getAppVersion(), distVersion)) {
            //开始进行更新，通过ResultReceiver获得更新状态
            //异步解析下载文件
            Intent regIntent = new Intent(mContext, DownloadSubAppService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(SUB_APP_VERSION_KEY, subAppBean);
            regIntent.putExtras(bundle);
            regIntent.putExtra(SUB_APP_DOWNLOAD_RECEIVER_KEY,
                    new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            switch (resultCode) {
                                case DOWNLOAD_STATUS_PROGRESS:
                                    // The value is a 0–100 percentage computed by the service.
                                    int progress = resultData.getInt(SUB_APP_DOWNLOAD_PROGRESS, 0);
                                    openSubAppCallBack.onProgress(progress);
                                    break;
                                case DOWNLOAD_STATUS_FINISHED:
                                    //完成
                                    getWebViewOpenUrl(mContext, subAppBean, openSubAppCallBack);
                                    break;
                                case DOWNLOAD_STATUS_ERROR:
                                    openSubAppCallBack.openError("加载子应用失败");
                                    break;
                            }
                        }
                    });
            // On API 26+ this pairs with the startForeground call in the service's onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(regIntent);
            } else {
                mContext.startService(regIntent);
            }
        } else {
            //存在本地版本且不低于远程版本
            getWebViewOpenUrl(mContext, subAppBean, openSubAppCallBack);
        }
    }

    /**
     * 判断版本号一致的情况，进行跳转H5
     *
     * @param mContext
     */
    private void getWebViewOpenUrl(Context mContext, SubAppBean subAppBean, OpenSubAppCallBack openSubAppCallBack) {
        //进入子应用
        String subAppPath = HttpConstant.getSubAppIndexFilePath(mContext, subAppBean.getAppVersion(), subAppBean.getAppId()
                , subAppBean.getType());
        if (FileUtils.fileIsExists(subAppPath)) {
            // The default entry point is index.html. A non-empty openUrl replaces it, e.g.
            // "pages/home.html" gives "file:<path>/pages/home.html".
            String url = "file:" + subAppPath + "/" + "index.html";
            if (!TextUtils.isEmpty(subAppBean.getOpenUrl())){
                url = "file:" + subAppPath + "/" + subAppBean.getOpenUrl();
            }
            openSubAppCallBack.openSuccess(url);
        } else {
            //子应用文件夹不存在
            //删除当前子应用缓存
            mACache.remove(SUB_APP_CACHE_KEY + subAppBean.getAppId() +
                    SUB_APP_KEY_SEPARATE + subAppBean.getType());
            openSubAppCallBack.openError("进入应用失败");
        }
    }


}
