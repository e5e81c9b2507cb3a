/*
 * Shows per-tag event counts for the AI scene report as tiles, each with an optional background
 * color, a name and a styled count. The count text is built from two spans. The first is the
 * number in bold black at 17dp, and it is followed by the ext value in black at 13dp. The whole
 * view then takes the display bold typeface.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.drake.spannable.addSpan
import com.drake.spannable.span.ColorSpan
import com.ixdevex.icam.feat.device.R
import com.tg.appcommon.android.FontUtil
import com.tg.data.http.entity.AiSceneCountBean

class AiSceneReportAdapter : BaseQuickAdapter<AiSceneCountBean.TagCountItem, QuickViewHolder>() {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: AiSceneCountBean.TagCountItem?
    ) {
        item ?: return
        val colorStr = item.color
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. A null
        // color leaves the tile's background as it was.
        if (colorStr != null) {
            holder.setBackgroundColor(
                R.id.layout_ai_scene_event,
                Color.parseColor(colorStr)
            )
        }
        holder.setText(R.id.tv_event_name, item.name)

        // For example, a count of 12 renders "12" in bold at 17dp, followed directly by ext's text
        // at 13dp with no separator.
        val text = "".addSpan(
            item.count.toString(),
            listOf(ColorSpan(Color.BLACK), AbsoluteSizeSpan(17, true), StyleSpan(Typeface.BOLD))
        ).addSpan(
            item.ext.toString(),
            listOf(ColorSpan(Color.BLACK), AbsoluteSizeSpan(13, true))
        )
        holder.getView<AppCompatTextView>(R.id.tv_event_count).apply {
            // The typeface applies to the whole view, and the StyleSpan bold on the count is
            // applied on top of it.
            this.text = text
            typeface = FontUtil.getDisplayBold()
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        val viewHolder = QuickViewHolder(R.layout.layout_ai_scene_event_item, parent)

        setOnItemClickListener { adapter, view, position ->
            // The clicked item is read but not acted upon
            val event = adapter.getItem(position) as AiSceneCountBean.TagCountItem?
        }
        return viewHolder
    }
}
