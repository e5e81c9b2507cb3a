package com.brirolin.core.ability

import android.content.Context
import android.graphics.Bitmap

/**
 * One frame transform registered with [VideoCapabilityCore]: set up on init, applied to every
 * frame by process, and released on destroy. The server verifies it by its name.
 */
abstract class VideoCapability {

    open fun init(context: Context?) {}

    abstract fun name(): String?

    abstract fun process(bitmap: Bitmap?): Bitmap?

    open fun destroy() {}
}
