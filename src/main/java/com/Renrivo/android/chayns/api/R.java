package com.Renrivo.android.chayns.api;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int api_version = 2131820655;
        public static final int chayns_api_URL = 2131820697;
        public static final int chayns_api_URL_DEBUG = 2131820698;
        public static final int com_renrivo_android_chayns_api_SITEID1 = 2131820717;
        public static final int com_renrivo_android_chayns_api_SITEID2 = 2131820718;
        public static final int meta_data_API_VERSION = 2131820852;
        public static final int meta_data_APP_VERSION = 2131820853;
        public static final int meta_data_LOCATIONID = 2131820854;
    }
}
