/*
 * Requests the device's battery status and decodes the binary reply into a Battery value for a
 * Consumer. current sends the battery-status command with a one-byte payload only when the facade
 * reports a connection, and otherwise answers error -1 at once. The reply goes to onCurrentResp,
 * which reads little-endian Ints from the payload.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.tg.appcommon.android.Packet

@Suppress("unused")
class BatteryLevelInstruction(val deviceFacade: DeviceFacade) {

    companion object {
        private fun onCurrentResp(consumer: Consumer<Resp<Battery>>, resp: Resp<Any>) {
            if (resp.success) {
                (resp.data as ByteArray?)?.let { data ->
                    if (data.size >= 8) {
                        // The layout is mode at bytes 0–3, level at 4–7 and low at 8–11. A 12-byte
                        // reply fills all three, an 8-byte reply leaves low at -1, and anything
                        // shorter is rejected.
                        val mode = Packet.byteArrayToInt_Little(data, 0)
                        val level = Packet.byteArrayToInt_Little(data, 4)
                        val low = if (data.size >= 12) {
                            Packet.byteArrayToInt_Little(data, 8)
                        } else {
                            -1
                        }
                        consumer.accept(Resp.success(Battery(mode, level, low)))
                    } else {
                        consumer.accept(Resp.error(-1, "device response with illegal size"))
                    }
                } ?: consumer.accept(Resp.error(-1, "data null"))
            } else {
                // Falls back to an empty message here rather than "unknown error".
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
            }
        }
    }

    fun current(consumer: Consumer<Resp<Battery>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(TciCmd.TCI_CMD_GET_BATTERY_STATUS)
                .data(ByteArray(1))
                .send {
                    onCurrentResp(consumer, it)
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * -1 marks a field the reply did not supply.
     */
    data class Battery(
        val mode: Int = -1,
        val level: Int = -1,
        val low: Int = -1
    )

}
