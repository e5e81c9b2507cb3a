package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

import com.ixdevex.icam.core.widget.picker.TimePicker

/** The work task's time picker confirm goes to the view model, for the time being picked. */
internal class WorkTaskDetailsTimePickerListener(private val activity: WorkTaskDetailsActivity) : TimePicker.OnTimePickerListener {
    override fun onSubmit(hour: String, minute: String) {
        activity.viewModel.sendViewIntent(WorkTaskDetailsViewIntent.TimePickerConfirm(hour, minute))
    }
}
