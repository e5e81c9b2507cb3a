package com.tg.app;

// Holds nested resource-id classes for drawables and view ids.
public final class R {

    public static final class id {
        public static int Bottom = 2131296265;
        public static int End = 2131296268;
        public static int Start = 2131296287;
        public static int Top = 2131296292;
        public static int about = 2131296296;
        public static int about_me = 2131296297;
        public static int account = 2131296332;
        public static int account_text = 2131296333;
        public static int account_toolbox = 2131296334;
        public static int account_user = 2131296335;
        public static int activeTime = 2131296363;
        public static int adConfig = 2131296367;
        public static int add = 2131296415;
        public static int add_big = 2131296416;
        public static int add_choose_btn_back = 2131296417;
        public static int add_close = 2131296418;
        public static int add_device_research = 2131296419;
        public static int add_wechat = 2131296420;
        public static int add_wifi_device_text_view = 2131296421;
        public static int adview_container = 2131296431;
        public static int agreementtv = 2131296439;
        public static int aiDate = 2131296445;
        public static int aiDeviceName = 2131296446;
        public static int aiEventDesc = 2131296450;
        public static int aiEventType = 2131296451;
        public static int aiMsgDesc = 2131296454;
        public static int aiSentryLayout = 2131296457;
        public static int aiTime = 2131296460;
        public static int ai_service_arrow = 2131296471;
        public static int ai_service_icon = 2131296472;
        public static int ai_service_layout = 2131296473;
        public static int ai_service_tv = 2131296474;
        public static int ai_service_tv_sub = 2131296475;
        public static int ai_setting_desc = 2131296476;
        public static int ai_setting_time = 2131296477;
        public static int ai_settings = 2131296478;
        public static int ai_similarity = 2131296479;
        public static int alert_tip = 2131296482;
        public static int alert_view = 2131296483;
        public static int answertv = 2131296509;
        public static int anti_check_list = 2131296510;
        public static int ap_add = 2131296705;
        public static int ap_add_rel = 2131296706;
        public static int ap_local_tips = 2131296708;
        public static int ap_tip_top = 2131296709;
        public static int appCompatImageView6 = 2131296715;
        public static int appCompatTextView = 2131296716;
        public static int appCompatTextView1 = 2131296717;
        public static int appCompatTextView2 = 2131296718;
        public static int appCompatTextView3 = 2131296719;
        public static int appCompatTextView4 = 2131296720;
        public static int appCompatTextView5 = 2131296721;
        public static int appCompatTextView6 = 2131296722;
        public static int appCompatTextView7 = 2131296723;
        public static int app_date_version = 2131296727;
        public static int app_icon = 2131296729;
        public static int app_icon2 = 2131296730;
        public static int app_icon3 = 2131296731;
        public static int app_info_tip = 2131296732;
        public static int app_name = 2131296734;
        public static int arrow_right = 2131296740;
        public static int arrows = 2131296741;
        public static int auto_track_top = 2131296763;
        public static int back = 2131296766;
        public static int back_player = 2131296771;
        public static int back_to_home_button = 2131296772;
        public static int back_toolbar = 2131296773;
        public static int back_toolbar_btn = 2131296774;
        public static int back_toolbar_btn_right = 2131296775;
        public static int backbtn = 2131296776;
        public static int banner = 2131296779;
        public static int banner_view = 2131296781;
        public static int banner_viewpager = 2131296782;
        public static int bar = 2131296783;
        public static int batteryManage = 2131296793;
        public static int battery_add_qrcode_tip_close = 2131296794;
        public static int battery_add_qrcode_tip_title = 2131296795;
        public static int battery_guide_header = 2131296796;
        public static int battery_progress = 2131296797;
        public static int bluetoothAddHintBar = 2131296949;
        public static int bluetooth_add = 2131296952;
        public static int bluetooth_add_rel = 2131296953;
        public static int bluetooth_add_text = 2131296954;
        public static int bluetooth_arrow = 2131296955;
        public static int bluetooth_icon = 2131296956;
        public static int blurView = 2131296957;
        public static int blurring_view = 2131296958;
        public static int bottom = 2131296960;
        public static int bottomLayout = 2131296962;
        public static int bottom_container = 2131296981;
        public static int bottom_control_view = 2131296982;
        public static int bottom_extra_container = 2131296986;
        public static int bottom_sheet = 2131297000;
        public static int bottom_sheet_desc_tv = 2131297001;
        public static int bottom_sheet_exit = 2131297002;
        public static int bottom_sheet_icon = 2131297003;
        public static int bottom_sheet_mark = 2131297004;
        public static int bottom_sheet_pre_position_back = 2131297005;

        private id() {}

        public static int verify_activity_tips = 2131303064;

        public static int verify_code_view = 2131303065;

        public static int verify_num = 2131303066;

        public static int version_image = 2131303068;

        public static int versionlayout = 2131303071;

        public static int versiontv = 2131303072;

        public static int videoRecordManage = 2131303079;

        public static int video_play_auto = 2131303088;

        public static int view = 2131303091;

        public static int view1 = 2131303092;

        public static int view2 = 2131303093;

        public static int view3 = 2131303094;

        public static int view4 = 2131303095;

        public static int viewPager = 2131303098;

        public static int view_camera_player_record_stop = 2131303100;

        public static int view_device_info_id = 2131303101;

        public static int view_line = 2131303103;

        public static int view_pager = 2131303107;

        public static int view_speaking = 2131303110;

        public static int voiceIcon = 2131303269;

        public static int voicePetIcon = 2131303275;

        public static int voicePetRecyclerView = 2131303276;

        public static int voicePetText = 2131303277;

        public static int vp_main = 2131303283;

        public static int warrantyStatus = 2131303288;

        public static int watchIcon = 2131303289;

        public static int watchLiveLayout = 2131303290;

        public static int watchLiveLogo = 2131303291;

        public static int watchLiveMoreLogo = 2131303292;

        public static int waterLevelMonitoring = 2131303295;

        public static int wave_view = 2131303299;

        public static int webView = 2131303304;

        public static int web_bottom = 2131303309;

        public static int web_feedback = 2131303311;

        public static int web_setting_guide = 2131303313;

        public static int webview = 2131303318;

        public static int wifi = 2131303332;

        public static int wifiImg = 2131303333;

        public static int wifiReceiveHint = 2131303334;

        public static int wifi_choose = 2131303335;

        public static int wifi_device_id_text_view = 2131303336;

        public static int wifi_ls = 2131303338;

        public static int wifi_name = 2131303339;

        public static int wifi_password = 2131303340;

        public static int xBanner = 2131303358;

        public static int zonetv = 2131303385;

        public static int zoom_divider = 2131303386;

        public static int zxingview = 2131303387;
    }

