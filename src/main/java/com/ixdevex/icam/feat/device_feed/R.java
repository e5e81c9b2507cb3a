package com.ixdevex.icam.feat.device_feed;

public final class R {
  public static final class drawable {
    private drawable() {}

    public static int feeder_details_bg = 2131231393;

    public static int bg_oversea_time_picker_mode_selected = 2131231211;

    public static int ic_feed_manual_background = 2131231673;

    public static int ic_tease = 2131232151;

    public static int ic_microphone = 2131231783;

    public static int ic_records = 2131231821;

    public static int ic_feed = 2131231672;

    public static int ic_timings = 2131232155;

    public static int ic_tease_circle = 2131232152;

    public static int layer_list_feeder_background = 2131232490;

    public static int ic_tease_shake = 2131232153;
  }

  public static final class id {
    private id() {}

    public static int cb_monday = 2131297363;

    public static int title = 2131302408;

    public static int timeOptionsContainer = 2131302381;

    public static int feedAmount = 2131297970;

    public static int modeTabContainer = 2131299877;

    public static int timingTime = 2131302396;

    public static int constraintLayout = 2131297548;

    public static int manualFeedIcon = 2131299791;

    public static int shake = 2131301984;

    public static int cancel = 2131297322;

    public static int hourWheel = 2131298323;

    public static int item_slow_feeding = 2131298490;

    public static int laserLed = 2131299418;

    public static int confirm = 2131297525;

    public static int dateList = 2131297610;

    public static int timingTimeTitle = 2131302397;

    public static int twelveHourButton = 2131302984;

    public static int ringVoiceLayout = 2131301262;

    public static int embeddedPtzPanel = 2131297898;

    public static int voiceCustomLayout = 2131303268;

    public static int cover = 2131297575;

    public static int ringVoiceIcon = 2131301261;

    public static int recordsButton = 2131301155;

    public static int feedAmountTitle = 2131297971;

    public static int manualFeedContainer = 2131299790;

    public static int minuteWheel = 2131299874;

    public static int voiceItemIcon = 2131303271;

    public static int ptz = 2131300577;

    public static int number = 2131300291;

    public static int desc = 2131297642;

    public static int submit = 2131302166;

    public static int twentyFourHourButton = 2131302985;

    public static int copiesOptions = 2131297562;

    public static int periodWheel = 2131300375;

    public static int laserOnOff = 2131299419;

    public static int close = 2131297441;

    public static int manualFeedText = 2131299792;

    public static int feedControlContainer = 2131297974;

    public static int teaseText = 2131302248;

    public static int ptz_universal = 2131300587;

    public static int closeEmbeddedPtz = 2131297447;

    public static int feedControl = 2131297973;

    public static int embeddedPtz = 2131297897;

    public static int voiceCustomIcon = 2131303267;

    public static int timingsButton = 2131302399;

    public static int copiesText = 2131297563;

    public static int voicePetRecyclerView = 2131303276;

    public static int voiceItemOverlay = 2131303272;

    public static int voiceItemContainer = 2131303270;

    public static int manualFeedingText = 2131299793;

    public static int voicePetButton = 2131303274;

    public static int resetLL = 2131301215;

    public static int emptyHint = 2131297902;

    public static int voiceItemText = 2131303273;

    public static int voicePetText = 2131303277;

    public static int microphoneButton = 2131299865;

    public static int circle = 2131297426;

    public static int ptz_container = 2131300584;

    public static int laserOnOffText = 2131299420;

    public static int teaseButton = 2131302247;

    public static int feedButton = 2131297972;

    public static int taskList = 2131302238;
  }

  public static final class layout {
    private layout() {}

    public static int dialog_oversea_time_picker = 2131493406;

    public static int fragment_c19_feeder_control = 2131493521;

    public static int layout_timing_tasks_item = 2131494136;

    public static int activity_feed_timing_task = 2131493015;

    public static int dialog_tease = 2131493425;

    public static int fragment_feeder_control = 2131493533;

    public static int layout_timing_task_date_item = 2131494135;

    public static int dialog_voice_pet_landscape = 2131493434;

    public static int item_voice_pet_horizon = 2131493696;

    public static int dialog_voice_pet = 2131493433;

    public static int layout_feed_copies_item = 2131494005;

    public static int activity_feed_timing_task_details = 2131493016;

    public static int item_voice_pet = 2131493695;

    public static int activity_simple_feeder_details = 2131493122;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int feed_dog_cat = 2131558589;
  }
}
