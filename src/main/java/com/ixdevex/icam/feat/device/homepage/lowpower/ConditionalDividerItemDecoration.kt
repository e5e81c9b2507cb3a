/*
 * Draws a divider strip of `size` pixels below each list item, except under items whose dataType
 * is 4 and under the item directly before such an item. getItemOffsets reserves the space and
 * onDraw paints it, and both apply the same two skip rules, so a change to one must be copied to
 * the other. With the default transparent color nothing is painted, but the reserved gap still
 * appears.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.tg.data.http.entity.MessageDataBean

/**
 * 条件分隔线装饰器
 * 子项(dataType=4)以及紧挨在子项之前的项不添加分隔线，其余项在底部添加分隔线
 */
internal class ConditionalDividerItemDecoration(
    context: Context,
    private val adapter: BaseMultiItemAdapter<MessageDataBean.ItemsBean>,
    private val size: Int,
    @ColorInt private val dividerColor: Int = Color.TRANSPARENT // 不设置颜色时,间隔设置为透明
) : RecyclerView.ItemDecoration() {

    // 适配基类根据不同dataType互相隔开的分隔线
    private val dividerPaint = Paint()

    /**
     * The paint is set once here, so dividerColor is fixed for the life of this decoration.
     */
    init {
        dividerPaint.color = dividerColor
        dividerPaint.style = Paint.Style.FILL
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        var current = parent.getChildAdapterPosition(view)

        // An unknown adapter position, such as for a view being removed, gets no offset at all.
        if (current == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)  // 提前返回
            return
        }

        // 检查当前项是否是子类(dataType=4)，如果是则不添加分隔线
        val currentBean = adapter.getItem(current)
        if (currentBean?.dataType == 4) {
            outRect.set(0, 0, 0, 0)
            return
        }

        // 检查下一项是否是子类，如果是则当前项不添加分隔线
        val next = if (current < adapter.itemCount - 1) adapter.getItem(current + 1) else null
        // For example, with items [A(type 1), B(type 4), C(type 1)], A and B get 0 and only C gets
        // `size`; the last item has no next item, so it keeps its divider.
        if (next?.dataType == 4) {
            outRect.set(0, 0, 0, 0)
            return
        }

        // 为普通分组项添加底部分隔线
        outRect.set(0, 0, 0, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        // Only the painting is skipped: getItemOffsets still reserves `size` below qualifying
        // items, so the gap stays and shows the background.
        if (dividerColor == Color.TRANSPARENT) return   // 不设置颜色时,提前返回,默认间隔设置为透明

        // 遍历子视图并验证每一层级
        for (i in 0 until parent.childCount - 1) {  // 减一,最后一个子项的底部不绘制分割线
            val view = parent.getChildAt(i)
            val current = parent.getChildAdapterPosition(view)

            if (current == RecyclerView.NO_POSITION) continue

            // 检查当前项是否是子类,如果是则不添加分割线
            val currentBean = adapter.getItem(current)
            if (currentBean?.dataType == 4) continue

            // 检查下一项是否是子类,如果是则当前项不添加分割线
            val next = if (current < adapter.itemCount - 1) adapter.getItem(current + 1) else null
            if (next?.dataType == 4) continue

            // 为普通分组项绘制底部分割线
            val top: Float = view.bottom.toFloat()
            // The strip fills exactly the `size` pixels that getItemOffsets reserved below the
            // item's bottom edge.
            val bottom = top + size

            val left = view.left.toFloat()
            val right = view.right.toFloat()
            c.drawRect(left, top, right, bottom, dividerPaint)
        }
    }
}