    public static final class drawable {
        public static int add_btn = 2131230827;
        public static int ap_check_bos = 2131230958;
        public static int bg_advert_encrypt_input = 2131231189;
        public static int bg_button_blue = 2131231191;
        public static int bg_circle_acc4f8 = 2131231193;
        public static int bg_cloud_reward_event_lock_card = 2131231194;
        public static int bg_cloud_reward_event_lock_list = 2131231195;
        public static int bg_cloud_reward_unlock_ad_button = 2131231196;
        public static int bg_cloud_reward_unlock_close = 2131231197;
        public static int bg_cloud_reward_unlock_overlay = 2131231198;
        public static int bg_hour_minute_picker_dialog = 2131231209;
        public static int bg_playback_ai_service_tag = 2131231212;
        public static int bg_player_root = 2131231213;
        public static int bg_sdcard_cloud_upgrade_banner = 2131231216;
        public static int bg_sdcard_learn_cloud_outline = 2131231217;
        public static int bg_sdcard_no_card_cloud_entry = 2131231218;
        public static int bg_wheel_highlight = 2131231220;
        public static int btn_alert_sound_custom_micphone = 2131231226;
        public static int btn_background_botton_gray = 2131231229;
        public static int btn_background_eafaee = 2131231230;
        public static int btn_background_gray = 2131231231;
        public static int btn_background_pressed = 2131231232;
        public static int btn_background_top_gray = 2131231234;
        public static int btn_background_white2 = 2131231236;
        public static int btn_background_white_bottom_r10 = 2131231238;
        public static int btn_background_white_r5 = 2131231240;
        public static int btn_camera_aisentry = 2131231244;
        public static int btn_camera_live_audio_selector = 2131231245;
        public static int btn_camera_live_bg = 2131231246;
        public static int btn_camera_live_bg_new = 2131231247;
        public static int btn_camera_live_control = 2131231248;
        public static int btn_camera_live_micphone = 2131231249;
        public static int btn_camera_live_micphone_icon = 2131231250;
        public static int btn_camera_live_micphone_land = 2131231251;
        public static int btn_camera_live_micphone_normal = 2131231252;
        public static int btn_camera_live_micphone_pressed = 2131231253;
        public static int btn_camera_playback_cloud_bg = 2131231255;
        public static int btn_camera_playback_cloud_new = 2131231256;
        public static int btn_camera_playback_sdcard_bg = 2131231257;
        public static int btn_camera_playback_sdcard_new = 2131231258;
        public static int btn_dialog_bg = 2131231263;
        public static int btn_dialog_bg2 = 2131231265;
        public static int btn_dialog_bg_update = 2131231266;
        public static int btn_press = 2131231268;
        public static int btn_press2 = 2131231269;
        public static int btn_radio_far_near_checked_bg = 2131231270;
        public static int btn_radio_far_near_whole_bg = 2131231271;
        public static int btn_radio_left = 2131231272;
        public static int btn_radio_mini_video = 2131231273;
        public static int btn_radio_right = 2131231278;
        public static int btn_radio_switch_whole_bg = 2131231279;
        public static int btn_round = 2131231280;
        public static int btn_scan_qrcode_switch_camera_selector = 2131231281;
        public static int button_add = 2131231282;
        public static int button_bg = 2131231283;
        public static int button_login = 2131231284;
        public static int camera_add_check_selector = 2131231285;
        public static int camera_player_battery_bg = 2131231288;
        public static int camera_player_battery_charging_bg = 2131231289;
        public static int camera_player_video_pip_switch = 2131231290;
        public static int camera_player_video_pip_switch_mimic = 2131231291;
        public static int check_back = 2131231292;
        public static int circular_checkbox_selector = 2131231300;
        public static int circular_checkbox_selector2 = 2131231301;
        public static int circular_progress_download = 2131231302;
        public static int cloud_disable_btn_state = 2131231303;
        public static int commonui_toast_bg = 2131231324;
        public static int corner_cursor = 2131231325;
        public static int device_button_bg = 2131231342;
        public static int device_car_bottom_service_bg = 2131231343;
        public static int device_car_btn_bg = 2131231344;
        public static int device_list_top_right_function_area_background = 2131231348;
        public static int device_location_button = 2131231349;
        public static int dialog_bg = 2131231351;
        public static int dialog_left_selector = 2131231352;
        public static int dialog_right_selector = 2131231355;
        public static int dialog_single_selector = 2131231356;
        public static int doorbell_play_progress_seek = 2131231373;
        public static int doorbell_play_progress_seek_thumb = 2131231374;
        public static int drive_map_imagebutton = 2131231389;
        public static int float_window_permission_dialog_bg = 2131231424;
        public static int fragment_position_add_number = 2131231430;
        public static int fragment_pre_position_add = 2131231431;
        public static int get_veri_num = 2131231448;
        public static int ic_ai = 2131231579;
        public static int ic_bluetooth = 2131231606;
        public static int ic_bluetooth_hint = 2131231607;
        public static int ic_channel_no_video_stream = 2131231629;
        public static int ic_close_circle = 2131231634;
        public static int ic_cloud_reward_close = 2131231636;
        public static int ic_cloud_reward_event_lock_white = 2131231637;
        public static int ic_cloud_reward_play = 2131231638;
        public static int ic_common_live = 2131231639;
        public static int ic_device_camera_quantity = 2131231641;
        public static int ic_display_mode_pyramid = 2131231643;
        public static int ic_display_mode_vertical = 2131231644;
        public static int ic_dot_vertical = 2131231646;
        public static int ic_dot_vertical_black = 2131231647;
        public static int ic_dot_vertical_black_red = 2131231648;
        public static int ic_dot_vertical_red = 2131231649;
        public static int ic_download = 2131231650;
        public static int ic_event_def = 2131231666;
        public static int ic_expand_more_black_24dp = 2131231669;
        public static int ic_fail = 2131231671;
        public static int ic_feed_menu = 2131231674;
        public static int ic_fixed_device_mark = 2131231677;
        public static int ic_image_msg_back_arrow_white = 2131231737;
        public static int ic_joystick_image = 2131231739;
        public static int ic_launcher_background = 2131231745;
        public static int ic_launcher_foreground = 2131231746;
        public static int ic_left_white_bubble = 2131231754;
        public static int ic_live_calibration = 2131231757;
        public static int ic_live_collapse = 2131231758;
        public static int ic_live_more = 2131231759;
        public static int ic_live_preset = 2131231761;
        public static int ic_lock_red = 2131231764;
        public static int ic_mobile_device_mark = 2131231784;
        public static int ic_password_input_hide = 2131231799;
        public static int ic_password_input_show = 2131231800;
        public static int ic_playback_enent_ai_empty = 2131231806;
        public static int ic_player_control_delete = 2131231807;
        public static int ic_player_control_download = 2131231808;
        public static int ic_player_control_microphone_black = 2131231809;
        public static int ic_player_control_microphone_white = 2131231810;
        public static int ic_player_control_recording = 2131231811;
        public static int ic_player_control_screenshot = 2131231812;
        public static int ic_record_black = 2131231820;
        public static int ic_search = 2131231828;
        public static int ic_search_empty = 2131231829;
        public static int ic_service_4g = 2131231830;
        public static int ic_service_ai = 2131231831;
        public static int ic_service_car = 2131231832;
        public static int ic_service_cloud = 2131231833;
        public static int ic_service_learn = 2131231834;
        public static int ic_service_vip = 2131231835;
        public static int ic_sim_mobile = 2131231844;
        public static int ic_sim_telecom = 2131231845;
        public static int ic_sim_unicom = 2131231846;
        public static int ic_sim_unknown = 2131231847;
        public static int ic_successful = 2131231853;
        public static int ic_brirolin_tab_cruse_no_selected = 2131232148;
        public static int ic_brirolin_tab_cruse_selected = 2131232149;
        public static int ic_wifi_hotspot = 2131232171;
        public static int ic_wifi_selected = 2131232172;
        public static int icon_squeal_alert = 2131232191;
        public static int img_list_corner = 2131232197;
        public static int item_background_pressed_end = 2131232208;
        public static int item_background_pressed_first = 2131232209;
        public static int item_button_bg = 2131232213;
        public static int lamp_bottom_sheet_bg = 2131232475;
        public static int landscape_resolution_btn_shape = 2131232488;
        public static int list_divider = 2131232496;
        public static int login_button_disable_bg = 2131232501;
        public static int low_power_car_bg_default = 2131232506;
        public static int map_btn_selector = 2131232520;
        public static int map_drive_gps_tip = 2131232521;
        public static int motion_detection_tick = 2131232543;
        public static int motion_detection_tick_bg = 2131232544;
        public static int msg_ai_sentry_full = 2131232603;
        public static int msg_ai_sentry_half = 2131232604;
        public static int msg_light_bg = 2131232605;
        public static int msg_light_bg_20 = 2131232606;
        public static int nav_btn_selector = 2131232625;
        public static int nav_header_main_bg = 2131232626;
        public static int next_button_bg = 2131232628;
        public static int next_step = 2131232629;
        public static int pic = 2131232683;
        public static int play_bg = 2131232684;
        public static int player_view_pip_vertical_selected = 2131232685;
        public static int player_view_pip_vertical_selected_6dp = 2131232686;
        public static int player_view_pip_vertical_unselected_sdk = 2131232687;
        public static int pointer = 2131232688;
        public static int pop = 2131232689;
        public static int pop_back = 2131232690;
        public static int pre_position_item_bg = 2131232691;
        public static int qrcode_add_button = 2131232834;
        public static int qrcode_progress = 2131232837;
        public static int red_bg = 2131232953;
        public static int relative = 2131232954;
        public static int relative_back = 2131232955;
        public static int right_arrow_dark_gray = 2131232956;
        public static int rlcorner = 2131232957;
        public static int screenshoot_click = 2131232981;
        public static int sdcard_bg = 2131232982;
        public static int sdcard_tip_bg1 = 2131232983;
        public static int sdcard_tip_bg2 = 2131232984;
        public static int selector_btn = 2131233124;
        public static int selector_btn_doorbell = 2131233125;
        public static int selector_btn_doorbell_mute = 2131233126;
        public static int selector_deivce_ap_add_wifi_password = 2131233127;
        public static int selector_device_reboot = 2131233128;
        public static int selector_tab_switch_cruse = 2131233136;
        public static int selector_tab_switch_pre = 2131233137;
        public static int selector_tab_switch_ptz = 2131233138;
        public static int service_4g_off = 2131233139;
        public static int setting_button_bg = 2131233140;
        public static int setting_list_divider = 2131233141;
        public static int shape_about_version_new = 2131233147;
        public static int shape_b1_r10 = 2131233149;
        public static int shape_b1_r9 = 2131233150;
        public static int shape_battery_progress = 2131233151;
        public static int shape_black = 2131233152;
        public static int shape_blue = 2131233153;
        public static int shape_blue_r10 = 2131233154;
        public static int shape_blue_r5 = 2131233155;
        public static int shape_bottom_sheet_pre_position_add = 2131233156;
        public static int shape_bottom_sheet_pre_position_add_number = 2131233157;
        public static int shape_bottom_sheet_pre_position_delete = 2131233158;
        public static int shape_btn_ai_search = 2131233159;
        public static int shape_btn_blue_gray = 2131233162;
        public static int shape_btn_blue_r20 = 2131233163;
        public static int shape_btn_blue_r25 = 2131233164;
        public static int shape_btn_cloud_buy = 2131233165;
        public static int shape_btn_cloud_disable_normal = 2131233166;
        public static int shape_btn_cloud_disable_press = 2131233167;
        public static int shape_btn_detection_area = 2131233168;
        public static int shape_btn_device_report = 2131233169;
        public static int shape_btn_doorbell_gray = 2131233171;
        public static int shape_btn_doorbell_white = 2131233174;
        public static int shape_btn_enable = 2131233175;
        public static int shape_btn_passive_r5 = 2131233176;
        public static int shape_btn_play_speed = 2131233177;
        public static int shape_btn_sdcard_r20 = 2131233178;
        public static int shape_btn_unenable = 2131233181;
        public static int shape_btn_white = 2131233182;
        public static int shape_btn_white_bg_r5 = 2131233183;
        public static int shape_btn_white_r10 = 2131233184;
        public static int shape_btn_white_r10_all = 2131233185;
        public static int shape_btn_white_r10_bottom = 2131233186;
        public static int shape_btn_white_r10_top = 2131233187;
        public static int shape_btn_white_r18 = 2131233188;
        public static int shape_btn_white_r5 = 2131233189;
        public static int shape_camera_live_toolbar_bg = 2131233190;
        public static int shape_camera_player_playback = 2131233191;
        public static int shape_camera_player_record_time = 2131233192;
        public static int shape_camera_player_status_bar = 2131233193;
        public static int shape_car_live_map_bg = 2131233194;
        public static int shape_car_live_map_new_bg = 2131233195;
        public static int shape_cloud_add_bg = 2131233198;
        public static int shape_detection_area_layout_white = 2131233203;
        public static int shape_device_item_alert = 2131233204;
        public static int shape_device_item_alert_service = 2131233205;
        public static int shape_device_list_add_help_bg = 2131233206;
        public static int shape_device_list_car_bg = 2131233207;
        public static int shape_device_list_function_bg = 2131233208;
        public static int shape_device_list_item_add = 2131233209;
        public static int shape_device_list_item_add_r50 = 2131233210;
        public static int shape_device_list_item_blue_frame = 2131233211;
        public static int shape_device_list_item_name_bg = 2131233212;
        public static int shape_device_list_item_name_bg_r20 = 2131233213;
        public static int shape_device_list_item_name_bg_tv_mode = 2131233214;
        public static int shape_device_list_more_bg = 2131233215;
        public static int shape_device_list_upgrade_sure = 2131233216;
        public static int shape_dialog_playback_time = 2131233217;
        public static int shape_dialog_playback_time_id = 2131233218;
        public static int shape_doorbell_card_low_battery = 2131233220;
        public static int shape_doorbell_device_card_bg = 2131233221;
        public static int shape_doorbell_device_list_bg = 2131233222;
        public static int shape_doorbell_play_event_r10 = 2131233223;
        public static int shape_event_selected = 2131233231;
        public static int shape_feed_back_edit = 2131233232;
        public static int shape_live_record_time = 2131233236;
        public static int shape_lock_dell_thumb = 2131233237;
        public static int shape_lockbell_user_r10 = 2131233238;
        public static int shape_mask = 2131233239;
        public static int shape_mask_all = 2131233240;
        public static int shape_mask_all_r30 = 2131233241;
        public static int shape_mask_card_mode = 2131233242;
        public static int shape_mask_list_mode = 2131233243;
        public static int shape_mask_list_mode_all = 2131233244;
        public static int shape_mask_list_mode_tv_mode = 2131233245;
        public static int shape_mask_r30 = 2131233246;
        public static int shape_motion_detection_seekbar = 2131233265;
        public static int shape_novice_guide = 2131233266;
        public static int shape_passive_device_r10 = 2131233267;
        public static int shape_passive_device_r30 = 2131233268;
        public static int shape_play_pre_position = 2131233272;
        public static int shape_playback_date_selected = 2131233275;
        public static int shape_playback_event_view_bg = 2131233276;
        public static int shape_playback_event_view_bg_lanscape = 2131233277;
        public static int shape_playback_event_view_bg_new = 2131233278;
        public static int shape_playback_event_view_time = 2131233279;
        public static int shape_playback_indicator_bg = 2131233280;
        public static int shape_playback_indicator_time = 2131233281;
        public static int shape_playback_speed = 2131233282;
        public static int shape_player_control_toolbar = 2131233283;
        public static int shape_player_lock_dell_text = 2131233284;
        public static int shape_player_thumb = 2131233285;
        public static int shape_player_toolbar = 2131233286;
        public static int shape_player_view_btn = 2131233287;
        public static int shape_player_view_error_btn = 2131233288;
        public static int shape_pre_position_item_name = 2131233293;
        public static int shape_ptz_bg = 2131233295;
        public static int shape_reboot_btn_bg_normal = 2131233297;
        public static int shape_reboot_btn_bg_pressed = 2131233298;
        public static int shape_red_r5 = 2131233299;
        public static int shape_red_r9 = 2131233300;
        public static int shape_resolution = 2131233301;
        public static int shape_scan_qrcode_uuid = 2131233302;
        public static int shape_scan_tips = 2131233303;
        public static int shape_sdcard_progress = 2131233304;
        public static int shape_sdcard_status_bg_normal = 2131233305;
        public static int shape_solid_b1 = 2131233309;
        public static int shape_solid_b2 = 2131233310;
        public static int shape_speaker_volume_progress = 2131233312;
        public static int shape_white_r30 = 2131233316;
        public static int shape_white_r5 = 2131233318;
        public static int shape_wifi_device = 2131233320;
        public static int shape_zoom = 2131233321;
        public static int side_nav_bar = 2131233322;
        public static int sl_btn = 2131233326;
        public static int sl_btn_isclick_login = 2131233327;
        public static int sl_choose = 2131233328;
        public static int sound_add_check_selector = 2131233329;
        public static int svg_homework = 2131233337;
        public static int tab_app = 2131233348;
        public static int tab_chat = 2131233349;
        public static int tab_switch_bg = 2131233351;
        public static int tab_switch_bg_white = 2131233352;
        public static int text_color_selector = 2131233410;
        public static int tg_radio_button_not_seleteted = 2131233418;
        public static int tg_radio_button_seleteted = 2131233419;
        public static int underline = 2131233486;
        public static int wechat_bg = 2131233547;
        public static int wechat_button_bg = 2131233548;
        public static int white_edit_bg = 2131233552;
        public static int wifi_background_white_bottom_r10 = 2131233561;

