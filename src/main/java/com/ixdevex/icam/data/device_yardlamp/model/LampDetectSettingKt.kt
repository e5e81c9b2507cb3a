/*
 * Packs the status into the first four of eight bytes with Packet's little-endian helpers, and
 * reads it back from offset 0.
 */
package com.ixdevex.icam.data.device_yardlamp.model

import com.tg.appcommon.android.Packet

fun LampDetectSetting.toByteArray(): ByteArray {
    val buff = ByteArray(2 * 4)
    System.arraycopy(Packet.intToByteArray_Little(status), 0, buff, 0, 4)
    return buff
}

fun LampDetectSetting.fromByteArray(buff: ByteArray): LampDetectSetting {
    // An empty buffer returns the receiver unchanged.
    if (buff.isEmpty()) {
        return this
    }
    val status = Packet.byteArrayToInt_Little(buff, 0)
    return copy(
        status = status
    )
}
