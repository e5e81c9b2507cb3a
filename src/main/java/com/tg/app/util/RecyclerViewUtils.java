/*
 * Scroll helpers for RecyclerViews. They cast the layout manager, so the list must use
 * LinearLayoutManager, or ACLinearLayoutManager for smoothScrollToTop.
 */
package com.tg.app.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.widget.ACLinearLayoutManager;

public class RecyclerViewUtils {

    /**
     * 将指定位置的item滚动到可见区域，再额外滚动该item高度的一半。
     *
     * @param recyclerView 要操作的 RecyclerView
     * @param position     目标item的位置
     */
    public static void scrollToHalfHeight(final RecyclerView recyclerView, final int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        layoutManager.scrollToPosition(position); // 先快速滚动到目标位置

        // Deferred so the item is measured only after the jump has been laid out. If the item is
        // not attached by then, no extra scroll happens.
        recyclerView.post(() -> {
            View itemView = layoutManager.findViewByPosition(position); // 查找目标位置的视图
            if (itemView != null) {
                int halfHeight = itemView.getHeight() / 2;
                recyclerView.scrollBy(0, halfHeight); // 再滚动item高度的一半
            }
        });
    }

    /**
     * 平滑滚动指定位置的item到顶部。
     *
     * @param recyclerView 要操作的 RecyclerView
     * @param position     目标item的位置
     */
    public static void smoothScrollToTop(RecyclerView recyclerView, int position, int duration) {
        ACLinearLayoutManager layoutManager = (ACLinearLayoutManager) recyclerView.getLayoutManager();

        // Smooth scrolling is used only when the target is at least three positions above the last
        // visible item. For example, with 10 last visible, position 7 scrolls smoothly and
        // position 8 jumps directly.
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (position <= lastVisibleItem - 3) {
            layoutManager.smoothScrollToPositionWithOffset(recyclerView, position, -1, duration);
        } else {
            layoutManager.scrollToPosition(position); // 直接滚动到目标位置
        }
    }
}