        private drawable() {}
    }

    public static final class integer {
        private integer() {}

        public static int default_circle_indicator_orientation = 2131361800;
    }

    public static final class layout {

        public static int activity_about = 2131492892;

        public static int activity_account = 2131492893;

        public static int activity_account_safe = 2131492894;

        public static int activity_account_settings = 2131492895;

        public static int activity_activate_4g_device = 2131492896;

        public static int activity_ad_feedback = 2131492897;

        public static int activity_add_4g_choose = 2131492898;

        public static int activity_add_4g_device = 2131492899;

        public static int activity_add_4g_wifi_choose = 2131492900;

        public static int activity_add_car_device = 2131492901;

        public static int activity_add_choose = 2131492902;

        public static int activity_add_cruise = 2131492903;

        public static int activity_add_device_failed = 2131492904;

        public static int activity_add_doorbell_choose = 2131492905;

        public static int activity_add_doorlock_device = 2131492906;

        public static int activity_add_fragment_new = 2131492907;

        public static int activity_add_fragment_tab = 2131492908;

        public static int activity_add_lockbell = 2131492909;

        public static int activity_add_pic = 2131492911;

        public static int activity_add_time_action = 2131492913;

        public static int activity_add_wifi_choose = 2131492914;

        public static int activity_add_wifi_device = 2131492915;

        public static int activity_advert_info = 2131492916;

        public static int activity_alert_sound = 2131492922;

        public static int activity_alert_sound_list = 2131492923;

        public static int activity_anti = 2131492924;

        public static int activity_ap_dis_scan = 2131492926;

        public static int activity_ap_failed_lockdell = 2131492927;

        public static int activity_ap_search = 2131492928;

        public static int activity_ap_tab = 2131492929;

        public static int activity_area_alarm_mode = 2131492930;

        public static int activity_auto_track = 2131492932;

        public static int activity_camera_settings = 2131492952;

        public static int activity_car_parking_detection = 2131492953;

        public static int activity_change_device_wifi = 2131492954;

        public static int activity_change_nick_name = 2131492955;

        public static int activity_change_password = 2131492956;

        public static int activity_cloud_resolution = 2131492957;

        public static int activity_cloud_service = 2131492958;

        public static int activity_cloud_video = 2131492959;

        public static int activity_country_region = 2131492961;

        public static int activity_courtyard_light_settings = 2131492963;

        public static int activity_cruise = 2131492964;

