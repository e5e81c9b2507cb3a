/*
 * Adds pull-up-to-load-more behaviour to a RecyclerView that sits inside a SwipeRefreshLayout, and
 * reports footer state through a listener. Once enablePullUp is called, an item touch listener
 * watches for an upward drag at the bottom of the list. It tracks a damped pull distance and, on
 * release past a threshold, sets loadingMore and calls the load-more listener. Callers must call
 * setLoadMoreCompleted when loading ends, because canLoadMore blocks new pulls until loadingMore
 * and refreshing are both false.
 */
package com.zaldefen.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullLoadMore {

    public static final int FOOTER_HIDDEN = 0;
    public static final int FOOTER_IDLE = 1;
    public static final int FOOTER_READY = 2;
    public static final int FOOTER_LOADING = 3;

    public boolean hasMore = true;
    public boolean refreshing = false;
    public boolean loadingMore = false;
    public boolean pullRefreshEnable = true;
    public boolean pushRefreshEnable = true;
    public boolean pullUpEnabled;
    public boolean blockTouchesDuringLoadMore = true;
    public boolean pulling;
    public boolean footerDismissed;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public OnLoadMoreListener loadMoreListener;
    /**
     * NaN means no anchor point has been recorded yet. Every reset path restores NaN.
     */
    public float startY = Float.NaN;
    /**
     * Damped drag distance in pixels, clamped to the range 0 to twice the trigger distance.
     */
    public float pullDistance;
    public FooterListener footerListener;

    public PullLoadMore(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Installs the touch listener that swallows list touches while refreshing, or while
        // loading more when blocking is enabled.
        this.recyclerView.setOnTouchListener(new onTouchRecyclerView());
    }

    /**
     * Sets footerDismissed so updateFooter reports HIDDEN even while loadingMore is still true.
     * The next pull clears it again in updatePullDistance.
     */
    public void dismissFooter() {
        footerDismissed = true;
        pulling = false;
        startY = Float.NaN;
        pullDistance = 0f;
        if (recyclerView.getParent() != null) {
            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        updateFooter();
    }

    public void enablePullUp(FooterListener listener) {
        pullUpEnabled = true;
        footerListener = listener;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Each new gesture starts unanchored, even if pulling is currently disabled.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startY = Float.NaN;
                    pulling = false;
                }
                if (!canLoadMore()) {
                    return false;
                }
                if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // While the list can still scroll down, the anchor is dropped. Measuring
                    // starts only from the first move after the list reaches its bottom.
                    if (rv.canScrollVertically(1)) {
                        startY = Float.NaN;
                    } else if (Float.isNaN(startY)) {
                        startY = e.getY();
                    } else if (startY - e.getY() > ViewConfiguration.get(rv.getContext()).getScaledTouchSlop()) {
                        pulling = true;
                        // Stops parents such as the SwipeRefreshLayout from intercepting the drag
                        // while the pull is active.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        updatePullDistance(e.getY());
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (pulling) {
                    if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        updatePullDistance(e.getY());
                    } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // Evaluated before the reset below, because the reset zeroes pullDistance.
                        // A cancel never triggers a load, and canLoadMore is checked again in case
                        // state changed during the drag.
                        boolean shouldLoadMore = e.getActionMasked() == MotionEvent.ACTION_UP
                                && pullDistance >= getTriggerDistance()
                                && canLoadMore();
                        pulling = false;
                        startY = Float.NaN;
                        pullDistance = 0f;
                        rv.getParent().requestDisallowInterceptTouchEvent(false);
                        if (shouldLoadMore) {
                            // loadingMore is set before the footer update so the footer shows
                            // LOADING, and before loadMore so the listener runs with loads already
                            // blocked.
                            loadingMore = true;
                            updateFooter();
                            loadMore();
                        } else {
                            updateFooter();
                        }
                    }
                }
            }
        });
        updateFooter();
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }


    public boolean isHasMore() {
        return hasMore;
    }


    public boolean isLoadMore() {
        return loadingMore;
    }

    public boolean isPullUpEnabled() {
        return pullUpEnabled;
    }

    public boolean isRefresh() {
        return refreshing;
    }

    public void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setBlockTouchesDuringLoadMore(boolean blockTouchesDuringLoadMore) {
        this.blockTouchesDuringLoadMore = blockTouchesDuringLoadMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public void setIsLoadMore(boolean loadmore) {
        this.loadingMore = loadmore;
    }

    public void setIsRefresh(boolean freshing) {
        this.refreshing = freshing;
    }

    /**
     * Also clears refreshing and pull state, so the next upward drag starts from scratch.
     */
    public void setLoadMoreCompleted() {
        this.refreshing = false;
        this.loadingMore = false;
        pulling = false;
        startY = Float.NaN;
        pullDistance = 0f;
        updateFooter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setSwipeRefreshEnable(boolean refreshable) {
        swipeRefreshLayout.setEnabled(refreshable);
    }

    /**
     * Every condition must hold, including the SwipeRefreshLayout's own refresh state, so a
     * pull-up cannot start during a pull-down refresh.
     */
    public final boolean canLoadMore() {
        return pushRefreshEnable
                && hasMore
                && !refreshing
                && !loadingMore
                && !swipeRefreshLayout.isRefreshing();
    }

    /**
     * 48dp in pixels. For example, at density 2.0 this is 96px.
     */
    public final float getTriggerDistance() {
        return 48f * recyclerView.getResources().getDisplayMetrics().density;
    }

    /**
     * Outside a drag, only HIDDEN or LOADING is reported, always with distance 0. IDLE and READY
     * come only from updatePullDistance.
     */
    public final void updateFooter() {
        if (footerListener != null) {
            int state = FOOTER_HIDDEN;
            if (loadingMore && !footerDismissed) {
                state = FOOTER_LOADING;
            }
            footerListener.onFooterChanged(state, 0);
        }
    }

    public final void updatePullDistance(float currentY) {
        int lastPull = (int) pullDistance;
        // The raw drag is halved and clamped. For example, at density 2.0, a finger 250px above
        // startY gives 125, which is below the 192 cap and at least the 96 trigger, so the footer
        // reports READY.
        pullDistance = Math.min(getTriggerDistance() * 2f, Math.max(0f, (startY - currentY) * 0.5f));
        footerDismissed = false;
        if (footerListener != null) {
            final int state = pullDistance >= getTriggerDistance() ? FOOTER_READY : FOOTER_IDLE;
            footerListener.onFooterChanged(state, (int) pullDistance);
        }
        // Scrolls only by the growth in whole pixels since the last move, so the list follows the
        // footer as it grows but is never scrolled back as the pull shrinks.
        recyclerView.scrollBy(0, Math.max(0, (int) pullDistance - lastPull));
    }

    public interface FooterListener {
        void onFooterChanged(int state, int visibleDistance);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class onTouchRecyclerView implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consume touches while refreshing, or while loading more if blocking is enabled
            return refreshing || loadingMore && blockTouchesDuringLoadMore;
        }
    }

}
