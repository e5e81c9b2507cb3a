package com.tg.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between items of a RecyclerView, drawn in a colour (0 leaves it transparent).
 * A vertical decoration spaces rows (a gap below each item but the last), a horizontal one spaces
 * columns (a gap right of each item but the last in its row).
 */
public class CommItemDecoration extends RecyclerView.ItemDecoration {
    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 0;

    private final int orientation;
    private final int space;
    private final Paint paint = new Paint();

    private CommItemDecoration(int orientation, int color, int space) {
        this.orientation = orientation;
        this.space = space;
        paint.setColor(color);
    }

    public static CommItemDecoration createVertical(int color, int space) {
        return new CommItemDecoration(VERTICAL, color, space);
    }

    /** A thin light-grey line between rows. */
    public static CommItemDecoration createVertical(android.content.Context context) {
        int px = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
        return new CommItemDecoration(VERTICAL, 0xFFEEEEEE, px);
    }

    public static CommItemDecoration createHorizontal(int color, int space) {
        return new CommItemDecoration(HORIZONTAL, color, space);
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof androidx.recyclerview.widget.GridLayoutManager) {
            return ((androidx.recyclerview.widget.GridLayoutManager) lm).getSpanCount();
        }
        if (lm instanceof androidx.recyclerview.widget.LinearLayoutManager
                && ((androidx.recyclerview.widget.LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            return Integer.MAX_VALUE;
        }
        return 1;
    }

    private boolean hasGap(int position, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        int span = spanCount(parent);
        if (orientation == VERTICAL) {
            if (span == Integer.MAX_VALUE) {
                return false;
            }
            int rows = (count + span - 1) / span;
            return position / span < rows - 1;
        }
        if (span == Integer.MAX_VALUE) {
            return position < count - 1;
        }
        return span > 1 && position % span < span - 1 && position < count - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !hasGap(position, parent, state)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasGap(position, parent, state)) {
                continue;
            }
            if (orientation == VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + space, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom(), paint);
            }
        }
    }
}