        public static int activity_cry_setting = 2131492965;

        public static int activity_custom_alert_sound = 2131492966;

        public static int activity_custom_alert_sound_personal = 2131492967;

        public static int activity_custom_alert_sound_standard = 2131492968;

        public static int activity_custom_pet_sound = 2131492969;

        public static int activity_custom_pet_sound_personal = 2131492970;

        public static int activity_detection_area = 2131492976;

        public static int activity_detection_area_vertical = 2131492977;

        public static int activity_dev_tools = 2131492978;

        public static int activity_device_add_helper = 2131492979;

        public static int activity_device_business = 2131492980;

        public static int activity_device_call_notification_settings_web = 2131492981;

        public static int activity_device_info = 2131492982;

        public static int activity_device_list_home = 2131492983;

        public static int activity_device_live = 2131492984;

        public static int activity_device_permission_debug = 2131492985;

        public static int activity_device_sdcard_no_card_solution = 2131492986;

        public static int activity_device_share_list = 2131492988;

        public static int activity_device_tip_helper = 2131492989;

        public static int activity_device_type = 2131492990;

        public static int activity_deviceupdate = 2131492991;

        public static int activity_doolbell_dialog = 2131492993;

        public static int activity_door_bell = 2131492994;

        public static int activity_door_bell_message = 2131492995;

        public static int activity_door_lock_call_setting = 2131492996;

        public static int activity_door_lock_tumble_setting = 2131492997;

        public static int activity_doorbell_tab = 2131492998;

        public static int activity_double_light = 2131492999;

        public static int activity_double_light_auto = 2131493000;

        public static int activity_double_video_msg_detail = 2131493001;

        public static int activity_drive_current_location = 2131493002;

        public static int activity_e_warranty = 2131493005;

        public static int activity_enter_ap_password = 2131493008;

        public static int activity_event_setting = 2131493010;

        public static int activity_faild_readd_device = 2131493012;

        public static int activity_faild_readd_device2 = 2131493013;

        public static int activity_feed_back = 2131493014;

        public static int activity_finish_device = 2131493017;

        public static int activity_five_image_msg_detail = 2131493018;

        public static int activity_forgetpw = 2131493019;

        public static int activity_four_video_msg_detail = 2131493020;

        public static int activity_gg_account_safe = 2131493022;

        public static int activity_gg_brirolin_device_list = 2131493023;

        public static int activity_guard_exception = 2131493025;

        public static int activity_help_feedback = 2131493026;

        public static int activity_hot_splash_ad = 2131493029;

        public static int activity_hot_start_ad = 2131493030;

        public static int activity_hotspot_settings = 2131493031;

        public static int activity_humanoid = 2131493034;

        public static int activity_image_msg_detail = 2131493035;

        public static int activity_laboratory = 2131493038;

        public static int activity_lamp_study = 2131493042;

        public static int activity_lamp_tab = 2131493043;

        public static int activity_light_settings = 2131493047;

        public static int activity_lockbell_user_mgr = 2131493048;

        public static int activity_low_wifi_settings = 2131493054;

        public static int activity_message = 2131493056;

        public static int activity_more_settings = 2131493066;

        public static int activity_motion_detection = 2131493067;

        public static int activity_multi_player = 2131493068;

        public static int activity_network_data_show = 2131493069;

        public static int activity_network_detection = 2131493070;

        public static int activity_network_settings = 2131493071;

        public static int activity_night_vision = 2131493072;

        public static int activity_notification_settings = 2131493073;

        public static int activity_novice_guide = 2131493074;

        public static int activity_old_password = 2131493075;

        public static int activity_open_notifymessage = 2131493076;

        public static int activity_page_dev_tools = 2131493079;

        public static int activity_parking_detection = 2131493080;

        public static int activity_permission_settings = 2131493081;

        public static int activity_pet_sound_list = 2131493083;

        public static int activity_phonenum = 2131493084;

        public static int activity_picture_settings = 2131493085;

        public static int activity_pir_sensitivity = 2131493086;

        public static int activity_playback_zoom_guide = 2131493087;

        public static int activity_popup_push = 2131493088;

        public static int activity_privacy = 2131493089;

        public static int activity_questionanswer = 2131493091;

        public static int activity_questiontype = 2131493092;

        public static int activity_reboot = 2131493093;

        public static int activity_record_check = 2131493094;

        public static int activity_record_mode = 2131493095;

        public static int activity_report_device_logs = 2131493098;

        public static int activity_reset_device = 2131493099;

        public static int activity_reset_device_desc = 2131493100;

        public static int activity_reset_device_sound = 2131493101;

        public static int activity_rotate = 2131493105;

        public static int activity_screen_swap = 2131493106;

        public static int activity_sdcard_state = 2131493107;

        public static int activity_sdcard_state_s = 2131493108;

        public static int activity_select_bluetooth = 2131493109;

        public static int activity_service_buy_reminder = 2131493110;

        public static int activity_settings = 2131493112;

        public static int activity_settings_guide = 2131493113;

        public static int activity_share = 2131493117;

        public static int activity_share_email_result = 2131493118;

        public static int activity_sim_settings = 2131493120;

        public static int activity_simple_device_list = 2131493121;

        public static int activity_single_video_msg_detail = 2131493123;

        public static int activity_sleep_lock = 2131493125;

        public static int activity_smart_speaker_settings = 2131493126;

        public static int activity_smart_speakers_mgr = 2131493127;

        public static int activity_smart_tracking = 2131493128;

        public static int activity_solar_video_settings = 2131493129;

        public static int activity_sound_light_alarm = 2131493131;

        public static int activity_sound_light_alarm_mode = 2131493132;

        public static int activity_sound_light_alarm_plan = 2131493133;

        public static int activity_sound_light_alarm_plan_task_details = 2131493134;

        public static int activity_sound_light_alarm_plan_tasks = 2131493135;

        public static int activity_sound_light_detection_settings = 2131493136;

        public static int activity_speaker_volume = 2131493137;

        public static int activity_statistics = 2131493139;

        public static int activity_brirolin_device_list = 2131493141;

        public static int activity_brirolin_home_container = 2131493142;

        public static int activity_brirolin_local_device_list_container = 2131493143;

        public static int activity_temperature_humidity_settings = 2131493144;

        public static int activity_three_video_msg_detail = 2131493145;

        public static int activity_time_action = 2131493146;

        public static int activity_time_settings = 2131493147;

        public static int activity_timelaps_detection = 2131493148;

        public static int activity_times = 2131493149;

        public static int activity_timezone = 2131493150;

        public static int activity_tool_box = 2131493151;

        public static int activity_verify = 2131493154;

        public static int activity_vertical_camera_open_guide = 2131493155;

        public static int activity_vertical_video_msg_detail = 2131493156;

        public static int activity_video_auto_play = 2131493157;

        public static int activity_video_settings = 2131493160;

        public static int activity_warning = 2131493162;

        public static int activity_water_mark = 2131493164;

        public static int activity_web = 2131493165;

        public static int activity_wechat_pic = 2131493166;

        public static int activity_week_select = 2131493167;

        public static int activity_wifi_list = 2131493168;

        public static int activity_wifi_tip = 2131493169;

        public static int ap_add_tip_pop = 2131493256;

        public static int ap_wifi_list_item = 2131493257;

        public static int area_alarm_mode_plan_settings = 2131493258;

        public static int battery_add_qrcode_tip_pop = 2131493279;

        public static int bottom_dialog_data_list = 2131493309;

        public static int bottom_dialog_pic_illustration = 2131493310;

        public static int camera_lamp_fragment = 2131493317;

        public static int camera_lamp_fragment_chinese = 2131493318;

        public static int camera_live_fragment = 2131493319;

        public static int camera_live_fragment_chinese = 2131493320;

        public static int camera_player_status = 2131493321;

        public static int camera_sitting_fragment = 2131493322;

        public static int camera_sitting_fragment_chinese = 2131493323;

        public static int camera_view_activity = 2131493324;

        public static int camera_view_activity2 = 2131493325;

        public static int camera_view_bottom_control_view = 2131493326;

        public static int camera_view_fragment = 2131493327;

        public static int camerasdk_view_activity = 2131493328;

        public static int country_region_item = 2131493331;

        public static int device_add_ap_item = 2131493352;

        public static int device_add_ap_item_new = 2131493353;

        public static int device_list_service_status_layout = 2131493356;

        public static int device_settings_list_base = 2131493357;

        public static int device_share_list_item = 2131493358;

        public static int device_wifi_list_item = 2131493359;

        public static int dialog_area_alarm_plan_week_time = 2131493365;

        public static int dialog_area_guard_plan_week_time = 2131493366;

        public static int dialog_avioctrl_launch = 2131493367;

        public static int dialog_bottom_sheet_ptz_control = 2131493368;

        public static int dialog_camera_live_settings = 2131493371;

        public static int dialog_contain_edittext = 2131493372;

        public static int dialog_download_progress = 2131493392;

        public static int dialog_feed = 2131493396;

