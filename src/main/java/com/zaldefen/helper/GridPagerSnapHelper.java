package com.zaldefen.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Page-by-page scrolling for a horizontal grid: a page holds row x column items and is as wide as
 * the list, so a swipe settles on the next or previous whole page.
 */
public class GridPagerSnapHelper extends SnapHelper {
    private int row = 1;
    private int column = 1;
    private RecyclerView recyclerView;

    public GridPagerSnapHelper setRow(int row) {
        this.row = Math.max(1, row);
        return this;
    }

    public GridPagerSnapHelper setColumn(int column) {
        this.column = Math.max(1, column);
        return this;
    }

    private int pageSize() {
        return row * column;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    private int pageWidth() {
        return recyclerView == null ? 0 : recyclerView.getWidth();
    }

    private int page(int position) {
        return position / pageSize();
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally() && pageWidth() > 0) {
            int position = layoutManager.getPosition(targetView);
            int pageStart = page(position) * pageWidth();
            int offset = recyclerView.computeHorizontalScrollOffset();
            out[0] = pageStart - offset;
        }
        return out;
    }

    /** The first item of the page that is most in view. */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (pageWidth() == 0 || layoutManager.getChildCount() == 0) {
            return null;
        }
        int offset = recyclerView.computeHorizontalScrollOffset();
        int targetPage = Math.round((float) offset / pageWidth());
        return layoutManager.findViewByPosition(Math.min(targetPage * pageSize(), layoutManager.getItemCount() - 1));
    }

    /** The first item of the next page (fling forward) or of the current one (fling back). */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int count = layoutManager.getItemCount();
        if (count == 0 || pageWidth() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int offset = recyclerView.computeHorizontalScrollOffset();
        int current = offset / pageWidth();
        int target = velocityX > 0 ? current + 1 : current;
        int lastPage = (count - 1) / pageSize();
        target = Math.max(0, Math.min(lastPage, target));
        return target * pageSize();
    }
}
