/*
 * Wraps a native cloud-replay player: the constructor creates the native object for a device and
 * registers callbacks, and each control call passes the stored pointer to a native function.
 * Recording indexes come separately from StorageService through a suspending call. Native code
 * reports download completion, missing chunks and retrieval errors through the three JvmName
 * methods, which forward to listeners set by the setOn methods; with no listener set the event is
 * dropped. destroy releases the native object once and zeroes the pointer.
 */
package com.brirolin.ai.rapid.kit.media

import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.service.CloudRecordIndexPacket
import com.brirolin.ai.rapid.kit.service.StorageService
import org.json.JSONArray

/**
 * The constructor is private, so instances come only from create.
 */
class CloudReplayStream private constructor(private val deviceId: String): StreamInterface {

    private var nativePtr: Long = 0

    companion object {
        fun create(deviceId: String): CloudReplayStream {
            return CloudReplayStream(deviceId)
        }
    }

    init {
        // nativeSetCallbacks receives the pointer just created, so it must run after nativeCreate.
        nativePtr = nativeCreate(deviceId)
        nativeSetCallbacks(nativePtr)
    }

    /**
     * Does not touch the native player; the date string is passed to StorageService unchanged.
     */
    suspend fun listRecords(date: String): Resp<CloudRecordIndexPacket> {
        return StorageService.listRecords(deviceId, date)
    }

    fun seek(timestampInSecond: Int) {
        return nativeSeek(nativePtr, timestampInSecond)
    }

    fun setSpeed(speed: Int) {
        return nativeSetSpeed(nativePtr, speed)
    }

    fun setOnComplete(listener: () -> Unit) {
        completeListener = listener
    }

    fun setOnChunkNotFound(listener: (timestampInSecond: Int) -> Unit) {
        chunkNotFoundListener = listener
    }

    fun setOnRetrieveError(listener: (errorCode: Int) -> Unit) {
        retrieveErrorListener = listener
    }

    /**
     * JvmOverloads adds a three-argument overload for Java callers.
     */
    @JvmOverloads
    fun prepare(startTimestampInSecond: Int, endTimestampInSecond: Int, storageId: String, fileNameList: List<String>? = null) {
        // A null or empty list sends null to native code; a list such as a.mp4 and b.mp4 becomes
        // the JSON array text ["a.mp4","b.mp4"].
        val fileNameListJson = fileNameList?.takeIf { it.isNotEmpty() }?.let { JSONArray(it).toString() }
        return nativePrepare(nativePtr, startTimestampInSecond, endTimestampInSecond, storageId, fileNameListJson)
    }

    /**
     * Each event holds a single listener, and setting one again replaces the previous one.
     */
    private var completeListener: (() -> Unit)? = null
    private var chunkNotFoundListener: ((timestampInSecond: Int) -> Unit)? = null
    private var retrieveErrorListener: ((errorCode: Int) -> Unit)? = null

    /**
     * The fixed JVM name keeps the method findable by name from native code.
     */
    @JvmName("onDownloadComplete")
    fun onDownloadComplete() {
        completeListener?.invoke()
    }

    @JvmName("onFileNotFound")
    fun onFileNotFound(timestampInSecond: Int) {
        chunkNotFoundListener?.invoke(timestampInSecond)
    }

    @JvmName("onRetrieveError")
    fun onRetrieveError(errorCode: Int) {
        retrieveErrorListener?.invoke(errorCode)
    }

    override fun resume() {
        return nativeResume(nativePtr)
    }

    override fun pause() {
        return nativePause(nativePtr)
    }

    override val isPaused: Boolean
        get() = nativeIsPaused(nativePtr) == 1

    override fun start() {
        return nativeStart(nativePtr)
    }

    override fun stop() {
        return nativeStop(nativePtr)
    }

    override fun destroy() {
        // The zero check makes repeated destroy calls release the native object only once.
        if (nativePtr != 0L) {

            nativeRelease(nativePtr)

            nativePtr = 0L
        }
    }

    override val isStarted: Boolean
        get() = nativeIsStarted(nativePtr) == 1

    override fun provider(index: Int): Provider {
        // The native call returns a provider pointer for the index, which
        // Provider.fromNativePointer wraps.
        return Provider.fromNativePointer(nativeGetIndexedProvider(nativePtr, index))
    }

    /**
     * Create a new player instance
     */
    private external fun nativeCreate(deviceId: String): Long

    /**
     * Release the player
     */
    private external fun nativeRelease(playerPtr: Long)

    /**
     * Check whether the player has been started
     */
    private external fun nativeIsStarted(playerPtr: Long): Int

    /**
     * Start the player
     */
    private external fun nativeStart(playerPtr: Long)

    /**
     * Stop the player
     */
    private external fun nativeStop(playerPtr: Long)

    /**
     *  Get provider by index
     */
    private external fun nativeGetIndexedProvider(playerPtr: Long, index: Int): Long

    /**
     * Pause the player
     */
    private external fun nativePause(playerPtr: Long)

    /**
     * Resume the player
     */
    private external fun nativeResume(playerPtr: Long)

    /**
     * Seek the player to a specific timestamp
     */
    private external fun nativeSeek(playerPtr: Long, timestampInSecond: Int)

    /**
     * Set the player playback speed
     */
    private external fun nativeSetSpeed(playerPtr: Long, speed: Int)

    /**
     * Check whether the player is paused
     */
    private external fun nativeIsPaused(playerPtr: Long): Int


    /**
     * Prepare the player
     */
    private external fun nativePrepare(playerPtr: Long, startTimestamp: Int, endTimestamp: Int, storageId: String, fileNameListJson: String?)

    /**
     * set callbacks
     */
    private external fun nativeSetCallbacks(playerPtr: Long)
}
