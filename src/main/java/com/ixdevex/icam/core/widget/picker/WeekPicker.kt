package com.ixdevex.icam.core.widget.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdevex.icam.core.widget.databinding.LayoutWeekPickerBinding
import com.ixdevex.icam.core.widget.databinding.LayoutWeekPickerItemBinding
import com.ixdevex.icam.core.widget.dialog.AppBottomDialogFragment

/**
 * Bottom picker of week days: each item is ticked on or off; confirm hands on the items with
 * their ticks, cancel closes without a change.
 */
class WeekPicker(items: List<WeekPickerItem> = emptyList()) : AppBottomDialogFragment<LayoutWeekPickerBinding>() {

    fun interface OnWeekPickerListener {
        fun onWeekSelected(items: List<WeekPickerItem>)
    }

    private val items = items.map { it.copy() }
    private var onWeekPickerListener: OnWeekPickerListener? = null

    fun setOnWeekPickerListener(listener: OnWeekPickerListener) {
        onWeekPickerListener = listener
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> LayoutWeekPickerBinding
        get() = LayoutWeekPickerBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.list.layoutManager = LinearLayoutManager(requireContext())
        viewBinding.list.adapter = ItemAdapter()
        viewBinding.cancel.setOnClickListener { dismiss() }
        viewBinding.confirm.setOnClickListener {
            dismiss()
            onWeekPickerListener?.onWeekSelected(items)
        }
    }

    private inner class ItemAdapter : RecyclerView.Adapter<ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemHolder(LayoutWeekPickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = items[position]
            holder.binding.cbMonday.setOnCheckedChangeListener(null)
            holder.binding.cbMonday.setText(item.name)
            holder.binding.cbMonday.isChecked = item.isChecked
            holder.binding.cbMonday.setOnCheckedChangeListener { _, checked -> item.isChecked = checked }
        }
    }

    private class ItemHolder(val binding: LayoutWeekPickerItemBinding) : RecyclerView.ViewHolder(binding.root)
}
