/*
 * Groups list items by the first 11 characters of start_time, leaves a header gap of groupHeight
 * above the first item of each group and draws a header that stays pinned at the top.
 * getItemOffsets only reserves the gaps. onDrawOver then paints one header over the content for
 * the group of the first visible item. When the next item starts another group and the first
 * item's bottom rises above groupHeight, the header is drawn moving up with it. The first visible
 * position comes from a LinearLayoutManager and falls back to 0 with any other layout manager.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.core.common.ktx.getDp
import com.tg.data.http.entity.MessageDataBean

/**
 * 悬浮头部分组标题
 */
internal class ConditionalStickyDecoration(
    private val adapter: BaseMultiItemAdapter<MessageDataBean.ItemsBean>,
    private val groupHeight: Int = getDp(30),
    @ColorInt private val groupBackground: Int = Color.WHITE,
    @ColorInt private val groupTextColor: Int = Color.BLACK,
    private val groupTextSize: Int = getDp(12),
    private val textSideMargin: Int = getDp(20)
) : RecyclerView.ItemDecoration() {

    /**
     * Text size and color are in pixels and are fixed at construction.
     */
    private val textPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = groupTextSize.toFloat(); color = groupTextColor }
    private val backgroundPaint =
        Paint().apply { color = groupBackground }

    /**
     * 根据某项的位置获取所在组的名称
     */
    private fun getGroupName(adapterPosition: Int): String? {
        val itemData = adapter.getItem(adapterPosition) ?: return null
        // 子项(dataType=4)不属于任何分组
        if (itemData.dataType == 4) return null
        // Items without a start time or of dataType 4 return null, so they get no header space and
        // never produce a pinned header.
        if (itemData.start_time == null) return null

        return try {
            // A start_time shorter than 11 characters throws here and is treated as having no
            // group.
            itemData.start_time.substring(0, 11)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据某项的位置获取所在组的下一组的名称
     */
    private fun getNextGroupName(adapterPosition: Int): String? {
        if (adapterPosition >= adapter.itemCount - 1) return null
        return getGroupName(adapterPosition + 1)
    }

    /**
     * 判断item是否是这一组的第一项目
     * 如果是，就在上方绘制组名称。
     */
    private fun isFirstInGroup(currentPosition: Int): Boolean {
        if (currentPosition == 0) return true
        // Null group names compare equal, but an item that follows a dataType 4 item differs from
        // it, so it counts as a group start and gets header space again.
        return getGroupName(currentPosition) != getGroupName(currentPosition - 1)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)

        if (position == RecyclerView.NO_POSITION) {
            // The default implementation leaves the offsets empty.
            super.getItemOffsets(outRect, view, parent, state)   // 提前返回
            return
        }

        val groupName = getGroupName(position)

        // Items without a group name get no top offset, so they sit flush against the item before
        // them.
        if (groupName.isNullOrBlank()) {
            outRect.set(0, 0, 0, 0)  // 提前返回
            return
        }

        // 为分组的第一个项目预留顶部空间
        outRect.set(0, if (isFirstInGroup(position)) groupHeight else 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        var firstVisibleItemPosition = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0

        // NO_POSITION is returned when no item is visible, for example while the list is empty.
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) return // 提前返回

        val groupName = getGroupName(firstVisibleItemPosition)

        if (groupName.isNullOrBlank()) return

        // 检查是否有下一组以及是否需要位移
        val nextGroupName = getNextGroupName(firstVisibleItemPosition)
        // Pushing is checked only when the next item starts another, non-null group; otherwise the
        // fixed header is drawn.
        if (nextGroupName != null && nextGroupName != groupName) {
            // If no view holder is bound for that position, the code falls through to the fixed
            // header.
            val itemView = parent.findViewHolderForAdapterPosition(firstVisibleItemPosition)?.itemView
            itemView?.let { view ->
                // 如果当前header需要被推动
                if (view.top + view.height < groupHeight) {
                    // 绘制推动效果
                    c.drawRect(
                        0f,
                        (view.top + view.height - groupHeight).toFloat(),
                        parent.width.toFloat(),
                        (view.top + view.height).toFloat(),
                        backgroundPaint
                    )
                    // Worked numbers: with groupHeight 30, top -10 and height 25, the bottom is at
                    // 15, the rect spans -15 to 15 and the text baseline is at 15 - 10 = 5.
                    c.drawText(
                        groupName, textSideMargin.toFloat(),
                        (view.top + view.height - groupHeight / 3).toFloat(),
                        textPaint
                    )
                    // Returning here keeps the fixed header below from being drawn over the pushed
                    // one.
                    return
                }
            }
        }

        // 正常绘制固定的头部
        c.drawRect(0f, 0f, parent.width.toFloat(), groupHeight.toFloat(), backgroundPaint)
        // The baseline sits at two-thirds of the header height, so a height of 30 gives 20.
        c.drawText(groupName, textSideMargin.toFloat(), (groupHeight * 2 / 3).toFloat(), textPaint)
    }
}
