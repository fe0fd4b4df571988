// Stand-in for the UnionPay (云闪付) payment SDK, a vendor SDK that no registry serves; no UnionPay app is behind it.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A billing service that never takes money: startPay answers the calling activity, the way the
 * UnionPay app does, through its onActivityResult with extra "pay_result", and that answer is
 * "cancel" ("fail" for an empty order number), with result code RESULT_CANCELED.
 */
public class UPPayAssistEx {
    /** Request code of the answer delivered to onActivityResult. */
    public static final int REQUEST_CODE = 10;
    public static final String EXTRA_PAY_RESULT = "pay_result";

    /**
     * The answer is posted to the main thread, so it arrives after this call returns. A context
     * that is not an activity gets no answer, as with the real app.
     */
    public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        final String answer = orderInfo == null || orderInfo.length() == 0 ? "fail" : "cancel";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_PAY_RESULT, answer);
                deliverResult(activity, Activity.RESULT_CANCELED, data);
            }
        });
    }

    private static void deliverResult(Activity activity, int resultCode, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(activity, REQUEST_CODE, resultCode, data);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return;
        }
    }
}
