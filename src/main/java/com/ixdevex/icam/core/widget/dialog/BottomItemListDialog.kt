/*
 * Shows a bottom list of radio rows, each with a title and a check box bound from a RadioItem,
 * plus a cancel view that dismisses the dialog. Callers assign data to replace the list and
 * checkedIndex to move the check. The checkedIndex setter changes the items in place and refreshes
 * only the affected rows. Row clicks are forwarded to onItemClickListener, and the list never
 * moves the check on its own.
 */
package com.ixdevex.icam.core.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.widget.R

@Deprecated("Use RadioDialog")
open class BottomItemListDialog : BottomDialogFragment() {

    private lateinit var mRadioRv: RecyclerView

    var onItemClickListener: BaseQuickAdapter.OnItemClickListener<RadioItem>? = null

    private val mAdapter: BaseQuickAdapter<RadioItem, QuickViewHolder> by lazy {
        object : BaseQuickAdapter<RadioItem, QuickViewHolder>() {
            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(layoutInflater.inflate(R.layout.layout_radio_title, parent, false))
            }

            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: RadioItem?) {
                if (item == null) return
                holder.setText(R.id.title, item.name)
                (holder.getView<CheckBox>(R.id.checkbox)).isChecked = item.isChecked
            }
        }.apply {
            setOnItemClickListener { adapter, view, position ->
                onItemClickListener?.onClick(adapter, view, position)
            }
        }
    }

    /**
     * The adapter gets a new list each time, while the RadioItem objects stay shared with data;
     * that sharing lets setItemCheckState change them in place.
     */
    var data: List<RadioItem> = mAdapter.items
        set(value) {
            field = value
            val list = mutableListOf<RadioItem>()
            list.addAll(value)
            mAdapter.submitList(list)
        }

    /**
     * -1 means nothing is checked. Example: moving from 2 to 5 unchecks item 2, checks item 5 and
     * stores 5. Setting the current value again does nothing, and an out-of-range index is still
     * stored.
     */
    var checkedIndex: Int = -1
        set(index) {
            if (field == index) return

            setItemCheckState(field, false)
            setItemCheckState(index, true)

            field = index
        }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_radio_list_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRadioRv = view.findViewById(R.id.radioRv)
        mRadioRv.adapter = mAdapter
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * An index of -1 or one past the end of data changes nothing, so clearing or setting an
     * unknown position is a no-op.
     */
    private fun setItemCheckState(index: Int, isChecked: Boolean) {
        if (data.isEmpty()) return
        if (index < 0 || index >= data.size) return

        val item = data[index]
        item.isChecked = isChecked
        mAdapter.notifyItemChanged(index)
    }
}
