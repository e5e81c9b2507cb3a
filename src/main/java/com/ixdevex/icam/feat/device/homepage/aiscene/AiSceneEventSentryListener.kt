/*
 * Renders the sentry event row, which adds an AI summary title and description to the general
 * row's fields. It also shows a remaining-days warning for the AI summary service. Like the
 * general listener, it reads the highlighted position and the device's services from the owning
 * activity and loads covers through the shared event adapter. Every branch sets the remaining-days
 * and play visibility explicitly, so reused holders carry no stale state.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.feat.device.R
import com.noober.background.drawable.DrawableCreator
import com.tg.data.http.entity.MessageDataBean

class AiSceneEventSentryListener(
    private val activity: AiSceneHomePageActivity,
    private val eventAdapter: AiSceneEventAdapter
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
        bean: MessageDataBean.ItemsBean?
    ) {
        bean ?: return

        val itemView = holder.itemView
        val dp2px = SizeUtils.dp2px(5f)
        val layoutParams = itemView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = dp2px
            layoutParams.rightMargin = dp2px
            itemView.layoutParams = layoutParams
        }

        // Unlike the general row, an unselected sentry row always gets a transparent background
        // whatever its tag.
        if (position == activity.currentViewPosition) {
            holder.itemView.background = DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(5f).toFloat())
                .setSolidColor(
                    ContextCompat.getColor(
                        activity, R.color.event_selected_background_color
                    )
                )
                .build()
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Uses the same slicing as the general row: "yyyy-MM-dd HH:mm:ss" yields "HH:mm", and
        // fewer than 14 characters throw.
        holder.setText(R.id.time, bean.start_time.substring(11, bean.start_time.length - 3))
        holder.setText(R.id.eventName, bean.tagName)
        holder.setText(R.id.deviceName, bean.nickname)
        holder.setText(R.id.aiSummaryTitle, bean.summaryTitle)
        holder.setText(R.id.aiSummaryDetails, bean.summaryDesc)

        val cover: ImageView = holder.getView(R.id.cover)
        eventAdapter.loadImageCover(cover, bean.image_path)

        var isPay = bean.isPay == 1

        val service = activity.deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
        // When the device has the AI summary service, the play icon no longer follows bean.isPay.
        // It is shown unless that service is the device's only one.
        if (service != null) {
            val services = activity.deviceItem?.services
            // The play icon is hidden when AI summary is the device's only service
            isPay = !(activity.deviceItem != null && services != null && services.size == 1)

            holder.setVisible(R.id.remainingDays, true)
            val remainingDays = service.remainingDays()
            // The thresholds work as follows: 0 or less shows the expired text, 1 to 7 shows the
            // count (for example 3 days), and 8 or more hides the view (for example 10 days).
            if (remainingDays <= 0) {
                holder.setText(R.id.remainingDays, com.welveto.custom.R.string.service_expired)
            } else if (remainingDays <= 7) {
                holder.setText(R.id.remainingDays, com.welveto.custom.R.string.remaining_days.resStr(remainingDays))
            } else {
                holder.setVisible(R.id.remainingDays, false)
            }
        } else {
            holder.setVisible(R.id.remainingDays, false)
        }
        holder.setVisible(R.id.play, isPay)
    }
}
