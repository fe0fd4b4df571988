/*
 * Reports whether the running app was built debuggable by testing the FLAG_DEBUGGABLE bit in its
 * ApplicationInfo. The first successful answer is cached in a static Boolean for all later calls.
 */
package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class CommonUtil {
    public static final String TAG = CommonUtil.class.getSimpleName();
    private static Boolean mIsDebugable = null;
    private static Object mIsDebugableSync = new Object();

    public static boolean isApkDebugable(Context context) {
        // Unlocked fast path once cached; null means not read yet or the last read failed.
        if (mIsDebugable != null) {
            return mIsDebugable;
        }
        synchronized (mIsDebugableSync) {
            try {
                ApplicationInfo info = context.getApplicationInfo();
                boolean debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                mIsDebugable = debuggable;
                return debuggable;
            } catch (Exception e) {
                AppLog.error(TAG, "获取调试模式异常：" + e.getMessage(), e);
                // Resetting to null makes the next call read the flags again instead of keeping
                // false.
                mIsDebugable = null;
                return false;
            }
        }
    }
}
