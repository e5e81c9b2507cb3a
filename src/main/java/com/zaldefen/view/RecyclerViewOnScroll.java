/*
 * Watches list scrolling to drive a PullLoadMore container. Swipe-to-refresh is allowed only while
 * the first item sits fully at the top, and a single load-more request is sent when the last item
 * comes fully into view during a forward scroll. Each scroll works out the first and last visible
 * adapter positions for the layout manager in use, then checks the container's flags in order.
 */
package com.zaldefen.view;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {
    public PullLoadMore pullLoadMore;

    public RecyclerViewOnScroll(PullLoadMore pullLoadMore) {
        this.pullLoadMore = pullLoadMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem, lastVisibleItem;

        // GridLayoutManager is also a LinearLayoutManager, so it is tested first to reach its own
        // branch.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // -1 means no item is fully visible, for example a single tall item, so the last
            // partly visible position is used instead.
            if (lastVisibleItem == -1)
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == -1)
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

            int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(into);
            //查找出来的赋值不定是first、last，看源码可知他会把位置赋值到没有值、或者大于之前的值里面去，所以需要自己写方法找出数组中的第一个或者最后一个。
            lastVisibleItem = findMaxValue(into);

            into = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(into);
            // The first visible position in the first span stands for the list's first position.
            firstVisibleItem = into[0];

        } else {
            // Any other layout manager is treated as scrolled to the top.
            firstVisibleItem = lastVisibleItem = 0;
        }

        // -1 comes from an empty list or from no item being fully visible, and is treated like the
        // top.
        if (firstVisibleItem == 0 || firstVisibleItem == -1) {
            if (pullLoadMore.getPullRefreshEnable()) {
                pullLoadMore.setSwipeRefreshEnable(true);
            }
        } else {
            // While a refresh is running the gesture stays enabled, and the rest of this method,
            // load-more included, is skipped.
            if (pullLoadMore.getSwipeRefreshLayout() != null) {
                if (pullLoadMore.getSwipeRefreshLayout().isRefreshing())
                    return;
            }
            pullLoadMore.setSwipeRefreshEnable(false);
        }

        if (pullLoadMore.isPullUpEnabled()) {
            return;
        }

        // Example: with 20 items, a downward scroll that brings position 19 fully into view
        // triggers a load. Setting the loading flag first keeps later scroll callbacks from firing
        // again until the container clears it.
        if (pullLoadMore.getPushRefreshEnable() && !pullLoadMore.isRefresh() && pullLoadMore.isHasMore() && lastVisibleItem == totalItemCount - 1 && !pullLoadMore.isLoadMore() && (dx > 0 || dy > 0)) {
            pullLoadMore.setIsLoadMore(true);
            pullLoadMore.loadMore();
        }

    }

    /**
     * Returns the largest entry, so [7, 9, 8] gives 9; a span with no fully visible item
     * contributes -1, which wins only when every span is -1.
     */
    public final int findMaxValue(int[] arr) {
        int max = arr[0];
        for (int a : arr) {
            if (a > max)
                max = a;
        }
        return max;
    }
}
