package com.tg.app.view.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A page indicator bound to a horizontally paged RecyclerView. A page holds pageColumn columns of
 * the grid's rows.
 */
public abstract class BasePageIndicator extends View {
    protected RecyclerView recyclerView;
    protected int pageColumn = 1;
    protected int currentPage;
    protected OnPageChangeListener onPageChangeListener;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(newState);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateCurrentPage();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            int width = rv.getWidth();
            if (width <= 0) {
                return;
            }
            int offset = rv.computeHorizontalScrollOffset();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(offset / width, (offset % width) / (float) width, offset % width);
            }
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    };

    private RecyclerView.Adapter<?> observedAdapter;

    public BasePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            if (recyclerView.getAdapter() != null) {
                observedAdapter = recyclerView.getAdapter();
                observedAdapter.registerAdapterDataObserver(dataObserver);
            }
        }
        notifyDataSetChanged();
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = Math.max(1, pageColumn);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    /** Items on one page: the grid's rows times pageColumn. */
    protected int pageSize() {
        int rows = 1;
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            rows = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        return rows * pageColumn;
    }

    public int pageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return 0;
        }
        int count = recyclerView.getAdapter().getItemCount();
        int size = pageSize();
        return (count + size - 1) / size;
    }

    public int getCurrentItem() {
        return currentPage;
    }

    /** Scrolls to the page. */
    public void setCurrentItem(int page) {
        if (recyclerView == null || page < 0 || page >= pageCount()) {
            return;
        }
        int target = page * recyclerView.getWidth();
        recyclerView.smoothScrollBy(target - recyclerView.computeHorizontalScrollOffset(), 0);
        if (page != currentPage) {
            currentPage = page;
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(page);
            }
        }
    }

    private void updateCurrentPage() {
        if (recyclerView == null || recyclerView.getWidth() <= 0) {
            return;
        }
        int width = recyclerView.getWidth();
        int page = (recyclerView.computeHorizontalScrollOffset() + width / 2) / width;
        if (page != currentPage) {
            currentPage = page;
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(page);
            }
        }
    }

    public void notifyDataSetChanged() {
        if (currentPage >= pageCount()) {
            currentPage = Math.max(0, pageCount() - 1);
        }
        requestLayout();
        invalidate();
    }
}