        public static int dialog_loading = 2131493399;

        public static int dialog_low_water = 2131493401;

        public static int dialog_open_service_new = 2131493405;

        public static int dialog_playback_ai_service_unlock = 2131493409;

        public static int dialog_playback_ai_service_unlock_new = 2131493410;

        public static int dialog_playback_time = 2131493411;

        public static int dialog_pre_guard_position = 2131493412;

        public static int dialog_pre_position_create = 2131493413;

        public static int dialog_pre_position_create_from_fragment = 2131493414;

        public static int dialog_search_device = 2131493418;

        public static int dialog_search_device_settings = 2131493419;

        public static int dialog_speed = 2131493421;

        public static int dialog_storage_purchase_guidance = 2131493422;

        public static int dialog_talk_launch = 2131493423;

        public static int dialog_temperature_humidity_position = 2131493426;

        public static int dialog_temperature_humidity_position_1 = 2131493427;

        public static int dialog_temperature_humidity_position_2 = 2131493428;

        public static int dialog_update_lockbell_user = 2131493429;

        public static int dialog_whee_guard_time = 2131493436;

        public static int dialog_whee_time = 2131493437;

        public static int dialog_wheel_picker_single = 2131493438;

        public static int download_notify = 2131493448;

        public static int emergency_sensitivity = 2131493451;

        public static int exo_player_control_view = 2131493453;

        public static int footview = 2131493501;

        public static int fragmen_add_guide = 2131493502;

        public static int fragment_4g_car_guide = 2131493503;

        public static int fragment_add_search_device = 2131493504;

        public static int fragment_ap_connect = 2131493505;

        public static int fragment_ap_connect_new = 2131493506;

        public static int fragment_ap_device_histroy_list = 2131493507;

        public static int fragment_ap_device_list = 2131493508;

        public static int fragment_ap_device_search_list = 2131493509;

        public static int fragment_ap_guide = 2131493510;

        public static int fragment_ap_search = 2131493511;

        public static int fragment_ap_set_name = 2131493512;

        public static int fragment_ap_set_wifi = 2131493513;

        public static int fragment_ap_set_wifi_new = 2131493514;

        public static int fragment_battery_complete = 2131493515;

        public static int fragment_battery_config_wifi = 2131493516;

        public static int fragment_battery_failed = 2131493517;

        public static int fragment_battery_guide = 2131493518;

        public static int fragment_battery_progress = 2131493519;

        public static int fragment_battery_qrcode = 2131493520;

        public static int fragment_car_connect = 2131493522;

        public static int fragment_choose_wifi_add = 2131493523;

        public static int fragment_courtyard_light_detecting_switch = 2131493524;

        public static int fragment_courtyard_light_schedule_add = 2131493525;

        public static int fragment_courtyard_light_schedule_list = 2131493526;

        public static int fragment_courtyard_light_settings_entry = 2131493527;

        public static int fragment_courtyard_light_settings_real_time = 2131493528;

        public static int fragment_device_connect = 2131493530;

        public static int fragment_hotspot_change_password = 2131493534;

        public static int fragment_hotspot_info = 2131493535;

        public static int fragment_lamp_tabs_container = 2131493536;

        public static int fragment_lan_search = 2131493537;

        public static int fragment_live_main = 2131493538;

        public static int fragment_location_grant_guide = 2131493539;

        public static int fragment_lockdell_live = 2131493540;

        public static int fragment_main = 2131493541;

        public static int fragment_map_live = 2131493542;

        public static int fragment_message_multi_video = 2131493543;

        public static int fragment_progress = 2131493544;

        public static int fragment_qrcode_image = 2131493546;

        public static int fragment_reset_4g_car_guide = 2131493548;

        public static int fragment_reset_4g_car_guide_new = 2131493549;

        public static int fragment_scan_qrcode = 2131493550;

        public static int fragment_search_connect = 2131493551;

        public static int fragment_set_device_name = 2131493552;

        public static int fragment_brirolin_car_tabs_container = 2131493553;

        public static int fragment_brirolin_common_container = 2131493554;

        public static int fragment_brirolin_home_tabs_container = 2131493555;

        public static int fragment_web = 2131493557;

        public static int fragment_wifi_access_guide = 2131493558;

        public static int help_feedback_item = 2131493599;

        public static int item_cloud_record_list = 2131493668;

        public static int item_feedback_checkbox = 2131493675;

        public static int item_horizontal_sentry_service_status = 2131493677;

        public static int item_horizontal_service_status = 2131493678;

        public static int item_playback_ai_service_tag = 2131493682;

        public static int item_record_video_event_list = 2131493683;

        public static int item_sdcard_cloud_benefit_offline = 2131493685;

        public static int item_sdcard_cloud_benefit_preview = 2131493686;

        public static int item_sdcard_cloud_benefit_space = 2131493687;

        public static int item_sound_light_alarm_plan_day = 2131493689;

        public static int item_sound_light_alarm_plan_task = 2131493690;

        public static int item_speed = 2131493691;

        public static int item_vertical_service_status = 2131493692;

        public static int item_wifi = 2131493698;

        public static int lamp_event_view = 2131493899;

        public static int lamp_view_activity = 2131493902;

        public static int lamp_web = 2131493903;

        public static int lan_wifi_list_item = 2131493905;

        public static int layout_4g_used_up = 2131493906;

        public static int layout_activate_4g_device_hint_banner_item = 2131493907;

        public static int layout_activate_4g_device_hint_indicator_item = 2131493908;

        public static int layout_alarm_item = 2131493913;

        public static int layout_bottom_add_more_device = 2131493921;

        public static int layout_bottom_radio_sheet = 2131493922;

        public static int layout_bottom_radio_sheet_list_item = 2131493923;

        public static int layout_bottom_sheet = 2131493924;

        public static int layout_bottom_sheet_list_item = 2131493925;

        public static int layout_bottom_sheet_pre_position_add = 2131493926;

        public static int layout_bottom_sheet_pre_position_item = 2131493927;

        public static int layout_bottom_sheet_solar_list_item = 2131493928;

        public static int layout_camera_player_four_way = 2131493936;

        public static int layout_camera_player_pip_overlap = 2131493937;

        public static int layout_camera_player_pip_overlap_control = 2131493938;

        public static int layout_camera_player_pip_vertical = 2131493939;

        public static int layout_camera_player_pip_vertical_sdk = 2131493940;

        public static int layout_camera_player_pip_vertical_swap = 2131493941;

        public static int layout_camera_player_pip_vertical_swap_sdk = 2131493942;

        public static int layout_camera_player_playback_control_view = 2131493943;

        public static int layout_camera_player_ptz = 2131493944;

        public static int layout_camera_player_single = 2131493945;

        public static int layout_camera_player_single_sdk = 2131493946;

        public static int layout_camera_player_three_way = 2131493947;

        public static int layout_camera_player_toolbar_timeline = 2131493948;

        public static int layout_camera_player_toolbar_view = 2131493949;

        public static int layout_camera_player_view = 2131493950;

        public static int layout_camera_show_error_view = 2131493951;

        public static int layout_camera_show_error_wifi_view = 2131493952;

        public static int layout_cloud_ad_view = 2131493953;

        public static int layout_cloud_recording_empty = 2131493954;

        public static int layout_cloud_reward_replay_control = 2131493955;

        public static int layout_cloud_reward_unlock_control = 2131493956;

        public static int layout_cruise_ctl = 2131493959;

        public static int layout_detection_area_item = 2131493961;

        public static int layout_detection_area_item_vertical = 2131493962;

        public static int layout_device_ad_item = 2131493963;

        public static int layout_device_add = 2131493964;

        public static int layout_device_business_list_item = 2131493966;

        public static int layout_device_business_wifi_use_service = 2131493967;

        public static int layout_device_card_add = 2131493968;

        public static int layout_device_card_item = 2131493969;

        public static int layout_device_close_dialog = 2131493970;

        public static int layout_device_info = 2131493971;

        public static int layout_device_item = 2131493972;

        public static int layout_device_item_highlight = 2131493973;

        public static int layout_device_item_lockbell = 2131493974;

        public static int layout_device_item_passive = 2131493975;

        public static int layout_device_item_tv_mode = 2131493976;

        public static int layout_device_list_doorbell_item = 2131493977;

        public static int layout_device_list_doorbell_item_card = 2131493978;

        public static int layout_device_list_doorbell_item_empty = 2131493979;

        public static int layout_device_list_doorbell_item_empty_card = 2131493980;

        public static int layout_device_list_doorbell_item_end = 2131493981;

        public static int layout_device_list_doorbell_item_end_card = 2131493982;

        public static int layout_device_list_loading_more = 2131493983;

        public static int layout_device_list_lockbell_item = 2131493984;

        public static int layout_device_list_lockbell_item_card = 2131493985;

        public static int layout_device_list_lockbell_item_end = 2131493986;

        public static int layout_device_list_lockbell_item_end_card = 2131493987;

        public static int layout_device_list_with_tabs = 2131493988;

