/*
 * Shows a bottom-anchored dialog with two wheel pickers, one listing 00–23 and one listing 00–59,
 * and reports the chosen time when the submit view is tapped. Each wheel's change listener parses
 * its two-digit label back into selectedHour or selectedMinute. The submit handler formats those
 * two fields and passes the hour, the minute and the "HH:mm" string to the listener, then
 * dismisses the dialog. The public setters return the dialog so calls can be chained, and
 * setInitialTime clamps its input before repositioning both wheels.
 */
package com.module.commonui.widget.timePicker

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.module.commonui.R
import com.module.commonui.databinding.DialogPickerHourMinuteBinding
import java.util.Locale

/**
 * 时间选取对话框（任意小时、分钟：0 ~ 23 时，0 ~ 59 分）
 */
class HourMinutePickerDialog(context: Context) :
    Dialog(context, R.style.ActionSheetDialogStyle) {

    private val binding = DialogPickerHourMinuteBinding.inflate(LayoutInflater.from(context))

    /**
     * Labels are zero-padded so that index and value match: index 7 shows "07", which the wheel
     * listener parses back to 7.
     */
    private val hours = (0..23).map { String.format(Locale.getDefault(), "%02d", it) }
    private val minutes = (0..59).map { String.format(Locale.getDefault(), "%02d", it) }

    private var selectedHour = 18
    private var selectedMinute = 30
    private var onTimeSelectedListener: ((Int, Int, String) -> Unit)? = null

    init {
        setContentView(binding.root)
        setupWindow()
        initPicker()
        binding.dialogTvCancel.setOnClickListener { dismiss() }
        binding.dialogTvSubmit.setOnClickListener {
            val time = formatTime(selectedHour, selectedMinute)
            onTimeSelectedListener?.invoke(selectedHour, selectedMinute, time)
            dismiss()
        }
    }

    /**
     * For example, an hour of 9 and a minute of 5 give "09:05".
     */
    private fun formatTime(hour: Int, minute: Int) = String.format(Locale.getDefault(), "%02d:%02d", hour, minute)

    private fun initPicker() {
        binding.wheelHour.setItems(hours)
        binding.wheelMinute.setItems(minutes)
        // An unparsable label, such as the empty string the wheel sends for an empty list, falls
        // back to 0.
        binding.wheelHour.onValueChangedListener = { _, value ->
            selectedHour = value.toIntOrNull() ?: 0
        }
        binding.wheelMinute.onValueChangedListener = { _, value ->
            selectedMinute = value.toIntOrNull() ?: 0
        }
        // This overrides the field defaults, so a fresh dialog starts at 18:00 rather than 18:30
        // until the caller sets another time.
        setInitialTime(18, 0)
    }

    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(0))

            // If the window has no attributes yet, fresh layout params with the same full-width,
            // wrap-height size are assigned instead.
            attributes = attributes?.apply {
                // 宽度设为 MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            } ?: WindowManager.LayoutParams().apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // 设置触摸外部可关闭
        setCanceledOnTouchOutside(true)
    }

    fun setDialogTitle(title: CharSequence?): HourMinutePickerDialog {
        // A null or empty title falls back to the string resource.
        binding.dialogTvTitle.text = if (title.isNullOrEmpty()) context.getString(com.welveto.custom.R.string.week_time_select) else title
        return this
    }

    fun setInitialTime(hour: Int, minute: Int): HourMinutePickerDialog {
        // Out-of-range input is clamped, so 25 becomes 23 and -1 becomes 0, and the clamped value
        // also serves as the wheel index.
        selectedHour = hour.coerceIn(0, 23)
        selectedMinute = minute.coerceIn(0, 59)
        binding.wheelHour.setItems(hours, selectedHour)
        binding.wheelMinute.setItems(minutes, selectedMinute)
        return this
    }

    fun setOnTimeSelectedListener(listener: (hour: Int, minute: Int, hourMinute: String) -> Unit): HourMinutePickerDialog {
        onTimeSelectedListener = listener
        return this
    }
}
