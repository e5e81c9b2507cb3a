package com.brirolin.core.camera.base.tookit

/**
 * Debugging switch: cloud recording downloads ignore their duration limit when set.
 */
object CloudDownloadDurationLimit {
    @JvmStatic
    @Volatile
    var ignoreDurationLimit: Boolean = false
}
