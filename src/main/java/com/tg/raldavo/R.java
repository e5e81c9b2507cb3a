package com.tg.raldavo;

/**
 * SDK 资源访问入口：统一通过 R.<资源类型>.<名称> 使用 raldavo 模块资源
 */
public final class R {
    public static final class attr {
        public static int funType = 2130969462;

        private attr() {
        }
    }

    public static final class drawable {
        public static int bg_raldavo_reward_button = 2131231203;
        public static int bg_raldavo_reward_dialog = 2131231204;
        public static int bg_raldavo_reward_duration = 2131231205;
        public static int bg_raldavo_reward_info = 2131231206;
        public static int bg_red = 2131231214;
        public static int bg_red_circle = 2131231215;
        public static int ic_arrow_red = 2131231594;
        public static int svg_close = 2131233335;

        private drawable() {
        }
    }

    public static final class id {
        public static int closeBtn = 2131297444;
        public static int ivImage = 2131298499;
        public static int reward_loading_container = 2131301230;
        public static int serviceContent = 2131301927;
        public static int tvDuration = 2131302509;
        public static int tvRaldaVoDesc = 2131302510;
        public static int tvRaldaVoTitle = 2131302511;
        public static int tvPositive = 2131302516;
        public static int tvServiceName = 2131302519;
        public static int tvTitle = 2131302524;
        public static int typeA = 2131303009;
        public static int typeB = 2131303010;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_reward_video = 2131493103;
        public static int dialog_raldavo_reward_success = 2131493398;
        public static int view_fun_a = 2131494739;
        public static int view_fun_b = 2131494740;

        private layout() {
        }
    }

    public static final class string {
        public static int raldavo_reward_dialog_action = 2131756267;
        public static int raldavo_reward_dialog_duration = 2131756268;
        public static int raldavo_reward_dialog_duration_value = 2131756269;
        public static int raldavo_reward_dialog_service_desc = 2131756270;
        public static int raldavo_reward_dialog_service_name = 2131756271;
        public static int raldavo_reward_dialog_service_name_title = 2131756272;
        public static int raldavo_reward_dialog_service_title = 2131756273;
        public static int raldavo_reward_dialog_title = 2131756274;
        public static int raldavo_reward_failed = 2131756275;
        public static int raldavo_reward_loading = 2131756276;
        public static int raldavo_reward_missing_media_id = 2131756277;
        public static int raldavo_reward_not_ready = 2131756278;
        public static int raldavo_reward_pending_benefit = 2131756279;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Raldavo_Reward_Transparent = 2131821104;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] RaldaVoLayout = {2130969462};
        public static int RaldaVoLayout_funType = 0;

        private styleable() {
        }
    }
}
