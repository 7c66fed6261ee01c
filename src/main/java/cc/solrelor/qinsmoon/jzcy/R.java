package cc.solrelor.qinsmoon.jzcy;

public final class R {
    private R() {}

    public static final class color {
        public static final int qsmy_transparent = 0x7f010000;
        public static final int qsmy_web_black = 0x7f010001;
        public static final int qsmy_web_black_gray = 0x7f010002;
        public static final int qsmy_web_white = 0x7f010003;

        private color() {}
    }

    public static final class dimen {
        public static final int v1_popup_button_width = 0x7f020000;
        public static final int v2_popup_button_width = 0x7f020001;
        public static final int v2_popup_width = 0x7f020002;

        private dimen() {}
    }

    public static final class drawable {
        public static final int bg_login = 0x7f030000;
        public static final int button_bg = 0x7f030001;
        public static final int corners_bg = 0x7f030002;
        public static final int default_noti_icon = 0x7f030003;
        public static final int ic_notify = 0x7f030004;
        public static final int icon = 0x7f030005;
        public static final int qk_game_load01 = 0x7f030006;
        public static final int qk_game_load02 = 0x7f030007;
        public static final int qk_game_load03 = 0x7f030008;
        public static final int qk_game_load04 = 0x7f030009;
        public static final int qk_game_load05 = 0x7f03000a;
        public static final int qk_game_load06 = 0x7f03000b;
        public static final int qk_game_load07 = 0x7f03000c;
        public static final int qk_game_load08 = 0x7f03000d;
        public static final int qk_game_loadbg = 0x7f03000e;
        public static final int qk_game_loading = 0x7f03000f;
        public static final int qsmy_dialog_split = 0x7f030010;
        public static final int qsmy_sdk_bt_in_bg_whi = 0x7f030011;
        public static final int qsmy_web_left_back = 0x7f030012;
        public static final int weixin_share = 0x7f030013;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_left = 0x7f040000;
        public static final int btn_right = 0x7f040001;
        public static final int layout_root = 0x7f040002;
        public static final int ll_wx = 0x7f040003;
        public static final int notificationContent = 0x7f040004;
        public static final int notificationIcon = 0x7f040005;
        public static final int notificationImageIcon = 0x7f040006;
        public static final int notificationTime = 0x7f040007;
        public static final int notificationTitle = 0x7f040008;
        public static final int notificationTitleTime = 0x7f040009;
        public static final int notify_icon = 0x7f04000a;
        public static final int pb = 0x7f04000b;
        public static final int qk_img_loading = 0x7f04000c;
        public static final int qsmyEditTextAidTextView = 0x7f04000d;
        public static final int qsmyEditTextInputEditText = 0x7f04000e;
        public static final int qsmyEditTextLayoutRoot = 0x7f04000f;
        public static final int qsmy_alert_center = 0x7f040010;
        public static final int qsmy_alert_left = 0x7f040011;
        public static final int qsmy_alert_right = 0x7f040012;
        public static final int qsmy_alert_show_txt = 0x7f040013;
        public static final int qsmy_iv_wx = 0x7f040014;
        public static final int qsmy_rl_wx = 0x7f040015;
        public static final int qsmy_tv_wx = 0x7f040016;
        public static final int qsmy_web_title = 0x7f040017;
        public static final int qsmy_web_title_Layout = 0x7f040018;
        public static final int qsmy_wx = 0x7f040019;
        public static final int thinking_analytics_tag_view_fragment_name = 0x7f04001a;
        public static final int thinking_analytics_tag_view_id = 0x7f04001b;
        public static final int thinking_analytics_tag_view_ignored = 0x7f04001c;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f04001d;
        public static final int thinking_analytics_tag_view_properties = 0x7f04001e;
        public static final int thinking_analytics_tag_view_value = 0x7f04001f;
        public static final int tv = 0x7f040020;
        public static final int upadategame_cancel_btn = 0x7f040021;
        public static final int upadategame_comfirm_btn = 0x7f040022;
        public static final int upadategame_content_area = 0x7f040023;
        public static final int upadategame_content_text = 0x7f040024;
        public static final int upadategame_installfailretry_btn = 0x7f040025;
        public static final int upadategame_title_text = 0x7f040026;
        public static final int upadategame_upadating_btn = 0x7f040027;
        public static final int web_qsmy = 0x7f040028;

        private id() {}
    }

    public static final class layout {
        public static final int common_dialog = 0x7f050000;
        public static final int download_notify_view = 0x7f050001;
        public static final int notification = 0x7f050002;
        public static final int permission_main = 0x7f050003;
        public static final int qk_game_view_loading = 0x7f050004;
        public static final int qsmy_alert_dialog = 0x7f050005;
        public static final int qsmy_notice_dialog = 0x7f050006;
        public static final int qsmy_web_dialog = 0x7f050007;
        public static final int qsmy_web_view = 0x7f050008;
        public static final int qsmyeditbox = 0x7f050009;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int downloadConnecting = 0x7f060001;
        public static final int downloadFailRetry = 0x7f060002;
        public static final int downloadedNotification = 0x7f060003;
        public static final int downloadingException = 0x7f060004;
        public static final int downloadingNetWorlException = 0x7f060005;
        public static final int downloadingNotEnoughStorage = 0x7f060006;
        public static final int exitGameDialogCancel = 0x7f060007;
        public static final int exitGameDialogComfir = 0x7f060008;
        public static final int exitGameDialogMessage = 0x7f060009;
        public static final int installNow = 0x7f06000a;
        public static final int mQsmyWebTitle = 0x7f06000b;
        public static final int mUpadatingDeleteRetry = 0x7f06000c;
        public static final int mUpadatingFileExist = 0x7f06000d;
        public static final int mUpadatingFileNoExist = 0x7f06000e;
        public static final int mUpadatingMsgDesComplete = 0x7f06000f;
        public static final int mUpadatingMsgDesDefault = 0x7f060010;
        public static final int mUpadatingMsgDesPaused = 0x7f060011;
        public static final int mUpadatingMsgDesProcess = 0x7f060012;
        public static final int mUpadatingMsgDesWait = 0x7f060013;
        public static final int notificationApp = 0x7f060014;
        public static final int notificationDowloadedTicker = 0x7f060015;
        public static final int notificationTicker = 0x7f060016;
        public static final int notificationTitle = 0x7f060017;
        public static final int progressDialogMessage = 0x7f060018;
        public static final int upadategame_cancel_btn = 0x7f060019;
        public static final int upadategame_comfirm_btn = 0x7f06001a;
        public static final int upadategame_title_text = 0x7f06001b;
        public static final int upadategame_upadating_btn = 0x7f06001c;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int QSMY_Theme_NoBackGround_NoAnimation = 0x7f070002;
        public static final int QSMYcustomDialog = 0x7f070003;
        public static final int UpadateDialog = 0x7f070004;
        public static final int qk_game_style_loading = 0x7f070005;
        public static final int qsmy_dcn_Activity_Transparent = 0x7f070006;
        public static final int v2_popup_button_text = 0x7f070007;
        public static final int v2_shadow_down_67 = 0x7f070008;

        private style() {}
    }

    public static final class xml {
        public static final int file_paths = 0x7f080000;
        public static final int filepaths = 0x7f080001;

        private xml() {}
    }
}
