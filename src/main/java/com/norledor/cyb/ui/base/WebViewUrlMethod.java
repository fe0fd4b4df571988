/*
 * Holds the intent-extra, cache and route keys shared by the web screens, plus helpers that decide
 * where a page URL points. getWebViewUrl turns a route path into a loadable URL, preferring the
 * configured online domain, then a downloaded h5 bundle, then the bundled assets. isAppPage
 * decides whether a URL may stay in the web view that has the bridge, and openInBrowser hands any
 * other URL to the system.
 */
package com.norledor.cyb.ui.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.FileUtils;
import com.norledor.cyb.http.HttpConstant;

/**
 * H5常量
 */
public class WebViewUrlMethod {
    /**
     * Cache key under which callBackWebUrl stores the page's current URL.
     */
    public static final String CURRENT_URL = "CURRENT_URL";
    /*** 返回操作*/
    public static final String BACK_URL = "BACK_URL";
    /*** 打开新页面的路径*/
    public static final String PAGE_URL = "PAGE_URL";
    /***系统状态栏 顶部 和底部导航栏*/
    public static final String PAGE_BAR = "PAGE_BAR";
    public static final String BAR_DEFAULT = "default";
    public static final String BAR_CUSTOM = "custom";

    /**主页下载完成订阅key*/
    public static final String DOWNLOAD_DISS_RECEIVER_KEY = "DOWNLOAD_DISS_RECEIVER_KEY";

    /***状态栏字体颜色*/
    public static final String PAGE_STATUS_BAR = "PAGE_STATUS_BAR";
    public static final String STATUS_BAR_LIGHT = "light";
    public static final String STATUS_BAR_DARK = "dark";

    public static final int DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS_KEY = 9528;
    public static final int DOWNLOAD_DISS_RECEIVER_RESULT_SUCCESS = 9527;
    public static final int DOWNLOAD_DISS_RECEIVER_RESULT_ERROR = 9529;

    /**下载进度key*/
    public static final String DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS = "DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS";

    /***打开原生页面*/
    public static final String ACTIVITY_ROUTE_NATIVE = "native";

    /***网页请求域名后面的路由登录页面*/
    public static final String DOMAIN_LOGIN_END_URL = "/passport/login";
    /***网页请求域名后面的路由*/
    public static final String DOMAIN_MAIN_END_URL = "";
    /***跳转登录路由页面*/
    public static final String LOGIN_END_URL = "/dist/index.html#/passport/login";
    /***跳转主页路由页面*/
    public static final String MAIN_END_URL = "/dist/index.html";
    public static final String MAIN_PAGE_URL = "MAIN_PAGE_URL";

    /*** 资源根路径*/
    private static final String BASE_URL = "file:///android_asset";

    /**
     * 可在带 android 桥的 WebView 里打开的页面：本地h5（file:）、配置的线上h5，或与 home 同源（协议、主机、端口）的页面
     */
    public static boolean isAppPage(String url, String home) {
        // file: pages pass, and so do pages on the configured domain, but only while network
        // config is on, because && binds tighter than ||.
        if (url.startsWith("file:") || HttpConstant.getIsConfigNetwork() && url.startsWith(HttpConstant.getDomainAddress())) {
            return true;
        }
        // Otherwise host, scheme and port must all match home. Example: home and url both use
        // https on host h with no port, so getPort is -1 on each and the page passes; switching
        // url to http fails. A null home parses as empty with no host and never matches.
        Uri page = Uri.parse(url), start = Uri.parse(home == null ? "" : home);
        return start.getHost() != null && start.getHost().equals(page.getHost())
                && TextUtils.equals(start.getScheme(), page.getScheme()) && start.getPort() == page.getPort();
    }

    /**
     * 站外页面交给系统浏览器打开
     */
    public static void openInBrowser(Activity activity, String url) {
        try {
            // If no app can view the URL, the error is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getWebViewUrl(ACache mACache, Context mContext, String path) {
        String loadUrl = BASE_URL + path;
        /*** 可以访问线上的h5*/
        if (HttpConstant.getIsConfigNetwork()) {
            // Online mode maps the main route to the bare domain and the login route to the domain
            // plus /passport/login; any other path is appended as is.
            if (path.equals(MAIN_END_URL)) {
                loadUrl = HttpConstant.getDomainAddress();
            } else if (path.equals(LOGIN_END_URL)) {
                loadUrl = HttpConstant.getDomainAddress() + DOMAIN_LOGIN_END_URL;
            } else {
                loadUrl = HttpConstant.getDomainAddress() + path;
            }
        } else {
            /*** 使用已下载版本的h5*/
            final String distVersion = mACache.getAsString("DIST_VERSION");
            // A downloaded bundle replaces the assets only when a version is cached, downloads are
            // on and the index path exists; otherwise the asset URL stays.
            if (!TextUtils.isEmpty(distVersion) && HttpConstant.getIsDownLoad()) {
                String distDir = HttpConstant.getUpdateH5IndexFilePath(mContext, distVersion);
                if (FileUtils.fileIsExists(distDir)) {
                    // The file: prefix goes before the absolute path, so the result also passes
                    // isAppPage.
                    loadUrl = "file:" + distDir + path;
                }
            }
        }

        return loadUrl;
    }
}
