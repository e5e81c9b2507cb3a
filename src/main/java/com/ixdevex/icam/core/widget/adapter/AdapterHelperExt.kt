package com.ixdevex.icam.core.widget.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder

/**
 * 快速创建 Adapter
 */
inline fun <anyClass: Any> quickAdapter(
    @LayoutRes layoutResId: Int,
    crossinline onBindViewHolder: (holder: QuickViewHolder, pos: Int, data: anyClass) -> Unit
) = object : BaseQuickAdapter<anyClass, QuickViewHolder>() {

    // Null items are skipped, so onBindViewHolder always gets a non-null item and the holder is left as it
    // was.
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: anyClass?) {
        if (item != null) {
            onBindViewHolder.invoke(holder, position, item)
        }
    }

    // viewType is ignored, and every row inflates the same layoutResId layout.
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(layoutResId, parent)
    }
}
