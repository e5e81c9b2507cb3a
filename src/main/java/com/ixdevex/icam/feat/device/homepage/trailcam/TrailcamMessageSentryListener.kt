/*
 * Binds AI summary message rows: a selection highlight, the time, event and device names, the
 * summary title and details, and a cover image loaded through the adapter. It also sets a
 * remaining-days notice and a play indicator, both derived from the device's AI summary service.
 * Like the general binder, it depends on the activity's currentViewPosition, which the adapter's
 * click handler sets.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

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

class TrailcamMessageSentryListener(
    private val activity: TrailcamHomePageActivity, private val adapter: TrailcamMessageAdapter
) : BaseMultiItemAdapter.OnMultiItemAdapterListener<MessageDataBean.ItemsBean, QuickViewHolder> {
    override fun onCreate(
        context: Context, parent: ViewGroup, viewType: Int
    ) = QuickViewHolder(R.layout.layout_message_sentry, parent)

    override fun onBind(
        holder: QuickViewHolder, position: Int, item: MessageDataBean.ItemsBean?
    ) {
        if (item == null) return

        // The selected row gets a fixed fill color with a 20dp corner radius. Other rows are reset
        // to transparent, so recycled rows lose an old highlight.
        if (position == activity.currentViewPosition) {
            holder.itemView.background = DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(20f))
                .setSolidColor(Color.parseColor("#D9EAFC"))
                .build()
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Uses the same cut as the general row: from index 11 to three characters before the end.
        // Values shorter than 14 characters throw.
        holder.setText(
            R.id.time, item.start_time.substring(11, item.start_time.length - 3)
        )
        holder.setText(R.id.eventName, item.tagName)
        holder.setText(R.id.deviceName, item.nickname)
        holder.setText(R.id.aiSummaryTitle, item.summaryTitle)
        holder.setText(R.id.aiSummaryDetails, item.summaryDesc)
        val ivImage = holder.getView<ImageView>(R.id.cover)
        adapter.loadImageCover(ivImage, item.image_path)

        // isPay decides the play indicator only when the device lacks an AI summary service. When
        // the service exists, the indicator depends only on whether it is the device's sole
        // service, so an unpaid item can still show it.
        var isShowPlayLinearView = item.isPay == 1

        val service = activity.deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
        if (service != null) {
            val deviceItem = activity.deviceItem

            // 设备仅有 AI 摘要服务时不显示播放按钮
            isShowPlayLinearView =
                !(deviceItem != null && deviceItem.services != null && deviceItem.services!!.size == 1)

            holder.setVisible(R.id.remainingDays, true)
            // A value of zero or less shows the expired text. A value above zero up to 7 shows the
            // count; for example, 3 fills remaining_days with 3. Anything above 7 hides the
            // notice.
            val remainingDays = service.remainingDays()
            if (remainingDays <= 0) {
                holder.setText(R.id.remainingDays, com.welveto.custom.R.string.service_expired)
            } else if (remainingDays <= 7) {
                holder.setText(
                    R.id.remainingDays, com.welveto.custom.R.string.remaining_days.resStr(remainingDays)
                )
            } else {
                holder.setVisible(R.id.remainingDays, false)
            }
        } else {
            // Without the service the notice is hidden, so a recycled row cannot show a stale
            // countdown.
            holder.setVisible(R.id.remainingDays, false)
        }

        holder.setVisible(R.id.play, isShowPlayLinearView)
    }
}
