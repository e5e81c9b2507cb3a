/*
 * Adds a third render to the picture-in-picture player; it shows camera index 2 from the same
 * media source as the other renders. The third render is built after the base renders in
 * createDeviceMediaRender and rebuilt in switchDeviceMediaRender. Lifecycle, sync, mute, speed and
 * resize calls run the base version first and then forward to it. Index-based calls with index 2
 * (texture view, screenshot, recording, texture listener) go to this render, and other indexes go
 * to the base. deviceMediaThreeRender is lateinit, so none of these calls may come before the
 * render is created.
 */
package com.tg.app.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.view.TextureView
import android.view.ViewGroup
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.core.media.source.impl.live.SharedChannelDeviceLiveMediaSource
import com.tg.app.widget.ZoomPanTextureView
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

/**
 * 设备媒体第三路播放管理（Three 系列渲染器与纹理/队列/录制等与 [DeviceMediaPiPPlayer] 协作）。
 */
open class DeviceMediaThreePlayer @JvmOverloads constructor(override val activity: Activity? = TGApplicationBase.getInstance().currentActivity, override var device: DeviceItem? = null): DeviceMediaPiPPlayer(activity, device) {
    /**
     * Reading this before createDeviceThreeMediaRender has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceMediaThreeRender: DeviceMediaRender
    /**
     * When this is null, the render is built without a texture view; otherwise it draws into this
     * view.
     */
    var textureViewThree: ZoomPanTextureView? = null

