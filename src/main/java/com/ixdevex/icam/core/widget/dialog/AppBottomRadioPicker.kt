/*
 * Shows a bottom sheet with an optional title, a single-choice list of RadioBean titles, and
 * positive and negative buttons. checkedPosition is the only selection state: the adapter draws
 * each checkbox from it, item clicks move it, and the positive button reports it to
 * onPositiveListener before dismissing.
 */
package com.ixdevex.icam.core.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.widget.R
import com.ixdevex.icam.core.widget.databinding.DialogAppRadioPickerBinding

class AppBottomRadioPicker(
    var title: String? = null,
    var radioList: List<RadioBean> = emptyList(),
    var positiveButtonTitle: String? = null,
    var checkedPosition: Int = -1,
    var onPositiveListener: OnPositiveListener
) : AppBottomDialogFragment<DialogAppRadioPickerBinding>(

) {

    /**
     * Supplies a no-argument constructor that uses the defaults and a listener that ignores the
     * result.
     */
    constructor() : this(onPositiveListener = {})

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogAppRadioPickerBinding =
        DialogAppRadioPickerBinding::inflate

    private val mAdapter by lazy {
        object : BaseQuickAdapter<RadioBean, QuickViewHolder>() {

            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: RadioBean?) {
                item ?: return
                holder.setText(R.id.title, item.title)
                // Only the row whose position equals checkedPosition is ticked, so the default -1
                // ticks none.
                holder.getView<CheckBox>(R.id.checkbox).isChecked = position == checkedPosition
            }

            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(
                    this@AppBottomRadioPicker.layoutInflater.inflate(R.layout.layout_radio_title, parent, false)
                )
            }
        }.apply {
            this.setOnItemClickListener { _, _, position ->
                val lasPosition = checkedPosition
                checkedPosition = position
                this.notifyItemChanged(lasPosition)
                this.notifyItemChanged(checkedPosition)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        viewBinding.title.isVisible = !title.isNullOrBlank()
        viewBinding.title.text = title

        viewBinding.radioRv.adapter = mAdapter
        viewBinding.radioRv.setHasFixedSize(true)
        mAdapter.submitList(radioList)

        viewBinding.positive.text = positiveButtonTitle
        viewBinding.positive.setOnClickListener {
            // Reports -1 if the user confirms without picking and no checkedPosition was passed
            // in.
            onPositiveListener.onClick(checkedPosition)
            dismiss()
        }

        viewBinding.negative.setOnClickListener {
            dismiss()
        }
    }

    fun interface OnPositiveListener {
        fun onClick(position: Int)
    }
}
