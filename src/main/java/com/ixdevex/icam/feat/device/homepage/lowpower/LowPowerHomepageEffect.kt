/*
 * One-shot effects for the low-power homepage; a toast carries its message text.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

sealed class LowPowerHomepageEffect {
    data class Toast(
        val msg: String
    ) : LowPowerHomepageEffect()

}
