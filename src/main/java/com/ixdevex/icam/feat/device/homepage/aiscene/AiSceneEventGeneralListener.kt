/*
 * Renders the general event row of a multi-type event list and is registered with a multi-item
 * adapter. Selection and service state come from the owning activity: currentViewPosition decides
 * which row is highlighted, and deviceItem decides whether the play icon may show. Cover images
 * are loaded through the shared event adapter. Each bind re-sets the margins, background and play
 * visibility because holders are reused.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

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
import com.tg.data.http.entity.MessageDataBean

class AiSceneEventGeneralListener(
    private val activity: AiSceneHomePageActivity,
    private val eventAdapter: AiSceneEventAdapter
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
        bean: MessageDataBean.ItemsBean?
    ) {
        bean ?: return

        val itemView = holder.itemView
        val dp2px = SizeUtils.dp2px(5f)
        val layoutParams = itemView.layoutParams
        // The 5dp side margins are applied only when the parent supplies margin-capable layout
        // params.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = dp2px
            layoutParams.rightMargin = dp2px
            itemView.layoutParams = layoutParams
        }

        // The selected row gets a rounded solid highlight. Other rows get the AI message shape,
        // unless their tag counts as free, in which case the background is cleared to transparent.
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
            if (!TrackingConstants.INSTANCE.isFreeMsg(bean.tag)) {
                holder.itemView.background = ContextCompat.getDrawable(
                    activity, com.welveto.custom.R.drawable.ic_shape_message_ai
                )
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        // start_time is expected in the form "yyyy-MM-dd HH:mm:ss", and the characters from index
        // 11 up to three before the end give "HH:mm". A string shorter than 14 characters makes
        // substring throw.
        holder.setText(R.id.time, bean.start_time.substring(11, bean.start_time.length - 3))
        holder.setText(R.id.eventName, bean.tagName)
        holder.setText(R.id.deviceName, bean.nickname)

        val cover: ImageView = holder.getView(R.id.cover)
        eventAdapter.loadImageCover(cover, bean.image_path)

        // The play icon follows the message's isPay flag, shown only when it equals 1, unless the
        // override below applies.
        var isPay = bean.isPay == 1

        // The play icon is hidden when AI summary is the device's only service
        val service = activity.deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
        val services = activity.deviceItem?.services
        if (service != null && services != null && services.size == 1) {
            isPay = false
        }
        holder.setVisible(R.id.play, isPay)
    }
}