        public static int layout_device_pop = 2131493989;
    }

	public static final class mipmap {
		public static int landscape_screencap_icon = 0x7f0d01c6;
		public static int landscape_screencap_on_icon = 0x7f0d01c7;
		public static int landscape_screenshot_icon = 0x7f0d01c8;
		public static int lark = 0x7f0d01c9;
		public static int last = 0x7f0d01ca;
		public static int left_info = 0x7f0d01cb;
		public static int left_screen_swap = 0x7f0d01cc;
		public static int live_connection_error = 0x7f0d01cd;
		public static int live_control = 0x7f0d01ce;
		public static int live_control_disable = 0x7f0d01cf;
		public static int live_device_list_down = 0x7f0d01d0;
		public static int live_device_list_up = 0x7f0d01d1;
		public static int live_playback = 0x7f0d01d4;
		public static int live_playback_disable = 0x7f0d01d5;
		public static int liveview_record_audio_normal = 0x7f0d01d6;
		public static int liveview_record_audio_pressed = 0x7f0d01d7;
		public static int loading = 0x7f0d01d8;
		public static int location = 0x7f0d01e5;
		public static int login_button = 0x7f0d01e6;
		public static int login_button_background = 0x7f0d01e7;
		public static int login_dis_btn = 0x7f0d01e8;
		public static int login_nor_btn = 0x7f0d01ea;
		public static int message_accurate = 0x7f0d021a;
		public static int message_body_disable = 0x7f0d021b;
		public static int message_inaccurate = 0x7f0d021f;
		public static int message_play_push_exit = 0x7f0d0222;
		public static int message_radio_btn = 0x7f0d0223;
		public static int message_radio_btn_checked = 0x7f0d0224;
		public static int microphone = 0x7f0d0225;
		public static int mine_hover = 0x7f0d0226;
		public static int mine_none = 0x7f0d0227;
		public static int mobile_data_service = 0x7f0d0228;
		public static int mobile_data_service_disable = 0x7f0d0229;
		public static int model = 0x7f0d022a;
		public static int motion_detection_high = 0x7f0d022b;
		public static int motion_detection_img = 0x7f0d022c;
		public static int motion_detection_low = 0x7f0d022d;
		public static int motion_detection_middle = 0x7f0d022e;
		public static int multi_player_left = 0x7f0d0232;
		public static int multi_player_right = 0x7f0d0233;
		public static int mute = 0x7f0d0234;
		public static int nav_add = 0x7f0d0235;
		public static int nav_menu = 0x7f0d0236;
		public static int nav_set = 0x7f0d0237;
		public static int network_data_show_switch_bg = 0x7f0d0239;
		public static int news = 0x7f0d023b;
		public static int next = 0x7f0d023c;
		public static int next2 = 0x7f0d023d;
		public static int nexts = 0x7f0d023e;
		public static int night_vision = 0x7f0d023f;
		public static int night_vision_day = 0x7f0d0240;
		public static int night_vision_night = 0x7f0d0241;
		public static int night_vision_night_body = 0x7f0d0242;
		public static int night_vision_night_light_off = 0x7f0d0243;
		public static int night_vision_night_light_on = 0x7f0d0244;
		public static int night_vision_night_mask = 0x7f0d0245;
		public static int no_choose = 0x7f0d0249;
		public static int no_cloud = 0x7f0d024a;
		public static int no_data_back = 0x7f0d024b;
		public static int no_pic = 0x7f0d024d;
		public static int no_pic2 = 0x7f0d024e;
		public static int no_user = 0x7f0d024f;
		public static int node = 0x7f0d0250;
		public static int nofind_device_flag = 0x7f0d0251;
		public static int nor_btn = 0x7f0d0252;
		public static int normal_mute = 0x7f0d0253;
		public static int nosee = 0x7f0d0254;
		public static int novice_guide_4g_cn = 0x7f0d0255;
		public static int novice_guide_4g_en = 0x7f0d0256;
		public static int novice_guide_ap_cn = 0x7f0d0257;
		public static int novice_guide_ap_en = 0x7f0d0258;
		public static int novice_guide_lan_cn = 0x7f0d0259;
		public static int novice_guide_lan_cn_1 = 0x7f0d025a;
		public static int novice_guide_lan_en = 0x7f0d025b;
		public static int novice_guide_lan_en_1 = 0x7f0d025c;
		public static int novice_guide_play = 0x7f0d025d;
		public static int novice_guide_qrcode_cn = 0x7f0d025e;
		public static int novice_guide_qrcode_en = 0x7f0d025f;
		public static int offline = 0x7f0d0260;
		public static int on_off = 0x7f0d0261;
		public static int palyback_mute = 0x7f0d0262;
		public static int park = 0x7f0d0263;
		public static int photograph = 0x7f0d0268;
		public static int picture_two = 0x7f0d026c;
		public static int picture_two_1 = 0x7f0d026d;
		public static int plan = 0x7f0d0270;
		public static int play = 0x7f0d0271;
		public static int play_type_cloud = 0x7f0d0272;
		public static int play_type_sd_card = 0x7f0d0273;
		public static int playback = 0x7f0d0274;
		public static int playback2 = 0x7f0d0275;
		public static int playback_cloud = 0x7f0d0276;
		public static int playback_datatime_line_video = 0x7f0d0277;
		public static int playback_full = 0x7f0d0278;
		public static int playback_indicator_time_bg = 0x7f0d0279;
		public static int playback_mute = 0x7f0d027a;
		public static int playback_no_data = 0x7f0d027b;
		public static int playback_pause = 0x7f0d027c;
		public static int playback_sd = 0x7f0d027d;
		public static int playback_sd_card = 0x7f0d027e;
		public static int playback_view_indicator_arrow = 0x7f0d027f;
		public static int playback_voice = 0x7f0d0280;
		public static int playback_zoom_guide_cn = 0x7f0d0281;
		public static int playback_zoom_guide_cn_1 = 0x7f0d0282;
		public static int playback_zoom_guide_en = 0x7f0d0283;
		public static int playback_zoom_guide_en_1 = 0x7f0d0284;
		public static int player_control = 0x7f0d0285;
		public static int player_control_bottom = 0x7f0d0286;
		public static int player_control_left = 0x7f0d0287;
		public static int player_control_right = 0x7f0d0288;
		public static int player_control_up = 0x7f0d0289;
		public static int player_full_screen = 0x7f0d028a;
		public static int player_mute_open = 0x7f0d028b;
		public static int player_voice_open = 0x7f0d028c;
		public static int popup = 0x7f0d028f;
		public static int popup_1 = 0x7f0d0290;
		public static int portrait_player_full_screen = 0x7f0d0291;
		public static int pre_pos_delete = 0x7f0d0294;
		public static int pressed_talk = 0x7f0d0297;
		public static int ptz_control_bg = 0x7f0d029a;
		public static int ptz_control_bg_disable_new = 0x7f0d029b;
		public static int ptz_control_bg_disable_new_1 = 0x7f0d029c;
		public static int qr_code = 0x7f0d02ab;
		public static int qr_pic = 0x7f0d02ac;
		public static int re_video = 0x7f0d02af;
		public static int read = 0x7f0d02b0;
		public static int right_screen_swap = 0x7f0d02b5;
		public static int rotate = 0x7f0d02b6;
		public static int rotate_set_back = 0x7f0d02b7;
		public static int rotate_set_front = 0x7f0d02b8;
		public static int run = 0x7f0d02b9;
		public static int scan = 0x7f0d02ba;
		public static int scan_bottom = 0x7f0d02bb;
		public static int scan_bottom_1 = 0x7f0d02bc;
		public static int scan_icon_scanline = 0x7f0d02bd;
		public static int scan_qrcode_camera_changed = 0x7f0d02be;
		public static int scan_qrcode_camera_changed_pressed = 0x7f0d02bf;
		public static int screencap_icon = 0x7f0d02c1;
		public static int screencap_recording = 0x7f0d02c2;
		public static int screencap_recording_landscape = 0x7f0d02c3;
		public static int screenshot_icon = 0x7f0d02c4;
		public static int screenshots = 0x7f0d02c5;
		public static int sdcard1 = 0x7f0d02c6;
		public static int sdcard2 = 0x7f0d02c7;
		public static int sdcard3 = 0x7f0d02c8;
		public static int sdcard_nodata = 0x7f0d02c9;
		public static int search_ok = 0x7f0d02ca;
		public static int seekbar_thumb = 0x7f0d02cb;
		public static int seepw = 0x7f0d02cc;
		public static int set = 0x7f0d02ce;
		public static int set_completed = 0x7f0d02cf;
		public static int setting = 0x7f0d02d0;
		public static int settings_night_version_open_day = 0x7f0d02d1;
		public static int settings_night_version_open_night = 0x7f0d02d2;
		public static int settings_sdcard_error = 0x7f0d02d3;
		public static int share = 0x7f0d02d4;
		public static int shares = 0x7f0d02d5;
		public static int sim = 0x7f0d02d6;
		public static int sim_service_expired = 0x7f0d02d7;
		public static int speed_down_small = 0x7f0d02d9;
		public static int state = 0x7f0d02dc;
		public static int suspended = 0x7f0d02dd;
		public static int talk = 0x7f0d02de;
		public static int talk3 = 0x7f0d02df;
		public static int talk_full = 0x7f0d02e0;
		public static int text_tip = 0x7f0d02e5;
		public static int time_zone = 0x7f0d02e7;
		public static int today_not_data = 0x7f0d02e8;
		public static int tongzhi = 0x7f0d02e9;
		public static int track_empty = 0x7f0d02ea;
		public static int trans_bg = 0x7f0d02eb;
		public static int upgrade = 0x7f0d02ef;
		public static int user_avatar = 0x7f0d02f1;
		public static int video = 0x7f0d02f2;
		public static int video_list = 0x7f0d02f3;
		public static int video_play_back_default_bg = 0x7f0d02f4;
		public static int view = 0x7f0d02f5;
		public static int virtual = 0x7f0d02f6;
		public static int virtual_1 = 0x7f0d02f7;
		public static int warn_voice = 0x7f0d0303;
		public static int warning = 0x7f0d0304;
		public static int watermark = 0x7f0d0306;
		public static int week_day_check = 0x7f0d0308;
		public static int wifi = 0x7f0d030a;
		public static int wifi_device = 0x7f0d030b;
		public static int wifi_device_add = 0x7f0d030c;
		public static int wifi_lock = 0x7f0d030d;
		public static int wifi_low = 0x7f0d030e;
		public static int wifi_luetooth_open = 0x7f0d030f;
		public static int wifi_middle = 0x7f0d0310;
		public static int wifi_show = 0x7f0d0311;
		public static int wifi_strong = 0x7f0d0312;
		public static int without = 0x7f0d0313;
		public static int zhuizong = 0x7f0d0340;
		public static int zoom_bar_thumb = 0x7f0d0341;
		public static int zoom_ex_in = 0x7f0d0342;
		public static int zoom_ex_out = 0x7f0d0343;
		public static int zoom_in = 0x7f0d0344;
		public static int zoom_out = 0x7f0d0345;

