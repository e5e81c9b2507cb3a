/*
 * Wraps a native player handle, created in the constructor, and ties it to a TextureView. When the
 * view's texture becomes available, a video output is built from a Surface on it. The first time
 * only, an audio output backed by an AoutAudioTrackProxy is also built, and both outputs are
 * handed to the native player. Playback calls (prepare with a Provider, start, pause, resume,
 * stop, flush) and queries forward the stored handle to JNI functions. Pts, uts and render-state
 * listeners live in Kotlin, and the on...Changed methods deliver values to them. Capture and
 * record files go into the activity's cache directory, and release tears down audio, the native
 * player, the Surface and the listeners.
 */
package com.brirolin.ai.rapid.kit.media

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import java.io.File

/**
 * Instances come only from create; when no TextureView is passed, one is built from the activity.
 */
class MediaPlayer private constructor(private val activity: Activity, private val externalTextureView: TextureView?) {


    /**
     * Wraps the current SurfaceTexture. It is null until a texture is available, and again after
     * that texture is destroyed or release runs, which lets the next available texture rebuild the
     * video output.
     */
    private var surface: Surface? = null
    /**
     * Built with the first surface and kept across later surfaces; release stops and clears it.
     */
    private var aoutProxy: AoutAudioTrackProxy? = null
    /**
     * Handle from nativeCreate, passed as playerPtr to every instance-level native call.
     */
    private var nativePtr = 0L
    private val textureView: TextureView

    /**
     * The native player is created before setupTextureView installs callbacks that pass nativePtr.
     */
    init {
        nativePtr = nativeCreate()
        textureView = externalTextureView ?: TextureView(activity)
        setupTextureView()
    }

    private var renderStateListener: ((RenderState) -> Unit)? = null
    private var ptsFuncListener: ((Long) -> Unit)? = null
    private var utsFuncListener: ((Long) -> Unit)? = null

