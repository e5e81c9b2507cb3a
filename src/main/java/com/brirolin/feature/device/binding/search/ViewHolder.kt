package com.brirolin.feature.device.binding.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.feature.device.binding.R

/**
 * One row of item_device_binding_searched: the device's name and identity.
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.name)
    val identity: TextView = view.findViewById(R.id.identity)
}
