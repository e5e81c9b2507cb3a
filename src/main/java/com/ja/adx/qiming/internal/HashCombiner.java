package com.ja.adx.qiming.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 通知式广告容器：轻点为点击广告，向上划走为关闭，事件交给子类提供的 {@link NoticeListener}。
 */
public abstract class HashCombiner extends FrameLayout {
    public float downY;
    public boolean moved;
    public final int touchSlop;

    public HashCombiner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract NoticeListener getNotificationListener();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                setTranslationY(Math.min(0, dy));
                return true;
            case MotionEvent.ACTION_UP:
                NoticeListener listener = getNotificationListener();
                if (!moved) {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                } else if (-getTranslationY() > getHeight() / 3f) {
                    if (listener != null) {
                        listener.onClose();
                    }
                } else {
                    setTranslationY(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void release() {
        destroy();
    }

    public void destroy() {
        removeAllViews();
    }
}
