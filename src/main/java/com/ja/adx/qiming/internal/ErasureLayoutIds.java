package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the scratch ad view.
 */
final class ErasureLayoutIds {
    static final int layout = R.layout.qiming_erasure_view;
    static final int container = R.id.qiming_erasure_container;
    static final int bottomContainer = R.id.qiming_erasure_bottom;
    static final int finger = R.id.qiming_erasure_finger;
    static final int scratchTips = R.id.qiming_erasure_tips;

    private ErasureLayoutIds() {
    }
}
