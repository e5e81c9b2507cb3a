/*
 * Adds fixed spacing around RecyclerView items laid out by a LinearLayoutManager, following that
 * manager's orientation. Along the scroll axis each item gets space only after it, so neighbours
 * are separated by a single gap. The leading edge of the first item and the trailing edge of the
 * last item get space only when the matching include flag is set. Across the scroll axis both
 * sides get the space only when that axis's include flag is set.
 */
package com.ixdevex.icam.core.widget.recylerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView item divider, orientation defaults LinearLayoutManager orientation
 * @param spaceVertical item height divider
 * @param spaceHorizontal item width divider
 * @param includeVerticalEdge first and last item set Top with Bottom
 * @param includeHorizontalEdge first and last item set Left with Right
 */
class SpaceItemDecoration(
    private val spaceVertical: Int = 0,
    private val spaceHorizontal: Int = 0,
    private val includeVerticalEdge: Boolean = false, // 如果设置true，第一项的Top和最后一项的Bottom也会设置，top和bottom同样的效果。
    private val includeHorizontalEdge: Boolean = false // 如果设置true，第一项的Left和最后一项的Right也会设置，left和right同样的效果。
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        val position = parent.getChildAdapterPosition(view)
        // With no adapter itemCount is 0, so no position equals itemCount - 1 and no item is
        // treated as the last.
        val itemCount = if (parent.adapter != null) parent.adapter!!.itemCount else 0
        // linearLayoutManager
        if (layoutManager is LinearLayoutManager) {
            // A GridLayoutManager is also a LinearLayoutManager, so grids reach this point too and
            // are spaced by adapter position, not by row.
            val orientation = layoutManager.orientation
            when (orientation) {
                LinearLayoutManager.HORIZONTAL -> {
                    outRect.top = if (includeVerticalEdge) spaceVertical else 0
                    outRect.bottom = if (includeVerticalEdge) spaceVertical else 0
                    // With only one item, position 0 takes this branch, so that item gets
                    // spaceHorizontal on its right even when includeHorizontalEdge is false.
                    if (position == 0) {
                        // 第一项设置 左 和 右 设置
                        outRect.left = if (includeHorizontalEdge) spaceHorizontal else 0
                        outRect.right = spaceHorizontal
                    } else if (position == itemCount - 1) {
                        // 最后一项设置 右 设置， 左设置为0
                        outRect.left = 0
                        outRect.right = if (includeHorizontalEdge) spaceHorizontal else 0
                    } else {
                        // 设置Right即可，其他设置为0
                        outRect.left = 0
                        // Example: spaceHorizontal 8 with three items and no edges gives right
                        // offsets 8, 8 and 0, so there are two 8 px gaps.
                        outRect.right = spaceHorizontal
                    }
                }
                LinearLayoutManager.VERTICAL -> {
                    outRect.left = if (includeHorizontalEdge) spaceHorizontal else 0
                    outRect.right = if (includeHorizontalEdge) spaceHorizontal else 0
                    // 如果是第一项设置Top, 每一项都设置Bottom
                    if (position == 0) {
                        outRect.top = if (includeVerticalEdge) spaceVertical else 0
                        outRect.bottom = spaceVertical
                    } else if (position == itemCount - 1) { // 最后一项
                        outRect.top = 0
                        outRect.bottom = if (includeVerticalEdge) spaceVertical else 0
                    } else {
                        outRect.top = 0
                        outRect.bottom = spaceVertical
                    }
                }
                else -> {}
            }
        }
    }

}
