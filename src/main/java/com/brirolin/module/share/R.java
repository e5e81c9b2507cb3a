package com.brirolin.module.share;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int brirolin_dialog_receive_share_code = 2131494684;
    }

    public static final class id {
        private id() {
        }

        /**
         * 背景
         */
        public static int lLayout_bg = 2131299401;
        /**
         * 主标题
         */
        public static int txt_title = 2131303008;

        /**
         * 内容
         */
        public static int txt_msg = 2131303002;

        /**
         * 取消
         */
        public static int btn_neg = 2131297182;

        /**
         * 确定
         */
        public static int btn_pos = 2131297196;
    }
}
