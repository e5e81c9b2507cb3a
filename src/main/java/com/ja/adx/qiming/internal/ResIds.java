package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the slide guide view; its tip is the interaction tip view.
 */
final class ResIds {
    static final int slideLayout = R.layout.qiming_slide_guide;
    static final int slideContainer = R.id.qiming_slide_container;
    static final int slideArrow = R.id.qiming_slide_arrow;
    static final int slideDottedLine = R.id.qiming_slide_dotted_line;
    static final int slideTips = R.id.qiming_interaction_tips;
    static final int slideBound = R.id.qiming_slide_bound;

    private ResIds() {
    }
}
