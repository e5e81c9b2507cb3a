package com.tg.message.consts

import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean
import com.welveto.custom.constant.TrackingConstants

/**
 * Rules about alarm messages shared by the message screens.
 */
object MsgHelper {
    /**
     * Whether a message has its cloud video to watch: it is paid, and for the newer tags the
     * device has more than an AI-sentry service (an AI summary always counts); for other tags any
     * pre-stored cloud storage must be in effect at the message's time.
     */
    fun isPay(message: MessageDataBean.ItemsBean?, device: DeviceItem?): Boolean {
        if (message == null || message.isPay != 1) {
            return false
        }
        val tag = message.tag
        if (TrackingConstants.INSTANCE.newTags.contains(tag)) {
            return "ai_summary".equals(tag, ignoreCase = true) || !DeviceItemHelper.isOnlyAiSentryServer(device)
        }
        return !DeviceItemHelper.hasPreCloudStorage(device) ||
            DeviceItemHelper.hasPreCloudStorageAndInEffect(device, message.start_time)
    }
}
