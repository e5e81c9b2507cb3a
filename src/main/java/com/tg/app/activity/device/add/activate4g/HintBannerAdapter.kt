/*
 * Backs the hint banner as an endless pager. It reports Int.MAX_VALUE items and maps each adapter
 * position back onto the real hint list with a modulo. Every page binds a title and a hint text.
 */
package com.tg.app.activity.device.add.activate4g

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.tg.app.R

class HintBannerAdapter : BaseQuickAdapter<HintBannerItem, QuickViewHolder>() {
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_activate_4g_device_hint_banner_item, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: HintBannerItem?) {
        // positions wrap around the real items so the banner loops endlessly
        getItem(position % items.size)?.let {
            holder.setText(R.id.title, it.title)
            holder.setText(R.id.hint, it.hint)
        }
    }

    /**
     * The count is the same whatever the list holds.
     */
    override fun getItemCount(items: List<HintBannerItem>): Int = Int.MAX_VALUE
}
