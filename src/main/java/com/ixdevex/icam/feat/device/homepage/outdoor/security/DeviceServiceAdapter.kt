/*
 * Binds each IconEntranceBean to a card in the device-services row, loading its icon, name, expiry
 * line and optional badge. Each card gets a left-to-right gradient background, taken from the
 * item's detail-page style or from fixed fallback colours. Card width is recomputed on every bind
 * from the screen width and the current itemCount.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.feat.device.R
import com.brirolin.base.toolkit.AppUtil
import com.tg.data.http.entity.IconEntranceBean

class DeviceServiceAdapter :
    BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: IconEntranceBean?
    ) {
        // A null item leaves the recycled holder exactly as it was last bound.
        if (item == null) return
        val serviceIcon = holder.getView<ImageView>(R.id.serviceIcon)
        Glide.with(serviceIcon).load(item.icon).into(serviceIcon)
        holder.setText(R.id.serviceName, item.text)
        // Non-activated services hide the expiry line. Otherwise the date is formatted as
        // yyyy/MM/dd and wrapped in the expired or on-time string, depending on isExpired.
        if (item.isNonactivated) {
            holder.setGone(R.id.serviceExpire, true)
        } else {
            val formatExpirationDate = item.expirationDate("yyyy/MM/dd")
            val text =
                if (item.isExpired) {
                    resStr(
                        com.welveto.custom.R.string.expiration_date,
                        formatExpirationDate
                    )
                } else {
                    resStr(com.welveto.custom.R.string.ontime_date, formatExpirationDate)
                }
            holder.setText(R.id.serviceExpire, text)
            // The expiry line is shown again explicitly, because a recycled holder may have been
            // hidden by a non-activated item.
            holder.setGone(R.id.serviceExpire, false)
        }
        // A missing badge or badge text becomes an empty string, so whitespace-only text hides the
        // status label the same way a missing badge does.
        val statusText = item.badge?.text ?: ""
        holder.setVisible(R.id.serviceStatus, statusText.isNotBlank())
        holder.setText(R.id.serviceStatus, statusText)
        val drawable =
            GradientDrawable().apply {
                // Each end of the gradient falls back on its own. A style with only a startColor
                // still gets the fallback end colour.
                colors =
                    intArrayOf(
                        item.detailPageBackGroundStyle
                            ?.linearGradients
                            ?.startColor
                            ?.let { getParseColor(it) } ?: getParseColor("#AEB2FF"),
                        item.detailPageBackGroundStyle
                            ?.linearGradients
                            ?.endColor
                            ?.let { getParseColor(it) } ?: getParseColor("#7379E6")
                    )
                gradientType = GradientDrawable.LINEAR_GRADIENT
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                cornerRadius = SizeUtils.dp2px(20f).toFloat()
                setGradientCenter(0.5f, 0.5f)
                // Alpha is on the 0–255 scale, so 200 leaves the card slightly translucent.
                alpha = 200
            }
        holder.getView<ViewGroup>(R.id.itemService).background = drawable
        holder.setTextColor(R.id.serviceStatus, Color.WHITE)
        holder.setTextColor(R.id.serviceExpire, Color.WHITE)

        val itemView = holder.itemView.layoutParams
        val itemChild = holder.getView<ViewGroup>(R.id.itemService).layoutParams
        val screenWidth = AppUtil.getScreenWidth(context)
        // With more than two services, about two and a half cards fit on screen. For example, a
        // 1080 px screen gives 432 px minus 25dp. With two or fewer, each card takes half the
        // screen (540 px) minus 20dp.
        if (itemCount > 2) {
            val width = (screenWidth / 2.5f).toInt()
            itemView.width = width - 25.getDp()
            itemChild.width = width - 25.getDp()
        } else {
            val width = screenWidth / 2
            itemView.width = width - 20.getDp()
            itemChild.width = width - 20.getDp()
        }
        // The modified params are assigned back so the new widths are applied to the views.
        holder.itemView.layoutParams = itemView
        holder.getView<ViewGroup>(R.id.itemService).layoutParams = itemChild
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder = QuickViewHolder(R.layout.layout_device_service, parent)
}
