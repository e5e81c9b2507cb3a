/*
 * Renders a list of service entries as gradient cards, each with an icon loaded by Glide, a name,
 * an optional expiry line and an optional badge. Card width depends on the adapter's itemCount
 * when the card is bound. Cards bound while the list is small keep their half-screen width until
 * they are bound again.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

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

class TrailcamDeviceServiceAdapter : BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {

    override fun onCreateViewHolder(
        context: Context, parent: ViewGroup, viewType: Int
    ) =
        QuickViewHolder(R.layout.layout_device_service, parent)

    override fun onBindViewHolder(
        holder: QuickViewHolder, position: Int, item: IconEntranceBean?
    ) {
        // Null items are skipped, so a recycled holder keeps whatever it showed last.
        if (item == null) return

        val serviceIconIv = holder.getView<ImageView>(R.id.serviceIcon)
        Glide.with(serviceIconIv).load(item.icon).into(serviceIconIv)

        holder.setText(R.id.serviceName, item.text)

        // Non-activated services hide the expiry line. Otherwise the date, formatted as
        // yyyy/MM/dd, goes into either the expired string or the on-time string depending on
        // isExpired. The view is then made visible again, because a recycled holder may still have
        // it gone.
        if (item.isNonactivated) {
            holder.setGone(R.id.serviceExpire, true)
        } else {
            val expirationDate = item.expirationDate("yyyy/MM/dd")
            val text =
                if (item.isExpired) com.welveto.custom.R.string.expiration_date.resStr(expirationDate) else com.welveto.custom.R.string.ontime_date.resStr(
                    expirationDate
                )
            holder.setText(R.id.serviceExpire, text)
            holder.setGone(R.id.serviceExpire, false)
        }

        // A missing badge becomes an empty string. That hides the status view (setVisible keeps
        // its space) and still clears the old text.
        val badgeText = item.badge?.text ?: ""
        holder.setVisible(R.id.serviceStatus, badgeText.isNotBlank())
        holder.setText(R.id.serviceStatus, badgeText)

        val linearGradients = GradientDrawable()
        // Each end of the gradient falls back to its fixed color on its own, whenever the style,
        // its gradient or that color is null.
        val startColor = item.detailPageBackGroundStyle?.linearGradients?.startColor?.getParseColor()
            ?: "#AEB2FF".getParseColor()
        val endColor = item.detailPageBackGroundStyle?.linearGradients?.endColor?.getParseColor()
            ?: "#7379E6".getParseColor()
        linearGradients.colors = intArrayOf(startColor, endColor)
        linearGradients.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        linearGradients.gradientType = GradientDrawable.LINEAR_GRADIENT
        linearGradients.cornerRadius = SizeUtils.dp2px(20f).toFloat()
        linearGradients.setGradientCenter(0.5f, 0.5f)
        // An alpha of 200 out of 255 makes the card slightly translucent.
        linearGradients.alpha = 200
        holder.getView<ViewGroup>(R.id.itemService).background = linearGradients
        holder.setTextColor(R.id.serviceStatus, Color.WHITE)
        holder.setTextColor(R.id.serviceExpire, Color.WHITE)

        val layoutParams = holder.itemView.layoutParams
        val serviceLayoutParams = holder.getView<ViewGroup>(R.id.itemService).layoutParams
        val screenWidth = AppUtil.getScreenWidth(context)
        // With more than two items, each card is a fixed 140dp wide. With one or two, each card
        // takes half the screen width minus getDp(20). Both the root and the inner itemService
        // view get the same width.
        if (itemCount > 2) {
            layoutParams.width = SizeUtils.dp2px(140f)
            serviceLayoutParams.width = SizeUtils.dp2px(140f)
        } else {
            layoutParams.width = (screenWidth / 2) - getDp(20)
            serviceLayoutParams.width = (screenWidth / 2) - getDp(20)
        }
        // Assigning layoutParams back makes the views lay out again with the changed widths.
        holder.itemView.layoutParams=layoutParams
        holder.getView<ViewGroup>(R.id.itemService).layoutParams=serviceLayoutParams
    }
}
