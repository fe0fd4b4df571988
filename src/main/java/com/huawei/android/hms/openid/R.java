package com.huawei.android.hms.openid;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131034217;
        public static final int emui_color_gray_10 = 2131034218;
        public static final int emui_color_gray_7 = 2131034219;
        public static final int upsdk_color_gray_1 = 2131034301;
        public static final int upsdk_color_gray_10 = 2131034302;
        public static final int upsdk_color_gray_7 = 2131034303;

        private color() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131099913;
        public static final int upsdk_margin_m = 2131099914;
        public static final int upsdk_margin_xs = 2131099915;
        public static final int upsdk_master_body_2 = 2131099916;
        public static final int upsdk_master_subtitle = 2131099917;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int upsdk_cancel_bg = 2131165318;
        public static final int upsdk_cancel_normal = 2131165319;
        public static final int upsdk_cancel_pressed_bg = 2131165320;
        public static final int upsdk_third_download_bg = 2131165321;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action = 2131230726;
        public static final int allsize_textview = 2131230750;
        public static final int appsize_textview = 2131230752;
        public static final int cancel_bg = 2131230767;
        public static final int cancel_imageview = 2131230768;
        public static final int content_layout = 2131230783;
        public static final int content_textview = 2131230784;
        public static final int divider = 2131230803;
        public static final int download_info_progress = 2131230805;
        public static final int enable_service_text = 2131230807;
        public static final int hms_message_text = 2131230832;
        public static final int hms_progress_bar = 2131230833;
        public static final int hms_progress_text = 2131230834;
        public static final int name_layout = 2131230865;
        public static final int name_textview = 2131230866;
        public static final int scroll_layout = 2131230920;
        public static final int size_layout = 2131230940;
        public static final int third_app_dl_progress_text = 2131230971;
        public static final int third_app_dl_progressbar = 2131230972;
        public static final int third_app_warn_text = 2131230973;
        public static final int version_layout = 2131230998;
        public static final int version_textview = 2131230999;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131427357;
        public static final int hms_download_progress = 2131427380;
        public static final int upsdk_app_dl_progress_dialog = 2131427417;
        public static final int upsdk_ota_update_view = 2131427418;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623976;
        public static final int hms_abort = 2131623986;
        public static final int hms_abort_message = 2131623987;
        public static final int hms_bindfaildlg_message = 2131623988;
        public static final int hms_bindfaildlg_title = 2131623989;
        public static final int hms_cancel = 2131623990;
        public static final int hms_check_failure = 2131623991;
        public static final int hms_checking = 2131623992;
        public static final int hms_confirm = 2131623993;
        public static final int hms_download_failure = 2131623994;
        public static final int hms_download_no_space = 2131623995;
        public static final int hms_download_retry = 2131623996;
        public static final int hms_downloading_loading = 2131623997;
        public static final int hms_install = 2131623998;
        public static final int hms_install_message = 2131623999;
        public static final int hms_is_spoof = 2131624000;
        public static final int hms_retry = 2131624004;
        public static final int hms_spoof_hints = 2131624005;
        public static final int hms_update = 2131624006;
        public static final int hms_update_continue = 2131624007;
        public static final int hms_update_message = 2131624008;
        public static final int hms_update_message_new = 2131624009;
        public static final int hms_update_nettype = 2131624010;
        public static final int hms_update_title = 2131624011;
        public static final int push_cat_body;
        public static final int push_cat_head;
        public static final int upsdk_app_download_info_new = 2131624027;
        public static final int upsdk_app_download_installing = 2131624028;
        public static final int upsdk_app_size = 2131624029;
        public static final int upsdk_app_version = 2131624030;
        public static final int upsdk_appstore_install = 2131624031;
        public static final int upsdk_cancel = 2131624032;
        public static final int upsdk_checking_update_prompt = 2131624033;
        public static final int upsdk_choice_update = 2131624034;
        public static final int upsdk_detail = 2131624035;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131624036;
        public static final int upsdk_mobile_dld_warn = 2131624037;
        public static final int upsdk_no_available_network_prompt_toast = 2131624038;
        public static final int upsdk_ota_app_name = 2131624039;
        public static final int upsdk_ota_cancel = 2131624040;
        public static final int upsdk_ota_force_cancel_new = 2131624041;
        public static final int upsdk_ota_notify_updatebtn = 2131624042;
        public static final int upsdk_ota_title = 2131624043;
        public static final int upsdk_storage_utils = 2131624044;
        public static final int upsdk_store_url = 2131624045;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131624046;
        public static final int upsdk_third_app_dl_install_failed = 2131624047;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131624048;
        public static final int upsdk_update_check_no_new_version = 2131624049;

        static {
            push_cat_body = 2131624021;
            push_cat_head = 2131624022;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131689668;

        private style() {
        }
    }
}
