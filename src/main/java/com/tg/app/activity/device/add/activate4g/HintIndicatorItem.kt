/*
 * Holds one colour-int value for a hint indicator item.
 */
package com.tg.app.activity.device.add.activate4g

import androidx.annotation.ColorInt

data class HintIndicatorItem(
    @ColorInt val color: Int,
)
