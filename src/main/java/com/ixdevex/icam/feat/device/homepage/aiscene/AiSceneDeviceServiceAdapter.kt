/*
 * Binds each IconEntranceBean to a service card showing an icon loaded through Glide, a name, an
 * expiry line, an optional badge and a left-to-right gradient background. Each bind sets every
 * view's state in both branches, because a recycled holder keeps whatever the previous item left
 * on it. The card width is recomputed on every bind from the screen width and the adapter's
 * current item count, so cards are sized one way for one or two items and another way for three or
 * more.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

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

class AiSceneDeviceServiceAdapter : BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        bean: IconEntranceBean?
    ) {
        // A null item leaves the holder untouched.
        bean ?: return

        holder.getView<ImageView>(R.id.serviceIcon).run {
            Glide.with(this)
                .load(bean.icon)
                .into(this)
        }
        holder.setText(R.id.serviceName, bean.text)

        // Non-activated services show no expiry line. Otherwise isExpired picks which string is
        // shown, and both strings format the expiration date as year/month/day.
        if (bean.isNonactivated) {
            holder.setGone(R.id.serviceExpire, true)
        } else {
            holder.setText(
                R.id.serviceExpire,
                if (bean.isExpired) com.welveto.custom.R.string.expiration_date.resStr(
                    bean.expirationDate("yyyy/MM/dd")
                )
                else com.welveto.custom.R.string.ontime_date.resStr(bean.expirationDate("yyyy/MM/dd"))
            )
            holder.setGone(R.id.serviceExpire, false)
        }

        // A missing badge becomes an empty string, which both hides the status view and clears its
        // text.
        val text =  bean.badge?.text.orEmpty()
        holder.setVisible(R.id.serviceStatus, text.isNotBlank())
        holder.setText(R.id.serviceStatus, text)

        val backGradientDrawable = GradientDrawable()
        // The start and end colors each fall back to a fixed default when the style, its gradient
        // or that color is absent.
        backGradientDrawable.colors =
            intArrayOf(
                bean.detailPageBackGroundStyle?.linearGradients?.startColor?.parseColor
                    ?: "#AEB2FF".parseColor,
                bean.detailPageBackGroundStyle?.linearGradients?.endColor?.parseColor ?: "#7379E6".parseColor
            ) //gradient colors
            backGradientDrawable.orientation =
            GradientDrawable.Orientation.LEFT_RIGHT //gradient direction
            backGradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            backGradientDrawable.cornerRadius = SizeUtils.dp2px(20f).toFloat()
            backGradientDrawable.setGradientCenter(0.5f, 0.5f)
            // An alpha of 200 out of 255 makes the background about 78% opaque.
            backGradientDrawable.alpha = 200

        holder.getView<ViewGroup>(R.id.itemService).background = backGradientDrawable

        holder.setTextColor(R.id.serviceStatus, Color.WHITE)
        holder.setTextColor(R.id.serviceExpire, Color.WHITE)

        val layoutParams = holder.itemView.layoutParams
        val serviceLayoutParams = holder.getView<ViewGroup>(R.id.itemService).layoutParams
        val screenWidth = AppUtil.getScreenWidth(context)
        // With three or more items, each card is screenWidth / 2.5 minus 25dp. For example, 1080px
        // gives 432px minus the margin, so two full cards and part of a third fit on screen. With
        // one or two items, each card is half the screen minus 20dp, for example 540px minus the
        // margin. The outer item and the inner itemService always get the same width.
        if (itemCount > 2) {
            layoutParams.width = (screenWidth / 2.5f - 25.dp).toInt()
            serviceLayoutParams.width = (screenWidth / 2.5f - 25.dp).toInt()
        } else {
            layoutParams.width = screenWidth / 2 - 20.dp
            serviceLayoutParams.width = screenWidth / 2 - 20.dp
        }
        holder.itemView.layoutParams = layoutParams
        holder.getView<ViewGroup>(R.id.itemService).layoutParams = serviceLayoutParams
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_device_service, parent)
    }
}
