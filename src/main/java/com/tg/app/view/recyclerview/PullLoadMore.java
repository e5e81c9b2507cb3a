/*
 * Shared state for pull-to-refresh and load-more on a RecyclerView inside a SwipeRefreshLayout. A
 * scroll listener reads these flags to decide when to enable swiping and when to call loadMore.
 * The caller sets the refresh or load flag, runs the work, and then calls setLoadMoreCompleted.
 * While either flag is set, the touch listener installed here consumes touches on the list.
 */
package com.tg.app.view.recyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullLoadMore {

    private SwipeRefreshLayout mSwipeRefreshLayout; // 刷新控件
    private RecyclerView mRecyclerView;// 加载视图
    private OnLoadMoreListener onLoadMoreListener; // 加载更多事件接口
    /**
     * This starts as true and only changes through setHasMore. Once it is false, the scroll
     * listener stops triggering loads.
     */
    private boolean hasMore = true; // 是否还有更多事件
    private boolean isRefresh = false;// 刷新标记
    private boolean isLoadMore = false;// 加载更多标记
    /**
     * This is a preference, not the live state. The scroll listener checks it before it re-enables
     * swiping at the top.
     */
    private boolean pullRefreshEnable = true;// 是否开启下拉刷新 默认为开启
    private boolean pushRefreshEnable = true;// 是否开启上拉加载 默认为开启

    public PullLoadMore(RecyclerView mRecyclerView, SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mRecyclerView = mRecyclerView;
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
        // This replaces any touch listener already set on the RecyclerView.
        this.mRecyclerView.setOnTouchListener(new onTouchRecyclerView());
    }

    /**
     * 表示Recyclerview加载监听接口
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 设置上拉加载监听事件
     *
     * @param onLoadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnable = pullRefreshEnable;
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setSwipeRefreshEnable(boolean isEnable) {
        // This changes the SwipeRefreshLayout directly, while pullRefreshEnable only records
        // whether swiping may be turned back on.
        mSwipeRefreshLayout.setEnabled(isEnable);
    }

    /**
     * 自定义下拉刷新监听，如需要自定义，则通过此方法获取setOnRefreshListener
     *
     * @return
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * 当前是否处于刷新状态，作用是避免多次刷新
     *
     * @return
     */
    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * 当前是否处于加载更多状态，作用是避免多次加载
     *
     * @return
     */
    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * 是否有更多数据开关
     *
     * @return
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 获取是否已开启上拉加载功能
     *
     * @return pushRefreshEnable
     */
    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    /**
     * 执行加载更多的事件
     */
    public void loadMore() {
        // With no listener set, this does nothing, but the isLoadMore flag set by the caller stays
        // true.
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 表示加载更多完成，重置刷新和加载的标记
     */
    public void setLoadMoreCompleted() {
        // Both flags must be cleared after loading ends. Otherwise touches stay blocked and no
        // further load is triggered.
        isRefresh = false;
        isLoadMore = false;
    }

    public class onTouchRecyclerView implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes the touch, so the list cannot be scrolled while a refresh or
            // load is in progress.
            if (isRefresh || isLoadMore) {
                return true;
            } else {
                return false;
            }
        }
    }
}
