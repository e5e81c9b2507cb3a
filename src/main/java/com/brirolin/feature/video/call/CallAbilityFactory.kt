package com.brirolin.feature.video.call

import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper

/**
 * What a device can do in a video call, from its item and feature: it calls the app when its
 * abilities list a doorbell event; it shows the app's video when it has a screen; it plays the
 * app's voice through its speaker; it captures voice with its microphone and video on its call
 * channel.
 */
object CallAbilityFactory {

    @JvmStatic
    fun create(device: DeviceItem, feature: DeviceFeature): DeviceAbility = DeviceAbility(
        deviceCallEnable = DeviceItemHelper.isSupportCalls(device),
        voicePlayEnable = feature.supportSpeaker,
        videoPlayEnable = !feature.screen.isNullOrEmpty(),
        voiceCaptorEnable = feature.supportMicrophone,
        videoCaptorEnable = feature.videocallchn >= 0,
    )
}
