package com.ixdevex.icam.core.widget.recylerview

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * for item color divider
 * @param size divider item size
 * @param color default no color, not drawable
 * @param orientation divider orientation, defaults to vertical
 * @param ending set item ending line divider
 * The later parameters are the names other callers give the same settings: dp, spacing,
 * bottomOffset and sizeHorizontal for size, dividerColor for color, showLastDivider,
 * isMarginIncluded and isShowEndDivider for ending; padding and marginHorizontal inset a vertical list's divider at
 * both sides.
 */
class DividerItemColorDecoration @JvmOverloads constructor(
    context: Context,
    size: Int = 0,
    color: Int = Color.TRANSPARENT, // no color, not drawable
    orientation: Int = DividerItemDecoration.VERTICAL,
    ending: Boolean = true,
    dp: Int = size,
    spacing: Int = dp,
    bottomOffset: Int = spacing,
    sizeHorizontal: Int = bottomOffset,
    dividerColor: Int = color,
    showLastDivider: Boolean = ending,
    isMarginIncluded: Boolean = showLastDivider,
    isShowEndDivider: Boolean = isMarginIncluded,
    padding: Int = 0,
    marginHorizontal: Int = padding,
) : DividerItemDecoration(context, orientation) {
    private val isHorizontalOrientation = orientation == HORIZONTAL
    private val ending = isShowEndDivider

    init {
        // The divider thickness comes from the drawable's intrinsic height for vertical lists and
        // its width for horizontal ones, so only that side reports size and the other keeps
        // ColorDrawable's own value.
        setDrawable(object : ColorDrawable(dividerColor) {
            override fun getIntrinsicHeight(): Int {
                return if (isHorizontalOrientation) super.getIntrinsicHeight() else sizeHorizontal
            }

            override fun getIntrinsicWidth(): Int {
                return if (isHorizontalOrientation) sizeHorizontal else super.getIntrinsicWidth()
            }

            override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
                if (isHorizontalOrientation) super.setBounds(left, top, right, bottom)
                else super.setBounds(left + marginHorizontal, top, right - marginHorizontal, bottom)
            }
        })
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapter = parent.adapter
        if (adapter == null || ending) {
            // If there is no adapter then we'll use the default behavior,
            // or the developer has indicated that we should draw the ending divider
            super.getItemOffsets(outRect, view, parent, state)
        }
        // not get item offsets last position
        val position = parent.getChildAdapterPosition(view);
        // Only the last adapter item is skipped, so no divider follows it, and a view with a
        // negative adapter position gets no offset here.
        if (position >= 0 && position < adapter!!.itemCount - 1) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
