/*
 * Shows toasts through one shared Toast built from the application context, so a new call replaces
 * the text of the existing toast instead of stacking another one.
 */
package com.norledor.cyb.appCommon.utils;

import android.content.Context;
import android.widget.Toast;

import com.norledor.cyb.appCommon.base.MyApplication;

public class ToastUtils {
    /**
     * 0 and 1 are the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    public static final int TIME_SHORT = 0;
    public static final int TIME_LONG = 1;
    private static Toast sToast;
    private static Context sContext = MyApplication.context();

    public static void showToast(int resId) {
        showToast(sContext.getResources().getString(resId), TIME_SHORT);
    }

    public static void showToast(String text) {
        showToast(text, TIME_SHORT);
    }

    public static void showToast(int resId, int duration) {
        showToast(sContext.getResources().getString(resId), duration);
    }

    public static void showToast(String text, int duration) {
        if (sToast == null) {
            sToast = Toast.makeText(sContext, text, duration);
        } else {
            // duration only takes effect when the toast is first created; later calls keep that
            // first duration.
            sToast.setText(text);
        }
        sToast.show();
    }

}
