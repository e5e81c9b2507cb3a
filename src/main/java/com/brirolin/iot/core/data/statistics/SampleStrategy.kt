package com.brirolin.iot.core.data.statistics

/**
 * Decides per request whether it is reported.
 */
fun interface SampleStrategy {
    fun sample(): Boolean
}
