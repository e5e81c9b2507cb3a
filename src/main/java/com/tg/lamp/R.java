package com.tg.lamp;

public final class R {
	public static final class attr {
		private attr() {}

		public static int ptz_orientation = 2130970246;

		public static int speaking_orientation = 2130970532;
	}

	public static final class drawable {
		private drawable() {}

		public static int lamp_play_progress_bg = 2131232477;

		public static int lamp_play_progress_thumb = 2131232478;
	}

	public static final class id {
		private id() {}

		public static int bottom_container = 2131296981;

		public static int btn_camera_live_speaking = 2131297071;

		public static int btn_doorbell_hangup = 2131297140;

		public static int btn_doorbell_mute = 2131297141;

		public static int btn_doorbell_ring_answer = 2131297142;

		public static int btn_doorbell_ring_hangup = 2131297143;

		public static int btn_doorbell_unlock = 2131297144;

		public static int btn_lamp_player_screen = 2131297163;

		public static int camera_live_light_view = 2131297277;

		public static int doorbell_player_view = 2131297787;

		public static int doorbell_player_view_layout = 2131297788;

		public static int doorbell_player_view_status = 2131297789;

		public static int horizontal = 2131298320;

		public static int iv_arrow_first = 2131298521;

		public static int iv_arrow_second = 2131298522;

		public static int iv_shadow_layout = 2131298633;

		public static int lamp_play_pause = 2131299410;

		public static int lamp_sb_single = 2131299412;

		public static int lamp_wifi_light_ai = 2131299413;

		public static int lamp_wifi_light_delay_close = 2131299414;

		public static int lamp_wifi_light_state = 2131299415;

		public static int layout_door_lock_answered = 2131299460;

		public static int layout_doorlock_root = 2131299464;

		public static int ll_layout = 2131299644;

		public static int ll_ptz_layout = 2131299666;

		public static int mic_status_tv = 2131299861;

		public static int ptz_direction = 2131300585;

		public static int record_view_icon_inside = 2131301153;

		public static int rel_camera_live_micphone = 2131301184;

		public static int rel_doorbell_ring = 2131301192;

		public static int rl_bkg = 2131301292;

		public static int rl_sb_single_bkg = 2131301365;

		public static int sb_single = 2131301531;

		public static int settings_list = 2131301968;

		public static int shadow_shadow_layout = 2131301983;

		public static int text_doorbell_duration = 2131302313;

		public static int text_doorbell_ring = 2131302315;

		public static int tv_add = 2131302547;

		public static int tv_doorbell_unlock = 2131302684;

		public static int vertical = 2131303073;

		public static int video_cover = 2131303087;

		public static int view_speaking = 2131303110;

		public static int voice_view_icon_inside = 2131303282;

		public static int yc_shadow_layout = 2131303367;
	}

	public static final class layout {
		private layout() {}

		public static int activity_lamp_call = 2131493039;

		public static int lamp_player_progress = 2131493900;

		public static int lamp_sitting = 2131493901;

		public static int lamp_wifi_light = 2131493904;

		public static int layout_lamp_hor = 2131494027;

		public static int layout_lamp_ver = 2131494033;

		public static int layout_ptz_dir_hor = 2131494092;

		public static int layout_ptz_dir_ver = 2131494093;

		public static int layout_speaking_hor = 2131494119;

		public static int layout_speaking_ver = 2131494120;
	}

	public static final class styleable {
		private styleable() {}

		public static int[] PtzDirectionView = {
			2130970246
		};

		public static int PtzDirectionView_ptz_orientation;

		public static int[] SpeakingView = {
			2130970532
		};

		public static int SpeakingView_speaking_orientation;
	}
}
