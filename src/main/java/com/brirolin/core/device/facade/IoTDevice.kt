package com.brirolin.core.device.facade

import androidx.core.util.Consumer
import com.brirolin.core.media.source.MediaFrame

/**
 * A device that manages its own connection and media (handed to a DeviceFacade by the host that
 * integrates it). The facade forwards control events to it and listens to its state and frames.
 */
interface IoTDevice {
    fun connectState(): ConnectStatus

    fun setOnConnectStateListener(listener: Consumer<ConnectStatus>?)

    fun onControlEvent(event: IoTControlEvent, vararg args: Any?)

    fun setOnVideoFrameListener(listener: Consumer<MediaFrame>?)

    fun setOnAudioFrameListener(listener: Consumer<MediaFrame>?)
}
