package com.zaldefen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An on-screen number pad: a three-column grid of keys, filled by a KeyBoardAdapter, under a
 * bar that can close the pad (hidden until showLayoutBack shows it).
 */
public class VirtualKeyboardView extends RelativeLayout {
    private final GridView gridView;
    private final TextView layoutBack;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutBack = new TextView(context);
        layoutBack.setId(View.generateViewId());
        layoutBack.setText("\u2304");
        layoutBack.setGravity(Gravity.CENTER);
        layoutBack.setTextSize(20);
        layoutBack.setVisibility(GONE);
        addView(layoutBack, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (36 * context.getResources().getDisplayMetrics().density)));
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        int gap = (int) context.getResources().getDisplayMetrics().density;
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        gridView.setBackgroundColor(Color.rgb(0xD8, 0xDB, 0xE0));
        gridView.setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridParams.addRule(BELOW, layoutBack.getId());
        addView(gridView, gridParams);
    }

    public View getLayoutBack() {
        return layoutBack;
    }

    public GridView getGridView() {
        return gridView;
    }
}
