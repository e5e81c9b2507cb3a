package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * Texts of the ad views.
 */
final class AdStrings {
    static final int actionDefault = R.string.qiming_action_default;
    static final int actionWithTips = R.string.qiming_action_with_tips;
    static final int scratchTip = R.string.qiming_scratch_tip;
    static final int shakeTips = R.string.qiming_shake_tips;

    private AdStrings() {
    }
}
