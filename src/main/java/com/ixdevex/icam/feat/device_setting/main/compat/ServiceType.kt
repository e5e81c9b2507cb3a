package com.ixdevex.icam.feat.device_setting.main.compat

/** The kinds of paid service that the device settings page shows. */
enum class ServiceType {
    VIP,
    LEARN,
    CAR,
    UNLIMITED_VIEWING,
    CLOUD,
    AI
}
