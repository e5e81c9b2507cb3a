/*
 * Carries a single login option flag, which is off when not supplied.
 */
package com.tg.data.bean

data class LoginConfig(
    val supportOneClickLogin: Boolean = false
)
