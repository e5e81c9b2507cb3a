package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit

import com.ixdevex.icam.core.widget.picker.TimePicker

/** The long-sitting time picker's confirm goes to the view model. */
internal class TimePickerListener(private val activity: EnterSitSettingActivity) : TimePicker.OnTimePickerListener {
    override fun onSubmit(hour: String, minute: String) {
        activity.viewModel.sendViewIntent(EnterSitSettingViewIntent.TimePickerConfirm(hour, minute))
    }
}
