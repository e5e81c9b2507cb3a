/*
 * A single-choice picker dialog that shows an optional title and message above a list of options.
 * The chosen index is kept in checkedPosition and passed to the listener when confirm is tapped.
 * Title, message, labels, gravities and options are read in onStart, so they should be set before
 * show. The list adapter and both buttons are wired once in onCreate. The adapter reads
 * checkedPosition each time it binds a row, and cancel closes the dialog without calling the
 * listener.
 */
package com.ixdevex.icam.core.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welveto.custom.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.widget.R as WidgetR
import com.ixdevex.icam.core.widget.databinding.LayoutRadioDialogBinding

class AppRadioPickerDialog @JvmOverloads constructor(
    context: Context, @StyleRes theme: Int = 0
) :
    AppDialog(context, theme) {
    /**
     * Lazy, so the layout is inflated on first use in onCreate with the dialog's own inflater.
     */
    private val viewBinding by lazy { LayoutRadioDialogBinding.inflate(layoutInflater) }
    var message: String? = null
    var title: String? = null
    /**
     * This default label comes from the resource read when the dialog is constructed.
     */
    var confirmText: String? = getResStr(R.string.saved)

    //默认选中选项
    var checkedPosition: Int = -1

    //数据源
    var options: List<RadioOptions> = emptyList()

    //选中监听
    var onAppRadioPickerDialogListener: OnAppRadioPickerDialogListener? = null

    var titleGravity: Int = Gravity.START
    var messageGravity: Int = Gravity.START

    // Callers also set these in the setter's form.
    @JvmName("setMessageBlock")
    fun setMessage(value: String?) {
        message = value
    }

    @JvmName("setTitleBlock")
    fun setTitle(value: String?) {
        title = value
    }

    @JvmName("setConfirmTextBlock")
    fun setConfirmText(value: String?) {
        confirmText = value
    }

    @JvmName("setOnAppRadioPickerDialogListenerBlock")
    fun setOnAppRadioPickerDialogListener(value: OnAppRadioPickerDialogListener?) {
        onAppRadioPickerDialogListener = value
    }

    @JvmName("setTitleGravityBlock")
    fun setTitleGravity(value: Int) {
        titleGravity = value
    }

    @JvmName("setMessageGravityBlock")
    fun setMessageGravity(value: Int) {
        messageGravity = value
    }

    /**
     * Built on first use and kept for the dialog's lifetime, so the selection survives repeat
     * starts.
     */
    private val mAdapter by lazy {
        object : BaseQuickAdapter<RadioOptions, QuickViewHolder>() {
            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: RadioOptions?) {
                // Null items are left unbound.
                if (item == null) return
                holder.setText(WidgetR.id.title, item.title)
                // A null or blank description hides its row text instead of showing an empty line.
                holder.setVisible(WidgetR.id.description, !item.description.isNullOrBlank())
                holder.setText(WidgetR.id.description, item.description)
                // Exactly one row can match; with checkedPosition at -1, every row shows the
                // normal icon.
                val checked = checkedPosition == position
                holder.setImageResource(
                    WidgetR.id.checkBox,
                    if (checked) WidgetR.drawable.ic_radio_btn_checked
                    else WidgetR.drawable.ic_radio_btn_normal
                )
            }

            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                val view = layoutInflater.inflate(WidgetR.layout.layout_radio_options, parent, false)
                return QuickViewHolder(view)
            }
        }.apply {

            // Tapping the checked row again does nothing. Moving from 2 to 5 sets checkedPosition
            // to 5 and redraws rows 5 and 2. When the old value is -1, only the new row is
            // redrawn.
            setOnItemClickListener { _, _, position ->
                if (position != checkedPosition) {
                    val lastPosition = checkedPosition
                    checkedPosition = position
                    notifyItemChanged(position)
                    if (lastPosition >= 0) {
                        notifyItemChanged(lastPosition)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        viewBinding.optionsRv.adapter = mAdapter
        viewBinding.affirm.setOnClickListener {
            // Reports checkedPosition as it stands, so the listener gets -1 if nothing was picked.
            onAppRadioPickerDialogListener?.onPickerResult(checkedPosition)
            dismiss()
        }
        viewBinding.cancel.setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        viewBinding.title.gravity = titleGravity
        viewBinding.message.gravity = messageGravity
        // Hidden when null or blank, with text still assigned so a later start can show it.
        viewBinding.title.isVisible = !title.isNullOrBlank()
        viewBinding.title.text = title
        viewBinding.message.isGone = message.isNullOrBlank()
        viewBinding.message.text = message
        viewBinding.affirm.text = confirmText
        // The options list is resubmitted on every start, so replacing options between shows
        // updates the rows.
        mAdapter.submitList(options)
    }
}
