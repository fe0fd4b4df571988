/*
 * Reads the app's version name, the framework's status and navigation bar sizes, and whether a
 * navigation bar is showing, and sets a view's margins.
 */
package com.norledor.cyb.appCommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get an empty string, not null, when the package lookup fails.
            return "";
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left untouched; requestLayout applies the
        // new margins.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeightPx(Context context) {
        return getDimen(context, "status_bar_height");
    }

    /**
     * 导航栏高度(px)
     */
    public static int getNavigationBarHeight(Context context) {
        return getDimen(context, "navigation_bar_height");
    }

    /**
     * 屏幕底部是否有显示中的虚拟导航栏
     */
    public static boolean isNavigationBarExist(Activity activity) {
        // The framework's navigation bar background view is absent or hidden when no bar is shown,
        // and both cases read as false.
        View navigationBar = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
        return navigationBar != null && navigationBar.getVisibility() == View.VISIBLE;
    }

    private static int getDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // Looks the name up among the framework's own dimens; an unknown name gives id 0 and so a
        // size of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
