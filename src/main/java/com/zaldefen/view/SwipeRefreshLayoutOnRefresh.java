/*
 * Refresh listener that refreshes a PullLoadMoreRecyclerView only when it is not already
 * refreshing, marking it as refreshing before calling refresh.
 */
package com.zaldefen.view;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutOnRefresh implements SwipeRefreshLayout.OnRefreshListener {

    public PullLoadMoreRecyclerView recyclerView;

    public SwipeRefreshLayoutOnRefresh(PullLoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onRefresh() {

        if (!recyclerView.isRefresh()) {
            recyclerView.setIsRefresh(true);
            recyclerView.refresh();
        }

    }
}
