/*
 * Exposes native features to page scripts through @JavascriptInterface methods. Each method either
 * handles the request itself or passes it to a helper (device info, scan, location, map
 * navigation), which is built on first use and then reused. These methods are not called on the UI
 * thread, so anything that touches views or starts screens is posted through runOnUiThread or a
 * Handler. Login state is shared across calls: sendUserInfo stores the user id, userLoginout
 * empties it, and getLocation fetches at once only while an id is set, otherwise leaving its
 * request in mLocationJson for checkMainPermission to replay. Answers reach the page through the
 * helpers, the WebViewMethodCallBack, or sendH5, which posts a JSON message into the web view.
 */
package com.norledor.cyb.ui.base;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.google.gson.Gson;
import com.norledor.cyb.Config;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.subapp.OpenSubAppUtils;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.appCommon.widget.zxing.util.Constant;
import com.norledor.cyb.control.CommonConst;
import com.norledor.cyb.control.PayNotifyThirdPartListenerImpl;
import com.norledor.cyb.http.bean.PostWebViewBean;
import com.norledor.cyb.http.bean.SubAppBean;
import com.norledor.cyb.http.bean.WebMainBean;
import com.norledor.cyb.ui.JinjianWebActivity;
import com.norledor.cyb.ui.SubAppActivity;
import com.norledor.cyb.ui.SubWebActivity;
import com.norledor.cyb.ui.WebActivity;
import com.norledor.cyb.ui.callback.WebViewMethodCallBack;
import com.norledor.cyb.ui.mapActivity.naviActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

public class WebViewMethod {
    /**
     * Used by regToWx to register the WeChat API and by uppv2Pay to initialise the payment
     * environment.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Null until the first wxLogin call; regToWx builds a new instance on every call.
     */
    private IWXAPI api;

    private String serverMode = "00";
    public int GO_LOGIN = 58699;

    private BaseActivity mActivity;
    /**
     * The page this bridge serves; it is handed to every helper so they can answer it, and goBack
     * and uppv2Pay use it directly to move through history.
     */
    private X5WebView webView;
    /**
     * The helpers below start null and are built by whichever bridge method needs them first; all
     * of them share this object's activity, permissionUtils and webView.
     */
    private WebViewScanMethod mWebViewScanMethod;
    private WebViewLocationMethod mWebViewLocationMethod;
    private WebViewMapNaviMethod mWebViewMapNaviMethod;
    private WebViewDeviceInfoMethod mWebViewDeviceInfoMethod;
    private PermissionUtils permissionUtils;
    /***存取文件帮助类*/
    private ACache mACache;
    /*** html 回调 */
    private WebViewMethodCallBack mCallback;
    /**
     * Set by sendUserInfo and emptied (not nulled) by userLoginout; getLocation treats null and
     * empty alike as logged out.
     */
    private String mUserId;
    /**
     * Last argument given to getLocation, kept even while logged out so checkMainPermission can
     * run it after login.
     */
    private String mLocationJson;


    /**
     * permissionUtils is created once here and shared with every helper; ACache.get supplies the
     * cache that holds the current-URL entry.
     */
    public WebViewMethod(BaseActivity activity, X5WebView view, WebViewMethodCallBack callback) {
        this.mActivity = activity;
        this.permissionUtils = new PermissionUtils(activity);
        this.webView=view;
        this.mCallback = callback;
        mACache = ACache.get(mActivity);
    }


    /**
     * 检查版本
     */
    @JavascriptInterface
    public void checkVersion() {
        if (mWebViewDeviceInfoMethod == null) {
            mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
        }
        // The same lazy creation is repeated in every entry that uses the device-info helper, so
        // whichever of them is called first builds it.
        mWebViewDeviceInfoMethod.checkVersion();
    }


    /**
     * 获取app的版本
     *
     * @return
     */
    @JavascriptInterface
    public String getAppVersion() {
        if (mWebViewDeviceInfoMethod == null) {
            mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
        }
        // The version string is returned synchronously to the calling script.
        return mWebViewDeviceInfoMethod.getAppVersion();

    }

    /**
     * 扫一扫
     */
    @JavascriptInterface
    public void scanCode() {
        if (mWebViewScanMethod == null) {
            mWebViewScanMethod = new WebViewScanMethod(mActivity, permissionUtils, webView);
        }
        mWebViewScanMethod.scanCode();
    }

