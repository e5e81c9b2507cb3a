/*
 * Shows a bottom-sheet dialog for picking an hour and minute in either 12-hour or 24-hour mode,
 * and always reports the hour back in 24-hour form. The caller calls bindTime before the view is
 * built and sets onConfirm. onViewCreated wires the buttons, then syncModeUi fills the wheels from
 * the stored 24-hour hour and minute. The wheel listeners keep those stored values current as the
 * user scrolls, so switching modes redraws the same time in the new format. Confirm reads the
 * wheels directly, converts a 12-hour selection, and passes the result to onConfirm.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.ixdevex.icam.core.widget.picker.wheelview.WheelView
import com.ixdevex.icam.feat.device_feed.R
import com.ixdevex.icam.feat.device_feed.databinding.DialogOverseaTimePickerBinding

class OverseaTimePickerDialog :
    BottomVBCompatDialogFragment<DialogOverseaTimePickerBinding>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogOverseaTimePickerBinding =
        DialogOverseaTimePickerBinding::inflate

    private val hour24Values: List<String> = (0..23).map { it.toString().padStart(2, '0') } // "00"~"23"
    /**
     * "12" comes first so that index 0 is twelve o'clock, matching convert24HourTo12Hour, which
     * maps both hour 0 and hour 12 to "12".
     */
    private val hour12Values: List<String> =
        listOf("12") + (1..11).map { it.toString().padStart(2, '0') } // "12","01"~"11"
    private val minuteValues: List<String> = (0..59).map { it.toString().padStart(2, '0') }
    private val periodValues: List<String> = listOf("AM", "PM") // AM / PM

    /**
     * Stays in 24-hour form in both modes; the 12-hour hour and the AM/PM period are derived from
     * it each time syncModeUi runs.
     */
    private var selectedHour24: String = "12"
    private var selectedMinute: String = "00"
    private var use24Hour: Boolean = false
    /**
     * Receives the two-digit 24-hour hour, the minute, and whether 24-hour mode was active when
     * the user confirmed.
     */
    var onConfirm: ((String, String, Boolean) -> Unit)? = null

    // Callers also set these in the setter's form.
    @JvmName("setOnConfirmBlock")
    fun setOnConfirm(value: ((String, String, Boolean) -> Unit)?) {
        onConfirm = value
    }

    /**
     * Padding makes inputs such as "7" into "07", so that indexOf in syncModeUi finds them among
     * the zero-padded wheel values.
     */
    fun bindTime(hour24: String, minute: String, use24Hour: Boolean) {
        selectedHour24 = hour24.padStart(2, '0')
        selectedMinute = minute.padStart(2, '0')
        this.use24Hour = use24Hour
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupModeSwitch()
        setupActions()
        setupWheels()
        syncModeUi()
    }

    private fun setupModeSwitch() {
        viewBinding.twelveHourButton.setOnClickListener {
            // Tapping the mode that is already active does nothing, which avoids rebuilding the
            // wheels.
            if (!use24Hour) return@setOnClickListener
            use24Hour = false
            syncModeUi()
        }
        viewBinding.twentyFourHourButton.setOnClickListener {
            if (use24Hour) return@setOnClickListener
            use24Hour = true
            syncModeUi()
        }
    }

    private fun setupActions() {
        viewBinding.cancel.setOnClickListener { dismiss() }
        viewBinding.confirm.setOnClickListener {
            // In 12-hour mode, the hour and period wheels are combined here; for example, "12"
            // with "AM" becomes "00".
            val hour24 = if (use24Hour) {
                viewBinding.hourWheel.getSelectedItem()
            } else {
                convert12HourTo24Hour(
                    hour12 = viewBinding.hourWheel.getSelectedItem(),
                    period = viewBinding.periodWheel.getSelectedItem(),
                )
            }
            onConfirm?.invoke(
                hour24,
                viewBinding.minuteWheel.getSelectedItem(),
                use24Hour,
            )
            dismiss()
        }
    }

    private fun setupWheels() {
        setupWheel(viewBinding.hourWheel)
        setupWheel(viewBinding.minuteWheel)
        setupWheel(viewBinding.periodWheel)
    }

    private fun setupWheel(wheelView: WheelView) {
        wheelView.setWheelGravity(354)
    }

    private fun syncModeUi() {
        // An hour that cannot be parsed falls back to 12, so it shows as 12 PM.
        val selectedHour24Int = selectedHour24.toIntOrNull() ?: 12
        // For example, "15" becomes 15 % 12 = 3, which is "03", and it gets the period PM.
        val selectedHour12 = convert24HourTo12Hour(selectedHour24Int)
        val selectedPeriod = if (selectedHour24Int < 12) "AM" else "PM"

        val context = requireContext()
        viewBinding.twelveHourButton.isSelected = !use24Hour
        viewBinding.twentyFourHourButton.isSelected = use24Hour
        viewBinding.twelveHourButton.background = if (!use24Hour) {
            ContextCompat.getDrawable(context, R.drawable.bg_oversea_time_picker_mode_selected)
        } else {
            null
        }
        viewBinding.twentyFourHourButton.background = if (use24Hour) {
            ContextCompat.getDrawable(context, R.drawable.bg_oversea_time_picker_mode_selected)
        } else {
            null
        }
        viewBinding.twelveHourButton.setTextColor(
            if (!use24Hour) Color.parseColor("#171931") else Color.parseColor("#7D8799")
        )
        viewBinding.twentyFourHourButton.setTextColor(
            if (use24Hour) Color.parseColor("#171931") else Color.parseColor("#7D8799")
        )
        viewBinding.periodWheel.isVisible = !use24Hour

        // The hour wheel's list changes with the mode, so its initial index is looked up in
        // whichever list is now shown.
        viewBinding.hourWheel.setItems(
            if (use24Hour) hour24Values else hour12Values,
            if (use24Hour) {
                hour24Values.indexOf(selectedHour24)
            } else {
                hour12Values.indexOf(selectedHour12)
            }
        )
        viewBinding.minuteWheel.setItems(
            minuteValues,
            minuteValues.indexOf(selectedMinute)
        )
        viewBinding.periodWheel.setItems(
            periodValues,
            periodValues.indexOf(selectedPeriod.coercePeriod())
        )

        // The listeners are installed again on every mode sync. In 12-hour mode, the chosen hour
        // is combined with the period wheel's current item so that selectedHour24 stays in 24-hour
        // form.
        viewBinding.hourWheel.setOnItemSelectedListener { _, item ->
            if (use24Hour) {
                selectedHour24 = item
            } else {
                selectedHour24 = convert12HourTo24Hour(
                    hour12 = item,
                    period = viewBinding.periodWheel.getSelectedItem(),
                )
            }
        }
        viewBinding.minuteWheel.setOnItemSelectedListener { _, item ->
            selectedMinute = item
        }
        // A period change matters only in 12-hour mode; for example, hour "03" with "PM" stores
        // "15".
        viewBinding.periodWheel.setOnItemSelectedListener { _, item ->
            if (!use24Hour) {
                selectedHour24 = convert12HourTo24Hour(
                    hour12 = viewBinding.hourWheel.getSelectedItem(),
                    period = item,
                )
            }
        }
    }

    private fun convert24HourTo12Hour(hour24: Int): String {
        // Both 0 and 12 become "12", and 13 becomes "01".
        val normalized = hour24 % 12
        return if (normalized == 0) "12" else normalized.toString().padStart(2, '0')
    }

    /**
     * A non-numeric hour counts as 12, and any period other than "AM" counts as PM. For example,
     * "12"+"PM" gives "12" and "05"+"PM" gives "17".
     */
    private fun convert12HourTo24Hour(hour12: String, period: String): String {
        val hour = hour12.toIntOrNull() ?: 12
        val hour24 = when (period) {
            "AM" -> if (hour == 12) 0 else hour
            else -> if (hour == 12) 12 else hour + 12
        }
        return hour24.toString().padStart(2, '0')
    }

    /**
     * Any text other than exactly "AM" maps to "PM".
     */
    private fun String.coercePeriod(): String {
        return if (this == "AM") "AM" else "PM"
    }
}
