/*
 * Watches RecyclerView scrolling to drive the flags held in PullLoadMore. On each scroll it finds
 * the first fully visible item and the last visible item for a grid, linear or staggered layout.
 * It turns swipe-to-refresh off once the list has moved away from the top and back on when it
 * returns. When the last item is reached while scrolling forward, and no refresh or load is
 * already running, it marks a load as started and calls loadMore.
 */
package com.tg.app.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 重写RecyclerView的ScrollListener接口，监听滚动事件
 */
public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    /**
     * This is the shared state object that is both read and updated from onScrolled.
     */
    private PullLoadMore pullLoadMore;

    public RecyclerViewOnScroll(PullLoadMore pullLoadMore) {
        this.pullLoadMore = pullLoadMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int lastPosition = 0;
        int firstVisiblePosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // This holds the adapter's total item count, not the number on screen, and the bottom
        // check compares against it.
        int visibleItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();

            // 判断当前RecyclerView的最后被显示的位置
            lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // A value of -1 means no item is completely visible, for example when one tall item
            // fills the screen, so the last partly visible item is used instead.
            if (lastPosition == -1) {
                lastPosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = linearManager.findFirstCompletelyVisibleItemPosition();

            // 判断当前RecyclerView的最后被显示的位置
            lastPosition = linearManager.findLastCompletelyVisibleItemPosition();
            if (lastPosition == -1) {
                lastPosition = linearManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // There is one slot per span. Each span reports its own last fully visible position.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
            lastPosition = findMax(lastPositions);
            // The lastPositions array is reused here and overwritten with first-visible positions,
            // and only span 0 is taken.
            firstVisiblePosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions)[0];
        }

        // 是否已从顶端露出
        if (firstVisiblePosition != 0 && firstVisiblePosition != -1) {
            // While a refresh is running, the rest of this scroll event is ignored, so the
            // load-more check below is skipped as well.
            if (pullLoadMore.getSwipeRefreshLayout() == null || !pullLoadMore.getSwipeRefreshLayout().isRefreshing()) {
                // 禁用pull-to-refresh
                pullLoadMore.setSwipeRefreshEnable(false);
            } else {
                // 刷新时滚动事件无效
                return;
            }
        } else {
            // Swiping is re-enabled only if pull refresh is still allowed. This keeps a page that
            // switched it off from being re-enabled by scrolling.
            if (pullLoadMore.getPullRefreshEnable()) {
                // 回滚后恢复刷新
                pullLoadMore.setSwipeRefreshEnable(true);
            }
        }

        // 是否开启了加载更多
        if (pullLoadMore.getPushRefreshEnable()) {
            // 是否正在刷新数据
            if (!pullLoadMore.isRefresh()) {
                // 是否还有更多数据
                if (pullLoadMore.isHasMore()) {
                    // 是否底部
                    if (lastPosition == visibleItemCount - 1) {
                        // 是否正在加载中
                        if (!pullLoadMore.isLoadMore()) {
                            // 是否向上滑动
                            if (dx > 0 || dy > 0) {
                                // 加载更多
                                pullLoadMore.setIsLoadMore(true);
                                // isLoadMore was set just before this call, so later scroll events
                                // skip loading until setLoadMoreCompleted clears it.
                                pullLoadMore.loadMore();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取数组中的最大值
     *
     * @param visibleItemCount 数组
     * @return 最大值
     */
    private int findMax(int[] visibleItemCount) {
        // For spans reporting [3, 5, 4], this returns 5. The array must have at least one element.
        int max = visibleItemCount[0];
        for (int value : visibleItemCount) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
