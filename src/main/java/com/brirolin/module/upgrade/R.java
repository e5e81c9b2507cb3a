package com.brirolin.module.upgrade;

public final class R {
    public static final class drawable {
        public static int btn_dialog_bg1 = 2131231264;
        public static int brirolin_app_upgrade_bottom_bg = 2131233353;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_ok = 2131297185;
        public static int rl_upgrade = 2131301462;
        public static int text_cancel = 2131302310;
        public static int txt_msg = 2131303002;
        public static int txt_msg_title = 2131303003;
        public static int version_text = 2131303070;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_upgrade_dialog_layout = 2131493335;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int upgrade_bkg = 2131559152;

        private mipmap() {
        }
    }

    public static final class style {
        public static int upgrade_dialogstyle = 2131821530;

        private style() {
        }
    }
}
