package com.ixdevex.icam.data.devicerecording.configold.model

/** How a device offers recording lengths: a list of choices, a range, or none at all. */
enum class RecordVideoTimeMode {
    LIST,
    RANGE,
    NONSUPPORT
}
