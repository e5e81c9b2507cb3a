/*
 * Shows a bottom sheet with a wheel of whole numbers from 10 to 60, keeps the chosen value in
 * selectedDuration and hands it to the listener when submit is tapped. Builder-style setters
 * return the dialog, so the title, start time, initial value and listener can be chained before
 * show().
 */
package com.module.commonui.widget.timePicker

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.module.commonui.R
import com.module.commonui.databinding.DialogPickerDurationBinding
import java.util.Locale

class DurationPickerDialog(context: Context) : Dialog(context, R.style.ActionSheetDialogStyle) {
    private val binding = DialogPickerDurationBinding.inflate(LayoutInflater.from(context))

    private var onDurationSelectedListener: ((Int) -> Unit)? = null
    /**
     * Text items "10" to "60", 51 entries; position i holds the value 10 + i.
     */
    private val durations = (10..60).map { String.format(Locale.getDefault(), "%d", it) }
    private var selectedDuration = 30 // 默认选中30

    init {
        setContentView(binding.root)
        setupWindow()
        initPicker()
        
        binding.dialogTvCancel.setOnClickListener {
            dismiss()
        }
        
        binding.dialogTvSubmit.setOnClickListener {
            // Only submit passes a value; cancel and an outside touch dismiss the dialog without
            // calling the listener.
            onDurationSelectedListener?.invoke(selectedDuration)
            dismiss()
        }
    }

    private fun initPicker() {
        binding.wheelDuration.run { 
            setItems(durations)
            // The wheel reports its text item, and a non-numeric value falls back to 30.
            binding.wheelDuration.onValueChangedListener = { _, newVal ->
                selectedDuration = newVal.toIntOrNull() ?: 30
            }
        }
        
        // 设置默认选中30（索引20，因为从10开始）
        setInitialDuration(30)
    }

    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // Uses fresh layout params when the window has none, then stretches the sheet to full
            // width with content height.
            val params = attributes ?: WindowManager.LayoutParams()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }
        setCanceledOnTouchOutside(true)
    }

    fun setDialogTitle(title: CharSequence?): DurationPickerDialog {
        // A null title falls back to the string resource.
        binding.dialogTvTitle.text = title ?: context.getString(com.welveto.custom.R.string.download_duration_select_title)
        return this
    }

    fun setInitialDuration(duration: Int): DurationPickerDialog {
        // Out-of-range input is clamped; for example, 5 becomes 10 at index 0 and 75 becomes 60 at
        // index 50. The items are then set again with that index.
        selectedDuration = duration.coerceIn(10, 60)
        val index = selectedDuration - 10
        binding.wheelDuration.setItems(durations, index)
        return this
    }

    fun setOnDurationSelectedListener(listener: (Int) -> Unit): DurationPickerDialog {
        onDurationSelectedListener = listener
        return this
    }

    fun setStartTime(startTime: String): DurationPickerDialog {
        binding.tvStartTime.text = startTime
        return this
    }
}
