package com.tg.car;

public final class R {

    public static final class drawable {

        private drawable() {}

        public static int drive_map_bkg_imagebutton = 2131231385;
        public static int drive_map_button = 2131231386;
        public static int drive_map_button1 = 2131231387;
        public static int drive_map_button3 = 2131231388;
        public static int ic_edit = 2131231663;
        public static int ic_parking_spot = 2131231798;
        public static int ic_save = 2131231825;
        public static int shape_drive_record_item_left = 2131233224;
        public static int shape_drive_record_item_left1 = 2131233225;
        public static int shape_drive_record_item_left2 = 2131233226;
        public static int shape_drive_record_item_left3 = 2131233227;
        public static int shape_drive_record_item_left4 = 2131233228;
        public static int shape_electric_fence_bg = 2131233229;
        public static int shape_electric_fence_progress = 2131233230;
        public static int shape_white_r40 = 2131233317;
        public static int shape_white_r50 = 2131233319;
    }

    public static final class id {

        private id() {}

        public static int back = 2131296766;
        public static int back_toolbar = 2131296773;
        public static int btn_map_open_vip = 2131297170;
        public static int carRunStateGroup = 2131297329;
        public static int carStopStateGroup = 2131297330;
        public static int car_drive_distance = 2131297331;
        public static int car_drive_longtime = 2131297332;
        public static int dividing_line = 2131297773;
        public static int drive_back = 2131297823;
        public static int drive_record_detail_aver_speed = 2131297824;
        public static int drive_record_detail_aver_speed2 = 2131297825;
        public static int drive_record_detail_datetime = 2131297826;
        public static int drive_record_detail_end_address = 2131297827;
        public static int drive_record_detail_end_time = 2131297828;
        public static int drive_record_detail_info = 2131297829;
        public static int drive_record_detail_left_line = 2131297830;
        public static int drive_record_detail_max_speed = 2131297831;
        public static int drive_record_detail_max_speed2 = 2131297832;
        public static int drive_record_detail_mileage = 2131297833;
        public static int drive_record_detail_mileage2 = 2131297834;
        public static int drive_record_detail_param_name_layout = 2131297835;
        public static int drive_record_detail_param_value_layout = 2131297836;
        public static int drive_record_detail_start_address = 2131297837;
        public static int drive_record_detail_start_time = 2131297838;
        public static int drive_record_detail_total_hour = 2131297839;
        public static int drive_record_detail_total_min = 2131297840;
        public static int drive_record_detail_total_min2 = 2131297841;
        public static int drive_record_detail_total_time = 2131297842;
        public static int drive_record_detail_webview = 2131297843;
        public static int drive_record_item_datetime = 2131297844;
        public static int drive_record_item_end_address = 2131297845;
        public static int drive_record_item_end_time = 2131297846;
        public static int drive_record_item_left_line = 2131297847;
        public static int drive_record_item_start_address = 2131297848;
        public static int drive_record_item_start_time = 2131297849;
        public static int drive_time = 2131297851;
        public static int edit = 2131297872;
        public static int historicalRoute = 2131298303;
        public static int infoFlowBarrier = 2131298455;
        public static int infoPanel = 2131298456;
        public static int line = 2131299543;
        public static int noDriveRecode = 2131300258;
        public static int noRecordDesc = 2131300259;
        public static int parkingSpotIc = 2131300357;
        public static int recordList = 2131301148;
        public static int relative_parent = 2131301201;
        public static int rl_bkg = 2131301292;
        public static int rl_map = 2131301331;
        public static int seepUnit = 2131301905;
        public static int speed = 2131302076;
        public static int startAddress = 2131302119;
        public static int startingPointIc = 2131302127;
        public static int state = 2131302128;
        public static int stateIc = 2131302137;
        public static int stopStateDesc = 2131302153;
        public static int text_hour = 2131302319;
        public static int tg_map = 2131302353;
        public static int timeAndSpeed = 2131302375;
        public static int tv_drive_record = 2131302693;
        public static int tv_sure = 2131302917;
        public static int view = 2131303091;
        public static int view2 = 2131303093;
    }

    public static final class layout {

        private layout() {}

        public static int activity_drive_record_detail = 2131493003;
        public static int activity_electric_fence = 2131493006;
        public static int activity_historical_route = 2131493028;
        public static int activity_map_drive_record_detail = 2131493055;
        public static int drive_record_item = 2131493449;
        public static int layout_history_location = 2131494015;
        public static int map_drive_record_item = 2131494199;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int car_drive_record = 2131558509;
        public static int drive_localtion2 = 2131558578;
        public static int drive_location = 2131558579;
        public static int drive_location1 = 2131558580;
        public static int no_drive_record = 2131558988;
        public static int time = 2131559142;
        public static int webview_back_up = 2131559175;
    }
}
