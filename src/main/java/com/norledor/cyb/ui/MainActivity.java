/*
 * Runs the launch screen. Once the user has accepted the privacy agreement, it initialises the
 * SDK, checks for a newer main app and then for a newer downloadable package, and finally opens
 * WebActivity after a delay. getApk leads to getUpload when there is no newer version, when its
 * request fails, or when the update prompt is cancelled. getUpload reaches goNextPage on each
 * outcome except a forced download still running, where the download service's result decides.
 * Both checks go straight to goNextPage when HttpConstant reports downloading off or the network
 * marked as configured; handler and runnable are shared by goNextPage and onDestroy.
 */
package com.norledor.cyb.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.appCommon.helper.MyPreferences;
import com.norledor.cyb.appCommon.service.DownloadDissService;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.FileUtils;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.utils.ToastUtils;
import com.norledor.cyb.appCommon.utils.UploadApkUtil;
import com.norledor.cyb.http.HttpConstant;
import com.norledor.cyb.http.MainBiz;
import com.norledor.cyb.http.bean.ApkBean;
import com.norledor.cyb.http.callback.ApkCallBack;
import com.norledor.cyb.http.callback.MyCallBack;
import com.norledor.cyb.ui.base.WebViewUrlMethod;
import com.norledor.cyb.ui.dialog.ClauseDialog;

import java.lang.reflect.Type;
import java.util.List;

public class MainActivity extends BaseActivity {
    private MainBiz biz = new MainBiz();
    private ApkBean bean = new ApkBean();
    private UploadApkUtil util = new UploadApkUtil(MainActivity.this);

    /**
     * runnable opens WebActivity; handler posts it from goNextPage, and onDestroy removes it.
     */
    private Runnable runnable;
    private Handler handler;

    @Override
    public int initContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        setTheme(R.style.AppTheme_Launcher);

        //将启动链接的参数写入剪切板
        Uri uri = getIntent().getData();
        // The clip has a null label, and a launch URI with no query puts null text on the
        // clipboard.
        if (uri != null) {
            ClipboardManager myClipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText(null, uri.getQuery());
            myClipboard.setPrimaryClip(myClip);
        }


