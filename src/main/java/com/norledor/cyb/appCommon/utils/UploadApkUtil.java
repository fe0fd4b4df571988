/*
 * Handles updating the app itself. update compares the server ApkBean version with the installed
 * versionName and shows a confirm dialog. After storage permissions are granted, it downloads the
 * APK into external storage while a shared progress dialog tracks it. The finished file is
 * installed only if its package name and signatures match the running app; otherwise it is deleted
 * and the callback hears onClickCancel. MyApplication.isDownApk marks a running download, so a
 * second update call just reshows the progress dialog. OpenSubAppUtils also uses compareVersions
 * for sub-app versions.
 */
package com.norledor.cyb.appCommon.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.http.bean.ApkBean;
import com.norledor.cyb.http.callback.ApkCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UploadApkUtil {
    /**
     * Set by update; getInstallIntent reports through it, so update has to run before an install
     * is attempted.
     */
    private ApkCallBack callback;
    /**
     * The Activity used for dialogs, permission requests, package lookups and starting the
     * installer.
     */
    private Activity context;
    /** 下载只有一个（MyApplication.isDownApk），其进度框也只有一个：任一实例都显示这个正在更新的框 */
    private static ProgressDialog pdialog;

    /**
     * The private no-argument constructor forces every instance to be created with an Activity.
     */
    private UploadApkUtil() {
    }

    public UploadApkUtil(Activity context) {
        this.context = context;
    }

    public void update(final ApkBean bean, ApkCallBack callback, boolean isToast) {
        this.callback = callback;
        // While a download is running, no version check or dialog happens; the progress dialog is
        // shown on this Activity instead.
        if (MyApplication.isDownApk) {
            getDialog();
            return;
        }
        final String localVersion = getVersionName();
        if (compareVersions(bean.getVersion(), localVersion)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("本次更新");
            // The dialog cannot be dismissed with back or an outside touch, so the user has to
            // press a button.
            builder.setCancelable(false);
            builder.setMessage("版本:" + bean.getVersion() + "\n" + bean.getDescription());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils permissionUtils = new PermissionUtils(context);
                    String[] permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    };
                    permissionUtils.getPermission(permissions, "您拒绝了相关权限，对应功能将无法正常使用", new PermissionUtils.PermissionCallBack() {
                        @Override
                        public void grant() {
                            // The version string becomes the file name, e.g. version 2.1.0 is
                            // saved as <external storage>/2.1.0.
                            downApk(bean.getVersion(), bean.getDownloadUrl());
                        }

                        @Override
                        public void unGrant() {
                            Toast.makeText(context, "部分权限获取失败，正常功能受到影响,2秒钟之后自动退出", Toast.LENGTH_LONG).show();
                            //退出
                            final Timer t = new Timer();
                            // The task cancels its own Timer before exiting the process 2000 ms
                            // after the toast.
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    //2秒后执行
                                    t.cancel();
                                    System.exit(0);
                                }
                            }, 2 * 1000);
                        }
                    });

                }
            });
            // A cancel button is added only when getForceUpdate() is non-zero; with 0 the dialog
            // offers only the confirm button.
            if (bean.getForceUpdate() != 0) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClickCancel();
                    }
                });
            }
            builder.create().show();
        } else {
            // isToast lets callers choose whether a "no update" toast appears.
            if (isToast) {
                Toast.makeText(context, "已经是最新版本了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断服务器最新版本和本地版本对比,支持四位版本
     *
     * @param v1 服务器版本
     * @param v2 本地版本
     * @return 服务器版本大于本地版本返回 true 反之返回 false
     */
    public boolean compareVersions(String v1, String v2) {
        // An empty string on either side means no update.
        if (TextUtils.equals(v1, "") || TextUtils.equals(v2, "")) {
            return false;
        }
        // Each dot-separated part is parsed with Integer.parseInt, so a non-numeric part such as
        // "1.0-beta" throws NumberFormatException to the caller.
        String[] version1Array = v1.split("\\.");
        String[] version2Array = v2.split("\\.");
        // Equal lengths: the first differing part decides, and all-equal gives false; "1.2.10"
        // against "1.2.3" is true because 10 > 3 numerically.
        if (version1Array.length == version2Array.length) {
            for (int i = 0; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
                    return true;
                } else if (Integer.parseInt(version1Array[i]) < Integer.parseInt(version2Array[i])) {
                    return false;
                } else if (Integer.parseInt(version1Array[i]) == Integer.parseInt(version2Array[i])) {
                    if (version1Array.length != 1) {
                        if (Integer.parseInt(version1Array[i]) == Integer.parseInt(version2Array[i])) {
                            if (i == version2Array.length - 1) {
                                return false;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
        } else if (version1Array.length > version2Array.length) {
            for (int i = 0; i < version2Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
                    return true;
                } else if (Integer.parseInt(version1Array[i]) < Integer.parseInt(version2Array[i])) {
                    return false;
                } else if (Integer.parseInt(version1Array[i]) == Integer.parseInt(version2Array[i])) {
                        if (i == version2Array.length - 1) {
                            // 公共部分相同时，服务器版本多出的位数不全为0才算更新
                            for (int j = i + 1; j < version1Array.length; j++) {
                                if (Integer.parseInt(version1Array[j]) != 0) {
                                    return true;
                                } else {
                                    if (j == version1Array.length - 1) {
                                        return false;
                                    }
                                }
                            }
                        }
                }
            }
        } else {
            // The local version has more parts: only the server's parts are compared, and equality
            // gives false, so "1.2" against "1.2.1" is false.
            for (int i = 0; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
                    return true;
                } else if (Integer.parseInt(version1Array[i]) < Integer.parseInt(version2Array[i])) {
                    return false;
                } else if (Integer.parseInt(version1Array[i]) == Integer.parseInt(version2Array[i])) {
                    if (version1Array.length != 1) {
                        if (i == version1Array.length - 1) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        // Reached when a split yields no parts, e.g. a string made only of dots.
        return false;
    }

    /**
     * 获取本地软件版本号名称
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.0.0";
        }
        return versionName;
    }

    public void getInstallIntent(String path) {// 获取安装intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        try {
            // An archive that fails the package and signature check is deleted and reported as a
            // cancel.
            if (!isSignedLikeInstalledApp(path)) {
                new File(path).delete();
                callback.onClickCancel();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                data = FileProvider.getUriForFile(context, "com.norledor.cyb.provider", new File(path));
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                //Granting Temporary Permissions to a URI
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(new File(path));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no installer activity, is also reported to the callback as a
            // cancel.
            callback.onClickCancel();
            e.printStackTrace();
        }
    }


    private boolean isSignedLikeInstalledApp(String path) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo returns null for a file that does not parse as an APK, which
            // the next check treats as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same signatures in the same order, and an unsigned
            // archive (empty array) never matches.
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void getDialog() {
        // The dialog is static and tied to one owner Activity; a request from another Activity
        // replaces it, first dismissing the old one if its Activity is still alive.
        if (pdialog == null || pdialog.getOwnerActivity() != context) {
            // 换到另一个页面显示：旧页面上的框不会再更新，关掉它
            if (pdialog != null && !pdialog.getOwnerActivity().isDestroyed()) {
                pdialog.dismiss();
            }
            pdialog = new ProgressDialog(context, 0);
            pdialog.setOwnerActivity(context);
        }
        pdialog.setCancelable(false);// 不可以用“返回键”取消
        // The reset to 0 is safe during a running download because onProgress tops the dialog back
        // up to the current percentage.
        pdialog.setProgress(0);
        pdialog.setMax(100);
        // A blank number format hides the "current/max" text and leaves only the percentage
        // visible.
        pdialog.setProgressNumberFormat(" ");
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdialog.show();
    }

    private void downApk(String fileName, String pathUrl) {
        getDialog();
        // This is the root of external storage, which is why update requests the storage
        // permissions first.
        String dirPath = Environment.getExternalStorageDirectory().getPath();
        PRDownloader.download(pathUrl, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // The flag is set when the download actually starts or resumes, not when
                        // downApk is called.
                        MyApplication.isDownApk = true;
                        Log.e("PRDownloader", "onStartOrResume");
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        MyApplication.isDownApk = false;
                        Log.e("PRDownloader", "onPause");
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        MyApplication.isDownApk = false;
                        Log.e("PRDownloader", "取消了");
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        Log.e("PRDownloader", progress.toString());
                        int pr = pdialog.getProgress();
                        // The increment is the target percentage minus the percentage already
                        // shown. For example, if the dialog shows 30 and 4.5 of 10 MB are done,
                        // the increment is 45 − 30 = 15. Only positive increments are applied, so
                        // the bar never moves back.
                        int increment = (int) ((double) progress.currentBytes / progress.totalBytes * 100 - pr);
                        if (increment > 0) {
                            pdialog.incrementProgressBy(increment);
                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        MyApplication.isDownApk = false;
                        Log.e("PRDownloader", "onDownloadComplete完成");
                        pdialog.dismiss();
                        // Clearing the static dialog makes the next getDialog build a fresh one.
                        pdialog = null;
                        // The path rebuilt here matches the directory and file name passed to
                        // download above.
                        getInstallIntent(dirPath + "/" + fileName);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        MyApplication.isDownApk = false;
                        Log.e("PRDownloader", "error" + error);
                        pdialog.dismiss();
                        pdialog = null;
                    }
                });
    }
}
