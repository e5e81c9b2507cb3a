/*
 * Binds each IconEntranceBean to a service card. Each card shows an icon loaded with Glide, a
 * name, an expiry line, an optional badge and a gradient background built for that item. The card
 * width comes from the screen width and the adapter's itemCount. With more than two items, each
 * card is sized to about one 2.5th of the screen width. With two or fewer, each card takes about
 * half the width. Both the root item view and the inner itemService view get the same width.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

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
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.IconEntranceBean

class DeviceServiceAdapter : BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.layout_device_service, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: IconEntranceBean?) {
        // A null item returns early, so a recycled holder keeps whatever it showed before.
        if (item == null) {
            return
        }
        TGLog.d("IconEntranceBean","onBindViewHolder: $item")
        val serviceIcon = holder.getView<ImageView>(R.id.serviceIcon)

        Glide.with(serviceIcon).load(item.icon).into(serviceIcon)
        holder.setText(R.id.serviceName, item.text)
        // Non-activated services hide the expiry line. Other services show either expired or
        // on-time text, with the date formatted yyyy/MM/dd.
        if (item.isNonactivated) {
            holder.setGone(R.id.serviceExpire, true)
        } else {
            holder.setText(R.id.serviceExpire, if (item.isExpired) resStr(com.welveto.custom.R.string.expiration_date, item.expirationDate("yyyy/MM/dd"))
            else resStr(com.welveto.custom.R.string.ontime_date, item.expirationDate("yyyy/MM/dd")))
            holder.setGone(R.id.serviceExpire, false)
        }

        // The badge is shown only when its text is non-null and not blank. The text is set even
        // when the badge is hidden.
        val badgeText = item.badge?.text ?: ""
        holder.setVisible(R.id.serviceStatus, badgeText.isNotBlank())
        holder.setText(R.id.serviceStatus, badgeText)

        val gradientDrawable = GradientDrawable()

        // The fallback colors are used when the detail style, its gradient or the specific color
        // is missing.
        val startColor = getParseColor(item.detailPageBackGroundStyle?.linearGradients?.startColor
            ?: "#AEB2FF")
        val endColor = getParseColor(item.detailPageBackGroundStyle?.linearGradients?.endColor
            ?: "#7379E6")

        gradientDrawable.colors = intArrayOf(startColor, endColor)
        gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        // The 20dp corner radius is converted to pixels for the drawable.
        gradientDrawable.cornerRadius = SizeUtils.dp2px(20f).toFloat()
        gradientDrawable.setGradientCenter(0.5f, 0.5f)
        // An alpha of 200 out of 255 gives roughly 78% opacity over the row.
        gradientDrawable.alpha = 200

        holder.getView<ViewGroup>(R.id.itemService).background = gradientDrawable
        holder.setTextColor(R.id.serviceStatus, Color.WHITE)
        holder.setTextColor(R.id.serviceExpire, Color.WHITE)

        // 获取 layoutParams，这里假设是 ViewGroup.LayoutParams 或其子类
        val layoutParams = holder.itemView.layoutParams
        val serviceLayoutParams = holder.getView<ViewGroup>(R.id.itemService).layoutParams

        // The screen width is read on every bind, so a rotation is picked up the next time the
        // card is bound.
        val width = AppUtil.getScreenWidth(context);
        // Example on a 1080px screen, if getDp(25) returns 75 and getDp(20) returns 60: more than
        // two items gives 1080 / 2.5 − 75 = 357px. Otherwise it gives 540 − 60 = 480px.
        if (itemCount > 2) {
            layoutParams.width = (width / 2.5f - getDp(25)).toInt()
            serviceLayoutParams.width = (width / 2.5f - getDp(25)).toInt()
        }else{
            layoutParams.width = width/2 - getDp(20)
            serviceLayoutParams.width = width/2 - getDp(20)
        }
        // 重新设置 layoutParams 到 itemView
        holder.itemView.layoutParams = layoutParams
        holder.getView<ViewGroup>(R.id.itemService).layoutParams = serviceLayoutParams
    }


}
