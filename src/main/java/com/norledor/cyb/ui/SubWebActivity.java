/*
 * Hosts a web page opened inside the app, taking its URL, header-bar mode and status-bar style
 * from the launching intent. initData finds the X5WebView and builds the WebViewMethod bridge;
 * initUi then styles the bars, wires the header buttons, registers the bridge and loads the page,
 * so it needs initData to have run first. Back, from the key or the header arrow, walks the page
 * history before closing, and onDestroy destroys the WebView.
 */
package com.norledor.cyb.ui;

import android.view.KeyEvent;
import android.view.View;

import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.ui.base.WebViewUrlMethod;
import com.norledor.cyb.ui.base.X5WebView;
import com.norledor.cyb.ui.callback.WebViewMethodCallBack;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

/**
 * app内打开的H5页面，路径和栏样式由pushWebViewController传入
 */
public class SubWebActivity extends BaseActivity {
    private X5WebView webView;
    private WebViewMethod method;

    @Override
    public int initContentView() {
        return R.layout.sub_page_activity;
    }

    @Override
    public void initData() {
        webView = findViewById(R.id.full_web_webview);
        // Both callbacks are empty, so navigation-bar settings and URLs the page reports through
        // the bridge have no effect here.
        method = new WebViewMethod(this, webView, new WebViewMethodCallBack() {
            @Override
            public void configureNavigationBar(Map<String, Object> map) {
            }

            @Override
            public void backWebUrl(String url) {
            }
        });
    }

    @Override
    public void initUi() {
        View headerBar = findViewById(R.id.web_back_rly);
        // BAR_CUSTOM hides the native header and leaves the bar to the page; any other or missing
        // value keeps it, pushed down by the status-bar height.
        if (WebViewUrlMethod.BAR_CUSTOM.equals(getIntent().getStringExtra(WebViewUrlMethod.PAGE_BAR))) {
            headerBar.setVisibility(View.GONE);
        } else {
            DeviceUtil.setMargins(headerBar, 0, DeviceUtil.getStatusBarHeightPx(this), 0, 0);
        }
        // 1 only when the extra equals STATUS_BAR_LIGHT; any other value, or none, gives 0.
        changeAndroidStatusBarStyle(WebViewUrlMethod.STATUS_BAR_LIGHT.equals(getIntent().getStringExtra(WebViewUrlMethod.PAGE_STATUS_BAR)) ? 1 : 0);
        findViewById(R.id.headbar_lef_igv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        findViewById(R.id.headbar_home_page_igv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home closes this page at once, whatever history the WebView holds.
                finish();
            }
        });
        // The page reaches the bridge's methods through the JavaScript name "android".
        webView.addJavascriptInterface(method, "android");
        webView.setWebViewClient(new WebViewClient());
        // The intent's path goes through getWebViewUrl together with the app's ACache before
        // loading.
        webView.loadUrl(WebViewUrlMethod.getWebViewUrl(ACache.get(this), this, getIntent().getStringExtra(WebViewUrlMethod.PAGE_URL)));
    }

    private void back() {
        // With history the WebView steps back; without it the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default handling never closes the page over
        // its history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity is still whole.
        webView.destroy();
        super.onDestroy();
    }
}
