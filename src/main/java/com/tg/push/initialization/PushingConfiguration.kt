/*
 * Push initialization result: success flag with optional message, channel and ID.
 */
package com.tg.push.initialization

data class PushingConfiguration(
    val success: Boolean,
    val message: String? = null,
    val channel: String? = null,
    val id: String? = null
)
