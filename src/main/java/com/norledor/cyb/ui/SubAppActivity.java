/*
 * Hosts a sub-app page inside an X5WebView and shows a loading mask with a circular icon progress
 * bar until OpenSubAppUtils reports the URL to load. initUi registers the WebViewMethod bridge
 * built in initData under the name "android", so it relies on initData having set the method field
 * first. The bridge's navigation-bar requests come back through configureBar on the UI thread.
 * Results from the login, QR-scan, file-picker and payment screens arrive in onActivityResult and
 * are passed back to the page through JavaScript URLs or through sendH5's postMessage call.
 * homeUrl, set when the sub-app opens, lets the WebViewClient decide which links stay in this
 * WebView.
 */
package com.norledor.cyb.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.AppManager;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.subapp.OpenSubAppUtils;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.utils.StringUtils;
import com.norledor.cyb.appCommon.widget.circle.CircleImageProgressBar;
import com.norledor.cyb.appCommon.widget.zxing.util.Constant;
import com.norledor.cyb.http.bean.PostWebViewBean;
import com.norledor.cyb.http.bean.SubAppBean;
import com.norledor.cyb.http.callback.OpenSubAppCallBack;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.ui.base.WebViewUrlMethod;
import com.norledor.cyb.ui.base.X5WebView;
import com.norledor.cyb.ui.callback.WebViewMethodCallBack;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class SubAppActivity extends BaseActivity {

    X5WebView webView;
    ProgressBar pgbView;
    FrameLayout mMaskLly;
    LinearLayout loadingView;
    CircleImageProgressBar circleImageProgressBar;
    TextView subAppName;
    TextView downLoadSubAppMsg;
    RelativeLayout mBarRly;
    RelativeLayout webAbsoluteBackRly;
    TextView mTitleTv;
    /**
     * Read from the intent extra in initUi, and null when the extra is missing or cannot be read.
     */
    private SubAppBean subAppBean;
    private WebViewMethod method;
    /**
     * Set after the first page finishes, so getAppVersion is injected only once for each activity
     * instance.
     */
    private Boolean isGetVersion = false;
    /**
     * Request code that ties the chooser started in onShowFileChooser to its result in
     * onActivityResult.
     */
    private final int FILECHOOSER_RESULTCODE = 9527;
    /**
     * Pending answer for the page's file input, held while the chooser is open and cleared by
     * onActivityResultAboveL after it is answered.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /*** 小应用打开的地址，与其同源的页面才在本页打开*/
    private String homeUrl;

    @Override
    public int initContentView() {
        return R.layout.sub_app_activity;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // A file callback still held at resume is answered with null, which the page reads as no
        // file chosen.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
    }

    /**
     * Steps back through the WebView history first and finishes the activity only when there is no
     * earlier page; the back key and both header back buttons use it.
     */
    public void back() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    /**
     * Called by both header home buttons, and delegates to AppManager with this activity's class.
     */
    public void goHomePage() {
        AppManager.getAppManager().killActivity(SubAppActivity.class);
    }

    @Override
    public void initData() {
        //实例化
        method = new WebViewMethod(this, webView, new WebViewMethodCallBack() {
            @Override
            public void configureNavigationBar(Map<String, Object> map) {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        configureBar(map);
                    }
                });
            }

            @Override
            public void backWebUrl(String url) {

            }
        });
    }

    /**
     * 设置标题栏
     */
    private void configureBar(Map<String, Object> maps) {
        // Keys are applied in map iteration order, so if both "show" and "style" are sent,
        // whichever comes later decides which bar is visible; for example, {show:true,
        // style:"custom"} ends with both bars shown when "show" comes last. "show" must hold a
        // Boolean, and the colours must be strings Color.parseColor accepts, such as "#RRGGBB", or
        // the cast or the parse throws. Unknown keys are ignored.
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            switch (entry.getKey()) {
                case "show":
                    Boolean show = (Boolean) entry.getValue();
                    mBarRly.setVisibility(show ? View.VISIBLE : View.GONE);
                    webAbsoluteBackRly.setVisibility(show ? View.VISIBLE : View.GONE);
                    break;
                case "frontColor":
                    String color = (String) entry.getValue();
                    mTitleTv.setTextColor(Color.parseColor(color));
                    break;
                case "background":
                    String background = (String) entry.getValue();
                    mBarRly.setBackgroundColor(Color.parseColor(background));
                    webAbsoluteBackRly.setBackgroundColor(Color.parseColor(background));
                    break;
                case "style":
                    String style = (String) entry.getValue();
                    if ("custom".equals(style)) {
                        webAbsoluteBackRly.setVisibility(View.VISIBLE);
                        mBarRly.setVisibility(View.GONE);
                    } else {
                        webAbsoluteBackRly.setVisibility(View.GONE);
                        mBarRly.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * 切前台
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop, so the page gets an "onShow" message each time the app
        // returns from the background.
        sendH5("onShow", new HashMap<>(), true, "OK");
    }

    @Override
    public void initUi() {

        changeAndroidStatusBarStyle(0);
        // Both header bars are pushed down by the status bar height so they sit below it.
        DeviceUtil.setMargins(webAbsoluteBackRly, 0, DeviceUtil.getStatusBarHeightPx(this), 0, 0);
        DeviceUtil.setMargins(mBarRly, 0, DeviceUtil.getStatusBarHeightPx(this), 0, 0);

        // The mask covers the WebView with progress at 0 until openSuccess hides it, or openError
        // swaps in a message.
        mMaskLly.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        circleImageProgressBar.setProgress(0);
        downLoadSubAppMsg.setVisibility(View.GONE);
        // Reading the parcelable can throw; subAppBean then stays null and falls into the
        // configuration-error branch below.
        try {
            subAppBean = getIntent().getParcelableExtra(OpenSubAppUtils.SUB_APP_BEAN_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // && binds tighter than ||, so this reads as null || (!childRoute && any required field
        // empty). A non-child bean with an empty appVersion shows the error text, while a
        // child-route bean passes even if all four fields are empty.
        if (subAppBean == null || !subAppBean.getIsChildRoute() && (TextUtils.isEmpty(subAppBean.getAppId()) || TextUtils.isEmpty(subAppBean.getType()) || TextUtils.isEmpty(subAppBean.getAppVersion()) || TextUtils.isEmpty(subAppBean.getAppDownUrl()))) {
            loadingView.setVisibility(View.GONE);
            downLoadSubAppMsg.setVisibility(View.VISIBLE);
            downLoadSubAppMsg.setText("小应用配置信息有错");
        } else {
            subAppName.setText(TextUtils.isEmpty(subAppBean.getAppName()) ? "" : subAppBean.getAppName());
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.ic_launcher)
                    .fallback(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher);
            // The launcher icon is used as the placeholder while loading, the fallback for a null
            // icon source, and the image on load error.
            Glide.with(this).load(subAppBean.getAppIcon()).apply(requestOptions).into(circleImageProgressBar.getImageView());

            // Only "light" switches to style 1; any other value keeps the style 0 set at the top
            // of initUi.
            if ("light".equals(subAppBean.getStatusBarStyle())) {
                changeAndroidStatusBarStyle(1);
            }
            // Picks which of the two header bars is visible; configureBar can change this later at
            // the page's request.
            if ("custom".equals(subAppBean.getNavigationBarStyle())) {
                webAbsoluteBackRly.setVisibility(View.VISIBLE);
                mBarRly.setVisibility(View.GONE);
            } else {
                webAbsoluteBackRly.setVisibility(View.GONE);
                mBarRly.setVisibility(View.VISIBLE);
            }

            OpenSubAppUtils openSubAppUtils = new OpenSubAppUtils();
            // Progress is reported through onProgress, and then either openSuccess with the URL to
            // load or openError with a message.
            openSubAppUtils.openSubApp(this, subAppBean, new OpenSubAppCallBack() {
                @Override
                public void openSuccess(String url) {
                    // homeUrl is stored before loading so shouldOverrideUrlLoading can compare the
                    // first navigations against it.
                    homeUrl = url;
                    webView.loadUrl(url);

                    // The mask stays for a fixed 2000 ms after loadUrl (the 1000 ms ticks do
                    // nothing), then progress is forced to 100 and the mask is hidden, whether or
                    // not the page has finished.
                    new CountDownTimer(2000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            circleImageProgressBar.setProgress(100);
                            mMaskLly.setVisibility(View.GONE);
                        }
                    }.start();
                }

                @Override
                public void onProgress(int progress) {
                    Logger.e("OpenSubAppUtils:progress：" + progress);
                    circleImageProgressBar.setProgress(progress);
                }

                @Override
                public void openError(String errMsg) {
                    Logger.e("OpenSubAppUtils:失败：" + errMsg);
                    loadingView.setVisibility(View.GONE);
                    downLoadSubAppMsg.setVisibility(View.VISIBLE);
                    downLoadSubAppMsg.setText(errMsg);
                }
            });
        }

        // Registered on every path, including the configuration-error one.
        webView.addJavascriptInterface(method, "android");

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.e("加载地址:" + view.getUrl());
                // The thin bar is hidden once loading reaches 100 and otherwise shows the current
                // percentage.
                if (newProgress == 100) {
                    pgbView.setVisibility(View.INVISIBLE);
                } else {
                    pgbView.setVisibility(View.VISIBLE);
                    pgbView.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                String url = webView.getUrl();

                // 标题为地址或为空时不显示
                if (url.contains(s) || StringUtils.isURL(s) || TextUtils.isEmpty(s)) {
                    mTitleTv.setText("");
                } else {
                    mTitleTv.setText(s);
                }
            }
        });
    }

    /**
     * Wraps type, success, msg and data in a PostWebViewBean, serialises it with Gson and calls
     * window.postMessage(json,'*') in the page, so the page's message listeners receive it. The
     * load is posted to the UI thread, so this can be called from any thread.
     */
    private void sendH5(String type, HashMap<String, Object> data, boolean success, String msg) {
        final PostWebViewBean bean = new PostWebViewBean();
        bean.setType(type);
        bean.setSuccess(success);
        bean.setMsg(msg);
        bean.setData(data);
        Log.e("传值", new Gson().toJson(bean));
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:postMessage(" + new Gson().toJson(bean) + ",'*')");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requestCode and resultCode must equal method.GO_LOGIN; the returned URL then
        // replaces the page's current location.
        if (requestCode == method.GO_LOGIN && resultCode == method.GO_LOGIN) {
            String url = data.getStringExtra(WebViewUrlMethod.BACK_URL);
            webView.loadUrl("javascript:window.location.replace(" + toJsStringLiteral(url) + ")");
            return;
        }
        // Only RESULT_OK with data forwards the scan text as a "scanCode" message; other outcomes
        // for this request return without notifying the page.
        if (requestCode == Constant.REQ_QR_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("result", content);
                sendH5("scanCode", hashMap, true, "OK");
            }
            return;
        }

        // Only answered while a chooser callback is pending; onActivityResultAboveL checks the
        // request code again.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != mUploadCallbackAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        } else {
            //只处理带支付结果的返回（如取消扫码时不是）
            if (data == null || data.getStringExtra("pay_result") == null) {
                return;
            }
            String msg = "";
            // Compared without regard to case; "success" also calls the page's replaceOrderList(),
            // and an unrecognised value shows the dialog with an empty message.
            String str = data.getExtras().getString("pay_result");
            if ((str.equalsIgnoreCase("success"))) {
                msg = "支付成功！";
                webView.loadUrl("javascript:replaceOrderList()");
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回按键事件
        // The back key is consumed here and sent to back(), so page history is walked before the
        // activity closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes without consulting the WebView history, unlike back().
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, paused, emptied and destroyed before super.onDestroy().
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    private static String toJsStringLiteral(String value) {
        return new Gson().toJson(value).replace("%", "\\u0025");
    }

    /**
     * Cancelling, or returning no data, answers null. ClipData items are collected first, but a
     * non-null data string then replaces them with a single URI, so a single pick gives a
     * one-element array. The callback is cleared after answering so it is not reused.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Created when the activity is constructed, so it exists before initUi installs it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView appView, String url, Bitmap favicon) {
            Logger.e("加载地址1:" + appView.getUrl());
            super.onPageStarted(appView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView appView, String url) {
            Logger.e("onPageFinished地址:" + url);
            if (!isGetVersion) {
                isGetVersion = true;
                // The app's version name goes only to the first page that finishes loading; later
                // pages do not get it.
                appView.loadUrl("javascript:getAppVersion('" + DeviceUtil.getVersionName(SubAppActivity.this) + "')");
            }
            super.onPageFinished(appView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("shouldOverrideUrlLoading地址:" + url);
            // 站外页面交给系统浏览器，不在带 android 桥的 WebView 里打开
            if (!WebViewUrlMethod.isAppPage(url, homeUrl)) {
                WebViewUrlMethod.openInBrowser(SubAppActivity.this, url);
                return true;
            }
            return false;
        }
    };
}