		private mipmap() {
		}
	}

	public static final class string {
		public static int channel_video_stream_unavailable = 0x7f100261;
		public static int control_screen_associate = 0x7f1002cc;
		public static int control_screen_associating = 0x7f1002cd;
		public static int control_screen_association_failed = 0x7f1002ce;
		public static int control_screen_cancel = 0x7f1002cf;
		public static int control_screen_choose_door = 0x7f1002d0;
		public static int control_screen_confirm = 0x7f1002d1;
		public static int control_screen_done = 0x7f1002d2;
		public static int control_screen_door = 0x7f1002d3;
		public static int control_screen_loading = 0x7f1002d4;
		public static int control_screen_no_door = 0x7f1002d5;
		public static int control_screen_notice = 0x7f1002d6;
		public static int control_screen_offline = 0x7f1002d7;
		public static int control_screen_one_door = 0x7f1002d8;
		public static int control_screen_online = 0x7f1002d9;
		public static int control_screen_query_failed = 0x7f1002da;
		public static int control_screen_retry = 0x7f1002db;
		public static int control_screen_send_wifi_failed = 0x7f1002dc;
		public static int control_screen_sending_wifi = 0x7f1002dd;
		public static int control_screen_success = 0x7f1002de;
		public static int control_screen_success_message = 0x7f1002df;
		public static int control_screen_understood = 0x7f1002e0;
		public static int splice_bottom_fullscreen = 0x7f100b15;
		public static int splice_top_fullscreen = 0x7f100b16;

		private string() {
		}
	}

	public static final class style {
		public static int AC_Widget_ProgressBar = 0x7f110000;
		public static int ActionSheetDialogAnimation = 0x7f110002;
		public static int ActionSheetDialogStyle = 0x7f110003;
		public static int Animation_NoTransition = 0x7f110012;
		public static int AppDarkTheme = 0x7f110013;
		public static int AppDarkTheme_Lamp = 0x7f110014;
		public static int AppGray2BlueTheme = 0x7f110015;
		public static int AppGrayTheme = 0x7f110017;
		public static int AppTheme = 0x7f110018;
		public static int AppTheme_AppBarOverlay = 0x7f110019;
		public static int AppTheme_NoActionBar = 0x7f11001a;
		public static int AppTheme_PopupOverlay = 0x7f11001b;
		public static int BaseDialog = 0x7f1100f9;
		public static int Base_Widget_Design_TabLayout = 0x7f1100eb;
		public static int CircularCheckBox = 0x7f11010d;
		public static int DialogStyle = 0x7f110117;
		public static int DialogStyleTheme = 0x7f110118;
		public static int FullWithStatusTheme = 0x7f110123;
		public static int FullscreenTheme = 0x7f110124;
		public static int MyDialogStyle = 0x7f110143;
		public static int MyEditText = 0x7f110144;
		public static int NavAppTheme = 0x7f110146;
		public static int TextAppearance_Design_Tab = 0x7f1101fb;
		public static int Theme_HotStartAd_Translucent = 0x7f110231;
		public static int actionBarTitle = 0x7f11036e;
		public static int bottom_popup_window_style = 0x7f110384;
		public static int def_horizonta_marquee_view_layout = 0x7f110387;
		public static int deviceDialogStyle = 0x7f110388;
		public static int dialogstyle = 0x7f110389;
		public static int loading_dialog = 0x7f1103a1;
		public static int textview_style = 0x7f1103d1;
		public static int translucentDialogStyle = 0x7f1103d3;

		private style() {
		}
	}

