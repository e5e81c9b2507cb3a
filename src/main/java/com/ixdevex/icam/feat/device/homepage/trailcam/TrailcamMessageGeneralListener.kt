/*
 * Binds general message rows: side margins, a background chosen by selection state and message
 * tag, the time, event and device names, a cover image loaded through the adapter, and a play
 * indicator. Selection is read from the activity's currentViewPosition, which the adapter's click
 * handler sets before rebinding rows. The highlight therefore changes only when a row is bound
 * again.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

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

class TrailcamMessageGeneralListener(
    private val activity: TrailcamHomePageActivity, private val adapter: TrailcamMessageAdapter
) : BaseMultiItemAdapter.OnMultiItemAdapterListener<MessageDataBean.ItemsBean, QuickViewHolder> {
    override fun onCreate(
        context: Context, parent: ViewGroup, viewType: Int
    ) = QuickViewHolder(R.layout.layout_message_general, parent)

    override fun onBind(
        holder: QuickViewHolder, position: Int, item: MessageDataBean.ItemsBean?
    ) {
        if (item == null) return

        val cardView = holder.itemView
        val margin = SizeUtils.dp2px(5f)

        val params = cardView.layoutParams
        // Margins apply only when the parent supplies MarginLayoutParams; otherwise the params are
        // left as they are.
        if (params is ViewGroup.MarginLayoutParams) {
            params.leftMargin = margin
            params.rightMargin = margin
            cardView.layoutParams = params
        }

        // Every branch sets a background, so a recycled row never keeps a stale highlight. The
        // selected row gets a rounded solid fill. Unselected rows get the AI shape drawable when
        // isFreeMsg is false for the tag, and a transparent background otherwise.
        if (position == activity.currentViewPosition) {
            holder.itemView.background = DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(5f))
                .setSolidColor(
                    ContextCompat.getColor(
                        activity, R.color.event_selected_background_color
                    )
                ).build()
        } else {
            if (!TrackingConstants.INSTANCE.isFreeMsg(item.tag)) {
                holder.itemView.background = ContextCompat.getDrawable(
                    activity, com.welveto.custom.R.drawable.ic_shape_message_ai
                )
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        // Takes start_time from index 11 up to three characters before the end. For example, a
        // 19-character value gives substring(11, 16), which is five characters. Strings shorter
        // than 14 characters make substring throw.
        holder.setText(
            R.id.time, item.start_time.substring(11, item.start_time.length - 3)
        )
        holder.setText(R.id.eventName, item.tagName)
        holder.setText(R.id.deviceName, item.nickname)
        val ivImage = holder.getView<ImageView>(R.id.cover)
        adapter.loadImageCover(ivImage, item.image_path)

        // Paid items (isPay == 1) show the play indicator, unless the device's only service is the
        // AI summary service.
        var isShowPlayLinearView = item.isPay == 1

        // 设备仅有 AI 摘要服务时不显示播放按钮
        val deviceItem = activity.deviceItem
        // All three checks are needed: the AI summary service must exist, the services list must
        // be non-null, and the list must hold exactly one entry.
        if (deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY") != null && deviceItem.services != null && deviceItem.services!!.size == 1) {
            isShowPlayLinearView = false
        }

        holder.setVisible(R.id.play, isShowPlayLinearView)
    }
}