        // Holds the cached DIST_VERSION that getUpload compares against.
        mACache = ACache.get(this);
        // Created here in initData, so goNextPage and onDestroy both depend on initData having
        // run.
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                skipActivity(MainActivity.this, WebActivity.class);
            }
        };
    }

    @Override
    public void initUi() {
        // The agreement flag gates the SDK initialisation and every network check on this screen.
        boolean isAgree = MyPreferences.getInstance(this).hasAgreePrivacyAgreement();
        if (isAgree) {
            getApk();
            MyApplication.context().initSDK();
        } else {
            ClauseDialog dialog = new ClauseDialog(MainActivity.this);
            dialog.setOnClickBottomListener(new ClauseDialog.OnClickBottomListener() {
                @Override
                public void onClickAgree() {
                    // Storing the flag first means the dialog is skipped on later launches.
                    MyPreferences.getInstance(MainActivity.this).setAgreePrivacyAgreement(true);
                    MyApplication.context().initSDK();
                    getApk();
                }

                @Override
                public void onClickUnAgree() {
                    // Declining closes the launch screen without any checks or navigation.
                    MainActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only runnable is rebuilt when handler is null; handler itself is not recreated here.
        if (handler == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    skipActivity(MainActivity.this, WebActivity.class);
                }
            };
        }
    }

    private ACache mACache;

    @Override
    protected void onDestroy() {
        //离开启动页后不再打开下一页
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Asks the server for the list of downloadable packages and decides whether to fetch the first
     * one and whether the launch must wait for it.
     */
    private void getUpload() {
        if (HttpConstant.getIsDownLoad() && !HttpConstant.getIsConfigNetwork()) {
            biz.getDissApk(MainActivity.this, new MyCallBack(act, mLoading) {

                @Override
                public void onSuccess(JsonElement datastr) {
                    Log.e("AppLog", "onSuccess: " + datastr);
                    Gson gsons = new Gson();
                    Type type = new TypeToken<List<ApkBean>>() {
                    }.getType();
                    List<ApkBean> list = gsons.fromJson(datastr, type);
                    // Only the first entry is used; an empty list takes the cleanup branch below.
                    if (list.size() > 0) {
                        ApkBean bean = list.get(0);
                        boolean mDownLoadDistForceUpdate = false;
                        // A forcibly value of 1 makes the launch wait for the download; any other
                        // value moves on to the next page at once, while the download may still
                        // start below.
                        if (bean.getForcibly() == 1) {
                            mDownLoadDistForceUpdate = true;
                        } else {
                            goNextPage();
                        }
                        // The service is started when the cached DIST_VERSION is empty, or when
                        // compareVersions(server version, cached version) returns true; an empty
                        // cache always leads to a download.
                        String distVersion = mACache.getAsString("DIST_VERSION");
                        if (TextUtils.isEmpty(distVersion) || util.compareVersions(bean.getVersion(), distVersion)) {
                            Intent intent = new Intent(MainActivity.this, DownloadDissService.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("APK_BEAN", bean);
                            intent.putExtras(bundle);
                            // Copied into a final local because the anonymous receiver below can
                            // capture only effectively final variables.
                            boolean finalMDownLoadDistForceUpdate = mDownLoadDistForceUpdate;
                            // The service reports back through this ResultReceiver, and its
                            // results are posted through a Handler bound to the thread running
                            // this callback.
                            intent.putExtra(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_KEY, new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    // Outside forced mode the page has already moved on, so every
                                    // result is ignored.
                                    if (!finalMDownLoadDistForceUpdate) return;
                                    switch (resultCode) {
                                        case WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS_KEY:  //下载进度
                                            // A progress result only keeps the loading indicator
                                            // up and logs the percentage, so the user waits until
                                            // an error or success result arrives.
                                            mLoading.show();
                                            int progress = resultData.getInt(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS, 0);
                                            Logger.e("当前强制更新下载" + progress);
                                            break;
                                        case WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_ERROR:  //失败
                                            // A failed forced download still lets the user
                                            // proceed, after a toast.
                                            ToastUtils.showToast("更新主应用失败，请在应用市场重新下载");
                                            goNextPage();
                                            break;
                                        case WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_SUCCESS:  //成功
                                            goNextPage();
                                            break;

                                    }
                                }
                            });
                            // From Android 8.0 the service is started as a foreground service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                        } else {
                            // The cached package is current, so nothing is downloaded.
                            goNextPage();
                        }
                    } else {
                        //没有可用的更新，清除缓存和H5文件
                        goNextPage();
                        // Clearing the whole cache also removes DIST_VERSION, so the next package
                        // the server offers is downloaded.
                        mACache.clear();
                        try {
                            // Deletion errors are only logged, because the next page has already
                            // been scheduled.
                            FileUtils.delete(HttpConstant.getUpdateH5FilePath(MainActivity.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(String messgae) {
                    super.onFailed(messgae);
                    // A failed request still moves on to the next page.
                    goNextPage();
                }

            });
        } else {
            goNextPage();
        }
    }


    /**
     * Checks the main app's version first; getUpload runs afterwards on the paths below.
     */
    private void getApk() {
        if (HttpConstant.getIsDownLoad() && !HttpConstant.getIsConfigNetwork()) {
            biz.getApk(new MyCallBack(act, mLoading) {

                @Override
                public void onSuccess(JsonElement datastr) {
                    Log.e("AppLog", "onSuccess: " + datastr);
                    // Replaces the bean field with the server's answer.
                    bean = new Gson().fromJson(datastr, ApkBean.class);  //得到数据进行数据处理

                    String localVersion = util.getVersionName();
                    Log.e("AppLog", "当前版本号: " + localVersion);
                    // When compareVersions(server version, local version) returns true, the update
                    // prompt is shown and cancelling it continues with getUpload; otherwise
                    // getUpload runs directly.
                    if (util.compareVersions(bean.getVersion(), localVersion)) {//下载最新
                        util.update(bean, new ApkCallBack() {
                            @Override
                            public void onClickCancel() {
                                //取消更新主应用后继续检查更新
                                getUpload();
                            }
                        }, false);
                    } else {
                        getUpload();
                    }
                }

                @Override
                public void onFailed(String messgae) {
                    super.onFailed(messgae);
                    getUpload();
                }

            });
        } else {
            // With downloading off or the network marked as configured, both checks are skipped.
            goNextPage();
        }

    }


    /**
     * Ends each check path: it hides the loading indicator, then posts runnable on handler; a post
     * still pending when the activity is destroyed is removed in onDestroy.
     */
    private void goNextPage() {
        mLoading.dismiss();
        //延迟1s后进入页面
        handler.postDelayed(runnable, 1000);
    }
}
