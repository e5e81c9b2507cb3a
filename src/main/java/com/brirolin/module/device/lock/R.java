package com.brirolin.module.device.lock;

public final class R {

    public static final class id {
        private id() {
        }

        public static int btn_scan_qrcode_next = 2131297205;
        public static int edt_scan_qrcode_uuid = 2131297886;
        public static int img_close = 2131298431;
        public static int iv_icon_lock_state = 2131298582;
        public static int ll_1 = 2131299589;
        public static int ll_scan_qrcode_layout = 2131299673;
        public static int tv_lockbell_state_info = 2131302763;
        public static int view1 = 2131303092;
        public static int view2 = 2131303093;
        public static int virtualKeyboardView = 2131303130;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int shape_pwd_bg = 2131233296;
        public static int brirolin_lock_shape_b1_r10 = 2131233367;
    }

    public static final class layout {
        private layout() {
        }

        public static int lock_dell_input_passward_pop = 2131494158;
    }
}
