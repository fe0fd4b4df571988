/*
 * Shows a toast whose text depends on the build: debuggable builds append subMsg after a colon, so
 * "Paid" and "code 5" give "Paid:code 5", other builds show msg alone.
 */
package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String msg, String subMsg,
            int duration) {
        // A null or empty subMsg adds no colon, leaving only msg.
        if (CommonUtil.isApkDebugable(context))
            Toast.makeText(context, msg + (TextUtils.isEmpty(subMsg) ? "" : (":" + subMsg)), duration).show();
        else
            Toast.makeText(context, msg, duration).show();
    }
}
