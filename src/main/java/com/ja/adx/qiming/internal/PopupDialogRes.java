package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the ad popup dialog.
 */
final class PopupDialogRes {
    static final int layout = R.layout.qiming_popup_dialog;
    static final int clickArea = R.id.qiming_popup_click_area;
    static final int contentContainer = R.id.qiming_popup_content;
    static final int closeView = R.id.qiming_popup_close;
    static final int coverContainer = R.id.qiming_popup_cover;
    static final int appIcon = R.id.qiming_popup_icon;
    static final int titleText = R.id.qiming_popup_title;
    static final int descText = R.id.qiming_popup_desc;
    static final int adInfoText = R.id.qiming_popup_ad_info;
    static final int blinkText = R.id.qiming_popup_blink;
    static final int scaleText = R.id.qiming_popup_scale;
    static final int buttonText = R.id.qiming_popup_button;
    static final int actionText = R.id.qiming_popup_action;
    static final int actionTipsText = R.id.qiming_popup_action_tips;

    private PopupDialogRes() {
    }
}
