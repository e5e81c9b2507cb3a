package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

/** Which end of the work task's time range the time picker sets. */
enum class TimePickerTarget {
    FROM_TIME,
    TO_TIME
}
