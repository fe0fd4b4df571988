/*
 * Background service that downloads a package described by an ApkBean, extracts it into a
 * versioned folder, and reports progress and outcome through a ResultReceiver taken from the
 * starting intent. onStartCommand reads the bean and receiver, and downApk checks that the target
 * paths stay inside the private file directory before starting the PRDownloader job. On
 * completion, unzip extracts the archive, deletes the previously cached version folder and the
 * archive, and records the new version in ACache. A rejected path, a download error, and
 * extraction success or failure each send a result code and call stopSelf.
 */
package com.norledor.cyb.appCommon.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.FileUtils;
import com.norledor.cyb.appCommon.utils.Logger;
import com.norledor.cyb.appCommon.utils.ToastUtils;
import com.norledor.cyb.http.HttpConstant;
import com.norledor.cyb.http.bean.ApkBean;
import com.norledor.cyb.ui.base.WebViewUrlMethod;

import java.io.File;
import java.io.IOException;

public class DownloadDissService extends Service {
    /**
     * apkBean and mReceiver are replaced on every start command; callbacks from the running
     * download read whichever values are current.
     */
    private ApkBean apkBean;
    private ResultReceiver mReceiver;
    private ACache mACache;
    /**
     * Channel ID for the foreground notification created in onCreate.
     */
    public static final String CHANNEL_ID_STRING = "service_01";
    public DownloadDissService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager manager = (NotificationManager) MyApplication.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later the service enters the foreground with an empty notification under a
        // low-importance channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 进程被杀后系统以空intent重启服务：没有下载任务，停止
        if (intent == null) {
            stopSelf();
            // START_NOT_STICKY keeps the system from restarting it again with no task.
            return START_NOT_STICKY;
        }
        mACache = ACache.get(this);
        //从intent中取出参数
        apkBean= (ApkBean) intent.getExtras().getSerializable("APK_BEAN");
        mReceiver= intent.getParcelableExtra(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_KEY);
        downApk(apkBean.getVersion(),apkBean.getUrl());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载dist包
     */
    private void downApk(final String version, String pathUrl) {
        final String dirPath = HttpConstant.getPrivateFilePath(this);
        Logger.e("地址:" + dirPath + "/" + version);
        String suffix = FileUtils.getNetFileSuffix(pathUrl);
        final String fileName = version + "." + suffix;
        // Both checks reject a version or suffix whose path parts resolve outside the intended
        // folder. For example, version "../x" makes dist/../x resolve to dirPath/x, which is not
        // under dist/, so the error code is sent and no download starts.
        if (!isInsideDir(dirPath, dirPath + "/" + fileName)
                || !isInsideDir(dirPath + "/dist/", dirPath + "/dist/" + version)) {
            mReceiver.send(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_ERROR, null);
            //停止自身服务
            stopSelf();
            return;
        }

        PRDownloader.download(pathUrl, dirPath, fileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {//进度监听
                        Log.e("PRDownloaderService", progress.toString());
                        // Multiplying by 100 as a long before dividing gives a whole percent
                        // without int overflow; for example, 512 of 2048 bytes gives 51200 / 2048
                        // = 25. A total of zero or less reports 0.
                        long currentBytes = progress.currentBytes * 100L;
                        Bundle resultData = new Bundle();
                        resultData.putInt(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS,
                                progress.totalBytes > 0 ? (int) (currentBytes / progress.totalBytes) : 0);
                        mReceiver.send(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_PROGRESS_KEY,
                                resultData);
                    }
                }).start(new OnDownloadListener() {//下载监听
                    @Override
                    public void onDownloadComplete() {
                        Log.e("PRDownloaderService", "onDownloadComplete完成");
                        // Extraction runs in the completion callback, into dirPath/dist/<version>.
                        unzip(dirPath + "/" + fileName, dirPath + "/dist/", version);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        mReceiver.send(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_ERROR, null);
                        //停止自身服务
                        stopSelf();
                        Log.e("PRDownloaderService", "error" + error);
                    }
                });
    }

    /**
     * 解压文件
     *
     * @param zipUrl
     */
    private void unzip(String zipUrl, String outPathString, String version) {
        try {
            String outDirPath = FileUtils.createDir(outPathString + version);
            // The extractor is chosen by whether the lower-cased path contains ".rar" anywhere,
            // not only at the end; every other path is treated as a zip.
            if (zipUrl != null && zipUrl.toLowerCase().contains(".rar")) {
                FileUtils.unRar(zipUrl, outDirPath);
            } else {
                FileUtils.unZipFolder(zipUrl, outDirPath);
            }
            //删除老版本dist包
            final String oldVersion = mACache.getAsString("DIST_VERSION");
            if (!TextUtils.isEmpty(oldVersion)) {
                String h5Dir = HttpConstant.getUpdateH5FilePath(DownloadDissService.this);
                String oldFilePath = h5Dir + "/" + oldVersion;
                if (isInsideDir(h5Dir, oldFilePath)) {
                    FileUtils.delete(oldFilePath);
                }
            }
            //压缩包删除
            FileUtils.delete(zipUrl);
            // The stored version becomes the folder removed on the next successful update.
            mACache.put("DIST_VERSION", apkBean.getVersion());
            // The toast appears only when ENV is not "ENV_PRO" and getForcibly() is 0.
            if(!MyApplication.getEnv().equals("ENV_PRO")){
                if (apkBean.getForcibly() == 0) {
                    ToastUtils.showToast("最新dist包下载完成，请重启应用",5);
                }
            }

            mReceiver.send(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_SUCCESS, null);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            mReceiver.send(WebViewUrlMethod.DOWNLOAD_DISS_RECEIVER_RESULT_ERROR, null);
            stopSelf();
        }
    }

    /**
     * Both paths are resolved canonically, which collapses "." and ".." and follows symbolic
     * links. The target must then start with base plus a separator, so the base itself and
     * siblings such as /data/app2 for base /data/app are rejected. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
