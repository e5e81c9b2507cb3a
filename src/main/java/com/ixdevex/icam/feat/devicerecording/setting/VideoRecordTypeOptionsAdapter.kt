/*
 * List adapter that draws each recording type option as a check box setting row, showing its
 * title, its description as the mark and its selected flag. Every row is inflated from one layout
 * whose check box is made non-interactive, so the user cannot toggle it directly and its state
 * comes only from the bound item.
 */
package com.ixdevex.icam.feat.devicerecording.setting

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.zaldefen.view.SettingItemCheckBoxViewEx
import com.ixdevex.icam.feat.devicerecording.R

class VideoRecordTypeOptionsAdapter :
    BaseQuickAdapter<VideoRecordTypeItem, QuickViewHolder>() {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: VideoRecordTypeItem?
    ) {
        // A null item leaves the recycled row showing its previous contents.
        item ?: return
        (holder.itemView as SettingItemCheckBoxViewEx).let {
            it.setText(item.title)
            it.setMark(item.description)
            it.isChecked = item.isSelected
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_video_record_options, parent).also { holder ->
            // Row clicks are handled by the adapter, so the check box itself stays inert
            (holder.itemView as SettingItemCheckBoxViewEx).mCheckBox.run {
                isClickable = false
                isEnabled = false
            }
        }
    }
}
