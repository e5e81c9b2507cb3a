package com.ixdevex.icam.feat.device_setting.main.compat

/**
 * The kinds of paid service that the device settings page shows. [code] is the old numeric service
 * code under which the settings page keeps each kind's title and icon; a kind without one (CAR)
 * shows a blank item.
 */
enum class ServiceType(val code: Int?) {
    VIP(3),
    LEARN(5),
    CAR(null),
    UNLIMITED_VIEWING(1),
    CLOUD(8),
    AI(2)
}
