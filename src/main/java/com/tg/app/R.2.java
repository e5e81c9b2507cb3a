package com.tg.app;

public final class R {

    public static final class id {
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
}
