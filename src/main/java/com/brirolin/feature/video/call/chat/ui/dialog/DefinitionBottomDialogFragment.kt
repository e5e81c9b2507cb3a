/*
 * Shows a bottom sheet of selectable options with a trailing cancel row and highlights the chosen
 * one. Assigning definitionList copies the options into the adapter and adds the cancel row, while
 * definitionList keeps only the caller's options. Because the copy holds the same Definition
 * objects, changing a selected flag through definitionList changes what the adapter draws. Tapping
 * a row closes the sheet and forwards the tap to the constructor's listener unless it is the last
 * row.
 */
package com.brirolin.feature.video.call.chat.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welveto.custom.R
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.widget.dialog.BottomDialogFragment

class DefinitionBottomDialogFragment(private val itemClickListener: BaseQuickAdapter.OnItemClickListener<Definition>) :
    BottomDialogFragment() {

    private lateinit var definitionRv: RecyclerView
    /**
     * An empty list is stored but not submitted, so the adapter keeps showing whatever it had
     * before.
     */
    var definitionList: List<Definition> = mutableListOf()
        set(value) {
            field = value
            if (value.isEmpty()) return
            val dataList: MutableList<Definition> = mutableListOf()
            dataList.addAll(value)
            addCancelItemIfNeed(dataList)
            definitionAdapter.submitList(dataList)
        }

    /**
     * -1 means nothing is highlighted; changing from 2 to 0 clears item 2's flag, sets item 0's
     * and refreshes both rows, while setting the same value again does nothing.
     */
    var selectedPosition: Int = -1
        set(value) {
            if (field == value) return
            setItemSelectState(field, false)
            setItemSelectState(value, true)
            field = value
        }

    // Appends a trailing "cancel" entry unless the list already ends with one
    private fun addCancelItemIfNeed(list: MutableList<Definition>) {
        val cancel = StringUtils.getString(R.string.brirolin_cancel)
        // last() would throw on an empty list, but the setter returns early for empty input, so
        // this is never reached with one.
        if (list.last().name == cancel) return
        list.add(Definition(-1, cancel))
    }

    private fun setItemSelectState(position: Int, selected: Boolean) {
        if (definitionList.isNullOrEmpty()) return
        // Bounds come from definitionList, which lacks the cancel row, so the cancel row can never
        // be highlighted and the initial -1 is ignored.
        if (position < 0 || position >= definitionList!!.size) return
        definitionList!![position].selected = selected
        definitionAdapter.notifyItemChanged(position)
    }

    private val definitionAdapter by lazy {
        object : BaseQuickAdapter<Definition, QuickViewHolder>() {
            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Definition?) {
                holder.setText(com.brirolin.module.device.call.R.id.hintTitle, item?.name)
                holder.setTextColor(
                    com.brirolin.module.device.call.R.id.hintTitle,
                    (if (item?.selected == true) "#3BBEFF" else "#8B9FBC").getParseColor()
                )
            }

            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(com.brirolin.module.device.call.R.layout.layout_definition_bottom_item, parent)
            }
        }.apply {
            setOnItemClickListener { adapter, view, position ->
                // The last item is the cancel entry and only closes the dialog
                if (position < adapter.itemCount - 1) {
                    // Positions before the last row equal indices into definitionList, because the
                    // adapter list is a copy with at most one row appended at its end.
                    itemClickListener.onClick(adapter, view, position)
                }
                dismiss()
            }
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            com.brirolin.module.device.call.R.layout.fragment_definition_bottom_dialog,
            parent,
            false
        )
        definitionRv = view.findViewById(com.brirolin.module.device.call.R.id.definitionRv)
        definitionRv.adapter = definitionAdapter
        return view
    }

}
