/*
 * A LinearLayoutManager with a flag that can turn vertical scrolling off and a layout pass that
 * logs and drops IndexOutOfBoundsException. It also adds a smooth scroll to an adapter position,
 * using a given snap preference, an extra pixel offset and a speed of 25 ms per inch.
 */
package com.tg.app.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.appcommon.android.TGLog;

public class ACLinearLayoutManager extends LinearLayoutManager {

    public static final String TAG = "ACLinearLayoutManager";

    public final float smoothScrollFactor = 0.15f;
    public final float snapFactor = 0.9f;

    public boolean scrollEnabled = true;

    public ACLinearLayoutManager(Context context) {
        super(context);
    }

    public ACLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ACLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        // When scrollEnabled is false, vertical scrolling is reported as unavailable whatever the
        // orientation; horizontal scrolling is unaffected.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException from the superclass layout is logged and does not
            // propagate, so that layout pass may be left incomplete.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            TGLog.e(TAG, "meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns the distance the superclass actually scrolled, unchanged.
        int superResult = super.scrollVerticallyBy(dy, recycler, state);

        return superResult;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, final int position, int snapPreference) {
        // Same as the offset variant with an extra offset of 0.
        smoothScrollToPositionWithOffset(recyclerView, position, snapPreference, 0);
    }

    /**
     * 平滑滚动
     *
     * @param recyclerView 滚动对象
     * @param position     滚动到position位置
     * @param snapPreference 偏移类型，SNAP_TO_ANY, SNAP_TO_START, SNAP_TO_END, 具体含义看方法重载
     * @param extraOffset 额外的偏移量，像素值
     */
    public void smoothScrollToPositionWithOffset(RecyclerView recyclerView, final int position, final int snapPreference,  final int extraOffset) {
        // Negative positions are ignored and no scroller is started.
        if (position < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected int getVerticalSnapPreference() {
                return snapPreference;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // extraOffset is added to the delta the superclass computes for the snap
                // preference; e.g. a computed dy of -120 with extraOffset 30 gives -90.
                return super.calculateDyToMakeVisible(view, snapPreference) + extraOffset;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is about 0.052, so 1000 pixels take
                // about 52 ms.
                return 25f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses this manager's own direction calculation, so the scroller knows which way
                // to move while the target view is not yet laid out.
                return ACLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        // The target must be set before startSmoothScroll runs the scroller.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
