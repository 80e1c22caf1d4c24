package co.torderel.smartwaste.workforce360;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 2131165349;
        public static int launch_background = 2131165357;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_adaptive_back = 2131558401;

        public static int ic_launcher_adaptive_fore = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int default_web_client_id = 2131755079;
        public static int gcm_defaultSenderId = 2131755107;
        public static int google_api_key = 2131755108;
        public static int google_app_id = 2131755109;
        public static int google_crash_reporting_api_key = 2131755110;
        public static int google_storage_bucket = 2131755111;
        public static int project_id = 2131755248;
        public static int title_application_name = 2131755257;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131820820;
        public static int NormalTheme = 2131820846;

        private style() {}
    }
}
