/*
 * Shows highlight cards with a cover image, time and date, and reads the highlight status from the
 * activity's view model each time a card is bound or tapped. When that status is expired, a tap
 * opens the activity's highlight dialog instead of the highlight page, and the covers are drawn
 * with a lock overlay.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomepageActivity
import com.tg.appcommon.android.ImageUtils

class PetFeederHighlightAdapter(private val activity: PetFeederHomePageActivity) :
    BaseQuickAdapter<HighLightBean, QuickViewHolder>() {


    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // This is checked at tap time from the current UI state, so it can differ from the
            // state the card was drawn with.
            val isExpired = activity.viewModel.uiState.value.highlightStatus.isExpired
            if (isExpired) {
                activity.showHighlightDialog()
            } else {
                // Without a device item the tap does nothing and gives no feedback.
                if (activity.deviceItem != null){
                    HighlightHomepageActivity.start(activity,item)
                }
            }



        }
    }


    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_highlight, parent)
    }

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: HighLightBean?
    ) {
        item?.let {
            val view = holder.getView<AppCompatImageView>(R.id.ivCover)
            val highlightStatus = activity.viewModel.uiState.value.highlightStatus

            val isExpired = highlightStatus.isExpired
            // The lock shows only when the status is expired and its highlight list is non-empty,
            // so an expired status with an empty list shows no lock.
            val isShowLock = isExpired && highlightStatus.highlights.isNotEmpty()

            holder.setVisible(R.id.ivHighlightLock, isShowLock)
            ImageUtils.loadImage(
                activity, view, it.cover, false, false, isShowLock
            )

            holder.setText(R.id.tvTime, it.time)
            holder.setText(R.id.tvDate, it.date)
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Holders are reused, so the margin is reset on every bind. With three items,
            // positions 0 and 1 get 8dp and position 2 gets 0. The item root must have margin
            // layout params, or the cast throws.
            layoutParams.rightMargin = if (position == itemCount - 1) 0 else SizeUtils.dp2px(8f)
            holder.itemView.layoutParams = layoutParams
        }

    }
}
