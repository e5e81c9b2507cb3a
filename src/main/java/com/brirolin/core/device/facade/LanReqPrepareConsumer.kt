package com.brirolin.core.device.facade

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp

/**
 * Gets a LAN RTC request ready (for example asks the device for a token) and answers through
 * the given consumer.
 */
fun interface LanReqPrepareConsumer {
    fun accept(req: LANReq, result: Consumer<Resp<LANReq>>)
}
