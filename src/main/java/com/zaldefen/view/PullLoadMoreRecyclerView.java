package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list with swipe-down to refresh and load-more at its end: a RecyclerView inside a
 * SwipeRefreshLayout, driven by PullLoadMore. The listener is told onRefresh and onLoadMore; the
 * owner calls setPullLoadMoreCompleted when the data has arrived.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final PullLoadMore pullLoadMore;
    private PullLoadMoreListener listener;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setVerticalScrollBarEnabled(true);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pullLoadMore = new PullLoadMore(recyclerView, swipeRefreshLayout);
        pullLoadMore.setOnLoadMoreListener(() -> {
            if (listener != null) {
                listener.onLoadMore();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(pullLoadMore));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void stopScroll() {
        recyclerView.stopScroll();
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean isRefresh() {
        return pullLoadMore.isRefresh();
    }

    public void setIsRefresh(boolean refreshing) {
        pullLoadMore.setIsRefresh(refreshing);
    }

    public void setHasMore(boolean hasMore) {
        pullLoadMore.setHasMore(hasMore);
    }

    /** Asks the listener for fresh data. */
    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Shows or hides the refresh spinner. */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /** Ends a refresh or a load-more, so the next one can start. */
    public void setPullLoadMoreCompleted() {
        pullLoadMore.setLoadMoreCompleted();
        swipeRefreshLayout.setRefreshing(false);
    }
}
