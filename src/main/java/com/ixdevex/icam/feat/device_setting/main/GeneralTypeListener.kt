/*
 * Creates and binds the rows for plain setting items in a multi-type adapter. onCreate inflates
 * the item layout without attaching it to the parent, and onBind hands each item to the holder as
 * a GeneralSettingItem.
 */
package com.ixdevex.icam.feat.device_setting.main

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.feat.device_setting.databinding.LayoutDeviceSettingItemBinding

class GeneralTypeListener :
    BaseMultiItemAdapter.OnMultiItemAdapterListener<SettingItem, GeneralTypeViewHolder>{
    override fun onCreate(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): GeneralTypeViewHolder = GeneralTypeViewHolder(
        LayoutDeviceSettingItemBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
    )

    override fun onBind(
        holder: GeneralTypeViewHolder,
        position: Int,
        item: SettingItem?
    ) {
        // On a null item the holder is left as it was, and the cast just below throws if any other
        // SettingItem subtype reaches this listener.
        item ?: return
        val item = item as SettingItem.GeneralSettingItem
        holder.bind(item)
    }

}
