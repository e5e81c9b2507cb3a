/*
 * Immutable row data for the service status list: a required icon URL and badge, plus an optional
 * message, colors and flags.
 */
package com.tg.app.widget

import android.graphics.Color
import com.tg.data.http.entity.Badge

data class ServiceStatusItem @JvmOverloads constructor(
    val leftIconUrl: String,
    val msg: String = "",
    val msgColor: Int = Color.WHITE,
    val bgColor: Int = Color.TRANSPARENT,
    val arrowsShowing:Boolean = false,
    val collapsed:Boolean = false,
    val badge: Badge?
) {


}
