package com.tg.login;

public final class R {

    public static final class anim {
        public static int account_history_enter = 2130771980;
        public static int account_history_exit = 2130771981;

        private anim() {
        }
    }

    public static final class attr {
        public static int edit_background = 2130969310;
        public static int edit_digits = 2130969311;
        public static int edit_hint = 2130969312;
        public static int edit_hint_textColor = 2130969313;
        public static int edit_hint_textSize = 2130969314;
        public static int edit_inputType = 2130969315;
        public static int edit_left_icon = 2130969316;
        public static int edit_left_icon_visible = 2130969317;
        public static int edit_splitLine_color = 2130969318;
        public static int edit_splitLine_height = 2130969319;
        public static int edit_splitLine_marginEnd = 2130969320;
        public static int edit_splitLine_marginStart = 2130969321;
        public static int edit_visibility_checkBox = 2130969322;
        public static int edit_visibility_drawableStart = 2130969323;
        public static int edit_visibility_imageIcon = 2130969324;
        public static int edit_visibility_validateCode = 2130969325;
        public static int layout_type = 2130969916;

        private attr() {
        }
    }

    public static final class color {
        public static int account_history_accent = 2131099677;
        public static int account_history_arrow = 2131099678;
        public static int account_history_divider = 2131099679;
        public static int account_history_muted = 2131099680;
        public static int account_history_row_highlight = 2131099681;
        public static int account_history_surface = 2131099682;
        public static int account_history_text = 2131099683;
        public static int tg_wechat_btn_background = 2131100653;
        public static int tg_wechat_btn_shadow = 2131100654;
        public static int tg_wechat_text = 2131100655;
        public static int tg_wechat_text_green = 2131100656;

        private color() {
        }
    }

    public static final class dimen {
        public static int login_edit_splitLine_height = 2131166146;
        public static int tg_btn_shadow_dy = 2131166536;
        public static int tg_btn_shadow_radius = 2131166537;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int account_history_other_background = 2131230817;
        public static int account_history_row_background = 2131230818;
        public static int account_history_surface = 2131230819;
        public static int btn_background_blue = 2131231228;
        public static int custom_login_wechat_bg = 2131231331;
        public static int custom_login_wechat_white_bg = 2131231332;
        public static int divider_item_space = 2131231357;
        public static int edit_bg = 2131231391;
        public static int ic_account_history_chevron = 2131231574;
        public static int login_location_bg = 2131232502;
        public static int login_wechat_bg = 2131232503;
        public static int login_wechat_bg_green = 2131232504;
        public static int selector_protocol_checkbox = 2131233134;

        private drawable() {
        }
    }

    public static final class id {
        public static int alert_view = 2131296483;
        public static int back_toolbar = 2131296773;
        public static int back_toolbar_btn = 2131296774;
        public static int btnCancel = 2131297045;
        public static int btnConfirm = 2131297046;
        public static int btn_account = 2131297054;
        public static int btn_facebook = 2131297148;
        public static int btn_facebook_layout = 2131297149;
        public static int btn_google = 2131297153;
        public static int btn_google_layout = 2131297154;
        public static int btn_line = 2131297167;
        public static int btn_line_layout = 2131297168;
        public static int btn_neg = 2131297182;
        public static int btn_network_ap = 2131297183;
        public static int btn_old_next = 2131297186;
        public static int btn_pos = 2131297196;
        public static int checkBox = 2131297401;
        public static int check_network_pop_btn = 2131297407;
        public static int country_code_tv = 2131297570;
        public static int device_name = 2131297715;
        public static int editText = 2131297873;
        public static int editText2 = 2131297874;
        public static int edt_password = 2131297885;
        public static int et_split_line = 2131297940;
        public static int extra_space = 2131297968;
        public static int forgetpw = 2131298103;
        public static int gone = 2131298141;
        public static int hibirdLogo = 2131298285;
        public static int icon_account = 2131298353;
        public static int icon_facebook = 2131298363;
        public static int icon_google = 2131298366;
        public static int icon_line = 2131298369;
        public static int image_location = 2131298409;
        public static int image_wechat = 2131298414;
        public static int invisible = 2131298474;
        public static int iv_back_toolbar = 2131298525;
        public static int iv_image_icon = 2131298584;
        public static int iv_region = 2131298621;
        public static int iv_region_check = 2131298622;
        public static int iv_toolbar_right = 2131298652;
        public static int lLayout_bg = 2131299401;
        public static int lan_preview_pop_brn = 2131299416;
        public static int layout_edit = 2131299466;
        public static int left_icon_iv = 2131299530;
        public static int list = 2131299567;
        public static int ll_1 = 2131299589;
        public static int ll_2 = 2131299591;
        public static int ll_3 = 2131299592;
        public static int ll_4 = 2131299593;
        public static int ll_5 = 2131299595;
        public static int ll_6 = 2131299596;
        public static int ll_select_location = 2131299679;
        public static int local_ap_pop_close_btn = 2131299727;
        public static int local_ap_pop_img = 2131299728;
        public static int login = 2131299734;
        public static int login_button = 2131299735;
        public static int login_new = 2131299740;
        public static int login_root = 2131299741;
        public static int logo_imageview = 2131299746;
        public static int name = 2131300173;
        public static int no_network_available_pop_img = 2131300264;
        public static int no_network_available_pop_text_view = 2131300265;
        public static int no_network_available_tips_pop_text_view = 2131300266;
        public static int no_network_pop_close_btn = 2131300267;
        public static int number_textview = 2131300294;
        public static int other_login_texview = 2131300326;
        public static int privacy_checkbox = 2131300472;
        public static int privacy_textview = 2131300473;
        public static int protocol_checkbox = 2131300486;
        public static int region_list = 2131301173;
        public static int register_user = 2131301174;
        public static int remember_password_checkbox = 2131301203;
        public static int rl_bkg = 2131301292;
        public static int rl_edit = 2131301320;
        public static int rl_right = 2131301363;
        public static int rl_toolbar = 2131301461;
        public static int slogan_textview = 2131302051;
        public static int textTitle = 2131302292;
        public static int textView = 2131302294;
        public static int text_forgetpw = 2131302317;
        public static int text_location = 2131302325;
        public static int text_or_tv = 2131302328;
        public static int tg_edit = 2131302352;
        public static int tg_select_location = 2131302354;
        public static int tg_select_wechat = 2131302355;
        public static int tg_select_wechat_space = 2131302356;
        public static int toolbar = 2131302429;
        public static int toolbar_dev_tools = 2131302432;
        public static int tv_forget = 2131302722;
        public static int tv_get_code = 2131302730;
        public static int tv_oversea_reg_hint = 2131302810;
        public static int tv_region_name = 2131302859;
        public static int tv_title = 2131302936;
        public static int txt_msg = 2131303002;
        public static int txt_title = 2131303008;
        public static int virtual_keyboardView = 2131303131;
        public static int visible = 2131303132;
        public static int wechat_button_container = 2131303319;
        public static int welcome = 2131303322;

