/*
 * Defines one-shot UI effects; the only one here is a toast carrying its message text.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

sealed class OutdoorSecurityHomepageEffect {
    data class Toast(val msg: String) : OutdoorSecurityHomepageEffect()
}
