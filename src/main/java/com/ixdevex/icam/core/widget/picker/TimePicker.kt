/*
 * Bottom dialog with hour and minute wheels whose items are strings. When the view is created,
 * selectHour and selectMinute are looked up in hours and minutes to set the starting positions.
 * Wheel changes, submit and cancel are reported to an optional OnTimePickerListener as string
 * items.
 */
package com.ixdevex.icam.core.widget.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Locale
import com.ixdevex.icam.core.widget.databinding.LayoutTimePickerBinding
import com.ixdevex.icam.core.widget.dialog.AppBottomDialogFragment

class TimePicker: AppBottomDialogFragment<LayoutTimePickerBinding>() {

    /**
     * Only onSubmit must be implemented; the other callbacks default to doing nothing.
     */
    interface OnTimePickerListener {

        fun onSubmit(hour: String, minute: String)

        fun onCancel() {}

        fun onHourChanged(hour: String) {}

        fun onMinuteChanged(minute: String) {}

    }

    var onTimePickerListener: OnTimePickerListener? = null

    /**
     * The JVM names end in To so they don't clash with the properties' generated setters of the
     * same signature.
     */
    @JvmName("setOnTimePickerListenerTo")
    fun setOnTimePickerListener(listener: OnTimePickerListener) {
        onTimePickerListener = listener
    }

    @JvmName("setSelectHourTo")
    fun setSelectHour(hour: String) {
        selectHour = hour
    }

    @JvmName("setSelectMinuteTo")
    fun setSelectMinute(minute: String) {
        selectMinute = minute
    }

    companion object {

        val DEFAULT_HOURS = (0 until 24).map { formattingTime(it) }

        val DEFAULT_MINUTES = (0 until 60).map { formattingTime(it) }

        /**
         * Zero-pads to two digits with a fixed locale, so 7 becomes "07".
         */
        private fun formattingTime(time: Int) = String.format(Locale.US, "%02d", time)

    }

    var hours = DEFAULT_HOURS

    var selectHour = "00"

    var minutes = DEFAULT_MINUTES

    var selectMinute = "00"

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> LayoutTimePickerBinding
        get() = LayoutTimePickerBinding::inflate

    private fun setupWheelView() {
        viewBinding.dialogWeekTimeHour.setOnItemSelectedListener { _, item ->
            onTimePickerListener?.onHourChanged(item)
        }
        viewBinding.dialogWeekTimeMinute.setOnItemSelectedListener { _, item ->
            onTimePickerListener?.onMinuteChanged(item)
        }

        // Lookup is by exact string, so a selection of "7" does not match "07" and indexOf returns
        // -1.
        val hourSelectedIndex = hours.indexOf(selectHour)
        val minuteSelectedIndex = minutes.indexOf(selectMinute)
        viewBinding.dialogWeekTimeHour.setItems(hours, hourSelectedIndex)
        viewBinding.dialogWeekTimeMinute.setItems(minutes, minuteSelectedIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWheelView()

        viewBinding.apply {
            dialogWeekTimeCancel.setOnClickListener {
                dismiss()
                onTimePickerListener?.onCancel()
            }
            dialogWeekTimeSubmit.setOnClickListener {
                // Both buttons dismiss before notifying. Submit passes the wheels' current items,
                // not selectHour or selectMinute.
                dismiss()
                onTimePickerListener?.onSubmit(
                    hour = dialogWeekTimeHour.selectedItem,
                    minute = dialogWeekTimeMinute.selectedItem
                )
            }
        }

    }


}
