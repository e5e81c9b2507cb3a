package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the skip countdown view.
 */
final class SkipViewResources {
    static final int layoutId = R.layout.qiming_skip_view;
    static final int containerId = R.id.qiming_skip_container;
    static final int countdownTextId = R.id.qiming_skip_countdown;
    static final int closeButtonId = R.id.qiming_skip_close;

    private SkipViewResources() {
    }
}
