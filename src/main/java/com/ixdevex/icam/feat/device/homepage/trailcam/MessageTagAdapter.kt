/*
 * Binds message tag states as chips in a list and sends tag clicks to the trailcam homepage. Each
 * bind picks the text and background colours from isSelected and shows the lock icon only for
 * locked tags. A click first reports the position to the activity's view model as
 * MessageTagItemClick, then asks the activity to show or hide its activate-service UI depending on
 * the tag's lock flag.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

import android.content.Context
import android.view.ViewGroup
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.model.MessageTagState

class MessageTagAdapter(
    private val activity: TrailcamHomePageActivity
) : BaseQuickAdapter<MessageTagState, QuickViewHolder>() {

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: MessageTagState?
    ) {
        if (item == null) return
        holder.setText(R.id.tv_tag_name, item.tagName)
        holder.setTextColor(R.id.tv_tag_name, if (item.isSelected) "#11BFBF".getParseColor() else "#A8A8A8".getParseColor())
        holder.setBackgroundColor(R.id.tv_tag_name, if (item.isSelected) "#DBFAFF".getParseColor() else "#EBEBEB".getParseColor())
        holder.setVisible(R.id.iv_tag_lock, item.isLocked)
        // The item view's layout params must be MarginLayoutParams, or this cast throws.
        val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the last chip gets no right margin; with three tags, positions 0 and 1 get 8dp and
        // position 2 gets 0.
        lp.rightMargin = if (position != itemCount - 1) SizeUtils.dp2px(8f) else 0
        holder.itemView.layoutParams = lp
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        val holder = QuickViewHolder(R.layout.layout_message_tag_item, parent)

        setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            // The click is reported before the lock check, so the view model also hears about
            // clicks on locked tags.
            activity.viewModel.sendViewIntent(
                TrailcamHomepageViewIntent.MessageTagItemClick(
                    position
                )
            )
            // Locked tags open the activate-service prompt, and unlocked tags close it.
            if (item.isLocked) {
                activity.showMessageActivateServiceUi(true)
                return@setOnItemClickListener
            } else {
                activity.showMessageActivateServiceUi(false)
            }

        }

        return holder
    }

}
