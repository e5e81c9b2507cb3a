package com.brirolin.core.trouble.shooting.logging

/**
 * Switch for the limit of one log upload every 2 minutes (RuntimeLogging.upload); on unless the
 * app turns it off.
 */
object UploadFrequentlyControl {
    @Volatile
    var ENABLE: Boolean = true
}
