package com.tg.app.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.tg.app.R

class ServiceStatusAdapter : BaseQuickAdapter<ServiceStatusItem, QuickViewHolder>() {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ServiceStatusItem?) {
        // Null items are skipped, leaving the holder's previous content.
        item ?: return
        holder.getView<ImageView>(R.id.serviceIcon).let {
            // The Glide request is tied to this ImageView, so rebinding replaces the earlier load.
            Glide.with(it).load(item.leftIconUrl).into(it)
        }
        holder.getView<TextView>(R.id.serviceMsg).let {
            // A blank message hides the row text with GONE, so it takes no space.
            it.visibility = if (item.msg.isNotBlank()) View.VISIBLE else View.GONE
            it.text = item.msg
            it.setTextColor(item.msgColor)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_vertical_service_status, parent)
    }
}