    /**
     * 获取定位信息
     */
    @JavascriptInterface
    public void getLocation(String json) {
        try {
            mLocationJson = json;
            // With no user set, the request is only remembered; sendUserInfo later schedules
            // checkMainPermission, which fetches it if location permission is granted.
            if (TextUtils.isEmpty(mUserId)) {
                return;
            }

            /*** 延迟0.5秒获取定位*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later on the looper of the thread that called getLocation,
                    // because new Handler() binds to the current thread.
                    getLocationData(json);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启地图导航
     *
     * @param json 起止坐标 json
     */
    @JavascriptInterface
    public void pushMapNavi(String json) {
        // Gson parses into a generic map, so JSON numbers come back as Double for the navigation
        // helper to read.
        Map<String, Object> maps = new Gson().fromJson(json, Map.class);
        if (mWebViewMapNaviMethod == null) {
            mWebViewMapNaviMethod = new WebViewMapNaviMethod(mActivity, permissionUtils, webView);
        }

        mWebViewMapNaviMethod.startMapNavi(maps);
    }

    /**
     * 开启导航
     */
    @JavascriptInterface
    public void pushMapNaviController(String json) {
        // Both location permissions must be granted before the navigation screen opens; the raw
        // JSON is passed on unparsed under EXTRA_MODEL.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        permissionUtils.getPermission(permissions, "您拒绝了定位相关权限，对应功能将无法正常使用", new PermissionUtils.PermissionCallBack() {
            @Override
            public void grant() {
                try {
                    Log.e("数据数据", json);
                    Intent pushIntent = new Intent(mActivity, naviActivity.class);
                    pushIntent.putExtra(naviActivity.EXTRA_MODEL, json);
                    mActivity.startActivity(pushIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void unGrant() {
                Toast.makeText(mActivity, "没有获取到定位权限，无法开启导航", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取设备相关的信息
     */
    @JavascriptInterface
    public void getDeviceInfo() {
        if (mWebViewDeviceInfoMethod == null) {
            mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
        }
        mWebViewDeviceInfoMethod.getDeviceInfo();
    }

    /**
     * 获取userId
     * 绑定推送别名并检查权限
     *
     * @param userId
     */
    @JavascriptInterface
    public void sendUserInfo(String userId) {

        try {

            Log.e("useid", userId);
            // The id is stored first, so getLocation calls from now on fetch at once; the push
            // alias is bound under type cybapp, and userLoginout must pass the same id to remove
            // it.
            setUserId(userId);
            PushAgent pushAgent = PushAgent.getInstance(mActivity);
            pushAgent.addAlias(userId, "cybapp", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.e("useid绑定消息addAlias", s);
                }
            });//参数: String alias : 用户的alias; String aliasType : 该alias对应类型（算是一个分类，要具有唯一性）

            // After 500 ms, checkMainPermission asks for location and notification-policy
            // permissions and replays any stored location request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMainPermission();
                }
            }, 500);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 退出清空userId
     *
     * @param userId 用户Id
     */
    @JavascriptInterface
    public void userLoginout(String userId) {

        try {

            Log.e("useid", userId);
            // Clearing the id first means later getLocation calls are only stored, not fetched.
            clearUserId();
            PushAgent pushAgent = PushAgent.getInstance(mActivity);
            pushAgent.deleteAlias(userId, "cybapp", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.e("useid解绑消息setAlias", s);
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 分享方法
     */
    @JavascriptInterface
    public void Share() {
    }

    /**
     * 相册选择图片
     */
    @JavascriptInterface
    public void choosePhotoFromAlbum() {
        /***相册选择图片*/
        if (mActivity instanceof WebActivity) {
            ((WebActivity) mActivity).chooseFromAlbum();
        }
    }


    /**
     * app内跳转新页面，  native和web两种形式  native是open原生页面
     * @param url  json对象  type and openUrl and  isRedirect
     */
    @JavascriptInterface
    public void pushWebViewController(String url) {

        // Parsing and routing run on the UI thread because both branches start activities; the bar
        // styles fall back to BAR_DEFAULT and STATUS_BAR_DARK when the JSON leaves them empty.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*** 走原生*/
                WebMainBean bean = new Gson().fromJson(url, WebMainBean.class);
                String bgType = WebViewUrlMethod.BAR_DEFAULT;
                String type = bean.getType();
                String statusBar = WebViewUrlMethod.STATUS_BAR_DARK;
                if (!TextUtils.isEmpty(bean.getNavigationBarStyle())) {
                    bgType = bean.getNavigationBarStyle();
                }
                if (!TextUtils.isEmpty(bean.getStatusBarStyle())) {
                    statusBar = bean.getStatusBarStyle();
                }


                // Type native opens SubAppActivity as a child route; any other or missing type
                // opens openUrl in SubWebActivity.
                if (type != null && type.equals(WebViewUrlMethod.ACTIVITY_ROUTE_NATIVE)) {
                    SubAppBean subAppBean = new SubAppBean();
                    subAppBean.setOpenUrl(bean.getOpenUrl());
                    subAppBean.setNavigationBarStyle(bgType);
                    subAppBean.setStatusBarStyle(statusBar);
                    subAppBean.setIsChildRoute(true);
                    Intent pushIntent = new Intent(mActivity, SubAppActivity.class);
                    pushIntent.putExtra(OpenSubAppUtils.SUB_APP_BEAN_KEY, subAppBean);
                    mActivity.startActivity(pushIntent);

                } else {
                    if (!TextUtils.isEmpty(bean.getOpenUrl())) {
                        String urlStr = bean.getOpenUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString(WebViewUrlMethod.PAGE_URL, urlStr);
                        bundle.putString(WebViewUrlMethod.PAGE_BAR, bgType);
                        bundle.putString(WebViewUrlMethod.PAGE_STATUS_BAR, statusBar);
                        mActivity.showActivity(mActivity, SubWebActivity.class, bundle);
                        // Example: {"type":"web","openUrl":"/a","isRedirect":true} shows
                        // SubWebActivity for /a with default bars, then finishes this activity, so
                        // pressing back skips it.
                        if (bean.isRedirect()) {
                            mActivity.finish();
                        }
                    } else {
                        // Without openUrl the page gets a failure message through postMessage, and
                        // no screen opens.
                        sendH5("pushWebViewController", new HashMap<String, Object>(), false, "缺少必填参数");
                    }
                }
            }
        });

    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void wxLogin() {
        /***微信登录流程*/
        regToWx();
        // If WeChat is not installed, a toast is shown and nothing is sent; otherwise an auth
        // request with scope snsapi_userinfo goes out through the freshly registered api.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mActivity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, false); // 第三个参数是一个签名标识，用户来判断当前是真实开发模式还是测试模式
        api.registerApp(APP_ID); // 将应用的appId注册到微信
    }

    /**
     * 调用相机
     */
    @JavascriptInterface
    public void OpenCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * 调用相册
     */
    @JavascriptInterface
    public void OpenAlbum() {

    }



    /***聚合支付*/


    @JavascriptInterface
    public void uppDeskPay(String cashDeskInfo) {
        /***聚合支付跳转*/
        try {
            Log.e("uppv2pay===>", cashDeskInfo);
            // Exceptions from starting the payment are logged here and never reach the page
            // script.
            uppv2Pay(cashDeskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**改变状态栏颜色*/
    @JavascriptInterface
    public void changeStatusBarStyle(final String statusBarStyle) {
        /***改变状态栏颜色*/
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // statusBarStyle must be a decimal integer string and is passed on as is;
                // setStatusBarStyle offers the named form instead.
                mActivity.changeAndroidStatusBarStyle(Integer.parseInt(statusBarStyle));
            }
        });
    }


    /**
     * 改变状态栏颜色
     *
     * @param json "{"style":"light"}"
     */
    @JavascriptInterface
    public void setStatusBarStyle(String json) {
        /*** style  light dark*/
        String style = null;
        Map<String, Object> maps = new Gson().fromJson(json, Map.class);
        // Only the style key is read and its value must be a string; an empty or missing style
        // leaves the status bar unchanged.
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            switch (entry.getKey()) {
                case "style":
                    style = (String) entry.getValue();
                    break;
            }
        }

        if (TextUtils.isEmpty(style)) {
            return;
        }

        final String finalStyle = style;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // light maps to 0, and any other non-empty value, such as dark, maps to 1.
                if (WebViewUrlMethod.STATUS_BAR_LIGHT.equals(finalStyle)) {
                    mActivity.changeAndroidStatusBarStyle(0);
                } else {
                    mActivity.changeAndroidStatusBarStyle(1);
                }
            }
        });
    }


    /**
     * 隐藏标题栏
     */
    @JavascriptInterface
    public void hideNavigationBar() {
        // Reuses the configureNavigationBar callback with show set to false so the host hides its
        // bar.
        if (mCallback != null) {
            Map<String, Object> map = new ArrayMap<>();
            map.put("show", false);
            mCallback.configureNavigationBar(map);
        }
    }


    /**
     * 获取标题栏的参数，引用js回调解释
     *
     * @param json 单位设置px
     */
    @JavascriptInterface
    public void configureNavigationBar(String json) {
        // This method, setNavigationBarColor and setNavigationBarStyle all pass the parsed map
        // unchanged to the same callback, which decides from its keys what to change; without a
        // callback nothing happens.
        if (mCallback != null) {
            Map<String, Object> map = new Gson().fromJson(json, Map.class);
            mCallback.configureNavigationBar(map);
        }
    }

    /**
     * 更改导航栏颜色
     */
    @JavascriptInterface
    public void setNavigationBarColor(String json) {
        if (mCallback != null) {
            Map<String, Object> map = new Gson().fromJson(json, Map.class);
            mCallback.configureNavigationBar(map);
        }
    }

    /**
     * 设置硬件加速或软件绘制
     *
     * @param json "hard" 表示硬件加速
     */
    @JavascriptInterface
    public void setHardwareAccelerated(String json) {
        try {
            // Only a WebActivity host exposes a web view to switch, and other hosts ignore the
            // call; any value other than hard selects software drawing.
            if (mActivity instanceof WebActivity) {
                if ("hard".equals(json)) {
                    ((WebActivity) mActivity).webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    ((WebActivity) mActivity).webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转进件地址
     *
     * @param json 进件路径
     */
    @JavascriptInterface
    public void jumpJinjian(String json) {
        try {
            Intent it = new Intent(mActivity, JinjianWebActivity.class);
            it.putExtra(CommonConst.KeyParam.JINJIAN_PATH, json);
            // The path string is passed through as is, and the result returns to the activity's
            // onActivityResult under REQ_JINJIAN_CODE.
            mActivity.startActivityForResult(it, Constant.REQ_JINJIAN_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改导航栏样式
     */
    @JavascriptInterface
    public void setNavigationBarStyle(String json) {
        if (mCallback != null) {
            Map<String, Object> map = new Gson().fromJson(json, Map.class);
            mCallback.configureNavigationBar(map);
        }
    }


    /**
     * 回调url到native  实时更新url
     *
     * @param url 完整url
     */
    @JavascriptInterface
    public void callBackWebUrl(final String url) {
        // Stores the URL under CURRENT_URL, where getCurrentUrl reads it, then tells the host.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //保存
                mACache.put(WebViewUrlMethod.CURRENT_URL, url);
                if (mCallback != null) {
                    mCallback.backWebUrl(url);
                }
            }
        });
    }

    /**
     * 获取缓存的当前url
     */
    @JavascriptInterface
    public String getCurrentUrl() {
        // Returns the value last stored by callBackWebUrl.
        return mACache.getAsString(WebViewUrlMethod.CURRENT_URL);
    }

    /**
     * 同步获取
     *
     * @param key key
     * @return value
     */
    @JavascriptInterface
    public String getStorageSync(String key) {
        if (mWebViewDeviceInfoMethod == null) {
            mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
        }
        // Returns the value straight to the script; getStorage instead gets its answer back
        // through the helper.
        return mWebViewDeviceInfoMethod.getStorageSync(key);
    }

    /**
     * 异步获取
     *
     * @param json json
     */
    @JavascriptInterface
    public void getStorage(String json) {
        // The storage entries catch helper exceptions, so a bad JSON argument is only logged.
        try {
            if (mWebViewDeviceInfoMethod == null) {
                mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
            }
            mWebViewDeviceInfoMethod.getStorage(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置存储
     *
     * @param json json
     */
    @JavascriptInterface
    public void setStorage(String json) {
        try {
            if (mWebViewDeviceInfoMethod == null) {
                mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
            }
            mWebViewDeviceInfoMethod.setStorage(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除存储
     *
     * @param json json数据
     */
    @JavascriptInterface
    public void removeStorage(String json) {
        try {
            if (mWebViewDeviceInfoMethod == null) {
                mWebViewDeviceInfoMethod = new WebViewDeviceInfoMethod(mActivity, permissionUtils, webView);
            }
            mWebViewDeviceInfoMethod.removeStorage(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * 页面返回
     *  网页无法回退时关闭当前页面
     */
    @JavascriptInterface
    public void goBack() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Walks back through web history first; when there is none, the whole activity
                    // is finished through closeCurrentPage.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }else{
                        closeCurrentPage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 聚合支付
     *
     * @param cashDeskInfo
     */
    public void uppv2Pay(String cashDeskInfo) {

        try {
            // If environment setup fails, it is only logged and the cashier launch still goes
            // ahead.
            UppvSdkEnv.init(Config.getPayEnv(),APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent(mActivity, GzdsyCashdeskActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(GzdsyCashdeskActivity.EXTRA_SPLASH_PAY, cashDeskInfo);
            bundle.putSerializable(GzdsyCashdeskActivity.EXTRA_PAY_TITLE, String.format("%s收银台", "储运宝"));
            // The notify listener is built from the host's toString and a cast to WebActivity, so
            // this flow needs a WebActivity host; any failure here is caught and no screen starts.
            bundle.putSerializable(GzdsyCashdeskActivity.EXTRA_PAY_NOTIFY, new PayNotifyThirdPartListenerImpl(mActivity.toString(), (WebActivity) mActivity));
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /***聚合支付页面 返回到 options：{delta:-2}*/
        if (webView.canGoBackOrForward(-2)) {
            webView.goBackOrForward(-2);
        }
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeCurrentPage() {
        // Finishes the host activity, not just the page.
        mActivity.finish();
    }





    //*****************---专用回调逻辑-----*********************
    /**
     * 获取定位并且回调
     */
    private void getLocationData(String json) {
        // Called both from getLocation's delayed task and from checkMainPermission when permission
        // is granted; the helper is built once.
        if (mWebViewLocationMethod == null) {
            mWebViewLocationMethod = new WebViewLocationMethod(mActivity, permissionUtils, webView);
        }
        mWebViewLocationMethod.getLocation(json);
    }



    /**
     * Public, so the host can also set or read the login id; sendUserInfo goes through this
     * setter.
     */
    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * 清空userId
     */
    private void clearUserId() {
        // Empty rather than null; TextUtils.isEmpty treats both as logged out.
        mUserId = "";
    }




    private void remindUserRequestPermission() {
    }



    /**
     * 检查所需要的权限
     */
    private void checkMainPermission() {
        // The three permissions are requested together; RxPermissions emits a single boolean that
        // is true only when all of them are granted.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION
                ,Manifest.permission.ACCESS_NOTIFICATION_POLICY};
        RxPermissions rxPermissions = new RxPermissions(mActivity);
        rxPermissions.request(permissions)
                .subscribe(granted -> {
                    // checkNotificationPermission runs whether or not the permissions were
                    // granted, and the cast requires a WebActivity host.
                    if (granted) {
                        // A location request stored while logged out is replayed here.
                        if (!TextUtils.isEmpty(mLocationJson)) {
                            getLocationData(mLocationJson);
                        }
                    }
                    ((WebActivity) mActivity).checkNotificationPermission();
                });
    }


    /**
     * 与网页通信
     */
    private void sendH5(final String type, final HashMap<String, Object> maps, final boolean isSuccess, final String message) {


        final PostWebViewBean bean = new PostWebViewBean();
        bean.setType(type);
        bean.setSuccess(isSuccess);
        bean.setMsg(message);
        bean.setData(maps);
        Log.e("传值", new Gson().toJson(bean));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bean is serialised with Gson and passed as the first argument of the page's
                // postMessage with target '*', so scripts receive it as a message event.
                webView.loadUrl("javascript:postMessage(" + new Gson().toJson(bean) + ",'*')");
            }
        });
    }



}
