package com.brirolin.core.device.talk

/**
 * One processing step for talk audio (16-bit PCM): emit gets each buffer, output passes the
 * result on.
 */
open class Transform {
    internal var next: ((ByteArray) -> Unit)? = null

    open fun emit(pcmDataInput: ByteArray) {
        output(pcmDataInput)
    }

    fun output(pcm: ByteArray) {
        next?.invoke(pcm)
    }
}
