package com.ixdevex.icam.core.widget.picker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A vertical wheel of text items; the middle row is the selected one. A fling runs
 * {@link FlingScrollTask}, the wheel then settles on the nearest item through
 * {@link SmoothScrollTask}, and {@link SelectedItemNotifier} reports a changed selection.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
    }

    /** Redraw after the offset changed. */
    static final int MSG_INVALIDATE = 1000;
    /** A fling ended: settle on the nearest item. */
    static final int MSG_SMOOTH_SCROLL = 2000;
    /** Settled on an item: report it. */
    static final int MSG_ITEM_SELECTED = 3000;

    private static final int VISIBLE_ITEMS = 5;
    private static final long TICK_MS = 10;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SMOOTH_SCROLL) {
                smoothScroll();
            } else if (msg.what == MSG_ITEM_SELECTED) {
                if (onItemSelectedListener != null) {
                    post(notifier);
                }
            }
        }
    };

    public List<String> items = new ArrayList<>();
    public boolean isLoop;
    public int initPosition;
    /** Scroll offset in px from initPosition; positive moves the items up. */
    public int totalScrollY;
    public float itemHeightOuter;
    public OnItemSelectedListener onItemSelectedListener;

    private final SelectedItemNotifier notifier = new SelectedItemNotifier(this);
    private final GestureDetector gestureDetector;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Timer timer;
    private TimerTask future;
    private int horizontalGravity = Gravity.CENTER_HORIZONTAL;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeightOuter = textSize * 2.4f;
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(0xFFAAAAAA);
        paintCenter.setTextSize(textSize * 1.1f);
        paintCenter.setColor(0xFF333333);
        paintDivider.setColor(Color.LTGRAY);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /** Shows the items with the given one selected; a position out of range selects the nearest end. */
    public void setItems(List<String> items, int selected) {
        cancelFuture();
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        initPosition = Math.max(0, Math.min(selected, this.items.size() - 1));
        totalScrollY = 0;
        notifier.lastSelectedPosition = initPosition;
        requestLayout();
        invalidate();
    }

    public void setIsLoop(boolean loop) {
        isLoop = loop;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Places the item text by the horizontal part of an android.view.Gravity value. */
    public void setWheelGravity(int gravity) {
        horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        invalidate();
    }

    /** The selected position, or -1 with no items. */
    public int getSelectedPosition() {
        int size = items.size();
        if (size == 0) {
            return -1;
        }
        int position = initPosition + Math.round(totalScrollY / itemHeightOuter);
        if (isLoop) {
            return ((position % size) + size) % size;
        }
        return Math.max(0, Math.min(position, size - 1));
    }

    /** The selected item, "" with no items. */
    public String getSelectedItem() {
        int position = getSelectedPosition();
        return position < 0 ? "" : items.get(position);
    }

    public void cancelFuture() {
        if (future != null) {
            future.cancel();
            future = null;
        }
    }

    /** Starts the wheel spinning at a fling's vertical velocity (px/s). */
    public void scrollBy(float velocityY) {
        cancelFuture();
        future = new FlingScrollTask(this, velocityY);
        obtainTimer().scheduleAtFixedRate(future, 0, TICK_MS);
    }

    /** Eases the wheel onto the nearest item, which is then reported. */
    public void smoothScroll() {
        cancelFuture();
        int remainder = (int) (totalScrollY % itemHeightOuter);
        int offset;
        if (Math.abs(remainder) > itemHeightOuter / 2) {
            offset = (int) ((remainder > 0 ? itemHeightOuter : -itemHeightOuter) - remainder);
        } else {
            offset = -remainder;
        }
        future = new SmoothScrollTask(this, offset);
        obtainTimer().scheduleAtFixedRate(future, 0, TICK_MS);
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
        int size = items.size();
        float centerY = getHeight() / 2f;
        float half = itemHeightOuter / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, paintDivider);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, paintDivider);
        if (size == 0) {
            return;
        }
        int first = (int) Math.floor(totalScrollY / itemHeightOuter) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int position = initPosition + i;
            if (isLoop) {
                position = ((position % size) + size) % size;
            } else if (position < 0 || position >= size) {
                continue;
            }
            float y = centerY + i * itemHeightOuter - totalScrollY;
            boolean centered = Math.abs(y - centerY) < half;
            Paint paint = centered ? paintCenter : paintOuter;
            String text = items.get(position);
            float textWidth = paint.measureText(text);
            float x;
            if (horizontalGravity == Gravity.LEFT) {
                x = getPaddingLeft();
            } else if (horizontalGravity == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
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
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    smoothScroll();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private Timer obtainTimer() {
        if (timer == null) {
            timer = new Timer("WheelView", true);
        }
        return timer;
    }
}
