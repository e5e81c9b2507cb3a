package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;

/**
 * The SD card state tip: an animated picture beside a line of text, on a coloured background.
 */
public class SDCardTipView extends LinearLayout {
    private final ImageView gifView;
    private final TextView textView;

    public SDCardTipView(Context context) {
        this(context, null);
    }

    public SDCardTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        gifView = new ImageView(context);
        addView(gifView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setPadding(size / 3, 0, 0, 0);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBackground(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    /** Plays the animated picture (a GIF resource). */
    public void setGif(Context context, @DrawableRes int resId) {
        Glide.with(context).asGif().load(resId).into(gifView);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }
}
