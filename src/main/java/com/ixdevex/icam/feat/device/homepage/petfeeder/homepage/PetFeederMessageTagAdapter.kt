/*
 * Renders message filter tags as chips: each chip's text and background colours follow the tag's
 * selection, and its lock icon follows the tag's locked flag. Taps are forwarded to the view model
 * as a MessageTagItemClick intent. The adapter never changes selection itself, so chips change
 * only when new tag states are bound.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.content.Context
import android.view.ViewGroup
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.model.MessageTagState

class PetFeederMessageTagAdapter(
    private val activity: PetFeederHomePageActivity,
) : BaseQuickAdapter<MessageTagState, QuickViewHolder>() {

    init {
        // Only the tapped position is sent, not the tag itself.
        setOnItemClickListener { _, _, position ->
            activity.viewModel.sendViewIntent(PetFeederHomepageViewIntent.MessageTagItemClick(position))

        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_message_tag_item, parent)
    }

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: MessageTagState?
    ) {
        item?.let {
            holder.setText(R.id.tv_tag_name, it.tagName)
            // Selected tags get the warm text colour here and the matching light background below;
            // all others get grey on grey.
            holder.setTextColor(
                R.id.tv_tag_name,
                if (it.isSelected) "#DFAF6E".getParseColor() else "#A8A8A8".getParseColor()
            )
            holder.setBackgroundColor(
                R.id.tv_tag_name,
                if (it.isSelected) "#FFF0DC".getParseColor() else "#EBEBEB".getParseColor()
            )

            holder.setVisible(R.id.iv_tag_lock, it.isLocked)
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is reset on each bind because holders are reused. The last chip gets no
            // trailing gap and every other chip gets 8dp.
            layoutParams.rightMargin = if (position == itemCount - 1) 0 else SizeUtils.dp2px(8f)
            holder.itemView.layoutParams = layoutParams
        }

    }
}
