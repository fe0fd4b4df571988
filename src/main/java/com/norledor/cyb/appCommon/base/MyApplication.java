/*
 * Holds the process-wide application context and an environment string, and splits third-party
 * setup into two phases. onCreate reads the CHANNEL_NAME manifest meta-data into ENV and runs the
 * push pre-init. initSDK, meant to be called after the privacy agreement is accepted, starts full
 * push initialisation and the QbSdk X5 environment.
 */
package com.norledor.cyb.appCommon.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norledor.cyb.appCommon.helper.MyPreferences;
import com.norledor.cyb.appCommon.helper.PushHelper;
import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {
    /**
     * Set in onCreate; context() casts it back to MyApplication, so context() returns null if
     * called before onCreate has run.
     */
    private static Context mContext;
    public static String accessToken = "";
    public static boolean isDownApk = false;
    /**
     * Used until onCreate replaces it with the CHANNEL_NAME meta-data; DownloadDissService
     * compares it with "ENV_PRO" to decide whether to show a toast.
     */
    private static String ENV= "ENV_TEST";

    public static MyApplication context() {
        return (MyApplication) mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            ENV = appInfo.metaData.getString("CHANNEL_NAME");
            // Sits inside the try, so if the package lookup throws, ENV keeps its default and push
            // pre-init is skipped.
            PushHelper.preInit(MyApplication.this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void initSDK() {
        initPushSDK();    //在隐私协议之后初始化三方SDK
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    public static String getEnv(){
        return ENV;
    }

    private void initPushSDK() {
        // 已同意隐私协议且在主进程时，在子线程中初始化推送SDK
        boolean agreePrivacyAgreement = MyPreferences.getInstance(this).hasAgreePrivacyAgreement();
        // Both conditions are needed: without consent the push SDK stays uninitialised, and
        // non-main processes were already fully initialised inside PushHelper.preInit. The work
        // runs on a new thread so the caller is not blocked.
        if (agreePrivacyAgreement && PushHelper.isMainProcess(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init(MyApplication.this);
                }
            }).start();
        }
    }

}
