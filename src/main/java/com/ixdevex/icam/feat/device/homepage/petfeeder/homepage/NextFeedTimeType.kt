package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

/** Whether the next feeding comes from a one-time plan or from a repeating one. */
enum class NextFeedTimeType {
    ONE_TIME,
    REPEAT
}
