/*
 * Shows service status items in a vertical RecyclerView with a divider decoration and routes item
 * taps to a listener. Assigning serviceStatusData hands the new list to the adapter.
 */
package com.tg.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration

class VerticalServiceStatusList @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet
) : RecyclerView(context, attributeSet) {

    /**
     * Only assigning the property reaches the adapter; changing the current list in place triggers
     * no submitList call.
     */
    var serviceStatusData: MutableList<ServiceStatusItem> = mutableListOf()
        set(value) {
            field = value
            mAdapter.submitList(serviceStatusData)
        }

    var onServiceStatusClickListener: OnServiceStatusClickListener? = null

    /**
     * Although it is lazy, the init block assigns it as the adapter during construction, so it
     * exists from the start.
     */
    private val mAdapter by lazy {
        ServiceStatusAdapter().apply {
            // Each tap is forwarded as the position with false as the second argument; nothing
            // happens when no listener is set.
            setOnItemClickListener { _, _, position ->
                onServiceStatusClickListener?.onClick(position, false)
            }
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        overScrollMode = OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        adapter = mAdapter
        addItemDecoration(DividerItemColorDecoration(context, 0.dp, ending = false))
    }
}
