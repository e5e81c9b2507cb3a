package com.brirolin.core.media.source.impl.live

/**
 * One live stream quality the device offers: its stream control value and label.
 */
data class LiveResolutions(val value: Int, val label: String)