    /**
     * Builds the render for index 2 on media source 0, wires its size, first-frame and timestamp
     * callbacks, and only then stores it in the field.
     */
    private fun createDeviceThreeMediaRender(
        activity: Activity,
        viewGroup: ViewGroup?
    ) {
        TGLog.i(
            TAG,
            "createDeviceThreeMediaRender textureViewThree = $textureViewThree"
        )
        val deviceMediaThreeRender: DeviceMediaRender
        if (textureViewThree == null) {
            deviceMediaThreeRender = DeviceMediaRender(
                activity, getMediaSource(0)!!
            )
        } else {
            textureViewThree?.let {
                // An Android view can have only one parent, so it is detached before it is reused;
                // the target group is emptied as well.
                if (it.parent != null) {
                    (it.parent as ViewGroup).removeView(textureViewThree)
                    viewGroup?.removeAllViews()
                }
            }
            deviceMediaThreeRender = DeviceMediaRender(
                activity, getMediaSource(0)!!, textureViewThree!!
            )
        }
        // Keeps only frames from camera index 2, so this render shows the third camera of the
        // shared source.
        deviceMediaThreeRender.setVideoFrameFilter(DeviceMediaRender.MediaFrameFilterByCameraIndex(2))
        viewGroup?.let {
            deviceMediaThreeRender.attach(
                it,
                DeviceMediaPlayer.createCenterLayoutParams()
            )
        }

        // Audio is off on this render, but mute() still forwards to it.
        deviceMediaThreeRender.enableAudio(false)
        deviceMediaThreeRender.setAvSyncController(avSyncController)

        deviceMediaThreeRender.setOnVideoSizeChanged { size ->
            TGLog.i(
                TAG,
                "[onVideoSizeChanged] size = $size 视频分辨率: ${size.first} x ${size.second}"
            )
            // Only positive sizes are stored in slot 2. An invalid size such as 0 x 0 is logged,
            // yet the listener below is still told about it.
            if (size.first > 0 && size.second > 0) {
                videoWidths[2] = size.first
                videoHeights[2] = size.second
            } else {
                TGLog.w(
                    TAG,
                    "[onVideoSizeChanged] Invalid video size: $size"
                )
            }
            deviceInfoListener?.videoSizeChanged(2, size.first, size.second)
        }

        deviceMediaThreeRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] mediaPlayListener = $mediaPlayListener")
            mediaPlayListener?.onMediaPlayFirstTimestamp(0)
        }

        this.deviceMediaThreeRender = deviceMediaThreeRender

        deviceMediaThreeRender.setOnTimestampUpdate { it ->
            TGLog.i(TAG, "[onTimestampUpdate] timestamp3 = $it")
            // Timestamps reach the listener only in mode 1 or 2, with no seek running and channel
            // 2 selected. For example, mode 0 or channel 1 drops them.
            if ((currentPlayerMode == 1 || 2 == currentPlayerMode) && !startSeek && currentChannel == 2) {
                mediaPlayListener?.onMediaCloudPlayUpdated(it)
            }
        }
    }

    override fun createDeviceLiveMediaSource() {
        val deviceLiveMediaSource = SharedChannelDeviceLiveMediaSource(deviceFacade)
        // Registers camera indexes 0 to channelNumber-1 on one shared source; with channelNumber 3
        // these are 0, 1 and 2.
        repeat(channelNumber) {
            deviceLiveMediaSource.cameraIndexSet.add(it)
        }
        this.deviceLiveMediaSource = deviceLiveMediaSource
    }

    override fun createDeviceMediaRender(
        activity: Activity,
        textureViews: List<ZoomPanTextureView>?,
        viewGroups: List<ViewGroup>?
    ) {
        super.createDeviceMediaRender(activity, textureViews, viewGroups)
        // With no view groups the base creates no source, so no render either. With fewer than
        // three, the third render is created without a view group.
        if (viewGroups.isNullOrEmpty()) {
            return
        }
        createDeviceThreeMediaRender(activity, viewGroups.getOrNull(2))
    }

    override fun deviceMediaRenderReset(player: Int) {
        super.deviceMediaRenderReset(player)
        // Resets the third render in mode 1, or when the player is -1 or 2. For example, mode 0
        // with player 0 leaves it alone.
        if (currentPlayerMode != 1 && player != -1 && player != 2) {
            return
        }
        deviceMediaThreeRender.reset()
    }

    override fun getTextureView(index: Int): ZoomPanTextureView? {
        return if (index == 2) {
            textureViewThree
        } else {
            super.getTextureView(index)
        }
    }

    override fun getTextureViewBmp(index: Int?): Bitmap? {
        // A null index goes to the base class.
        return if (index != null && index == 2) {
            deviceMediaThreeRender.screenshot()
        } else {
            super.getTextureViewBmp(index)
        }
    }

    override fun init(activity: Activity, textureViews: List<ZoomPanTextureView>?) {
        super.init(activity, textureViews)

        // Set after the base init, so this value replaces whatever the base set.
        channelNumber = 3

        textureViewThree = this.resolveTextureView(activity, textureViews, 2, textureViewThree)
    }

    override fun mediaSyncClear() {
        super.mediaSyncClear()
        deviceMediaThreeRender.play(false)
    }

    override fun mediaSyncStart() {
        // -1 makes the overload below start every render, this one included.
        mediaSyncStart(-1)
    }

    override fun mediaSyncStop() {
        super.mediaSyncStop()
        deviceMediaThreeRender.play(false)
    }

    override fun mute(mute: Boolean) {
        super.mute(mute)
        deviceMediaThreeRender.mute(mute)
    }

    override fun pause() {
        super.pause()
        deviceMediaThreeRender.pause()
    }

    override fun resize() {
        super.resize()

        deviceMediaThreeRender.resize()
    }

    override fun resume() {
        super.resume()
        deviceMediaThreeRender.resume()
    }

    override fun resumeMediaRenderAfterQueueGap() {
        super.resumeMediaRenderAfterQueueGap()
        // Restarts playback of the third render after the base has resumed its own.
        deviceMediaThreeRender.play(true)
    }

    override fun screenRecord(index: Int): DeviceScreenRecord? {
        return if (index == 2) {
            deviceMediaThreeRender.screenRecord()
        } else {
            super.screenRecord(index)
        }
    }

    override fun screenRecordEnd(
        absolutePath: String,
        currentPlayer: Int
    ) {
        if (currentPlayer == 2) {
            // finish writes to absolutePath, and its boolean result is only logged.
            deviceMediaThreeRender
                .screenRecord()
                .finish(
                    absolutePath,
                    consumer = { result ->
                        if (result) {
                            TGLog.i(
                                TAG,
                                "Screen recording saved to: $absolutePath"
                            )
                        } else {
                            TGLog.e(
                                TAG,
                                "Failed to save screen recording"
                            )
                        }
                    }
                )
        } else super.screenRecordEnd(absolutePath, currentPlayer)
    }

    override fun screenRecordStart(currentPlayer: Int) {
        TGLog.i(
            TAG,
            "screenRecordStart currentPlayer: $currentPlayer, starting screen recording..."
        )
        if (currentPlayer == 2) {
            // Checked so that a recording already in progress is not started again.
            if (!deviceMediaThreeRender.screenRecord().isStarted) {
                deviceMediaThreeRender
                    .screenRecord()
                    .start()
            }
        } else super.screenRecordStart(currentPlayer)
    }


    override fun setRecordStatusObserver(
        observer: DeviceScreenRecord.RecordStatusObserver,
        currentPlayer: Int
    ) {
        if (currentPlayer == 2) {
            deviceMediaThreeRender.screenRecord().setRecordStatusObserver(observer)
        } else super.setRecordStatusObserver(observer, currentPlayer)
    }

    override fun setSpeed(speed: Int) {
        super.setSpeed(speed)
        // fromValue can return null; then only the base renders get the new speed and this one
        // keeps its old speed.
        Speed.fromValue(speed)?.let {
            deviceMediaThreeRender.setSpeed(speed = it)
        }
    }

    override fun setTextureListener(
        currentPlayer: Int?,
        listener: TextureView.SurfaceTextureListener
    ) {
        // A null index or any index other than 2 goes to the base class.
        if (currentPlayer == null || currentPlayer != 2) {
            super.setTextureListener(currentPlayer, listener)
            return
        }
        deviceMediaThreeRender.setSurfaceTextureListener(listener)
    }

    override fun switchDeviceMediaRender(
        activity: Activity,
        textureViews: List<ZoomPanTextureView>?,
        viewGroups: List<ViewGroup>?
    ) {
        TGLog.i(
            TAG,
            "switchDeviceMediaRender"
        )
        super.switchDeviceMediaRender(activity, textureViews, viewGroups)

        // Stops the current third render before a new one replaces it in the field.
        deviceMediaThreeRender.play(false)

        textureViewThree = resolveTextureView(activity, textureViews, 2, textureViewThree)

        // The size check makes sure index 2 exists. Unlike createDeviceMediaRender, an empty or
        // short list still builds a render, just without a view group.
        if (!viewGroups.isNullOrEmpty() && viewGroups.size > 2) {
            createDeviceThreeMediaRender(activity, viewGroups[2])
        } else {
            createDeviceThreeMediaRender(activity, null)
        }
    }

    override fun switchVideoResolution(channel: Int, resolutions: Int) {
        TGLog.i(
            TAG,
            "switchVideoResolution resolutions = $resolutions, channel = $channel"
        )

        val deviceLiveMediaSource = deviceLiveMediaSource
        // Only a shared-channel source can switch resolution; any other source type ignores the
        // call.
        if (deviceLiveMediaSource is SharedChannelDeviceLiveMediaSource) {
            deviceLiveMediaSource.switchVideoResolution(channel, resolutions)
        }
    }

    override fun mediaSyncStart(currentPlayer: Int) {
        super.mediaSyncStart(currentPlayer)
        // -1 means every render, so the third one plays for -1 and for 2.
        if (currentPlayer == -1 || currentPlayer == 2) {
            deviceMediaThreeRender.play(true)
        }
    }

    companion object {
        const val TAG = "Three_DeviceMediaPlayer"
    }
}
