package com.galtalix.mtj64.jg;

public final class R {
    public static final class array {
        public static final int command_tips = 0x7f090003;
        public static final int dialog_theme = 0x7f090002;
        public static final int languages = 0x7f090001;
        public static final int prop_tpye = 0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int joy_notice_background = 0x7f060000;
        public static final int joy_notice_white = 0x7f060001;
        public static final int white = 0x7f060002;
    }
    public static final class drawable {
        public static final int fc_btn_webview_close_normal = 0x7f020000;
        public static final int fc_btn_webview_close_pressed = 0x7f020001;
        public static final int fc_page_bg = 0x7f020002;
        public static final int fc_page_title_bg = 0x7f020003;
        public static final int fc_web_page_bg = 0x7f020004;
        public static final int ic_launcher = 0x7f020005;
        public static final int icon = 0x7f020006;
        public static final int joy_common_bg_v = 0x7f020007;
        public static final int joy_disconnected = 0x7f020008;
        public static final int joy_notice_arrow_left = 0x7f020009;
        public static final int joy_notice_arrow_left_unable = 0x7f02000a;
        public static final int joy_notice_arrow_right = 0x7f02000b;
        public static final int joy_notice_arrow_right_unable = 0x7f02000c;
        public static final int joy_notice_backgroud2_shape = 0x7f02000d;
        public static final int joy_notice_backgroud_shape = 0x7f02000e;
        public static final int joy_notice_close = 0x7f02000f;
        public static final int joy_notice_loading = 0x7f020010;
        public static final int joy_scrollbar_background = 0x7f020011;
        public static final int pad_dbc = 0x7f020012;
        public static final int wylogo = 0x7f020013;
    }
    public static final class id {
        public static final int app_name = 0x7f0a0008;
        public static final int app_name2 = 0x7f0a000a;
        public static final int cancelButton = 0x7f0a0006;
        public static final int joy_arrow_left = 0x7f0a0013;
        public static final int joy_arrow_right = 0x7f0a0016;
        public static final int joy_migrate_close = 0x7f0a0019;
        public static final int joy_migrate_error = 0x7f0a001c;
        public static final int joy_migrate_loading_iv = 0x7f0a001b;
        public static final int joy_migrate_root = 0x7f0a0017;
        public static final int joy_migrate_title = 0x7f0a0018;
        public static final int joy_migrate_webview = 0x7f0a001a;
        public static final int joy_notice_close = 0x7f0a000c;
        public static final int joy_notice_date = 0x7f0a000e;
        public static final int joy_notice_error = 0x7f0a0011;
        public static final int joy_notice_loading_iv = 0x7f0a0010;
        public static final int joy_notice_next_page = 0x7f0a0015;
        public static final int joy_notice_page = 0x7f0a0014;
        public static final int joy_notice_pre_page = 0x7f0a0012;
        public static final int joy_notice_root = 0x7f0a000b;
        public static final int joy_notice_title = 0x7f0a000d;
        public static final int joy_notice_webview = 0x7f0a000f;
        public static final int myNotification_imageView_content = 0x7f0a0026;
        public static final int myNotification_imageView_icon = 0x7f0a0022;
        public static final int myNotification_imageView_line = 0x7f0a0023;
        public static final int myNotification_imageView_time = 0x7f0a0027;
        public static final int myNotification_imageView_title = 0x7f0a0025;
        public static final int myNotification_rich_imageView = 0x7f0a0028;
        public static final int notificationImage = 0x7f0a001d;
        public static final int notificationPercent = 0x7f0a001f;
        public static final int notificationProgress = 0x7f0a0020;
        public static final int notificationTitle = 0x7f0a001e;
        public static final int notification_icon = 0x7f0a0007;
        public static final int rela1 = 0x7f0a0021;
        public static final int rela2 = 0x7f0a0024;
        public static final int start = 0x7f0a0005;
        public static final int statusBodyTextView = 0x7f0a0002;
        public static final int statusTextView = 0x7f0a0001;
        public static final int status_panel = 0x7f0a0000;
        public static final int time = 0x7f0a0009;
        public static final int volumeProgressbar = 0x7f0a0004;
        public static final int volumeTextView = 0x7f0a0003;
    }
    public static final class layout {
        public static final int control_panel_fragment = 0x7f030000;
        public static final int custom_notification = 0x7f030001;
        public static final int joy_layout_notice = 0x7f030002;
        public static final int joy_layout_user_migrate = 0x7f030003;
        public static final int push_download = 0x7f030004;
        public static final int push_notification = 0x7f030005;
    }
    public static final class raw {
        public static final int bdspeech_recognition_cancel = 0x7f050000;
        public static final int bdspeech_recognition_error = 0x7f050001;
        public static final int bdspeech_recognition_start = 0x7f050002;
        public static final int bdspeech_recognition_success = 0x7f050003;
        public static final int bdspeech_speech_end = 0x7f050004;
    }
    public static final class string {
        public static final int activity_desc_api = 0x7f070028;
        public static final int activity_desc_external = 0x7f07002a;
        public static final int activity_desc_nlu = 0x7f07002c;
        public static final int activity_label_api = 0x7f070027;
        public static final int activity_label_dialog_tips = 0x7f070026;
        public static final int activity_label_external = 0x7f070029;
        public static final int activity_label_nlu = 0x7f07002b;
        public static final int app_name = 0x7f070000;
        public static final int cancel = 0x7f07000c;
        public static final int choose_dialog_theme = 0x7f07001d;
        public static final int choose_language = 0x7f07001c;
        public static final int choose_prop_type = 0x7f07001b;
        public static final int dialog_show_help_onsilent = 0x7f070031;
        public static final int dialog_show_help_onsilent_summary = 0x7f070032;
        public static final int dialog_show_tip_onsilent = 0x7f07002f;
        public static final int dialog_show_tip_onsilent_summary = 0x7f070030;
        public static final int dialog_show_tips_onstart = 0x7f07002d;
        public static final int dialog_show_tips_onstart_summary = 0x7f07002e;
        public static final int dialog_tips_sound = 0x7f070020;
        public static final int end_tune = 0x7f070019;
        public static final int errcode_cancel = 0x7f070007;
        public static final int errcode_deny = 0x7f070008;
        public static final int errcode_success = 0x7f070006;
        public static final int errcode_unknown = 0x7f070009;
        public static final int error_occur = 0x7f070013;
        public static final int error_start = 0x7f070014;
        public static final int finished = 0x7f070012;
        public static final int in_recog = 0x7f070011;
        public static final int init_cancel = 0x7f070002;
        public static final int init_error = 0x7f070004;
        public static final int init_fail = 0x7f070003;
        public static final int init_loadfail = 0x7f070005;
        public static final int init_success = 0x7f070001;
        public static final int is_canceled = 0x7f070015;
        public static final int more = 0x7f070024;
        public static final int nlp = 0x7f070023;
        public static final int play_end_sound = 0x7f07001f;
        public static final int play_start_sound = 0x7f07001e;
        public static final int please_speak = 0x7f07000a;
        public static final int setting = 0x7f07001a;
        public static final int show_vol = 0x7f070021;
        public static final int speaking = 0x7f07000b;
        public static final int start = 0x7f07000d;
        public static final int start_dialog = 0x7f07000e;
        public static final int start_tune = 0x7f070018;
        public static final int status = 0x7f07000f;
        public static final int tofinish = 0x7f070010;
        public static final int try_again = 0x7f070016;
        public static final int use_default_audio_source = 0x7f070022;
        public static final int view_html = 0x7f070025;
        public static final int volume = 0x7f070017;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
    public static final class xml {
        public static final int dialog_tips = 0x7f040000;
    }
}
