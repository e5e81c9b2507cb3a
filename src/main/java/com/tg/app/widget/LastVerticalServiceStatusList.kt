/*
 * Vertical list of service status rows. Assigning serviceStatusData submits the list to a lazily
 * built ServiceStatusAdapter. A row tap calls onServiceStatusClickListener with the row position
 * and false, and the listener is read at tap time, so it can be set after construction.
 */
package com.tg.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration

class LastVerticalServiceStatusList @JvmOverloads constructor(context: Context, attributeSet:AttributeSet):RecyclerView(context,attributeSet) {

    private val mAdapter by lazy { ServiceStatusAdapter().also {
        it.setOnItemClickListener { _, _, position -> onServiceStatusClickListener?.onClick(position,false) }
    } }

    var onServiceStatusClickListener:OnServiceStatusClickListener? = null
    /**
     * The initial empty list is assigned without running this setter, so nothing reaches the
     * adapter until the first assignment.
     */
    var serviceStatusData:List<ServiceStatusItem> = arrayListOf()
        set(value) {
            field = value
            mAdapter.submitList(field)
        }

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        adapter = mAdapter
        addItemDecoration(DividerItemColorDecoration(context,10.dp.toInt(),0,0,false))

    }
}
