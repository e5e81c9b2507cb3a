/*
 * Shows a bottom-sheet list of recording durations, with the checked one highlighted, and reports
 * the tapped value. The caller sets durationOptions, checkedDuration and onDurationClickListener
 * before the view is created, because onViewCreated submits the options and each row compares its
 * value to checkedDuration when it is bound. Tapping a row closes the dialog and then passes that
 * row's value to the listener.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.common.ktx.dpf
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.widget.adapter.quickAdapter
import com.ixdevex.icam.core.widget.dialog.AppBottomDialogFragment
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device_setting.R
import com.ixdevex.icam.feat.device_setting.databinding.DialogVideoRecordDurationBinding
import com.noober.background.drawable.DrawableCreator

class RecordDurationPicker : AppBottomDialogFragment<DialogVideoRecordDurationBinding>() {

    /**
     * 录像时长列表
     */
    var durationOptions: List<Int> = emptyList()

    /**
     * 当前选中的时长
     */
    var checkedDuration: Int = 0

    /**
     * 选中回调
     */
    var onDurationClickListener: ((Int) -> Unit)? = null

    /**
     * Built lazily, so the adapter is first created inside onViewCreated and one instance is
     * reused for this fragment's lifetime.
     */
    private val adapter by lazy {
        quickAdapter<Int>(
            R.layout.item_recording_duration_options
        ) { holder, _, item ->
            holder.setText(R.id.title, "$item${getResStr(com.welveto.custom.R.string.second)}")
            // The checked state is worked out when a row is bound, so rows only reflect
            // checkedDuration as it was at their last bind.
            val isChecked = item == checkedDuration
            // Checked rows have white text on the blue background.
            holder.setTextColor(R.id.title, if (isChecked) Color.WHITE else "#0E1012".getParseColor())
            holder.setVisible(R.id.selected, isChecked)
            // A new rounded background is built on every bind, with the fill chosen by the checked
            // state.
            holder.itemView.background = DrawableCreator.Builder()
                .setSolidColor(if(isChecked) "#3BBEFF".getParseColor() else "#F2F8FF".getParseColor())
                .setCornersRadius(10.dpf)
                .build()
        }.apply {
            setOnItemClickListener { adapter, _, position ->
                adapter.getItem(position)?.let {
                    // The dialog is dismissed before the callback runs. A null item from getItem
                    // causes neither the dismiss nor the callback.
                    this@RecordDurationPicker.dismiss()
                    onDurationClickListener?.invoke(it)
                }
            }
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogVideoRecordDurationBinding =
        DialogVideoRecordDurationBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(viewBinding) {
            durationList.addItemDecoration(
                DividerItemColorDecoration(view.context, 10.dp, ending = false)
            )
            durationList.adapter = adapter
            // An empty durationOptions list leaves the dialog with no rows.
            adapter.submitList(durationOptions)
        }
    }
}
