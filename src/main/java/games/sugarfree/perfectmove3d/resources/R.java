package games.sugarfree.perfectmove3d.resources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int default_web_client_id = 2131755080;
        public static final int firebase_database_url = 2131755135;
        public static final int gcm_defaultSenderId = 2131755137;
        public static final int google_api_key = 2131755138;
        public static final int google_app_id = 2131755139;
        public static final int google_crash_reporting_api_key = 2131755140;
        public static final int google_storage_bucket = 2131755141;
        public static final int project_id = 2131755151;
    }
}
