/*
 * Shows searched devices as rows, each with a title and an optional identity line, and reports a
 * tapped row to the given listener. Each call to refresh replaces the whole data set.
 */
package com.brirolin.feature.device.binding.search

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.device.binding.R

class DeviceSearchAdapter(private val listener: OnSearchedDeviceSelected) :
    RecyclerView.Adapter<ViewHolder>() {

    private val dataSet = mutableListOf<SearchedDevice>()

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * A null result leaves the list empty, and the full notify rebinds every row.
     */
    fun refresh(result: List<SearchedDevice>?) {
        dataSet.clear()
        result?.let {
            dataSet.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val device = dataSet[position]
        // A named device shows its name above its identity, and the identity line is made visible
        // again because a reused holder may have hidden it. An unnamed device shows its identity
        // as the title.
        if (!TextUtils.isEmpty(device.name)) {
            viewHolder.name.text = device.name
            viewHolder.identity.visible()
            viewHolder.identity.text = device.identity
        } else {
            viewHolder.identity.gone()
            viewHolder.name.text = device.identity
        }
        viewHolder.itemView.onClicked {
            listener.onSelected(device)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_device_binding_searched, viewGroup, false)
        return ViewHolder(view)
    }
}
