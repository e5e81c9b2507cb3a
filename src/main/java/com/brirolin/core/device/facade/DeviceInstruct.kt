package com.brirolin.core.device.facade

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp

/**
 * Instructions to and from one device. create(id) builds a request; its answer is the
 * instruction id + 1, or the generic answer (id 1) naming it, within the timeout.
 */
abstract class DeviceInstruct {

    inner class Builder internal constructor(private val id: Int) {
        private var data: ByteArray = ByteArray(0)
        private var timeoutMs: Long = DEFAULT_TIMEOUT_MS
        private var expectResponse = true

        fun data(data: ByteArray?): Builder {
            this.data = data ?: ByteArray(0)
            return this
        }

        fun timeout(timeoutMs: Long): Builder {
            this.timeoutMs = timeoutMs
            return this
        }

        /** The consumer is answered as soon as the instruction is sent. */
        fun ignoreResponse(): Builder {
            expectResponse = false
            return this
        }

        /** The form for callers that name no reply type: the reply is the device's bytes. */
        @JvmName("sendBytes")
        @JvmOverloads
        fun send(consumer: Consumer<Resp<ByteArray>>? = null) {
            request(id, data, expectResponse, timeoutMs, consumer)
        }

        fun <T> send(consumer: Consumer<Resp<T>>?) {
            @Suppress("UNCHECKED_CAST")
            request(id, data, expectResponse, timeoutMs, consumer as Consumer<Resp<ByteArray>>?)
        }
    }

    fun create(id: Int): Builder = Builder(id)

    /** Sends without waiting for any answer. */
    abstract fun sendInternal(instruction: Instruction)

    abstract fun observeOnReceive(consumer: Consumer<Instruction>)

    abstract fun unObserveOnReceive(consumer: Consumer<Instruction>)

    /** Drops the pending requests of this id; their consumers are not answered. */
    abstract fun remove(id: Int)

    protected abstract fun request(
        id: Int,
        data: ByteArray,
        expectResponse: Boolean,
        timeoutMs: Long,
        consumer: Consumer<Resp<ByteArray>>?
    )

    companion object {
        const val DEFAULT_TIMEOUT_MS = 10_000L
        const val GENERIC_RESPONSE_ID = 1
        const val ERROR_NOT_CONNECTED = -1
        const val ERROR_TIMEOUT = -2
    }
}
