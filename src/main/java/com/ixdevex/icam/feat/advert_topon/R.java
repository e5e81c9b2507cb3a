package com.ixdevex.icam.feat.advert_topon;

public final class R {

    public static final class color {
        public static int banner_add_type_title_color = 0x7f060066;
        public static int banner_decoration_color = 0x7f060067;
        public static int colorAccent = 0x7f0600fc;
        public static int colorPrimary = 0x7f060100;
        public static int colorPrimaryDark = 0x7f060101;
        public static int transparent = 0x7f0603f9;

        private color() {
        }
    }

    public static final class dimen {
        public static int ad_logo_size = 0x7f070054;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ad_logo = 0x7f080065;
        public static int ad_point_normal = 0x7f080069;
        public static int ic_ad_brirolin_close = 0x7f080359;
        public static int native_action_btn_background = 0x7f08076a;
        public static int native_action_btn_background_yellow = 0x7f08076b;
        public static int native_ad_background = 0x7f08076c;
        public static int native_ad_btn_background = 0x7f08076d;
        public static int native_ad_btn_small_background = 0x7f08076e;
        public static int native_ad_logo_background = 0x7f08076f;
        public static int native_ad_small_background = 0x7f080770;
        public static int tg_ad_close = 0x7f080a89;

        private drawable() {
        }
    }

    public static final class id {
        public static int llAdBottom = 0x7f090cfd;
        public static int ll_ad_top = 0x7f090d10;
        public static int native_ad_close = 0x7f090f54;
        public static int native_ad_content_image_area = 0x7f090f55;
        public static int native_ad_desc = 0x7f090f56;
        public static int native_ad_domain = 0x7f090f57;
        public static int native_ad_image = 0x7f090f58;
        public static int native_ad_install_btn = 0x7f090f59;
        public static int native_ad_logo = 0x7f090f5a;
        public static int native_ad_logo_container = 0x7f090f5b;
        public static int native_ad_title = 0x7f090f69;
        public static int native_ad_warning = 0x7f090f76;
        public static int noAdText = 0x7f090fa1;
        public static int rl_ad_bottom = 0x7f091396;
        public static int rl_ad_logo_container = 0x7f091397;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_banner_native_self = 0x7f0c041b;
        public static int layout_topon_native_self = 0x7f0c04fb;
        public static int native_ad_unified = 0x7f0c059a;

        private layout() {
        }
    }

    public static final class string {
        public static int advert_flag = 0x7f100059;

        private string() {
        }
    }

    public static final class xml {
        public static int anythink_bk_gdt_file_path = 0x7f130001;
        public static int anythink_bk_meishu_file_path = 0x7f130002;
        public static int anythink_bk_tt_file_path = 0x7f130003;
        public static int hr_file_path = 0x7f13000c;
        public static int ifly_file_path = 0x7f13000d;
        public static int network_security_config = 0x7f130014;
        public static int ptg_file_path = 0x7f130018;

        private xml() {
        }
    }
}
