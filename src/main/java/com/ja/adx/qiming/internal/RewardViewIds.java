package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the quick reward popup.
 */
public final class RewardViewIds {
    public static final int layout = R.layout.qiming_reward_quick_popup;
    public static final int outsideView = R.id.qiming_reward_outside;
    public static final int closeView = R.id.qiming_reward_close;
    public static final int actionText = R.id.qiming_reward_action;
    public static final int watchText = R.id.qiming_reward_watch;
    public static final int detailsText = R.id.qiming_reward_details;
    public static final int heading = R.id.qiming_reward_heading;
    public static final int descText = R.id.qiming_reward_desc;
    public static final int hotClickArea = R.id.qiming_reward_hot_area;
    public static final int contentLayout = R.id.qiming_reward_content;
    public static final int checkIcon = R.id.qiming_reward_check;
    public static final int coverImage = R.id.qiming_reward_cover;
    public static final int titleText = R.id.qiming_reward_title;
    public static final int subtitleText = R.id.qiming_reward_subtitle;

    private RewardViewIds() {
    }
}
