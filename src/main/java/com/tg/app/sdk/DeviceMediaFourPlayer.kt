/*
 * Extends the three-channel player with a fourth video channel, index 3, whose render reads media
 * source 0 and keeps only frames passing a camera-index-3 filter. Lifecycle overrides call the
 * base first and then apply the same action to the fourth render. Per-channel calls (texture view,
 * screenshot, recording, texture listener) reach the fourth render only for channel 3 and
 * otherwise fall back to the base. The render is lateinit and set only in
 * createDeviceFourMediaRender, so a create or switch call must run before play, pause, mute or
 * similar calls, or they throw.
 */
package com.tg.app.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.TextureView
import android.view.ViewGroup
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.impl.Speed
import com.tg.app.widget.ZoomPanTextureView
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

@SuppressLint("LongLogTag")
class DeviceMediaFourPlayer @JvmOverloads constructor(
    override val activity: Activity? = TGApplicationBase.getInstance().currentActivity,
    override var device: DeviceItem? = null
) : DeviceMediaThreePlayer(activity, device) {
    /**
     * Assigned only by createDeviceFourMediaRender. When createDeviceMediaRender gets null or
     * empty view groups it is never set, and any later access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceMediaFourRender: DeviceMediaRender
    var textureViewFour: ZoomPanTextureView? = null // 对应 channelNumber = 4

    /**
     * Builds a fresh render each call, reusing the existing texture view when there is one. If
     * viewGroup is null the render is left unattached.
     */
    private fun createDeviceFourMediaRender(activity: Activity, viewGroup: ViewGroup?) {
        TGLog.i(TAG, "createDeviceFourMediaRender textureViewFour = $textureViewFour")
        val old = textureViewFour
        val renderLocal = if (old == null) {
            // The non-null assertion throws if source 0 does not exist yet.
            val mediaSource = getMediaSource(0)!!
            DeviceMediaRender(
                activity,
                mediaSource
            )
        } else {
            // An Android view can have only one parent, so the reused texture view is detached
            // first. The target group is cleared only in this branch, when the old view had a
            // parent.
            old.parent?.also { parent ->
                (parent as ViewGroup).removeView(textureViewFour)
                viewGroup?.removeAllViews()
            }
            val mediaSource = getMediaSource(0)!!
            DeviceMediaRender(
                activity,
                mediaSource,
                old
            )
        }
        // Filters by camera index 3, matching channel index 3 used everywhere else in this class.
        renderLocal.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(3))
        if (null != viewGroup) {
            renderLocal.attach(viewGroup, createCenterLayoutParams())
        }
        // Audio stays off on this render; mute still forwards to it.
        renderLocal.enableAudio(false)
        renderLocal.setAvSyncController(avSyncController)
        renderLocal.setOnVideoSizeChanged { size ->
            TGLog.i(TAG, "[onVideoSizeChanged] size = $size 视频分辨率: ${size.first} x ${size.second}")
            // A size of (1920, 1080) is stored in slot 3. A size of (0, 1080) is only logged,
            // leaving the old slot values, but the listener below still receives the raw values.
            if (size.first > 0 && size.second > 0) {
                videoWidths[3] = size.first       // 赋值给第四路
                videoHeights[3] = size.second
            } else {
                TGLog.w(TAG, "[onVideoSizeChanged] Invalid video size: $size")
            }
            deviceInfoListener?.videoSizeChanged(3, size.first, size.second)
        }

        renderLocal.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] mediaPlayListener = $mediaPlayListener")
            // Reports timestamp 0 to the listener, not the timestamp of the frame itself.
            mediaPlayListener?.onMediaPlayFirstTimestamp(0)
        }

        deviceMediaFourRender = renderLocal
        renderLocal.setOnTimestampUpdate { timestamp ->
            TGLog.i(TAG, "[onTimestampUpdate] timestamp4 = $timestamp")
            // Forwards progress only in player mode 1 or 2, while no seek is running, and when
            // channel 3 is the current channel. This keeps the other channels' renders from
            // driving the same cloud-play callback. Example: mode 2, not seeking, currentChannel 1
            // gives no update.
            if ((currentPlayerMode == 1
                    || 2 == currentPlayerMode)
                && !startSeek
                && currentChannel == 3
            ) {
                mediaPlayListener?.onMediaCloudPlayUpdated(
                    timestamp
                )
            }
        }
    }

    override fun createDeviceMediaRender(
        activity: Activity,
        views: List<ZoomPanTextureView>?,
        viewGroups: List<ViewGroup>?
    ) {
        super.createDeviceMediaRender(activity, views, viewGroups)
        // With no view groups the base creates no source, so no render either. With fewer than
        // four, the render is created unattached.
        if (viewGroups.isNullOrEmpty()) return
        // getOrNull(3) yields null when there are fewer than four groups, so the render is built
        // but not attached.
        createDeviceFourMediaRender(activity, viewGroups.getOrNull(3))
    }

    override fun deviceMediaRenderReset(currentChannel: Int) {
        super.deviceMediaRenderReset(currentChannel)
        // The parameter shadows the property of the same name. Reset happens in mode 1, for every
        // channel (-1), or for channel 3.
        if (currentPlayerMode == 1 || currentChannel == -1 || currentChannel == 3) {
            deviceMediaFourRender.reset()
        }
    }

    override fun getTextureView(channel: Int): ZoomPanTextureView? {
        return if (channel == 3) textureViewFour else super.getTextureView(
            channel
        )
    }

    override fun getTextureViewBmp(currentPlayer: Int?): Bitmap? {
        // A null player, or any player other than 3, is handled by the base class.
        return if (null == currentPlayer || currentPlayer != 3) super.getTextureViewBmp(
            currentPlayer
        )
        else deviceMediaFourRender.screenshot()

    }

    @Suppress("DEPRECATION")
    override fun init(activity: Activity, views: List<ZoomPanTextureView>?) {
        super.init(activity, views)
        // Set after super.init so this value replaces anything the base assigned.
        channelNumber = 4
        textureViewFour = resolveTextureView(
            activity,
            views,
            3,
            textureViewFour
        )
    }


    override fun mediaSyncClear() {
        super.mediaSyncClear()
        deviceMediaFourRender.play(false)
    }

    override fun mediaSyncStart() {
        // With no argument, -1 is passed, meaning every channel, so the fourth render plays too.
        mediaSyncStart(-1)
    }

    override fun mediaSyncStop() {
        super.mediaSyncStop()
        deviceMediaFourRender.play(false)
    }

    override fun mute(duplex: Boolean) {
        super.mute(duplex)
        deviceMediaFourRender.mute(duplex)
    }

    override fun pause() {
        super.pause()
        deviceMediaFourRender.pause()
    }

    override fun resize() {
        super.resize()
        deviceMediaFourRender.resize()
    }

    override fun resume() {
        super.resume()
        deviceMediaFourRender.resume()
    }

    override fun resumeMediaRenderAfterQueueGap() {
        super.resumeMediaRenderAfterQueueGap()
        deviceMediaFourRender.play(true)
    }

    override fun screenRecord(player: Int): DeviceScreenRecord? {
        return if (player == 3) deviceMediaFourRender.screenRecord()
        else super.screenRecord(player)
    }

    override fun screenRecordEnd(absolutePath: String, currentPlayer: Int) {
        if (currentPlayer == 3) {
            // finish reports its result through the callback; the outcome is only logged and the
            // caller gets no return value.
            deviceMediaFourRender.screenRecord().finish(absolutePath) { success ->
                if (success) {
                    TGLog.i(TAG, "Screen recording saved to: $absolutePath")
                } else {
                    TGLog.e(TAG, "Failed to save screen recording")
                }
            }
        } else {
            super.screenRecordEnd(absolutePath, currentPlayer)
        }
    }

    override fun screenRecordStart(currentPlayer: Int) {
        TGLog.i(TAG, "screenRecordStart currentPlayer: $currentPlayer, starting screen recording...")
        if (currentPlayer == 3) {
            // The isStarted check keeps a running recording from being started a second time.
            if (!deviceMediaFourRender.screenRecord().isStarted) {
                deviceMediaFourRender.screenRecord().start()
            }
        } else super.screenRecordStart(currentPlayer)
    }

    override fun setRecordStatusObserver(
        observer: DeviceScreenRecord.RecordStatusObserver,
        currentPlayer: Int
    ) {
        if (currentPlayer == 3) {
            deviceMediaFourRender.screenRecord().recordStatusObserver = observer
        } else {
            super.setRecordStatusObserver(observer, currentPlayer)
        }
    }

    override fun setSpeed(speed: Int) {
        super.setSpeed(speed)
        // fromValue returns null for speeds it does not map, and then the fourth render keeps its
        // current speed.
        Speed.fromValue(speed)?.let { deviceMediaFourRender.setSpeed(it) }
    }

    override fun setTextureListener(
        currentPlayer: Int?,
        surfaceTextureListener: TextureView.SurfaceTextureListener
    ) {
        if (null == currentPlayer || currentPlayer != 3) super.setTextureListener(
            currentPlayer,
            surfaceTextureListener
        )
        else deviceMediaFourRender.setSurfaceTextureListener(surfaceTextureListener)
    }

    @Suppress("DEPRECATION")
    override fun switchDeviceMediaRender(
        activity: Activity,
        views: List<ZoomPanTextureView>?,
        viewGroups: List<ViewGroup>?
    ) {
        TGLog.i(TAG, "switchDeviceMediaRender")
        super.switchDeviceMediaRender(activity, views, viewGroups)
        // Stops the current render before it is replaced by the new one built below.
        deviceMediaFourRender.play(false)
        textureViewFour = resolveTextureView(
            activity,
            views,
            3,
            textureViewFour
        )

        // With three groups, size 3 falls in this branch, so the new render is created unattached
        // around the reused texture view.
        if(viewGroups.isNullOrEmpty() ||  viewGroups.size <= 3){
            createDeviceFourMediaRender(activity, null)
            return
        }
        createDeviceFourMediaRender(activity, viewGroups[3])
    }

    override fun mediaSyncStart(channel: Int) {
        super.mediaSyncStart(channel)
        // Plays only when every channel (-1) or channel 3 is started.
        if (channel == -1 || channel == 3) {
            deviceMediaFourRender.play(true)
        }
    }

    companion object {
        const val TAG = "Four_DeviceMediaPlayer"
    }
}
