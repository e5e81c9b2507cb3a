package com.tg.app.activity.device.settings.hotspot

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Hides a password as a row of stars, one for each character.
 */
class StarPasswordTransformationMethod : PasswordTransformationMethod() {
    override fun getTransformation(source: CharSequence, view: View): CharSequence = StarSequence(source)

    private class StarSequence(private val source: CharSequence) : CharSequence {
        override val length: Int get() = source.length

        override fun get(index: Int): Char = '*'

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            StarSequence(source.subSequence(startIndex, endIndex))

        override fun toString(): String = "*".repeat(length)
    }
}
