package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the ad action view.
 */
final class ActionViewRes {
    static final int layout = R.layout.qiming_action_view;
    static final int rootLayout = R.id.qiming_action_root;
    static final int clickArea = R.id.qiming_action_click_area;
    static final int gravityFront = R.id.qiming_action_gravity_front;
    static final int actionText = R.id.qiming_action_text;

    private ActionViewRes() {
    }
}
