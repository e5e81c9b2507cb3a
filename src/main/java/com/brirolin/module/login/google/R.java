package com.brirolin.module.login.google;

public final class R {
    public static final class layout {
        public static int activity_google_login = 2131493024;

        private layout() {
        }
    }

    public static final class style {
            public static int Theme_AppCompat_Transparent_NoActionBar = 2131821096;
        private style() {
        }
    }

    public static final class string {
            public static int brirolin_third_login_google_client_id = 2131757880;
        private string() {
        }
    }
}
