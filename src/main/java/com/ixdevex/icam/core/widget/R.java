package com.ixdevex.icam.core.widget;

public final class R {
    public static final class anim {
        private anim() {
        }

        public static int anim_popup_down = 2130771984;
        public static int anim_popup_up = 2130771985;
    }

    public static final class attr {
        private attr() {
        }

        public static int isLight = 2130969565;
        public static int isLoop = 2130969567;
        public static int itemVisibleNum = 2130969645;
        public static int lineColor = 2130969941;
        public static int lineSpaceingDimens = 2130969948;
        public static int textBoldCenter = 2130970686;
        public static int textBoldOuter = 2130970687;
        public static int textColorCenter = 2130970691;
        public static int textColorLast = 2130970692;
        public static int textColorOuter = 2130970693;
        public static int textOffset = 2130970700;
        public static int textSizeCenter = 2130970703;
        public static int textSizeOuter = 2130970704;
        public static int wheelGravity = 2130970874;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_slider_picker_progress_drawable = 2131230959;
        public static int ic_calendar = 2131231610;
        public static int ic_radio_btn_checked = 2131231818;
        public static int ic_radio_btn_normal = 2131231819;
        public static int ic_slider_thumb = 2131231849;
        public static int selector_radio_btn = 2131233135;
        public static int shape_day_message = 2131233199;
        public static int shape_day_normal = 2131233200;
        public static int shape_day_normal_dark = 2131233201;
        public static int shape_day_selected = 2131233202;
    }

    public static final class id {
        private id() {
        }

        public static int affirm = 2131296437;
        public static int badge = 2131296778;
        public static int calendar = 2131297264;
        public static int calendarDayLayout = 2131297266;
        public static int calendarRoot = 2131297267;
        public static int cancel = 2131297322;
        public static int cb_monday = 2131297363;
        public static int center = 2131297369;
        public static int checkBox = 2131297401;
        public static int checkbox = 2131297408;
        public static int confirm = 2131297525;
        public static int description = 2131297645;
        public static int dialog_week_time_cancel = 2131297755;
        public static int dialog_week_time_hour = 2131297757;
        public static int dialog_week_time_line = 2131297758;
        public static int dialog_week_time_minute = 2131297759;
        public static int dialog_week_time_submit = 2131297760;
        public static int endValue = 2131297911;
        public static int lastMonth = 2131299428;
        public static int left = 2131299513;
        public static int list = 2131299567;
        public static int lockImageView = 2131299732;
        public static int message = 2131299840;
        public static int negative = 2131300233;
        public static int negativeButton = 2131300234;
        public static int nextMonth = 2131300247;
        public static int notPrompt = 2131300279;
        public static int numberOptions = 2131300292;
        public static int numberOptionsContainer = 2131300293;
        public static int optionsRv = 2131300318;
        public static int pickValue = 2131300382;
        public static int positive = 2131300444;
        public static int positiveButton = 2131300445;
        public static int radioRv = 2131301120;
        public static int right = 2131301237;
        public static int slider = 2131302050;
        public static int startValue = 2131302124;
        public static int textView = 2131302294;
        public static int title = 2131302408;
        public static int titleAndMessageBarrier = 2131302412;
        public static int weekTitleLayout = 2131303321;
        public static int yearMonthTitle = 2131303376;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_alert_bottom = 2131493361;
        public static int dialog_app_alert = 2131493362;
        public static int dialog_app_radio_picker = 2131493363;
        public static int dialog_app_slider_picker = 2131493364;
        public static int dialog_calendar = 2131493369;
        public static int dialog_calendar_horizon = 2131493370;
        public static int dialog_radio_list_bottom = 2131493417;
        public static int layout_calendar = 2131493929;
        public static int layout_calendar_day = 2131493931;
        public static int layout_calendar_lanscape = 2131493932;
        public static int layout_calendar_week = 2131493934;
        public static int layout_calendar_week_container = 2131493935;
        public static int layout_number_picker = 2131494072;
        public static int layout_radio_dialog = 2131494101;
        public static int layout_radio_options = 2131494102;
        public static int layout_radio_title = 2131494103;
        public static int layout_time_picker = 2131494133;
        public static int layout_week_picker = 2131494146;
        public static int layout_week_picker_item = 2131494147;
    }

    public static final class style {
        private style() {
        }

        public static int BottomAnimationStyle = 2131820804;
        public static int BottomDialogStyle = 2131820805;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int CalendarView_cv_daySize = 0;
        public static int CalendarView_cv_dayViewResource = 1;
        public static int CalendarView_cv_monthFooterResource = 2;
        public static int CalendarView_cv_monthHeaderResource = 3;
        public static int CalendarView_cv_monthViewClass = 4;
        public static int CalendarView_cv_orientation = 5;
        public static int CalendarView_cv_outDateStyle = 6;
        public static int CalendarView_cv_scrollPaged = 7;
        public static int CalendarView_isLight = 8;
        public static int WheelView_isLoop = 0;
        public static int WheelView_itemVisibleNum = 1;
        public static int WheelView_lineColor = 2;
        public static int WheelView_lineSpaceingDimens = 3;
        public static int WheelView_textBoldCenter = 4;
        public static int WheelView_textBoldOuter = 5;
        public static int WheelView_textColorCenter = 6;
        public static int WheelView_textColorLast = 7;
        public static int WheelView_textColorOuter = 8;
        public static int WheelView_textOffset = 9;
        public static int WheelView_textSizeCenter = 10;
        public static int WheelView_textSizeOuter = 11;
        public static int WheelView_wheelGravity = 12;
        public static int[] CalendarView = new int[]{2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969565};
        public static int[] WheelView = new int[]{2130969567, 2130969645, 2130969941, 2130969948, 2130970686, 2130970687, 2130970691, 2130970692, 2130970693, 2130970700, 2130970703, 2130970704, 2130970874};
    }
}
