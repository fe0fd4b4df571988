/*
 * Hosts the app's web UI in an X5 WebView and connects it to native features. Native results go
 * back to the page through sendH5, which posts a JSON message into window.postMessage. Those
 * results come from EventBus events, activity results (camera, gallery, QR scan and one more
 * request code) and push notifications. The WebViewClient routes link navigations: payment and
 * in-app pages load with a Referer header, dial and payment-app schemes open external apps, and
 * other sites open in the browser. File inputs on the page go through mUploadCallbackAboveL, which
 * the chooser dialog, the permission prompts and onActivityResult each settle with either a result
 * or null.
 */
package com.norledor.cyb.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.google.gson.Gson;
import com.norledor.cyb.Config;
import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.helper.PushConstants;
import com.norledor.cyb.appCommon.helper.PushHelper;
import com.norledor.cyb.appCommon.service.MessageEvent;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.utils.NotificationsUtils;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.appCommon.utils.ToastUtils;
import com.norledor.cyb.appCommon.widget.zxing.util.Constant;
import com.norledor.cyb.http.HttpConstant;
import com.norledor.cyb.http.bean.PostWebViewBean;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.ui.base.WebViewUrlMethod;
import com.norledor.cyb.ui.base.X5WebView;
import com.norledor.cyb.ui.callback.WebViewMethodCallBack;
import com.norledor.cyb.ui.dialog.PermissionDialog;
import com.norledor.cyb.ui.mapActivity.naviActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import butterknife.BindView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseActivity  {
    @BindView(R.id.full_web_webview)
    public X5WebView webView;
    @BindView(R.id.mask_lly)
    FrameLayout mMaskLly;
    @BindView(R.id.timer_btn)
    Button mTimerBtn;
    private WebViewMethod method;
    /**
     * Set after the first onPageFinished, so the page's getAppVersion function is called only once
     * for the life of this activity.
     */
    private Boolean isGetVersion = false;
    @BindView(R.id.pb_view_download)
    ProgressBar pgbView;
    /**
     * Request code for the gallery picker; onActivityResult sends its result either to the pending
     * file-chooser callback or, when none is pending, to the page as choosePhotoFromAlbum.
     */
    private final int FILECHOOSER_RESULTCODE = 9527;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always more than 2000 ms later.
     */
    private long exitTime = 0;
    /**
     * Pending callback from the page's file input. It is set in onShowFileChooser and passed a Uri
     * array, or null on cancel or failure, and in most paths it is then cleared so later activity
     * results don't reach a finished request.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Uri the camera is told to write to; onActivityResult hands this same Uri to the page after a
     * successful capture.
     */
    private Uri imageUri = null;
    /**
     * Accepted by onActivityResultAboveL next to FILECHOOSER_RESULTCODE; the two values differ, so
     * results can be told apart.
     */
    private static final int PHOTO_REQUEST = 9528;
    private static final int TAKE_PHOTO = 9529;
    private String fileurl;
    /**
     * URL of the last payment check page that started loading; onPageStarted compares new URLs
     * against it to catch a reload of that page.
     */
    private String payDomainBefore = "";
    private File currentImageFile;
    @Override
    public int initContentView() {
        return R.layout.home_page_activity;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity pause to the WebView so it can pause its own processing while
        // hidden; onResume below undoes this.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
    /**
     * Only when true does onPageFinished send a refreshpage message to the page.
     */
    private Boolean refresh=false;

    @Override
    public void initData() {
        // Paired with the unregister at the start of onDestroy; both onWxLoginEvent and
        // onNaviEvent receive events only while registered.
        EventBus.getDefault().register(this);
        try {
            // Any failure in setting up the payment SDK is printed and ignored, so the page still
            // loads without it.
            UppvSdkEnv.init(Config.getPayEnv(), "YOUR_WECHAT_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bridge object is built here because initUi registers it on the WebView under the
        // name "android"; both callback methods are left empty, so navigation-bar options and
        // back-URL requests from the bridge do nothing here.
        method = new WebViewMethod(this, webView, new WebViewMethodCallBack() {
            @Override
            public void configureNavigationBar(Map<String, Object> options) {

            }

            @Override
            public void backWebUrl(String h5urlstring) {

            }
        });
        X5WebView.setWebContentsDebuggingEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus. Each time, it replaces the WebView's layout
        // params so the bottom margin equals the navigation bar height and the page isn't covered
        // by the bar.
        super.onWindowFocusChanged(hasFocus);
        if(DeviceUtil.isNavigationBarExist(this)){
            LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            linearParams.setMargins(0,0,0,DeviceUtil.getNavigationBarHeight(this));
            webView.setLayoutParams(linearParams);
        }

    }
    @Override
    public void initUi() {
        // The mask is hidden when its timer button is tapped; nothing else here changes its
        // visibility.
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        mTimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaskLly.setVisibility(View.GONE);
            }
        });
        // The start page is index.html under /dist; WebViewUrlMethod chooses the base from the
        // cache and context.
        webView.loadUrl(WebViewUrlMethod.getWebViewUrl(ACache.get(this), this, "/dist/index.html"));
        webView.addJavascriptInterface(method, "android");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {


            }

            // Returning true tells the WebView the app will deliver the result through
            // filePathCallback later. The callback is stored and the dialog decides between
            // camera, gallery and cancel.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                showChooseDialog(WebActivity.this);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.e("加载地址:" + view.getUrl());
                // At 100 the bar hides; any lower value, such as 40, shows it with that progress,
                // so each new load brings it back.
                if (newProgress == 100) {
                    pgbView.setVisibility(View.GONE);
                } else {
                    pgbView.setVisibility(View.VISIBLE);
                    pgbView.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * The result comes back to onActivityResult under FILECHOOSER_RESULTCODE; there, whether a
     * file-input callback is pending decides if the image goes to the file input or to the page as
     * a choosePhotoFromAlbum message.
     */
    public void chooseFromAlbum() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Select Picture"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Set once a push message from the launch intent has been forwarded, so later page loads don't
     * send it again.
     */
    private boolean offlineNoticeDealed = false;

    /**
     * Called on every onPageFinished, so the message is posted into a loaded page. The launch
     * intent must carry the OFFLINE source and a non-empty message whose JSON has an "extra"
     * object; that object is sent as pushMessage. If extra is missing, the flag stays false and
     * the check repeats on the next page load. Parse errors are printed and ignored.
     */
    private void fixNotificationFromNotify() {
        try {
            if (offlineNoticeDealed) {
                return;
            }
            Intent intent = this.getIntent();
            if (intent != null) {
                String source = intent.getStringExtra(PushConstants.MapKey.NOTIFICATION_FROM_SOURCE);
                String message = intent.getStringExtra(PushConstants.MapKey.NOTIFICATION_MESSAGE);

                //如果来自后台推送，将其转发给Web
                if (PushConstants.MapValue.OFFLINE.equals(source) && !TextUtils.isEmpty(message)) {
                    JSONObject messageJSON = JSONObject.parseObject(message);
                    JSONObject extra = messageJSON.getJSONObject("extra");
                    if (extra != null) {
                        Map<String, String> extraMap = JSONObject.toJavaObject(extra, Map.class);
                        sendH5("pushMessage", convertHashMapParam(extraMap), true, "OK");
                        offlineNoticeDealed = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the push extras into the HashMap<String, Object> type that sendH5 takes. A null or
     * empty input gives an empty map, which sendH5 still posts.
     */
    private HashMap<String, Object> convertHashMapParam(Map<String, String> extra) {
        HashMap<String, Object> pars = new HashMap<>();
        if (extra != null && !extra.isEmpty()) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                pars.put(entry.getKey(), entry.getValue());
            }
        }
        return pars;
    }


    public void showPermissionDialog() {
        PermissionDialog permissionDialog = PermissionDialog.getInstance(this, false, "请打开以下权限,否则相关功能无法使用", "1.位置信息权限", new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onClick() {
                // Opens the app's system detail settings so the user can turn on the location
                // permission by hand; cancel does nothing.
                PermissionUtils.goAppDetailSetting(WebActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        permissionDialog.show();

    }

    public void checkNotificationPermission() {
        // The dialog appears only when notifications are off; the push handler further down is
        // registered either way.
        boolean b = NotificationsUtils.areNotificationsEnabled(this);
        if (!b) {
            PermissionDialog permissionDialog = new PermissionDialog(this, true, "检测到通知权限未开启", "如果不开启权限会收不到推送通知哦", new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onClick() {
                    try {
                        Intent intent = new Intent();
                        // The intent is built for the running SDK level: 26 and up uses the
                        // standard package extra, 21 to 25 use the app_package and app_uid extras,
                        // 19 opens the app detail screen, and 15 to 18 open it in a new task.
                        // Exceptions from startActivity are printed and ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //8.0及以上可以直接跳自己APP通知设置的页面
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, WebActivity.this.getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", WebActivity.this.getPackageName());//这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                            intent.putExtra("app_uid", WebActivity.this.getApplicationInfo().uid);
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + WebActivity.this.getPackageName()));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", WebActivity.this.getPackageName(), null);
                            intent.setData(uri);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            permissionDialog.show();
        }


        // Each custom notification the helper handles starts another WebActivity and posts the
        // message extras to this activity's page as pushMessage; a null message only starts the
        // activity.
        PushHelper.dealCustomNotification(this, new PushHelper.CustomNotificationListener() {
            @Override
            public void onDeal(UMessage uMessage) {
                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                WebActivity.this.startActivity(intent);
                if (uMessage != null) {
                    sendH5("pushMessage", WebActivity.this.convertHashMapParam(uMessage.extra), true, "OK");
                }
            }
        });
    }

    /**
     * Both this handler and onNaviEvent receive every MessageEvent on the main thread; the message
     * text decides which one replies. Any message other than NAVI_SUCCESS is sent to the page as a
     * login code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(MessageEvent messageEvent) {
        if (naviActivity.NAVI_SUCCESS.equals(messageEvent.getMessage())) {
            return; //导航结果由 onNaviEvent 回复
        }
        HashMap<String, Object> d = new HashMap<>();
        d.put("code", messageEvent.getMessage());
        sendH5("wxLogin", d, true, "OK");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviEvent(MessageEvent messageEvent) {
        if (!naviActivity.NAVI_SUCCESS.equals(messageEvent.getMessage())) {
            return; //微信登录的code由 onWxLoginEvent 回复
        }
        HashMap<String, Object> d = new HashMap<>();
        d.put("success", messageEvent.getMessage());
        sendH5("pushMapNaviController", d, true, "OK");
    }

    /**
     * The dialog can't be cancelled with back or an outside tap, so one of its three buttons must
     * settle mUploadCallbackAboveL. Camera and gallery leave it pending for onActivityResult;
     * Cancel passes null at once.
     */
    private void showChooseDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("图片上传")
                .setMessage("选择获取图片的方式");
        builder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getPhoto();

            }
        });

        builder.setNeutralButton("相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                chooseFromAlbum();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        });
        builder.show();

    }

    //拍照
    private void getPhoto() {
        // With the camera permission already granted it goes straight to the capture step;
        // otherwise an explanation dialog comes first. A denial or a cancel passes null to the
        // file input so the page's request ends.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionSuccess();
        } else {
            PermissionDialog permissionDialog = new PermissionDialog(this, false, "摄像头权限须知", "拍照功能需要用到摄像头权限", new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onClick() {
                    String[] permissionCamera = {Manifest.permission.CAMERA};
                    PermissionUtils permissionUtils = new PermissionUtils(WebActivity.this);
                    permissionUtils.getPermission(permissionCamera, "您拒绝了调用摄像头权限，无法拍照", new PermissionUtils.PermissionCallBack() {
                        @Override
                        public void grant() {
                            cameraPermissionSuccess();
                        }

                        @Override
                        public void unGrant() {
                            mUploadCallbackAboveL.onReceiveValue(null);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            });
            permissionDialog.show();
        }
    }

    /**
     * 相机的权限拿到之后做相关的操作
     */
    private void cameraPermissionSuccess() {
        // If external storage isn't mounted, no output file can be made, so the page gets null and
        // the pending callback is cleared after a toast.
        if (hasSdcard()) {
            openCamera();
        } else {
            Toast.makeText(WebActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    //启动相机
    public void openCamera() {
        // The capture intent asks the camera to write a full image to a new file in the app's
        // external pictures directory, named with the current millisecond time plus .jpg.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // 跳转到系统的相机程序
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断内存卡是否可用，可用的话就进行拍照操作
        if (hasSdcard()) {
            currentImageFile = new File(
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    System.currentTimeMillis() + ".jpg");
            if (currentAPIVersion >= Build.VERSION_CODES.N) {
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(WebActivity.this,
                        "com.norledor.cyb.provider", currentImageFile);
            } else {
                imageUri = Uri.fromFile(currentImageFile);
            }
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // If storage is unmounted, the intent has no EXTRA_OUTPUT and imageUri keeps its earlier
        // value; onActivityResult then works only with that field.
        startActivityForResult(intentFromCapture, TAKE_PHOTO);
    }

    /**
     * The message is a PostWebViewBean with type, success, msg and data, serialized by Gson and
     * injected as a JavaScript object literal into window.postMessage(..., '*'). The page tells
     * messages apart by type, for example scanCode or pushMessage.
     */
    public void sendH5(final String type, HashMap<String, Object> d, boolean success, String message) {
        PostWebViewBean postWebViewBean = new PostWebViewBean();
        postWebViewBean.setType(type);
        postWebViewBean.setSuccess(success);
        postWebViewBean.setMsg(message);

        postWebViewBean.setData(d);
        Log.e("传值", new Gson().toJson(postWebViewBean));
        // The load is posted to the UI thread because WebView calls must run there, while callers
        // such as the push helper may call from other threads.
        WebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.postMessage(" + new Gson().toJson(postWebViewBean) + ",'*')");
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        // Unregistering before the WebView is destroyed keeps event handlers from calling sendH5
        // on a destroyed view.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the WebView history first; only at the first page does
        // it go to the double-press exit check. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void loadUrlDirectly(String redirectUrl) {
        // A null or empty URL is ignored, as is any call once webView is null.
        if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
            webView.loadUrl(redirectUrl);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            Logger.e("加载地址1:" + webview.getUrl());
            // 处理支付域名页面的回退
            if (url.startsWith("https://uppweb.belvenia.com")||url.startsWith("http://uppweb.belvenia.com")) {
                if (url.startsWith("https://uppweb.belvenia.com/uppweb/swtcyb")) {
                    if (webview.canGoBackOrForward(-7)) {
                        webview.goBackOrForward(-7);
                    }
                    if (url.startsWith("https://uppweb.gcongo.com.cn")) {
                        webview.goBack();
                    }
                }
                if (payDomainBefore.equals(url)) {
                    webview.goBack();
                    payDomainBefore = "";
                }
                if (url.startsWith("https://uppweb.belvenia.com/uppv2/check.html?")) {
                    payDomainBefore = url;
                }
            }
            // The same handling for the second payment host, where the result path jumps six
            // entries back instead of seven.
            if (url.startsWith("https://uppweb.gcongo.com.cn")||url.startsWith("http://uppweb.gcongo.com.cn")) {
                    if (url.startsWith("http://uppweb.gcongo.com.cn/uppv2cashdesk/swtcyb")) {
                        if (webview.canGoBackOrForward(-6)) {
                            webview.goBackOrForward(-6);
                        }
                        if (url.startsWith("https://uppweb.gcongo.com.cn")) {
                            webview.goBack();
                        }
                    }
                    if (payDomainBefore.equals(url)) {
                        webview.goBack();
                        payDomainBefore = "";
                    }
                    if (url.startsWith("https://uppweb.gcongo.com.cn/uppv2/check.html?")) {
                        payDomainBefore = url;
                    }
            }
            super.onPageStarted(webview, url, favicon);
        }
        @Override
        public void onPageFinished(WebView webview, String url) {
            Logger.e("onPageFinished地址:" + webview.getUrl());
            // The page is told to refresh on every page finish while refresh is true, with an
            // empty data map.
            if (refresh) {
                HashMap<String, Object> d = new HashMap<>();
                sendH5("refreshpage", d, true, "OK");
            }
            // Injects the app version name into the page's getAppVersion function on the first
            // finished load only.
            if (!isGetVersion) {
                isGetVersion = true;
                webview.loadUrl("javascript:getAppVersion('" + DeviceUtil.getVersionName(WebActivity.this) + "')");
            }

            fixNotificationFromNotify();

            super.onPageFinished(webview, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The order of checks matters. Payment pages reload with a Referer header, dial links
            // open the dialer, the two payment-app schemes open their apps, external sites go to
            // the browser, and anything else loads with a Referer. Every path returns true, so the
            // WebView never loads a URL by itself here. If the payment-host load throws, the
            // method falls through to the later checks.
            if (isPayHost(url)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", HttpConstant.getReferer());
                    view.loadUrl(url, extraHeaders);
                    return true;
                } catch (Exception e) {

                }
            }
            // The return in finally makes this branch always report the URL as handled, even if
            // starting the dialer fails.
            if (url.contains("tel:")) {
                try {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    return true;
                }
            }

            // A missing payment app shows a toast, and the URL is still reported as handled so the
            // WebView doesn't try to load the scheme.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("http://weixin/wap/pay")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("未找到微信客户端");
                }
                return true;
            }
            if (url.startsWith("alipays://platformapi/startApp?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast("未找到支付宝客户端");
                }
                return true;
            }
            // 站外页面交给系统浏览器，不在带 android 桥的 WebView 里打开；支付页面跳转的页面（如微信H5支付）仍在此打开并带上Referer
            if (!WebViewUrlMethod.isAppPage(url, null) && !isPayHost(view.getUrl())) {
                WebViewUrlMethod.openInBrowser(WebActivity.this, url);
                return true;
            }
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", HttpConstant.getReferer());
            view.loadUrl(url, extraHeaders);
            return true;

        }
    };

    /** 支付域名的 https 页面 */
    private static boolean isPayHost(String url) {
        // Null becomes an empty string, which gives no scheme and so returns false. Only https
        // URLs whose host exactly matches one of the two payment hosts return true; the http form
        // of the same host returns false.
        Uri uri = Uri.parse(url == null ? "" : url);
        return "https".equals(uri.getScheme()) && ("uppweb.belvenia.com".equals(uri.getHost()) || "uppweb.gcongo.com.cn".equals(uri.getHost()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //APP返回给h5扫码结果
        if (requestCode == Constant.REQ_QR_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String scan = data.getStringExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN);
                HashMap<String, Object> d = new HashMap<>();
                d.put("code", scan);
                Log.e("扫码结果", scan);
                sendH5("scanCode", d, true, "OK");
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending file input, the gallery was opened for a choosePhotoFromAlbum
            // request, so a successful pick is posted as that message instead; a cancel sends
            // nothing.
            if (null == this.mUploadCallbackAboveL) {
                //APP返回给h5相册选择的图片
                if (resultCode == Activity.RESULT_OK && null != data) {
                    HashMap<String, Object> d = new HashMap<>();
                    d.put("uri", data.getDataString());
                    sendH5("choosePhotoFromAlbum", d, true, "OK");
                }
                return;
            }
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (requestCode == TAKE_PHOTO) {//照相机
            // A cancelled capture passes null rather than imageUri, because the camera may not
            // have written the file. The callback is cleared so later results can't reach it.
            if (imageUri == null || resultCode != Activity.RESULT_OK) {//没有拍照（取消）时不回传预定的图片地址
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                return;
            }
            if (mUploadCallbackAboveL == null) return;
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            mUploadCallbackAboveL = null;
        }

        // This check is outside the else-if chain, so it runs for this request code whatever the
        // result code; the page is always told to refresh its application status.
        if (requestCode == Constant.REQ_JINJIAN_CODE) {
            HashMap<String, Object> d = new HashMap<>();
            sendH5("refreshApplicationStatus", d, true, "OK");
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Ignores unrelated request codes and does nothing when no file input is waiting.
        if ((requestCode != FILECHOOSER_RESULTCODE && requestCode != PHOTO_REQUEST)
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Any non-OK result, or OK with no intent, leaves results null, which tells the page no
        // file was chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select pick fills results from the ClipData items, but a non-null data
                // string then replaces them with that single Uri. For example, a ClipData of three
                // items plus a data string gives a one-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;

    }

    private void exit() {
        // Two presses within 2000 ms are needed to exit. At t=10000 a press shows the toast and
        // stores 10000; a press at 11500 (1500 ms later) finishes, while one at 12500 (2500 ms
        // later) shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

}
