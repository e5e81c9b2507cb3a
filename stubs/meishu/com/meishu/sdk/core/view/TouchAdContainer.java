package com.meishu.sdk.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * Stand-in for the Meishu ad SDK's touch-tracking ad container, which no registry serves; it is a
 * plain frame.
 */
public class TouchAdContainer extends FrameLayout {
    public TouchAdContainer(Context context) {
        super(context);
    }

    public TouchAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
