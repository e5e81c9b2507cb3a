package com.ixdevex.icam.core.remote;

public final class R {
    public static final class string {
        private string() {
        }

        public static int response_msg_ssl_error = 2131757320;
        public static int response_msg_unknown_error = 2131757321;
    }
}
