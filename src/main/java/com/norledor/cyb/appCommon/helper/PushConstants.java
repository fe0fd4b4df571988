/*
 * Fixed identifiers and secrets read by PushHelper. The app key and message secret configure the
 * ACCS client and UMConfigure, and CHANNEL is passed as the channel name. Each vendor's ID and key
 * pair goes to the matching vendor registration call. The nested MapKey and MapValue classes hold
 * string keys and values for custom notification parameters, marking whether a notification came
 * from the server or from an offline notification.
 */
package com.norledor.cyb.appCommon.helper;

public class PushConstants {
    /**
     * 开发者平台分配的 APP_KEY 和 MESSAGE_SECRET
     */
    // SECRET
    public static final String APP_MASTER_SECRET = "YOUR_APP_MASTER_SECRET";
    /**
     * Also given to the ACCS client builder in PushHelper.preInit, prefixed with "umeng:".
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
    // MESSAGE_SECRET
    public static final String MESSAGE_SECRET = "YOUR_MESSAGE_SECRET";

    /**
     * 渠道
     */
    public static final String CHANNEL = "Umeng";

    /**
     * 小米推送的证书申请后分配的 ID 和 KEY
     */
    public static final String MI_ID = "YOUR_MI_ID";
    public static final String MI_KEY = "YOUR_MI_KEY";

    /**
     * 魅族推送的证书申请后分配的 ID 和 KEY
     */
    public static final String MEI_ZU_ID = "YOUR_MEI_ZU_ID";
    public static final String MEI_ZU_KEY = "YOUR_MEI_ZU_KEY";

    // OPPO
    public static final String OPPO_KEY = "YOUR_OPPO_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_SECRET";


    /**
     * Notification类型的消息，其自定义参数字段key
     */
    public static class MapKey {
        // 通知的来源
        public static final String NOTIFICATION_FROM_SOURCE = "NOTIFICATION_FROM_SOURCE";
        // 通知消息
        public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    }

    /**
     * 定义常量，表示通知的来源
     */
    public static class MapValue {
        // 来自服务器
        public static final String ONLINE = "ONLINE";
        // 来自离线通知
        public static final String OFFLINE = "OFFLINE";
    }
}
