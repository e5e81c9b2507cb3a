/*
 * Binds the general message row: the event time, event name, device name, cover image and a play
 * icon. The row background depends on whether this position is the activity's current selection
 * and, if not, on whether the tag counts as a free message. The time shown is start_time with its
 * first 11 and last 3 characters cut off.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.welveto.custom.constant.TrackingConstants
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.feat.device.R
import com.noober.background.drawable.DrawableCreator
import com.tg.data.http.entity.MessageDataBean.ItemsBean

class PetFeederGeneralEventListener(val activity: PetFeederHomePageActivity, val eventAdapter: PetFeederEventAdapter): BaseMultiItemAdapter.OnMultiItemAdapterListener<ItemsBean, QuickViewHolder> {
    override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_message_general, parent)
    }

    override fun onBind(holder: QuickViewHolder, position: Int, item: ItemsBean?) {
        if (item == null) {
            return
        }

        // 布局状态相关
        val view = holder.itemView
        // Rows are recycled, so the AI logo is hidden first and only shown again by the branch
        // below.
        holder.setVisible(R.id.aiLogo, false)
        // Sets a 5 dp side margin on each bound row, when its layout params carry margins.
        val margin = SizeUtils.dp2px(5.0f)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParamsNew ->
            layoutParamsNew.leftMargin = margin
            layoutParamsNew.rightMargin = margin
            view.layoutParams = layoutParamsNew
        }
        // The selected row gets a rounded solid highlight, which replaces any tag-based
        // background.
        if (position == activity.currentViewPosition) {
            holder.itemView.background = DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(5.0f).toFloat())
                .setSolidColor(ContextCompat.getColor(activity, com.ixdevex.icam.feat.device.R.color.event_selected_background_color))
                .build()
        } else {
            // Non-free tags get the AI message background; free tags get a transparent one.
            if (!TrackingConstants.INSTANCE.isFreeMsg(item.tag)) {
                holder.itemView.background = ContextCompat.getDrawable(activity, com.welveto.custom.R.drawable.ic_shape_message_ai)
                // The AI logo appears only for a non-null tag that is not "ai_summary"; a null tag
                // gets the background but no logo.
                if (item.tag != null && !item.tag.equals("ai_summary", true)) {
                    holder.setVisible(R.id.aiLogo, true)
                }
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        // 数据
        holder.setText(R.id.time, item.start_time.substring(11, item.start_time.length - 3))
        holder.setText(R.id.eventName, item.tagName)
        holder.setText(R.id.deviceName, item.nickname)
        eventAdapter.loadImageCover(holder.getView(R.id.cover), item.image_path)
        // The play icon starts from isPay == 1 and is hidden when the device has the AI summary
        // service and its services list has exactly one entry, for example isPay = 1 with one
        // service gives no icon.
        val isAiSummary = activity.deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
        var isPlayShow = (item.isPay == 1)
        val deviceItem = activity.deviceItem
        val serviceData = deviceItem?.services
        if (isAiSummary != null && deviceItem != null && serviceData?.size == 1) {
            isPlayShow = false
        }
        holder.setVisible(R.id.play, isPlayShow)
    }
}
