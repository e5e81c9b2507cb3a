package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The pan/tilt control of a pet feeder's camera, shown in the feeder's control sheet.
 */
public class FeedControlView extends PtzControlView {

    public FeedControlView(Context context) {
        super(context);
    }

    public FeedControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
