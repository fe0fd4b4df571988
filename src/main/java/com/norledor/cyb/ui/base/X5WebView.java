/*
 * A WebView with JavaScript, DOM storage, file access from file URLs and wide-viewport layout
 * turned on. The settings are applied in the constructor, so every instance, including one
 * inflated from a layout through this (Context, AttributeSet) constructor, starts with them.
 */
package com.norledor.cyb.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 页面使用的WebView：开启JavaScript、DOM存储和本地文件访问
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
    }
}
