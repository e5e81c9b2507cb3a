/*
 * Creates and binds the rows for switch setting items. onCreate inflates the switch layout without
 * attaching it to the parent, and onBind casts the item to SwitchSettingItem, binds it, and then
 * sets the item's change listener on the holder.
 */
package com.ixdevex.icam.feat.device_setting.main

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.feat.device_setting.databinding.LayoutDeviceSettingItemSwitchBinding

class SwitchTypeListener :
    BaseMultiItemAdapter.OnMultiItemAdapterListener<SettingItem, SwitchTypeViewHolder> {
    override fun onCreate(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): SwitchTypeViewHolder = SwitchTypeViewHolder(
        LayoutDeviceSettingItemSwitchBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
    )

    override fun onBind(
        holder: SwitchTypeViewHolder,
        position: Int,
        item: SettingItem?
    ) {
        // A null item returns before the cast, so the holder keeps whatever item and listener it
        // had before.
        item ?: return
        item as SettingItem.SwitchSettingItem
        holder.bind(item)
        holder.setOnCheckedChangeListener(item.onCheckedChangeListener)
    }
}
