/*
 * Binds the AI summary row: time, event name, device name, summary title and details, and a cover
 * loaded through the event adapter. It also controls the play icon and a remaining-days label from
 * the device's AI summary service. The selected position, read from the activity, gets a rounded
 * light blue background and every other row is transparent.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.feat.device.R
import com.noober.background.drawable.DrawableCreator
import com.tg.data.http.entity.MessageDataBean.ItemsBean

class PetFeederSentryEventListener(val activity: PetFeederHomePageActivity, val eventAdapter: PetFeederEventAdapter): BaseMultiItemAdapter.OnMultiItemAdapterListener<ItemsBean, QuickViewHolder> {
    override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_message_sentry, parent)
    }

    override fun onBind(holder: QuickViewHolder, position: Int, item: ItemsBean?) {
        if (item == null) {
            return
        }

        // 布局状态相关
        val view = holder.itemView
        // Uses a 20 dp corner radius, while general rows use 5 dp.
        if (position == activity.currentViewPosition) {
            view.background = DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(20.0f).toFloat())
                .setSolidColor(Color.parseColor("#D9EAFC"))
                .build()
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }

        // 数据
        holder.setText(R.id.time, item.start_time.substring(11, item.start_time.length - 3))
        holder.setText(R.id.eventName, item.tagName)
        holder.setText(R.id.deviceName, item.nickname)
        holder.setText(R.id.aiSummaryTitle, item.summaryTitle)
        holder.setText(R.id.aiSummaryDetails, item.summaryDesc)
        eventAdapter.loadImageCover(holder.getView(R.id.cover), item.image_path)
        var isPlayShow = (item.isPay == 1)
        val aiSummaryBean = activity.deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
        if (aiSummaryBean != null) {
            // With the AI summary service present, isPay is ignored: the icon shows unless the
            // services list has exactly one entry, so isPay = 0 with two services still shows it.
            isPlayShow = !(activity.deviceItem?.services?.size == 1)
            holder.setVisible(R.id.remainingDays, true)
            // Zero or negative days show the expired text, 1 to 7 days show the count, and more
            // than 7 hide the label, so 5 shows the count and 30 shows nothing.
            val remainingDays = aiSummaryBean.remainingDays()
            if (remainingDays <= 0) {
                holder.setText(R.id.remainingDays, com.welveto.custom.R.string.service_expired)
            } else if (remainingDays <= 7) {
                holder.setText(R.id.remainingDays, resStr(com.welveto.custom.R.string.remaining_days, remainingDays))
            } else {
                holder.setVisible(R.id.remainingDays, false)
            }
        } else {
            // Without the service the label is hidden, since a recycled row may still show it.
            holder.setVisible(R.id.remainingDays, false)
        }
        holder.setVisible(R.id.play, isPlayShow)
    }
}