	public static final class styleable {
		public static int ACCameraShowErrorView_errorImage = 0x00000000;
		public static int ACCameraShowErrorView_errorTextColor = 0x00000001;
		public static int ACCameraShowErrorView_errorTextTipColor = 0x00000002;
		public static int ACCameraShowErrorView_showErrorImage = 0x00000003;
		public static int ACMediaController_ac_scalable = 0x00000000;
		public static int ACVideoView_ac_autoRotation = 0x00000000;
		public static int ACVideoView_ac_fitXY = 0x00000001;
		public static int CirclePageIndicator_android_background = 0x00000001;
		public static int CirclePageIndicator_android_orientation = 0x00000000;
		public static int CirclePageIndicator_c_radius = 0x00000002;
		public static int CirclePageIndicator_centered = 0x00000003;
		public static int CirclePageIndicator_fillColor = 0x00000004;
		public static int CirclePageIndicator_pageColor = 0x00000005;
		public static int CirclePageIndicator_snap = 0x00000006;
		public static int CirclePageIndicator_strokeColor = 0x00000007;
		public static int CirclePageIndicator_strokeWidth = 0x00000008;
		public static int CustomCircleProgressBar_direction = 0x00000000;
		public static int CustomCircleProgressBar_inside_color = 0x00000001;
		public static int CustomCircleProgressBar_max_progress = 0x00000002;
		public static int CustomCircleProgressBar_outside_color = 0x00000003;
		public static int CustomCircleProgressBar_outside_radius = 0x00000004;
		public static int CustomCircleProgressBar_progress = 0x00000005;
		public static int CustomCircleProgressBar_progress_text_color = 0x00000006;
		public static int CustomCircleProgressBar_progress_text_size = 0x00000007;
		public static int CustomCircleProgressBar_progress_width = 0x00000008;
		public static int Custom_Round_Image_View_left_bottom_radius = 0x00000000;
		public static int Custom_Round_Image_View_left_top_radius = 0x00000001;
		public static int Custom_Round_Image_View_radius = 0x00000002;
		public static int Custom_Round_Image_View_right_bottom_radius = 0x00000003;
		public static int Custom_Round_Image_View_right_top_radius = 0x00000004;
		public static int DefaultTimeBar_ad_marker_color = 0x00000000;
		public static int DefaultTimeBar_ad_marker_width = 0x00000001;
		public static int DefaultTimeBar_bar_gravity = 0x00000002;
		public static int DefaultTimeBar_bar_height = 0x00000003;
		public static int DefaultTimeBar_buffered_color = 0x00000004;
		public static int DefaultTimeBar_played_ad_marker_color = 0x00000005;
		public static int DefaultTimeBar_played_color = 0x00000006;
		public static int DefaultTimeBar_scrubber_color = 0x00000007;
		public static int DefaultTimeBar_scrubber_disabled_size = 0x00000008;
		public static int DefaultTimeBar_scrubber_dragged_size = 0x00000009;
		public static int DefaultTimeBar_scrubber_drawable = 0x0000000a;
		public static int DefaultTimeBar_scrubber_enabled_size = 0x0000000b;
		public static int DefaultTimeBar_touch_target_height = 0x0000000c;
		public static int DefaultTimeBar_unplayed_color = 0x0000000d;
		public static int DrawableTextView_drawableBottomHeight = 0x00000000;
		public static int DrawableTextView_drawableBottomWidth = 0x00000001;
		public static int DrawableTextView_drawableEndHeight = 0x00000002;
		public static int DrawableTextView_drawableEndWidth = 0x00000003;
		public static int DrawableTextView_drawableStartHeight = 0x00000004;
		public static int DrawableTextView_drawableStartWidth = 0x00000005;
		public static int DrawableTextView_drawableTopHeight = 0x00000006;
		public static int DrawableTextView_drawableTopWidth = 0x00000007;
		public static int DrawableTextView_enableCenterDrawables = 0x00000008;
		public static int DrawableTextView_enableTextInCenter = 0x00000009;
		public static int HorizontaMarqueeView_anim_down = 0x00000000;
		public static int HorizontaMarqueeView_anim_duration_second = 0x00000001;
		public static int HorizontaMarqueeView_anim_left = 0x00000002;
		public static int HorizontaMarqueeView_anim_right = 0x00000003;
		public static int HorizontaMarqueeView_anim_up = 0x00000004;
		public static int HorizontaMarqueeView_color = 0x00000005;
		public static int HorizontaMarqueeView_desc = 0x00000006;
		public static int HorizontaMarqueeView_size = 0x00000007;
		public static int HorizontaMarqueeView_text_background = 0x00000008;
		public static int ImageBlurView_srcMaker = 0x00000000;
		public static int LazyViewPager_init_lazy_item_offset = 0x00000000;
		public static int LineWaveVoiceView_voiceLineColor = 0x00000000;
		public static int LineWaveVoiceView_voiceLineWidth = 0x00000001;
		public static int LineWaveVoiceView_voiceTextColor = 0x00000002;
		public static int LineWaveVoiceView_voiceTextSize = 0x00000003;
		public static int LoadingButton_disableClickOnLoading = 0x00000000;
		public static int LoadingButton_enableShrink = 0x00000001;
		public static int LoadingButton_endCompleteDrawable = 0x00000002;
		public static int LoadingButton_endDrawableAppearTime = 0x00000003;
		public static int LoadingButton_endDrawableDuration = 0x00000004;
		public static int LoadingButton_endFailDrawable = 0x00000005;
		public static int LoadingButton_loadingDrawableColor = 0x00000006;
		public static int LoadingButton_loadingDrawablePosition = 0x00000007;
		public static int LoadingButton_loadingEndDrawableSize = 0x00000008;
		public static int LoadingButton_restoreTextWhenEnd = 0x00000009;
		public static int LoadingButton_shrinkDuration = 0x0000000a;
		public static int MarqueeTextView_tColor = 0x00000000;
		public static int MarqueeTextView_tDirection = 0x00000001;
		public static int MarqueeTextView_tRepeat = 0x00000002;
		public static int MarqueeTextView_tSize = 0x00000003;
		public static int MarqueeTextView_tSpeed = 0x00000004;
		public static int MarqueeTextView_tStartPoint = 0x00000005;
		public static int RecyclerWheelPicker_rwp_decorationColor = 0x00000000;
		public static int RecyclerWheelPicker_rwp_decorationSize = 0x00000001;
		public static int RecyclerWheelPicker_rwp_textColor = 0x00000002;
		public static int RecyclerWheelPicker_rwp_textSize = 0x00000003;
		public static int RecyclerWheelPicker_rwp_unitColor = 0x00000004;
		public static int RecyclerWheelPicker_rwp_unitSize = 0x00000005;
		public static int SpreadView_spread_center_color = 0x00000000;
		public static int SpreadView_spread_delay_milliseconds = 0x00000001;
		public static int SpreadView_spread_distance = 0x00000002;
		public static int SpreadView_spread_max_radius = 0x00000003;
		public static int SpreadView_spread_radius = 0x00000004;
		public static int SpreadView_spread_spread_color = 0x00000005;
		public static int TickerView_tickerScrollSpeed = 0x00000000;
		public static int TickerView_tickerText = 0x00000001;
		public static int TickerView_tickerTextColor = 0x00000002;
		public static int TickerView_tickerTextSize = 0x00000003;
		public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x00000000;
		public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
		public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
		public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000003;
		public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000004;
		public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;
		public static int WheelView_isLoop = 0x00000000;
		public static int WheelView_itemVisibleNum = 0x00000001;
		public static int WheelView_lineColor = 0x00000002;
		public static int WheelView_lineSpaceingDimens = 0x00000003;
		public static int WheelView_textBoldCenter = 0x00000004;
		public static int WheelView_textBoldOuter = 0x00000005;
		public static int WheelView_textColorCenter = 0x00000006;
		public static int WheelView_textColorLast = 0x00000007;
		public static int WheelView_textColorOuter = 0x00000008;
		public static int WheelView_textOffset = 0x00000009;
		public static int WheelView_textSizeCenter = 0x0000000a;
		public static int WheelView_textSizeOuter = 0x0000000b;
		public static int WheelView_wheelGravity = 0x0000000c;
		public static int ZoomPanTextureView_cornerRadius = 0x00000000;
		public static int ZoomPanTextureView_cornerRadiusEnabled = 0x00000001;
		public static int ZoomableTextureView_maxScale = 0x00000000;
		public static int ZoomableTextureView_minScale = 0x00000001;
		public static int[] ACCameraShowErrorView = {0x7f04030e, 0x7f040310, 0x7f040311, 0x7f04078b};
		public static int[] ACMediaController = {0x7f04000a};
		public static int[] ACVideoView = {0x7f040008, 0x7f040009};
		public static int[] CirclePageIndicator = {0x010100c4, 0x010100d4, 0x7f0401de, 0x7f0401e7, 0x7f040330,
				0x7f040629, 0x7f0407a1, 0x7f0407d1, 0x7f0407d2};
		public static int[] CustomCircleProgressBar = {0x7f0402aa, 0x7f0403d3, 0x7f0405b4, 0x7f04061b, 0x7f04061c,
				0x7f040667, 0x7f040674, 0x7f040675, 0x7f040676};
		public static int[] Custom_Round_Image_View = {0x7f04054d, 0x7f04054f, 0x7f0406dc, 0x7f0406f8, 0x7f0406fa};
		public static int[] DefaultTimeBar = {0x7f04003d, 0x7f04003e, 0x7f04007f, 0x7f040080, 0x7f0401b4, 0x7f040642,
				0x7f040643, 0x7f04075d, 0x7f04075e, 0x7f04075f, 0x7f040760, 0x7f040761, 0x7f0408a1, 0x7f0408cd};
		public static int[] DrawableTextView = {0x7f0402c5, 0x7f0402c6, 0x7f0402c8, 0x7f0402c9, 0x7f0402ce, 0x7f0402cf,
				0x7f0402d3, 0x7f0402d4, 0x7f0402f3, 0x7f0402f7};
		public static int[] HorizontaMarqueeView = {0x7f04004e, 0x7f04004f, 0x7f040050, 0x7f040051, 0x7f040052,
				0x7f040233, 0x7f04029e, 0x7f04079a, 0x7f040853};
		public static int[] ImageBlurView = {0x7f0407b7};
		public static int[] LazyViewPager = {0x7f0403cb};
		public static int[] LineWaveVoiceView = {0x7f0408e1, 0x7f0408e2, 0x7f0408e3, 0x7f0408e4};
		public static int[] LoadingButton = {0x7f0402ab, 0x7f0402f6, 0x7f0402f9, 0x7f0402fa, 0x7f0402fb, 0x7f0402fc,
				0x7f040571, 0x7f040572, 0x7f040573, 0x7f0406e7, 0x7f040794};
		public static int[] MarqueeTextView = {0x7f0407fd, 0x7f0407fe, 0x7f0407ff, 0x7f040800, 0x7f040801, 0x7f040802};
		public static int[] RecyclerWheelPicker = {0x7f04073c, 0x7f04073d, 0x7f04073e, 0x7f04073f, 0x7f040740,
				0x7f040741};
		public static int[] SpreadView = {0x7f0407b0, 0x7f0407b1, 0x7f0407b2, 0x7f0407b3, 0x7f0407b4, 0x7f0407b5};
		public static int[] TickerView = {0x7f040876, 0x7f040877, 0x7f040878, 0x7f040879};
		public static int[] ViewPagerIndicator = {0x7f0408e5, 0x7f0408e6, 0x7f0408e7, 0x7f0408e8, 0x7f0408e9,
				0x7f0408ea};
		public static int[] WheelView = {0x7f0403df, 0x7f04042d, 0x7f040555, 0x7f04055c, 0x7f04083e, 0x7f04083f,
				0x7f040843, 0x7f040844, 0x7f040845, 0x7f04084c, 0x7f04084f, 0x7f040850, 0x7f0408fa};
		public static int[] ZoomPanTextureView = {0x7f040269, 0x7f04026a};
		public static int[] ZoomableTextureView = {0x7f0405b0, 0x7f0405bc};

		private styleable() {
		}
	}

	public static final class xml {
		public static int network_security_config = 0x7f130014;
		public static int provider_paths = 0x7f130016;

		private xml() {
		}
	}
}
