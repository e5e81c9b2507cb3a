/*
 * Binds each ServiceStatusItem into one item layout, loading its icon URL with Glide and showing
 * its message in its own color; the item's other fields are not read here.
 */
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

class ServiceStatusAdapter:BaseQuickAdapter<ServiceStatusItem,QuickViewHolder>() {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ServiceStatusItem?) {
        // A null item leaves the row as it was.
        item?:return
        val ivLeftIcon = holder.getView<ImageView>(R.id.serviceIcon)
        Glide.with(ivLeftIcon).load(item.leftIconUrl).into(ivLeftIcon)            
        val tvServiceMsg = holder.getView<TextView>(R.id.serviceMsg)
        // A blank message, such as "" or only spaces, hides the text view with GONE so it takes no
        // space.
        tvServiceMsg.visibility = if (item.msg.isNotBlank()) View.VISIBLE else View.GONE
        tvServiceMsg.text = item.msg
        tvServiceMsg.setTextColor(item.msgColor)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_vertical_service_status,parent)
    }
}
