package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the settings rows that end in a divider line; subclasses set mLineView from their
 * layout.
 */
public class SettingItemLineView extends RelativeLayout {
    protected View mLineView;

    public SettingItemLineView(Context context) {
        super(context);
    }

    public SettingItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingItemLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLine(boolean show) {
        if (mLineView != null) {
            mLineView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
