/*
 * Binds each cloud service entry to a row of the open-30-days list: its name, its icon, a
 * description chosen by its sub-type, and an open button that hands the entry to the callback
 * supplied by the dialog.
 */
package com.ixdevex.icam.feat.device.homepage.widget

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.feat.device.R
import com.tg.data.http.entity.IconEntranceBean

class Open30DaysServiceAdapter(
    private val onItemClick: (IconEntranceBean) -> Unit
) : BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: IconEntranceBean?
    ) {
       item?:return
        val icon = holder.getView<ImageView>(R.id.ivServiceIcon)
        holder.setText(R.id.tvServiceName, item.text)
        // A non-empty icon url is loaded and tinted black. Otherwise the pending load and the
        // image are cleared, so a recycled row does not keep the previous entry's icon or tint.
        if (item.icon.isNotEmpty()) {
            Glide.with(icon)
                .load(item.icon)
                .into(icon)
            icon.setColorFilter(
                ContextCompat.getColor(icon.context, android.R.color.black),
                PorterDuff.Mode.SRC_IN
            )
        } else {
            Glide.with(icon).clear(icon)
            icon.setImageDrawable(null)
            icon.clearColorFilter()
        }

        // CLOUD_SERVICE_STORAGE and the two AI sub-types get their own texts; any other value
        // falls back to the 30-day message.
        when (item.subServiceType) {
            "CLOUD_SERVICE_STORAGE" -> holder.setText(
                R.id.tvServiceDesc,
                com.welveto.custom.R.string.cloud_storage_desc
            )

            "CLOUD_SERVICE_AI_MARKET", "CLOUD_SERVICE_AI_SUMMARY" -> holder.setText(
                R.id.tvServiceDesc,
                com.welveto.custom.R.string.ai_sentry_desc
            )

            else -> holder.setText(
                R.id.tvServiceDesc,
                com.welveto.custom.R.string.text_save_30_day_message
            )
        }
        // The listener is set again on each bind, so a recycled row reports the entry it now
        // shows.
        holder.getView<View>(R.id.btnOpen).setOnClickListener {
            onItemClick(item)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_open_30days_service, parent)
    }
}
