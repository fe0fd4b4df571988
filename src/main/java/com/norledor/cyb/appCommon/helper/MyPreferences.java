/*
 * Reads and writes the privacy-agreement flag in a private preferences file; each getInstance
 * builds a new wrapper, but all of them share the same underlying store, which reads false until
 * first written.
 */
package com.norledor.cyb.appCommon.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 隐私协议同意状态，与ClauseDialog写入的是同一个值
 */
public class MyPreferences {
    private static final String AGREE_NAME = "agree_msg";
    private static final String AGREE_KEY = "agree_msg_value";
    private final SharedPreferences sp;

    private MyPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(AGREE_NAME, Context.MODE_PRIVATE);
    }

    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }

    public boolean hasAgreePrivacyAgreement() {
        return sp.getBoolean(AGREE_KEY, false);
    }

    public void setAgreePrivacyAgreement(boolean agree) {
        // apply makes the value readable at once and saves it to disk in the background.
        sp.edit().putBoolean(AGREE_KEY, agree).apply();
    }
}
