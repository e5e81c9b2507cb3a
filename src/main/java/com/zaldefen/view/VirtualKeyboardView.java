package com.zaldefen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

/**
 * An on-screen number pad: a three-column grid of keys, filled by a KeyBoardAdapter.
 */
public class VirtualKeyboardView extends RelativeLayout {
    private final GridView gridView;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        int gap = (int) context.getResources().getDisplayMetrics().density;
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        gridView.setBackgroundColor(Color.rgb(0xD8, 0xDB, 0xE0));
        gridView.setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GridView getGridView() {
        return gridView;
    }
}
