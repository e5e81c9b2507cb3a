/*
 * Binds general event-message rows. It picks one of three row backgrounds and fills in the time,
 * title and device name. It passes the cover image to EventAdapter.loadImageCover and toggles the
 * lock and play icons. The listener reads shared state from the activity: currentViewPosition for
 * the highlight, deviceItem for the camera type and services, and isNeedLock for the lock icon.
 * The adapter gives it the position and item for each row.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.welveto.custom.constant.TrackingConstants
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.feat.device.R
import com.noober.background.drawable.DrawableCreator
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean

class GeneralMessageListener(
    private val activity: LowPowerHomepageActivity,
    private val adapter: EventAdapter
) : BaseMultiItemAdapter.OnMultiItemAdapterListener<MessageDataBean.ItemsBean, QuickViewHolder> {

    override fun onCreate(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_message_general, parent)
    }

    override fun onBind(
        holder: QuickViewHolder,
        position: Int,
        item: MessageDataBean.ItemsBean?,
        payloads: List<Any>
    ) {
        super.onBind(holder, position, item, payloads)
    }

    override fun onBind(holder: QuickViewHolder, position: Int, bean: MessageDataBean.ItemsBean?) {
        // Rows with dataType 4 return early and keep their recycled content.
        if (bean == null || bean.dataType == 4) return
        val dp5 = SizeUtils.dp2px(5f)
        bean.let {
            // The 5dp side margins are applied only when the row's layout params support margins.
            val mlp = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
            mlp?.let {
                mlp.leftMargin = dp5
                mlp.rightMargin = dp5
                holder.itemView.layoutParams = mlp
            }
            // Background priority: the selected-row highlight comes first, then the drawable for
            // tags that are not free, then transparent.
            if (position == activity.currentViewPosition) {
                holder.itemView.background = DrawableCreator.Builder()
                    .setCornersRadius(SizeUtils.dp2px(5f))
                    .setSolidColor(ContextCompat.getColor(activity, R.color.event_selected_background_color))
                    .build()
            } else if (!TrackingConstants.INSTANCE.isFreeMsg(it.tag)) {
                holder.itemView.background = ContextCompat.getDrawable(activity, com.welveto.custom.R.drawable.ic_shape_message_ai)
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }

            // For a value shaped like "yyyy-MM-dd HH:mm:ss", this keeps "HH:mm". A start_time
            // shorter than 14 characters throws.
            val time = it.start_time.substring(11, it.start_time.length - 3)
            holder.setText(R.id.time, time)
            // Trail cameras prefer push_title and fall back to tagName when it is null. Other
            // devices always use tagName.
            val pushTitle = if (DeviceItemHelper.isTrailcam(activity.deviceItem))
                it.data.push_title ?: it.tagName else it.tagName
            holder.setText(R.id.eventName, pushTitle)
            holder.setText(R.id.deviceName, it.nickname)
            val ivCover = holder.getView<ImageView>(R.id.cover)
            adapter.loadImageCover(ivCover, it.image_path, position, it)

            // Paid items show the play icon, except when the device's only service is the
            // AI-summary one.
            var payVisible = it.isPay == 1
            val deviceItem = activity.deviceItem
            val hasAISummary = null != deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
            val servicesNonEmpty = deviceItem?.services?.size ?: 0
            if (hasAISummary && servicesNonEmpty == 1) payVisible = false
            // The activity decides per position whether the lock icon shows.
            holder.setVisible(R.id.watchIcon, activity.isNeedLock(position, it))
            holder.setVisible(R.id.play, payVisible)
        }
    }
}
