/*
 * Sets up push messaging in two steps and controls how incoming notifications look and react.
 * preInit configures the ACCS client and pre-initialises UMConfigure, then calls init directly
 * only in non-main processes; in the main process init runs later from MyApplication.initSDK. init
 * registers the device, registers vendor channels in the main process, and loads the notification
 * sound into the shared static mediaPlayer used by playNotificationSound. dealCustomNotification
 * installs a message handler that builds each notification and plays that sound for order
 * messages, plus a click handler that forwards custom actions to a caller's listener.
 */
package com.norledor.cyb.appCommon.helper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.norledor.cyb.R;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 推送相关的初始化与通知处理
 */
public class PushHelper {
    private static final String TAG = PushHelper.class.getSimpleName();
    /**
     * Written by prepareNotificationSound, which replaces it on every call, and read by
     * playNotificationSound; it is null until prepareNotificationSound first runs.
     */
    public static MediaPlayer mediaPlayer;

    public static void preInit(Application context) {
        // A failure in the ACCS setup is only printed, so UMConfigure.preInit below still runs.
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("umeng:" + PushConstants.APP_KEY);
            builder.setAppSecret(PushConstants.MESSAGE_SECRET);
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //友盟预初始化
        UMConfigure.preInit(context, PushConstants.APP_KEY, PushConstants.CHANNEL);
        // In the main process, full init is deferred until MyApplication.initSDK, after consent
        // has been recorded.
        if (!isMainProcess(context)) {
            //非主进程直接初始化
            init(context);
        }
    }

    /**
     * 应用创建，启动推送初始化
     *
     * @param context
     */
    public static void init(Application context) {
        UMConfigure.init(context, PushConstants.APP_KEY, PushConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, PushConstants.MESSAGE_SECRET);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "deviceToken --> " + deviceToken);
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("deviceId", deviceToken);
                requestParams.put("deviceType", "0");
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.e(TAG, "register failure：--> code:" + code + ",desc:" + desc);
            }
        });

        //厂商通道在主进程注册
        if (PushHelper.isMainProcess(context)) {
            registerDeviceChannel(context);
        }
        prepareNotificationSound(context);
    }

    /**
     * 注册各个厂商设备通道
     *
     * @param context
     */
    private static void registerDeviceChannel(Application context) {
        MiPushRegistar.register(context, PushConstants.MI_ID, PushConstants.MI_KEY);
        //华为
        HuaWeiRegister.register((Application) context.getApplicationContext());
        //魅族
        MeizuRegister.register(context, PushConstants.MEI_ZU_ID, PushConstants.MEI_ZU_KEY);
        //oppo
        OppoRegister.register(context, PushConstants.OPPO_KEY, PushConstants.OPPO_SECRET);
        //vivo
        VivoRegister.register(context);
    }

    /**
     * 判断是不是初始化了UMENG的主进程
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    /**
     * 准备通知栏的声音
     */
    public static void prepareNotificationSound(Context context) {
        // Any failure while opening or preparing the raw resource is only printed, so init still
        // finishes.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.order_message_voice);
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            // The synchronous prepare means playNotificationSound can call start directly without
            // waiting for a prepared callback.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放通知栏声音
     */
    public static void playNotificationSound() {
        // Guards calls made before prepareNotificationSound has ever run.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Callback passed to dealCustomNotification; it receives each message whose custom action is
     * clicked.
     */
    public interface CustomNotificationListener{
        void onDeal(UMessage msg);
    }

    /**
     * 处理自定义通知栏
     * @param context
     */
    public static void dealCustomNotification(Context context, CustomNotificationListener listener) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // The sound plays only when extras contain an "orderId" key with a non-empty
                // value. For example, extras {orderId: "A1"} play it once, while {orderId: ""} or
                // no extras play nothing. The break stops the loop at the first match.
                if (msg.extra != null && !msg.extra.isEmpty()) {
                    for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                        if ("orderId".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                            PushHelper.playNotificationSound();
                            break;
                        }
                    }
                }
                String CHANNEL_ID_STRING = "cyb_notification_id";
                String CHANNEL_NAME_STRING = "cyb_notification_name";
                // Notification channels exist only from API 26 (O); Android accepts repeated
                // creation with the same ID, so this runs for every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, CHANNEL_NAME_STRING, importance);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }
                // NotificationCompat ignores the channel ID on versions below O.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_STRING);
                builder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()).
                        setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(msg.title).setContentText(msg.text)
                        .setStyle(new NotificationCompat.BigTextStyle()).setAutoCancel(true);
                return builder.build();
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        //消息的点击事件分发
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            //自定义行为的回调处理
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // The super call keeps the SDK's default custom-action handling before the message
                // is forwarded to the listener.
                super.dealWithCustomAction(context, msg);
                //回调给调用方
                if(listener!=null){
                    listener.onDeal(msg);
                }

            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
