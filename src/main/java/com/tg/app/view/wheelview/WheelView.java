package com.tg.app.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 滚轮选择器：竖直滚动的文字列表，中间一行为选中项
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
    }

    /** Redraw after the offset changed. */
    private static final int MSG_INVALIDATE = 1000;
    /** A fling ended: settle on the nearest item. */
    private static final int MSG_SMOOTH_SCROLL = 2000;
    /** Settled on an item: tell the listener. */
    private static final int MSG_ITEM_SELECTED = 3000;

    private static final int VISIBLE_ITEMS = 5;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SMOOTH_SCROLL:
                    smoothScroll();
                    break;
                case MSG_ITEM_SELECTED:
                    onItemSelected();
                    break;
                default:
                    break;
            }
        }
    };

    public List<String> items = new ArrayList<>();
    public boolean isLoop = false;
    public int initPosition;
    /** Scroll offset in px from initPosition; positive moves items up. */
    public int totalScrollY;
    public float itemHeightOuter;
    public OnItemSelectedListener onItemSelectedListener;

    private final SelectedItemNotifier notifier = new SelectedItemNotifier(this);
    private final GestureDetector gestureDetector;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final Timer timer = new Timer("WheelView", true);
    private TimerTask future;
    private int textColorCenter = 0xFF333333;
    private int textColorOuter = 0xFFAAAAAA;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeightOuter = textSize * 2.4f;
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(textColorOuter);
        paintCenter.setTextSize(textSize * 1.1f);
        paintCenter.setColor(textColorCenter);
        paintDivider.setColor(Color.LTGRAY);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /** Shows the items with the given one selected; out-of-range positions are clamped. */
    public void setItems(List<String> items, int selected) {
        cancelFuture();
        this.items = items != null ? items : new ArrayList<>();
        this.initPosition = Math.max(0, Math.min(selected, this.items.size() - 1));
        this.totalScrollY = 0;
        notifier.lastSelectedPosition = -1;
        invalidate();
        handler.sendEmptyMessage(MSG_ITEM_SELECTED);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getTextColorCenter() {
        return textColorCenter;
    }

    /** The colour of the items above and below the selected one. */
    public void setTextColorLast(int color) {
        textColorOuter = color;
        paintOuter.setColor(color);
        invalidate();
    }

    public int getSelectedPosition() {
        if (items.isEmpty()) {
            return -1;
        }
        int offset = Math.round(totalScrollY / itemHeightOuter);
        int position = initPosition + offset;
        if (isLoop) {
            position = ((position % items.size()) + items.size()) % items.size();
        } else {
            position = Math.max(0, Math.min(position, items.size() - 1));
        }
        return position;
    }

    public String getSelectedItem() {
        int position = getSelectedPosition();
        return position < 0 ? null : items.get(position);
    }

    public void cancelFuture() {
        TimerTask task = future;
        if (task != null) {
            task.cancel();
            future = null;
        }
    }

    /** Fling with the given vertical velocity (px/s). */
    public void scrollBy(float velocityY) {
        cancelFuture();
        future = new InertiaScrollTask(this, velocityY);
        timer.schedule(future, 0, 5);
    }

    /** Moves to the nearest item. */
    public void smoothScroll() {
        cancelFuture();
        int offset = (int) (totalScrollY % itemHeightOuter);
        int distance = Math.abs(offset) > itemHeightOuter / 2
                ? (int) ((offset > 0 ? itemHeightOuter : -itemHeightOuter) - offset)
                : -offset;
        future = new SmoothScrollTask(this, distance);
        timer.schedule(future, 0, 10);
    }

    private void onItemSelected() {
        if (onItemSelectedListener != null) {
            notifier.run();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeightOuter * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float half = itemHeightOuter / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, paintDivider);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, paintDivider);
        int first = (int) Math.floor(totalScrollY / itemHeightOuter) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        for (int i = first; i <= last; i++) {
            int position = initPosition + i;
            if (isLoop) {
                position = ((position % items.size()) + items.size()) % items.size();
            } else if (position < 0 || position >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeightOuter - totalScrollY;
            String text = items.get(position);
            boolean center = Math.abs(y - centerY) < half;
            Paint paint = center ? paintCenter : paintOuter;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2f,
                    y + textBounds.height() / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += (int) dy;
                if (!isLoop) {
                    float top = -initPosition * itemHeightOuter;
                    float bottom = (items.size() - 1 - initPosition) * itemHeightOuter;
                    totalScrollY = (int) Math.max(top, Math.min(totalScrollY, bottom));
                }
                invalidate();
                break;
            default:
                smoothScroll();
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFuture();
    }
}
