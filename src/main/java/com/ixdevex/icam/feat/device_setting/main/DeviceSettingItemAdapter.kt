/*
 * Binds the rows of a device settings list, choosing a row layout from each item's viewType. Both
 * holders find their icon, title and switch by scanning the root's direct children by view class,
 * not through named binding fields. They share setIcon, which prefers a remote URL over a bundled
 * resource. The switch holder detaches any old listener before restoring the checked state, and a
 * new listener is attached separately through setOnCheckedChangeListener.
 */
package com.ixdevex.icam.feat.device_setting.main

import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemAdapter
import com.ixdevex.icam.feat.device_setting.databinding.LayoutDeviceSettingItemBinding
import com.ixdevex.icam.feat.device_setting.databinding.LayoutDeviceSettingItemSwitchBinding

/**
 * Must equal the viewType an item reports for a general row, since onItemViewType routes by that
 * value.
 */
private const val GENERAL_TYPE_SETTING_ITEM = 0

/**
 * Must equal the viewType an item reports for a switch row.
 */
private const val SWITCH_TYPE_SETTING_ITEM = 1

private fun setIcon(view: ImageView, item: SettingItem) {
    // A null or blank URL falls back to iconRes. If that is null too, the image view is left as it
    // was.
    if (item.iconUrl?.isNotBlank() == true) {
        Glide.with(view).load(item.iconUrl).into(view)
    } else {
        item.iconRes?.let {
            view.setImageResource(it)
        }
    }
}

/**
 * The rows of one settings group: general rows open something, switch rows toggle a setting.
 */
class SettingItemAdapter : BaseMultiItemAdapter<SettingItem>() {
    init {
        addItemType(GENERAL_TYPE_SETTING_ITEM, GeneralTypeListener())
            .addItemType(SWITCH_TYPE_SETTING_ITEM, SwitchTypeListener())
            .onItemViewType { position, list -> list[position].viewType }
    }
}

/** A row's icon and title are its first image and first text view. */
class GeneralTypeViewHolder(val binding: LayoutDeviceSettingItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: SettingItem.GeneralSettingItem) {
        binding.root.children.filterIsInstance<ImageView>().firstOrNull()?.let { setIcon(it, item) }
        binding.root.children.filterIsInstance<TextView>().firstOrNull()?.text = item.title
        binding.root.setOnClickListener(item.onClickListener)
    }
}

/** A switch row: icon, title and the switch, the row's first compound button. */
class SwitchTypeViewHolder(val binding: LayoutDeviceSettingItemSwitchBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * A custom getter with no backing field, so every access rescans the children. It is null when
     * the layout has no compound button.
     */
    private val switch: CompoundButton?
        get() = binding.root.children.filterIsInstance<CompoundButton>().firstOrNull()

    fun bind(item: SettingItem.SwitchSettingItem) {
        binding.root.children.filterIsInstance<ImageView>().firstOrNull()?.let { setIcon(it, item) }
        // Switch and CheckBox are themselves TextViews, so compound buttons are skipped to keep
        // the title off the switch.
        binding.root.children.filter { it is TextView && it !is CompoundButton }
            .firstOrNull()?.let { (it as TextView).text = item.title }
        // Setting isChecked fires any attached listener, so the listener is cleared first.
        // Otherwise rebinding a recycled row would report a toggle the user never made.
        switch?.setOnCheckedChangeListener(null)
        switch?.isChecked = item.isSwitched
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        switch?.setOnCheckedChangeListener(listener)
    }
}
