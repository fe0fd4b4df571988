/*
 * Runs each sub-app download as a started service. An Intent carries a SubAppBean and a
 * ResultReceiver, and onStartCommand passes them to downSubApp. PRDownloader then fetches the
 * archive into the private file directory, and when it completes, unzip replaces the sub-app's
 * folder with the extracted version. Progress, success and failure go back to the caller through
 * the receiver, using the result codes defined in OpenSubAppUtils. A successful extraction also
 * stores the new version in ACache, which OpenSubAppUtils reads to decide whether a download is
 * needed.
 */
package com.norledor.cyb.appCommon.subapp;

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
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.FileUtils;
import com.norledor.cyb.http.HttpConstant;
import com.norledor.cyb.http.bean.SubAppBean;

public class DownloadSubAppService extends Service {
    //Android8.0后台服务Service 服务渠道ID
    public static final String CHANNEL_ID_STRING = "downSubApp";
    /**
     * Assigned on every onStartCommand; unzip writes the installed version into it, so it must be
     * set before any download finishes.
     */
    private ACache mACache;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) MyApplication.context().getSystemService(Context.NOTIFICATION_SERVICE);
        //判断Android版本后，开启Android8.0以后的服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);  //渠道名字
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 进程被杀后系统以空intent重启服务：没有下载任务，停止
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Reassigned per command so the cache exists before the first task's unzip runs.
        mACache = ACache.get(this);
        //得到回调接口（每个下载任务各有一个）
        ResultReceiver receiver = intent.getParcelableExtra(OpenSubAppUtils.SUB_APP_DOWNLOAD_RECEIVER_KEY);
        //得到下载任务
        SubAppBean subAppBean = intent.getExtras().getParcelable(OpenSubAppUtils.SUB_APP_VERSION_KEY);
        downSubApp(subAppBean, receiver, startId);
        // The default return value can let the system restart the service with a null intent,
        // which the check above turns into an immediate stop.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启下载
     *
     * @param subAppBean
     * @param receiver   该任务的结果回调
     * @param startId    该任务的启动序号，最后启动的任务结束时才停止服务
     */
    private void downSubApp(SubAppBean subAppBean, ResultReceiver receiver, int startId) {
        //线程下载文件
        String dirPath = HttpConstant.getPrivateFilePath(this);
        //获取网络文件后缀 zip/rar
        String suffix = FileUtils.getNetFileSuffix(subAppBean.getAppDownUrl());
        //简单生成文件名
        final String fileName = subAppBean.getAppId() + OpenSubAppUtils.SUB_APP_KEY_SEPARATE +
                subAppBean.getType() + OpenSubAppUtils.SUB_APP_KEY_SEPARATE +
                subAppBean.getAppVersion() + "." + suffix;
        // The download runs asynchronously, and this method returns at once; all further work
        // happens in the listeners.
        PRDownloader.download(subAppBean.getAppDownUrl(), dirPath, fileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        Log.e("PRDownloaderService", progress.toString());
                        Bundle bundle = new Bundle();
                        // The percentage is computed in long arithmetic before the cast, e.g. 512
                        // of 2048 bytes gives 25; an unknown total (zero or less) reports 0
                        // instead of dividing by it.
                        bundle.putInt(OpenSubAppUtils.SUB_APP_DOWNLOAD_PROGRESS, progress.totalBytes > 0 ? (int) (progress.currentBytes * 100 / progress.totalBytes) : 0);
                        receiver.send(OpenSubAppUtils.DOWNLOAD_STATUS_PROGRESS, bundle);
                    }
                }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.e("PRDownloaderService", "onDownloadComplete完成");
                // For appId 12 and type h5 this is dirPath/12_h5/, and unzip adds the version
                // folder beneath it.
                String outPath = dirPath + "/" + subAppBean.getAppId() + OpenSubAppUtils.SUB_APP_KEY_SEPARATE
                        + subAppBean.getType() + "/";
                // Example file name: appId 12, type h5, version 1.0.2 and a zip URL give
                // "12_h5_1.0.2.zip".
                unzip(dirPath + "/" + fileName, outPath, subAppBean, receiver, startId);
            }

            @Override
            public void onError(com.downloader.Error error) {
                Log.e("PRDownloaderService", "error" + error);
                receiver.send(OpenSubAppUtils.DOWNLOAD_STATUS_ERROR, null);
                // stopSelf(startId) stops the service only if this is the most recent start, so
                // other tasks that are still downloading keep running.
                stopSelf(startId);
            }
        });
    }

    /**
     * 进行资源解压存储
     *
     * @param zipUrl        压缩包所在路径
     * @param outPathString 子应用输出目录
     * @param subAppBean    子应用（其版本号即输出目录名）
     */
    private void unzip(String zipUrl, String outPathString, SubAppBean subAppBean, ResultReceiver receiver, int startId) {
        String version = subAppBean.getAppVersion();
        try {
            //删除子应用相关所有文件
            FileUtils.delete(outPathString);
            //创建子应用版本文件夹
            String outPath = FileUtils.createDir(outPathString + version);
            // Any path containing ".rar" in any letter case goes to the RAR extractor; everything
            // else is treated as a zip.
            if (zipUrl != null && zipUrl.toLowerCase().contains(".rar")) {
                FileUtils.unRar(zipUrl, outPath);
            } else {
                FileUtils.unZipFolder(zipUrl, outPath);
            }
            //下载成功后通知apk更新本地缓存中的子应用版本号
            mACache.put(OpenSubAppUtils.SUB_APP_CACHE_KEY + subAppBean.getAppId() +
                    OpenSubAppUtils.SUB_APP_KEY_SEPARATE + subAppBean.getType(), subAppBean.getAppVersion());
            receiver.send(OpenSubAppUtils.DOWNLOAD_STATUS_FINISHED, null);
            stopSelf(startId);
        } catch (Exception e) {
            e.printStackTrace();
            receiver.send(OpenSubAppUtils.DOWNLOAD_STATUS_ERROR, null);
            stopSelf(startId);
        }
        //删除压缩包
        FileUtils.delete(zipUrl);
    }
}
