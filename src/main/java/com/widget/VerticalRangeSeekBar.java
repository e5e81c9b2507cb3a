package com.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RangeSeekBar that runs from the bottom (minimum) to the top (maximum), e.g. the zoom slider.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = true;
    }
}
