/*
 * Parameters for opening another page, read through getters only. The boolean field and its getter
 * are both named isRedirect, so a field-based JSON mapper such as Gson reads the key isRedirect.
 */
package com.norledor.cyb.http.bean;

/**
 * H5打开新页面的参数
 */
public class WebMainBean {
    private String type;
    private String openUrl;
    private String navigationBarStyle;
    private String statusBarStyle;
    private boolean isRedirect;

    public String getType() {
        return type;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getNavigationBarStyle() {
        return navigationBarStyle;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    public boolean isRedirect() {
        return isRedirect;
    }
}
