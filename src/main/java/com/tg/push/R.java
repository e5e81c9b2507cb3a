package com.tg.push;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int ring = 2131689478;
        public static int xm3413 = 2131689479;

        private raw() {
        }
    }

    public static final class string {
        public static int notification_channel = 2131756976;
        public static int notification_channel_event = 2131756977;
        public static int notification_channel_service = 2131756978;
        public static int notification_channel_system_call = 2131756979;
        public static int notification_channel_user = 2131756980;
        public static int notification_description = 2131756982;
        public static int notification_description_event = 2131756983;
        public static int notification_description_service = 2131756984;
        public static int notification_description_system_call = 2131756985;
        public static int notification_description_user = 2131756986;

        private string() {
        }
    }

    public static final class style {
        public static int upsdkDlDialog = 2131821531;

        private style() {
        }
    }
}
