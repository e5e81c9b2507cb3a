/*
 * Wraps one native pipe handle created from a device id, and every operation passes that handle
 * back to native code. Status changes arrive through onStatusChanged, which forwards them to the
 * callback stored by listen. instruct turns the native callback request into a suspending call on
 * the IO dispatcher that returns a Resp. destroy releases the handle and sets it to zero.
 */
package com.brirolin.ai.rapid.kit

import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class Pipe private constructor(
    private val deviceId: String
) {
    /**
     * Volatile so that the zero written by destroy is visible to threads reading the handle.
     */
    @Volatile
    private var nativePtr: Long = nativeCreate(deviceId)

    /**
     * Written by listen and read in onStatusChanged, which native code invokes.
     */
    @Volatile
    private var stateCallback: ((PipeState) -> Unit)? = null

    companion object {
        @JvmStatic
        external fun prepareToken(deviceId: String)

        fun create(deviceId: String): Pipe {
            return Pipe(deviceId)
        }
    }

    fun establish() {
        nativeEstablish(nativePtr)
    }

    fun abolish() {
        nativeAbolish(nativePtr)
    }

    fun listen(callback: (PipeState) -> Unit) {
        // Stored before native status reporting is enabled, so onStatusChanged can forward the
        // first event.
        stateCallback = callback
        nativeSetStatusCallback(nativePtr)
    }

    /**
     * Sends request id with data (null becomes an empty array) and a native-side timeout that
     * defaults to 5 seconds. If the pipe is not established, it fails at once with code 1.
     */
    suspend fun instruct(id: Int, data: ByteArray?, timeoutSeconds: Int = 5): Resp<ByteArray> {
        if (!isEstablished) {
            return Resp.error(1, "not established")
        }

        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                nativeInstructRequest(
                    nativePtr,
                    id,
                    data ?: ByteArray(0),
                    timeoutSeconds
                ) { code, payload ->
                    if (code == 0) {
                        // A code of 0 means success; a null payload is returned as an empty array.
                        cont.resume(Resp.success(payload ?: ByteArray(0)))
                    } else {
                        // Any non-zero native code is passed through with an empty message.
                        cont.resume(Resp.error(code, ""))
                    }
                }
            }
        }
    }

    fun currentState(): PipeState {
        return PipeState.fromValue(nativeGetStatus(nativePtr))
    }

    val isEstablished: Boolean
        get() = currentState() == PipeState.ESTABLISHED

    fun enableLanMode() {
        nativeEnableLanMode(nativePtr, 1)
    }

    fun setTransportMode(mode: Int) {
        nativeSetTransportMode(nativePtr, mode)
    }

    fun destroy() {
        // The zero check makes repeated destroy calls skip the native release.
        if (nativePtr != 0L) {
            nativeDestroy(nativePtr)
            nativePtr = 0L
        }
    }

    val nativePointer: Long
        get() = nativePtr

    private external fun nativeCreate(deviceId: String): Long
    private external fun nativeDestroy(pipePtr: Long)
    private external fun nativeSetStatusCallback(pipePtr: Long)
    private external fun nativeGetStatus(pipePtr: Long): Int
    private external fun nativeEstablish(pipePtr: Long)
    private external fun nativeAbolish(pipePtr: Long)
    private external fun nativeEnableLanMode(pipePtr: Long, enable: Int)
    private external fun nativeSetTransportMode(pipePtr: Long, mode: Int)
    private external fun nativeInstructRequest(
        pipePtr: Long,
        id: Int,
        buffer: ByteArray,
        timeoutSeconds: Int,
        callback: (Int, ByteArray?) -> Unit
    )

    // Invoked from native code.
    @Suppress("unused")
    private fun onStatusChanged(status: Int) {
        stateCallback?.invoke(PipeState.fromValue(status))
    }
}
