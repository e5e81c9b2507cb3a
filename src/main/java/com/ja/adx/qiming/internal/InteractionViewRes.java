package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The tip views that every interaction view layout holds.
 */
final class InteractionViewRes {
    static final int tipsText = R.id.qiming_interaction_tips;
    static final int jumpTips = R.id.qiming_interaction_jump_tips;

    private InteractionViewRes() {
    }
}
