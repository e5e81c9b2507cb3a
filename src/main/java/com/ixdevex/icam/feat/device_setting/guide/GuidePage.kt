/*
 * Holds one guide page's drawable cover resource and description text.
 */
package com.ixdevex.icam.feat.device_setting.guide

import androidx.annotation.DrawableRes

data class GuidePage(
    @param:DrawableRes
    val coverRes: Int = 0,

    val description: String = ""
)