        private id() {
        }
    }

    public static final class integer {
        public static int tg_login_edit_hint_size = 2131361841;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_add_loclbell_setpwd = 2131492910;
        public static int activity_country_phone_code = 2131492960;
        public static int activity_country_region2 = 2131492962;
        public static int activity_loclbell_setpwd_register = 2131493049;
        public static int activity_loclbell_setpwd_success = 2131493050;
        public static int activity_login = 2131493051;
        public static int activity_login_prelogin = 2131493052;
        public static int activity_modifypwd = 2131493065;
        public static int activity_oversea_login = 2131493078;
        public static int activity_register = 2131493096;
        public static int activity_setpwd_register = 2131493111;
        public static int activity_user_verify = 2131493153;
        public static int country_region_item2 = 2131493332;
        public static int dialog_agree = 2131493360;
        public static int dialog_custom_gy = 2131493380;
        public static int edit_text = 2131493450;
        public static int item_country_phone_code = 2131493670;
        public static int layout_select_location = 2131494108;
        public static int layout_wetchat_button = 2131494148;
        public static int layout_wetchat_button1 = 2131494149;
        public static int layout_wetchat_button2 = 2131494150;
        public static int layout_wetchat_button_green = 2131494151;
        public static int layout_wetchat_button_white = 2131494152;
        public static int pop_launcher_local_ap = 2131494349;
        public static int pop_launcher_not_network = 2131494350;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int am = 2131558432;
        public static int back = 2131558443;
        public static int china_flag = 2131558516;
        public static int close_common = 2131558519;
        public static int error = 2131558586;
        public static int global = 2131558609;
        public static int hk = 2131558621;
        public static int icon_password = 2131558805;
        public static int icon_phone = 2131558806;
        public static int login_location_switch = 2131558889;
        public static int network_ap = 2131558968;
        public static int network_error = 2131558970;
        public static int next2 = 2131558973;
        public static int protocol_checkbox_normal = 2131559064;
        public static int protocol_checkbox_selected = 2131559065;
        public static int right = 2131559092;
        public static int selected = 2131559117;
        public static int tw = 2131559148;
        public static int wetchat = 2131559177;

        private mipmap() {
        }
    }

    public static final class style {
        public static int AccountHistoryAnimation = 2131820545;
        public static int ActivityThemeOpaque = 2131820548;
        public static int LoginTheme = 2131820854;
        public static int Theme_AppTheme_TranslucentStatusBar = 2131821097;

        private style() {
        }
    }

    public static final class styleable {
        public static int TGEditText_edit_background = 0;
        public static int TGEditText_edit_digits = 1;
        public static int TGEditText_edit_hint = 2;
        public static int TGEditText_edit_hint_textColor = 3;
        public static int TGEditText_edit_hint_textSize = 4;
        public static int TGEditText_edit_inputType = 5;
        public static int TGEditText_edit_left_icon = 6;
        public static int TGEditText_edit_left_icon_visible = 7;
        public static int TGEditText_edit_splitLine_color = 8;
        public static int TGEditText_edit_splitLine_height = 9;
        public static int TGEditText_edit_splitLine_marginEnd = 10;
        public static int TGEditText_edit_splitLine_marginStart = 11;
        public static int TGEditText_edit_visibility_checkBox = 12;
        public static int TGEditText_edit_visibility_drawableStart = 13;
        public static int TGEditText_edit_visibility_imageIcon = 14;
        public static int TGEditText_edit_visibility_validateCode = 15;
        public static int WechatView_layout_type = 0;
        public static int[] TGEditText = {R.attr.edit_background, R.attr.edit_digits, R.attr.edit_hint, R.attr.edit_hint_textColor, R.attr.edit_hint_textSize, R.attr.edit_inputType, R.attr.edit_left_icon, R.attr.edit_left_icon_visible, R.attr.edit_splitLine_color, R.attr.edit_splitLine_height, R.attr.edit_splitLine_marginEnd, R.attr.edit_splitLine_marginStart, R.attr.edit_visibility_checkBox, R.attr.edit_visibility_drawableStart, R.attr.edit_visibility_imageIcon, R.attr.edit_visibility_validateCode};
        public static int[] WechatView = {R.attr.layout_type};

        private styleable() {
        }
    }
}
