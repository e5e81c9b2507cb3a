/*
 * Binds sentry message rows, which carry an AI summary title and description along with the time,
 * tag name, device name and cover image. The currently viewed row gets a rounded, light-colored
 * highlight. The activity's deviceItem controls two things when it has the AI-summary service.
 * First, the play icon then depends on how many services the device has rather than on isPay.
 * Second, a remaining-days label shows only when the service is expired or ends within seven days.
 * The lock icon comes from the activity's isNeedLock.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.feat.device.R
import com.noober.background.drawable.DrawableCreator
import com.tg.data.http.entity.MessageDataBean

class SentryMessageListener(
    private val activity: LowPowerHomepageActivity,
    private val adapter: EventAdapter
) : BaseMultiItemAdapter.OnMultiItemAdapterListener<MessageDataBean.ItemsBean, QuickViewHolder> {
    override fun onCreate(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_message_sentry, parent)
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
        // A null bean binds nothing, so the holder keeps its recycled state.
        bean?.let {
            if (position == activity.currentViewPosition) {
                holder.itemView.background = DrawableCreator.Builder()
                    .setCornersRadius(SizeUtils.dp2px(20f))
                    .setSolidColor(Color.parseColor("#D9EAFC"))
                    .build()
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
            // The time slice works as in the general rows: "yyyy-MM-dd HH:mm:ss" becomes "HH:mm".
            val time = it.start_time.substring(11, it.start_time.length - 3)
            holder.setText(R.id.time, time)
            holder.setText(R.id.eventName, it.tagName)
            holder.setText(R.id.deviceName, it.nickname)
            holder.setText(R.id.aiSummaryTitle, it.summaryTitle)
            holder.setText(R.id.aiSummaryDetails, it.summaryDesc)

            val ivCover = holder.getView<ImageView>(R.id.cover)
            adapter.loadImageCover(ivCover, it.image_path, position, it)

            var payVisible = it.isPay == 1
            val deviceItem = activity.deviceItem
            // When the service exists, the play icon is visible unless it is the device's only
            // service, whatever isPay says. A null services list also counts as visible.
            val service = deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
            if (service != null) {
                payVisible = deviceItem?.services?.size != 1
                holder.setVisible(R.id.remainingDays, true)
                val remainingDays = service.remainingDays()
                // Example: 0 or fewer days shows the expired text. A value of 3 shows the
                // remaining-days text with 3. A value of 10 hides the label.
                if (remainingDays <= 0) {
                    holder.setText(R.id.remainingDays, com.welveto.custom.R.string.service_expired)
                } else if (remainingDays <= 7) {
                    holder.setText(R.id.remainingDays, resStr(com.welveto.custom.R.string.remaining_days, remainingDays))
                } else {
                    holder.setVisible(R.id.remainingDays, false)
                }
            } else {
                // Without the AI-summary service the label stays hidden, because recycled rows
                // could otherwise keep an old value.
                holder.setVisible(R.id.remainingDays, false)
            }
            holder.setVisible(R.id.watchIcon, activity.isNeedLock(position, it))
            holder.setVisible(R.id.play, payVisible)
        }
    }
}
