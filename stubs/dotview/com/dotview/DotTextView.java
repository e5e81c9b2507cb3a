// Stand-in for DotTextView (com.dotview, not on any registry): a red round badge that shows a count,
// "99+" above 99.
package com.dotview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DotTextView extends TextView {
    private static final int MAX_SHOWN = 99;

    public DotTextView(Context context) {
        this(context, null);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(1000f);
        setBackground(badge);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setTipsCount(int count) {
        setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(Math.max(count, 0)));
    }
}