    /**
     * Replaces the view's SurfaceTexture listener with one that first forwards each callback to
     * whatever listener the view already had, then manages the Surface and outputs. Keeping the
     * earlier listener lets a caller-supplied TextureView keep its own callbacks.
     */
    private fun setupTextureView() {
        val textureViewListener = textureView.surfaceTextureListener
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surfaceTexture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                textureViewListener?.onSurfaceTextureAvailable(surfaceTexture, width, height)
                // An available texture builds the vout when surface is null. The aout is built
                // only once and kept across later textures.
                if (surface == null) {
                    // Surface and output setup runs in a UI-thread runnable; runOnUiThread runs it
                    // at once when already on that thread.
                    activity.runOnUiThread {
                        surface = Surface(surfaceTexture)
                        nativeSetVout(nativePtr, SDL.createVoutByANativeWindow(surface!!))
                        // Returning here skips only audio setup: a later texture gets a fresh vout
                        // but reuses the existing aout.
                        if (aoutProxy != null) return@runOnUiThread
                        val aoutAudioTrackProxy = AoutAudioTrackProxy(activity.applicationContext)
                        val aoutPtr = SDL.createAoutAudioTrackProxy(aoutAudioTrackProxy)
                        // The proxy is given the native aout handle before that handle is passed
                        // to the player.
                        aoutAudioTrackProxy.attachNative(aoutPtr)
                        nativeSetAout(nativePtr, aoutPtr)
                        aoutProxy = aoutAudioTrackProxy
                    }
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Clearing the Surface lets the next available texture build a new vout, while the
                // aout stays in place.
                this@MediaPlayer.surface?.release()
                this@MediaPlayer.surface = null
                // With no earlier listener this returns true, which tells TextureView to release
                // the SurfaceTexture itself.
                return textureViewListener?.onSurfaceTextureDestroyed(surface) ?: true
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                textureViewListener?.onSurfaceTextureSizeChanged(surface, width, height)
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                textureViewListener?.onSurfaceTextureUpdated(surface)
            }
        }
    }

    private external fun nativeCreate(): Long


    companion object {

        /**
         * Performs the same vout and aout wiring as the texture callback, but for any player
         * handle and a caller-supplied Surface. It builds a new aout proxy on every call and keeps
         * no reference to the proxy or the Surface.
         */
        fun attachSDL(context: Context, playerPtr: Long, surface: Surface) {
            nativeSetVout(playerPtr, SDL.createVoutByANativeWindow(surface))
            val aoutAudioTrackProxy = AoutAudioTrackProxy(context.applicationContext)
            val aoutPtr = SDL.createAoutAudioTrackProxy(aoutAudioTrackProxy)
            aoutAudioTrackProxy.attachNative(aoutPtr)
            nativeSetAout(playerPtr, aoutPtr)
        }

        private external fun nativeSetVout(playerPtr: Long, voutPtr: Long)

        private external fun nativeSetAout(playerPtr: Long, aoutPtr: Long)

        private external fun nativeDestroy(playerPtr: Long)
        private external fun nativeGetPts(playerPtr: Long): Long
        private external fun nativeGetUts(playerPtr: Long): Long
        private external fun nativePrepare(playerPtr: Long, providerPtr: Long)
        private external fun nativePause(playerPtr: Long)
        private external fun nativeMute(playerPtr: Long, mute: Int)
        private external fun nativeIsMute(playerPtr: Long): Int
        private external fun nativeResume(playerPtr: Long)
        private external fun nativeEnableBuffering(playerPtr: Long, enable: Int)
        private external fun nativeEnableAout(playerPtr: Long, enable: Int)
        private external fun nativeCapture(playerPtr: Long, path: String): Int
        private external fun nativeStartRecord(playerPtr: Long, path: String): Int
        private external fun nativeStopRecord(playerPtr: Long): Int
        private external fun nativeGetPixelWidth(playerPtr: Long): Int
        private external fun nativeGetPixelHeight(playerPtr: Long): Int
        private external fun nativeSetPtsFunc(playerPtr: Long)
        private external fun nativeSetUtsFunc(playerPtr: Long)
        private external fun nativeSetRenderStateFunc(playerPtr: Long)
        private external fun nativeFlush(playerPtr: Long)
        private external fun nativeBindPlayer(playerPtr: Long, mainPlayerPtr: Long)
        private external fun nativeStart(playerPtr: Long)
        private external fun nativeStop(playerPtr: Long)
        private external fun nativeState(playerPtr: Long): Int

        /**
         * Generated names are prefix, current milliseconds times 1000, then extension; for
         * example, 1234 ms gives rapid_recorded_1234000.mp4 or rapid_captured_1234000.jpg.
         */
        private const val RECORDED_FILE_PREFIX = "rapid_recorded_"
        private const val RECORDED_FILE_EXT = "mp4"
        private const val CAPTURED_FILE_PREFIX = "rapid_captured_"
        private const val CAPTURED_FILE_EXT = "jpg"

        fun create(activity: Activity, textureView: TextureView? = null): MediaPlayer = MediaPlayer(activity, textureView)

    }


    /**
     * Returns the view to place in a layout, including the one built here when none was supplied.
     */
    fun texture(): TextureView = textureView

    fun resume() = nativeResume(nativePtr)

    fun pause() = nativePause(nativePtr)

    /**
     * Booleans cross JNI as 1 or 0 here and in enableBuffering and mute.
     */
    fun enableAout(enable: Boolean) = nativeEnableAout(nativePtr, if (enable) 1 else 0)

    fun enableBuffering(enable: Boolean) = nativeEnableBuffering(nativePtr, if (enable) 1 else 0)

    fun flush() = nativeFlush(nativePtr)

    /**
     * Only the provider's native handle is passed; the Provider object is not kept.
     */
    fun prepare(provider: Provider) = nativePrepare(nativePtr, provider.getNativePointer())

    fun start() = nativeStart(nativePtr)

    fun stop() = nativeStop(nativePtr)

    /**
     * Passes this player's handle and the given player's handle to native code.
     */
    fun bindPrimaryPlayer(mainTarget: MediaPlayer) = nativeBindPlayer(nativePtr, mainTarget.nativePtr)

    fun mute(mute: Boolean) = nativeMute(nativePtr, if (mute) 1 else 0)

    /**
     * Any native value other than 1 counts as not muted.
     */
    fun isMute(): Boolean = nativeIsMute(nativePtr) == 1

    /**
     * Native codes with no matching RenderState come back as UNKNOWN.
     */
    fun state(): RenderState = RenderState.fromValue(nativeState(nativePtr))

    /**
     * Native reporting is switched on only at the first registration; later calls just replace the
     * callback.
     */
    fun setPtsListener(listener: (Long) -> Unit) {
        if (ptsFuncListener == null) {
            nativeSetPtsFunc(nativePtr)
        }
        ptsFuncListener = listener
    }

    /**
     * Same pattern as setPtsListener: native reporting is enabled once, then only the callback
     * changes.
     */
    fun setUtsListener(listener: (Long) -> Unit) {
        if (utsFuncListener == null) {
            nativeSetUtsFunc(nativePtr)
        }
        utsFuncListener = listener
    }

    /**
     * Same pattern as setPtsListener, for render-state codes.
     */
    fun setRenderStateListener(listener: (RenderState) -> Unit) {
        if (renderStateListener == null) {
            nativeSetRenderStateFunc(nativePtr)
        }
        renderStateListener = listener
    }

    /**
     * Delivers a pts value to the current listener, or does nothing when none is set.
     */
    fun onPtsChanged(pts: Long) {
        ptsFuncListener?.invoke(pts)
    }

    fun onUtsChanged(uts: Long) {
        utsFuncListener?.invoke(uts)
    }

    /**
     * Maps the raw code through RenderState.fromValue first, so unknown codes arrive as UNKNOWN.
     */
    fun onRenderStateChanged(value: Int) {
        renderStateListener?.invoke(RenderState.fromValue(value))
    }

    // Native result 1 means success
    fun capture(path: String): Int {
        return nativeCapture(nativePtr, path)
    }

    /**
     * Succeeds only when native capture returns 1 and the file exists afterwards. In that case the
     * path is stored in captureFilePath and returned; otherwise the result is null.
     */
    fun captureToFile(): String? {
        val target = File(activity.cacheDir, "$CAPTURED_FILE_PREFIX${System.currentTimeMillis() * 1000}.$CAPTURED_FILE_EXT")
        val targetPath = target.absolutePath
        if (capture(targetPath) == 1) {
            if (File(targetPath).exists()) {
                captureFilePath = targetPath
                return targetPath
            }
        }
        return null
    }

    /**
     * Calls completion synchronously on the calling thread, reporting only whether captureToFile
     * produced a file, not the path.
     */
    fun capture(completion: (Boolean) -> Unit) {
        completion(captureToFile() != null)
    }

    // Native result 1 means success
    fun startRecord(path: String): Int {
        return nativeStartRecord(nativePtr, path)
    }

    /**
     * Set by startRecord() on success and cleared by stopRecord(completion); startRecord(path)
     * leaves it untouched.
     */
    private var recordFilePath: String? = null
    private var captureFilePath: String? = null

    // Native result 1 means success
    fun stopRecord(): Int {
        return nativeStopRecord(nativePtr)
    }

    /**
     * Returns recordFilePath only when native stop returns 1 and that file exists. It leaves
     * recordFilePath set, unlike stopRecord(completion).
     */
    fun stopRecordToFile():String? {
        var result: String? = null
        if (stopRecord() == 1 && recordFilePath?.let { filePath -> File(filePath).exists() } == true) {
            result = recordFilePath
        }
        return result
    }

    /**
     * Records into a new cache-directory file. The path is stored only when native start returns
     * 1, so a failed start keeps any earlier path.
     */
    fun startRecord() : Boolean {
        val target = File(activity.cacheDir, "$RECORDED_FILE_PREFIX${System.currentTimeMillis() * 1000}.$RECORDED_FILE_EXT")
        val targetPath = target.absolutePath
        val result = (startRecord(targetPath) == 1)
        if (result) recordFilePath = targetPath
        return result
    }

    /**
     * Clears recordFilePath whether or not stopping succeeded, then calls completion synchronously
     * with the path or null.
     */
    fun stopRecord(completion: (String?) -> Unit) {
        val result = stopRecordToFile()
        recordFilePath = null
        completion(result)
    }

    fun getPixelWidth(): Int = nativeGetPixelWidth(nativePtr)
    fun getPixelHeight(): Int = nativeGetPixelHeight(nativePtr)

    fun getPts(): Long = nativeGetPts(nativePtr)
    fun getUts(): Long = nativeGetUts(nativePtr)

    /**
     * The audio proxy is stopped before the native player is destroyed, and the Surface is
     * released after. Setting the view's listener to null also drops any earlier listener that
     * setupTextureView had wrapped.
     */
    fun release() {
        aoutProxy?.stop()
        aoutProxy = null
        nativeDestroy(nativePtr)
        surface?.release()
        surface = null

        renderStateListener = null
        ptsFuncListener = null
        utsFuncListener = null

        textureView.surfaceTextureListener = null
    }

    fun setAudioModeVoiceChat() {}
    fun setAudioModeDefault() {}

    /**
     * Each value is the integer code that nativeState and onRenderStateChanged receive, with -1 as
     * the fallback.
     */
    enum class RenderState(val value: Int) {
        UNKNOWN(-1),
        STARTED(0),
        BUFFERING(1),
        COMPLETED(2),
        PAUSED(3);

        companion object {
            /**
             * Does a linear search over the entries; values() builds a new array on each call.
             */
            fun fromValue(value: Int): RenderState =
                values().find { it.value == value } ?: UNKNOWN
        }
    }
}
