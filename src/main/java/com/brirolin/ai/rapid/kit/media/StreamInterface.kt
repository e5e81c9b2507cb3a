/*
 * Declares lifecycle controls, state flags and indexed Provider access for a stream.
 */
package com.brirolin.ai.rapid.kit.media

interface StreamInterface {
    fun pause()
    fun resume()
    fun provider(index: Int): Provider
    fun start()
    fun stop()
    fun destroy()
    val isStarted: Boolean
    val isPaused: Boolean
}
