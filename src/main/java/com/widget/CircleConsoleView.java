package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round touch area of the pan/tilt control. On each redraw it asks its listener for the
 * finger position and reports a new direction it points to from the centre: 1 left, 2 right,
 * 3 up, 4 down. A finger near the centre reports nothing; lifting it (no position) starts over.
 */
public class CircleConsoleView extends View {

    public interface OnCircleConsoleViewTouchListener {
        float[] getTouchPosition();

        void onDirectionChanged(int direction);
    }

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_DOWN = 4;

    private OnCircleConsoleViewTouchListener listener;
    private int lastDirection = DIRECTION_NONE;

    public CircleConsoleView(Context context) {
        super(context);
    }

    public CircleConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHandleReaction(OnCircleConsoleViewTouchListener listener) {
        this.listener = listener;
    }

    /** The direction of a point from the centre of a w x h area; NONE near the centre. */
    public static int direction(float x, float y, int w, int h) {
        float dx = x - w / 2f;
        float dy = y - h / 2f;
        float dead = Math.min(w, h) * 0.1f;
        if (dx * dx + dy * dy < dead * dead) {
            return DIRECTION_NONE;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
        }
        return dy < 0 ? DIRECTION_UP : DIRECTION_DOWN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener == null) {
            return;
        }
        float[] pos = listener.getTouchPosition();
        if (pos == null) {
            lastDirection = DIRECTION_NONE;
            return;
        }
        int d = direction(pos[0], pos[1], getWidth(), getHeight());
        if (d != DIRECTION_NONE && d != lastDirection) {
            lastDirection = d;
            listener.onDirectionChanged(d);
        }
    }
}
