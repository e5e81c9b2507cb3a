/*
 * Binds each DateItem to one checkbox row, using its name as the label and isRepeat as the checked
 * state. The checkbox is switched off for input, so it only shows state that is bound from the
 * item.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.zaldefen.view.SettingItemCheckBoxView
import com.ixdevex.icam.data.device_feed.model.DateItem
import com.ixdevex.icam.feat.device_feed.R

class FeedTimingTaskDateAdapter: BaseQuickAdapter<DateItem, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: DateItem?) {
        if (item == null) return
        (holder.itemView as SettingItemCheckBoxView).apply {
            setText(item.name)
            setChecked(item.isRepeat)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_timing_task_date_item, parent).apply {
            (itemView as SettingItemCheckBoxView).apply {
                // This runs once per view holder, so rebinding never has to disable the checkbox
                // again.
                mCheckBox.isEnabled = false
                mCheckBox.isClickable = false
            }
        }
    }
}
