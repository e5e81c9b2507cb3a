package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * Drawables of the ad views.
 */
final class AdDrawables {
    static final int actionArrow = R.drawable.qiming_action_arrow;

    private AdDrawables() {
    }
}
