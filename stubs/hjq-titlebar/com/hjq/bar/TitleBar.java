// Stand-in for TitleBar (com.hjq.bar, JitPack only): a bar with a left button (a "Back" label until
// an icon is set), a centred title, a right button that shows once it has an icon, and a bottom
// line. A button with an icon also says in a word what its icon means (Back, Close, Delete, Save...),
// as the icons are plain placeholders. Taps on the buttons go to the OnTitleBarListener.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final View lineView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = dp(12);
        setMinimumHeight(dp(48));

        leftView = new TextView(context);
        leftView.setText("Back");
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick(this);
            }
        });
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(padding, 0, padding, 0);
        rightView.setVisibility(GONE);
        rightView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick(this);
            }
        });
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        lineView = new View(context);
        lineView.setBackgroundColor(0xFFECECEC);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2), Gravity.BOTTOM));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getText(resId));
    }

    /** Shows the icon in place of the left label; 0 clears it. */
    public TitleBar setLeftIcon(int resId) {
        leftView.setText(resId == 0 ? "Back" : word(resId));
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    /** Shows the right button with the icon; 0 hides it. */
    public TitleBar setRightIcon(int resId) {
        rightView.setText(resId == 0 ? "" : word(resId));
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        rightView.setVisibility(resId == 0 ? GONE : VISIBLE);
        return this;
    }

    /** The word for an icon, from its resource name: the callers' back, close, delete, check-all and tick icons. */
    private String word(int resId) {
        String name = getResources().getResourceEntryName(resId);
        if (name.contains("back")) return "Back";
        if (name.contains("close")) return "Close";
        if (name.contains("delete")) return "Delete";
        if (name.contains("unselected")) return "Select all";
        if (name.contains("radio_btn_yes")) return "Unselect all";
        if (name.contains("selected")) return "Save";
        return name;
    }

    public View getLineView() {
        return lineView;
    }
}
