package com.brirolin.core.buffering

/**
 * One received frame for the frame rate: its media time, arrival time (ms) and sort number.
 */
data class FrameSample(val date: Long, val timestamp: Long, val sortNo: Int)
