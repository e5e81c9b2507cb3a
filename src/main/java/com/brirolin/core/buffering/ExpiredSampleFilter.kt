package com.brirolin.core.buffering

/**
 * Selects the samples that arrived before the cutoff time.
 */
class ExpiredSampleFilter(private val cutoffTime: Long) : (FrameSample) -> Boolean {
    override fun invoke(sample: FrameSample): Boolean = sample.timestamp < cutoffTime
}
