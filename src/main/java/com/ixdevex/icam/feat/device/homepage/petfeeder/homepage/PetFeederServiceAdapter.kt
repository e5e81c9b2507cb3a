/*
 * Binds the device service cards: icon, name, an expiry line, an optional badge and a gradient
 * background. The card width is recomputed on every bind from the screen width and the current
 * item count, so the same card can be a different size depending on how many services the list
 * holds. The gradient colors come from each item's detail page style, with fixed fallbacks when
 * that style is absent.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.common.ktx.parseColor
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.feat.device.R
import com.brirolin.base.toolkit.AppUtil
import com.tg.data.http.entity.IconEntranceBean

class PetFeederServiceAdapter : BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: IconEntranceBean?) {
        if (item == null) {
            return
        }
        // Glide is tied to the icon view itself, so the load follows that view's lifecycle.
        val view = holder.getView<ImageView>(R.id.serviceIcon)
        Glide.with(view).load(item.icon).into(view)
        holder.setText(R.id.serviceName, item.text)
        // Services that are not activated hide the expiry line entirely; setGone removes it from
        // layout instead of just hiding it.
        if (item.isNonactivated) { // 未开通
            holder.setGone(R.id.serviceExpire, true)
        } else {
            // Expired items use the expiration_date string and others the ontime_date string, both
            // given a date formatted as "yyyy/MM/dd".
            holder.setText(R.id.serviceExpire, if (item.isExpired) {
                resStr(com.welveto.custom.R.string.expiration_date, item.expirationDate("yyyy/MM/dd"))
            } else {
                resStr(com.welveto.custom.R.string.ontime_date, item.expirationDate("yyyy/MM/dd"))
            })
            holder.setGone(R.id.serviceExpire, false)
        }
        // A missing badge or badge text becomes an empty string, and blank text hides the status
        // label while it is still set.
        val text = item.badge?.text ?: ""
        holder.setVisible(R.id.serviceStatus, !text.isBlank())
        holder.setText(R.id.serviceStatus, text)

        val gradientDrawable = GradientDrawable()
        // Each end of the gradient falls back on its own, so a style with only a start color still
        // gets the default end color.
        val startColor = item.detailPageBackGroundStyle?.linearGradients?.startColor?.parseColor ?: "#AEB2FF".parseColor
        val endColor = item.detailPageBackGroundStyle?.linearGradients?.endColor?.parseColor ?: "#7379E6".parseColor
        gradientDrawable.colors = intArrayOf(startColor, endColor)
        gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.cornerRadius = SizeUtils.dp2px(20f).toFloat()
        gradientDrawable.setGradientCenter(0.5f, 0.5f)
        // Alpha is on a 0 to 255 scale, so 200 leaves the gradient partly see-through.
        gradientDrawable.alpha = 200
        holder.getView<ViewGroup>(R.id.itemService).background = gradientDrawable

        holder.setTextColor(R.id.serviceStatus, Color.WHITE)
        holder.setTextColor(R.id.serviceExpire, Color.WHITE)

        // 调整宽度
        val itemWidthParams = holder.itemView.layoutParams
        val itemParams = holder.getView<ViewGroup>(R.id.itemService).layoutParams
        val screenWidth = AppUtil.getScreenWidth(context)
        // With more than two services each card takes the screen width divided by 2.5, so about
        // two and a half fit across; for example 1080 / 2.5 = 432, minus 25.dp.
        if (itemCount > 2) {
            itemWidthParams.width = ((screenWidth/2.5f) - 25.dp).toInt()
            itemParams.width = ((screenWidth/2.5f) - 25.dp).toInt()
        } else {
            // With one or two services each card takes half the screen width minus 20.dp, for
            // example 540 minus 20.dp on a 1080 wide screen.
            itemWidthParams.width = screenWidth/2 - 20.dp
            itemParams.width = screenWidth/2 - 20.dp
        }
        holder.itemView.layoutParams = itemWidthParams
        holder.getView<ViewGroup>(R.id.itemService).layoutParams = itemParams
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_device_service, parent)
    }

}
