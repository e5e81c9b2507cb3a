/*
 * Turns a color string into a color int, using the fallback only when the text is blank.
 */
package com.ixdevex.icam.core.common.util

import android.graphics.Color
import androidx.annotation.ColorInt

object ColorUtils {

    @JvmStatic
    @JvmOverloads
    fun parseColor(colorString: String,  @ColorInt defaultColor: Int = Color.WHITE): Int {
        if (colorString.isBlank()) {
            return defaultColor
        }

        // Malformed but non-blank text still reaches Color.parseColor, which throws instead of
        // returning the default.
        return Color.parseColor(colorString)
    }
}
