package com.pelnera.net;

public final class R {
    private R() {}
    public static final class color {
        public static int staticSplashScreenBackgroundColor = 2131099870;
        private color() {}
    }
    public static final class id {
        public static int unitySurfaceView = 2131296732;
        private id() {}
    }
    public static final class mipmap {
        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;
        public static int ic_launcher_background = 2131558402;
        public static int ic_launcher_foreground = 2131558403;
        private mipmap() {}
    }
    public static final class string {
        public static int FreeformWindowOrientation_landscape = 2131689472;
        public static int FreeformWindowOrientation_portrait = 2131689473;
        public static int FreeformWindowSize_maximize = 2131689474;
        public static int FreeformWindowSize_phone = 2131689475;
        public static int FreeformWindowSize_tablet = 2131689476;
        public static int app_name = 2131689508;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689524;
        public static int facebook_app_id = 2131689578;
        public static int facebook_client_token = 2131689579;
        public static int fb_login_protocol_scheme = 2131689580;
        public static int game_view_content_description = 2131689589;
        public static int gcm_defaultSenderId = 2131689590;
        public static int google_api_key = 2131689594;
        public static int google_app_id = 2131689595;
        public static int google_crash_reporting_api_key = 2131689596;
        public static int google_storage_bucket = 2131689597;
        public static int project_id = 2131689816;
        private string() {}
    }
    public static final class style {
        public static int BaseUnityTheme = 2131755172;
        public static int UnityThemeSelector = 2131755309;
        public static int UnityThemeSelector_Translucent = 2131755310;
        private style() {}
    }
    public static final class xml {
        public static int game_mode_config = 2131886085;
        private xml() {}
    }
}
