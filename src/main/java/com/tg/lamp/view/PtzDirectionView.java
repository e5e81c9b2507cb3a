package com.tg.lamp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaldefen.view.PtzView;

/**
 * A PTZ pad that turns on one axis only: left and right (orientation 0, horizontal) or up and
 * down (orientation 1, vertical). A tap on an arrow moves one step; holding it moves until release.
 */
public class PtzDirectionView extends PtzView {
    private static final long LONG_PRESS_MS = ViewConfiguration.getLongPressTimeout();

    private final int orientation;
    private boolean longSent;
    private final Runnable longPress = this::onLongPress;

    public PtzDirectionView(Context context) {
        this(context, null);
    }

    public PtzDirectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        orientation = a.getInt(0, LinearLayout.HORIZONTAL);
        a.recycle();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation);
        row.setGravity(Gravity.CENTER);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        ImageView first = arrow(context, orientation == LinearLayout.VERTICAL ? AVIOCTRL_PTZ_UP : AVIOCTRL_PTZ_LEFT,
                orientation == LinearLayout.VERTICAL ? 0f : 270f);
        ImageView second = arrow(context, orientation == LinearLayout.VERTICAL ? AVIOCTRL_PTZ_DOWN : AVIOCTRL_PTZ_RIGHT,
                orientation == LinearLayout.VERTICAL ? 180f : 90f);
        row.addView(first, new LinearLayout.LayoutParams(size, size));
        row.addView(second, new LinearLayout.LayoutParams(size, size));
        if (orientation == LinearLayout.VERTICAL) {
            topIcon = first;
            downIcon = second;
        } else {
            leftIcon = first;
            rightIcon = second;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 0: left and right; 1: up and down. */
    public int getOrientation() {
        return orientation;
    }

    @SuppressLint("ClickableViewAccessibility")
    private ImageView arrow(Context context, int cmd, float rotation) {
        ImageView view = new ImageView(context);
        view.setImageResource(android.R.drawable.arrow_up_float);
        view.setRotation(rotation);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setOnTouchListener((v, event) -> onArrowTouch(cmd, event));
        return view;
    }

    private boolean onArrowTouch(int cmd, MotionEvent event) {
        if (!isClickable()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptzCmd = cmd;
                longSent = false;
                postDelayed(longPress, LONG_PRESS_MS);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (onPtzControlTouchListener != null) {
                    if (longSent || isSendPTZCmd) {
                        onPtzControlTouchListener.onStopCmd();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        onPtzControlTouchListener.onShortCmd(ptzCmd);
                    }
                }
                longSent = false;
                isSendPTZCmd = false;
                ptzCmd = -1;
                return true;
            default:
                return true;
        }
    }

    private void onLongPress() {
        if (onPtzControlTouchListener != null && ptzCmd != -1) {
            longSent = true;
            onPtzControlTouchListener.onLongCmd(ptzCmd);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            removeCallbacks(longPress);
        }
        super.setVisibility(visibility);
    }
}
