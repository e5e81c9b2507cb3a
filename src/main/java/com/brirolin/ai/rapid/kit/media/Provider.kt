/*
 * Holds a native provider handle for MediaPlayer.prepare to pass to native code.
 */
package com.brirolin.ai.rapid.kit.media

class Provider(private val nativePtr: Long) {

    companion object {
        internal fun fromNativePointer(nativePtr: Long): Provider {
            return Provider(nativePtr)
        }
    }

    fun getNativePointer(): Long {
        return nativePtr
    }
}
