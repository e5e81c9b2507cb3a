/*
 * Reads and writes a device's power-management strategy over the device command channel. current
 * sends an 8-byte zeroed request with the get command and passes the raw reply to
 * onCurrentResponse, which decodes it into a BatteryStrategy. update serializes a BatteryStrategy
 * with encode and sends it with the set command; onUpdateResponse then checks only the reply
 * length. Both methods check connected() first and report a -1 error without sending anything when
 * the device is offline. encode and onCurrentResponse share one layout: a 12-byte header of mode,
 * record duration and plan count, then 16 bytes per plan.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.tg.appcommon.android.Packet
import java.nio.ByteBuffer

class BatteryStrategyInstruction(private val deviceFacade: DeviceFacade) {

    fun current(consumer: Consumer<Resp<BatteryStrategy>>) {
        if (deviceFacade.connected()) {
            // The get request carries eight zero bytes; the strategy comes back in the reply, not
            // in the request.
            val data = ByteArray(8)
            deviceFacade.instruct
                .create(TciCmd.TCI_CMD_GET_POWER_STRATEGY)
                .data(data)
                .send { resp: Resp<*> ->
                    onCurrentResponse(consumer, resp)
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    fun update(strategy: BatteryStrategy, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            // encode sizes the payload from strategy.plans, so an empty plan list sends just the
            // 12-byte header with a count of 0.
            val protocolBytes = encode(strategy)
            deviceFacade.instruct
                .create(TciCmd.TCI_CMD_SET_POWER_STRATEGY)
                .data(protocolBytes)
                .send { resp: Resp<*> ->
                    onUpdateResponse(consumer, resp)
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * mode travels as its value field, not its ordinal; the defaults describe PERFORMANCE_FIRST
     * with zero record duration and no plans.
     */
    data class BatteryStrategy(
        // 电源管理模式
        var mode: StrategyMode = StrategyMode.PERFORMANCE_FIRST,
        // 自定义录像模式下的录像时长
        var recordDuration: Int = 0,
        // 电源管理模式的时段策略列表
        var plans: List<BatteryStrategyPlan> = arrayListOf()
    )

    /**
     * Each plan takes 16 bytes: four Time bytes for from, four for to, then repeat and enabled as
     * four-byte ints. enabled is sent as 1 or 0 and is read back as true only when that int equals
     * 1.
     */
    data class BatteryStrategyPlan(
        var from: Time,
        var to: Time,
        var repeat: Int,
        // 是否启用该策略
        var enabled: Boolean = false
    )

    /**
     * encode writes value and onCurrentResponse compares against it; when decoding, any value
     * outside 0, 1, 2, 4 and 5, including 3, becomes USER_DEFINED.
     */
    enum class StrategyMode(val value: Int) {
        PERFORMANCE_FIRST(0),
        POWERSAVING(1),
        SUPER_POWERSAVING(2),
        USER_DEFINED(3),
        PS_POWER_CONSUMPTION(4),
        PS_ALWAYS_RECORDING(5);
    }

    /**
     * Allocates exactly 12 + 16 × plan count bytes and fills them in order, so every put must
     * match that sizing; two plans give 12 + 32 = 44 bytes. array() returns the whole backing
     * array, and every byte of it has been written by then.
     */
    private fun encode(strategy: BatteryStrategy): ByteArray {
        val protocolStrategyPlans: List<BatteryStrategyPlan> = strategy.plans
        val size: Int = protocolStrategyPlans.size
        // The header is three four-byte ints and each plan record is four more, which is where the
        // 16 comes from.
        val prefix = 3 * 4
        val length = 4 * 4
        val result: ByteBuffer = ByteBuffer.allocate(prefix + size * length)

        val mode: ByteArray =
            Packet.intToByteArray_Little(strategy.mode.value)
        val recordDuration: ByteArray =
            Packet.intToByteArray_Little(strategy.recordDuration)
        val plansSize: ByteArray =
            Packet.intToByteArray_Little(size)

        // onCurrentResponse reads these three back from offsets 0, 4 and 8.
        result.put(mode)
        result.put(recordDuration)
        result.put(plansSize)

        for (protocolStrategyPlan in protocolStrategyPlans) {
            val fromHour: Byte = protocolStrategyPlan.from.hour
            val fromMinute: Byte = protocolStrategyPlan.from.minute
            val fromSecond: Byte = protocolStrategyPlan.from.second
            val fromReserved: Byte = protocolStrategyPlan.from.reserved

            // Time fields go in as single raw bytes in hour, minute, second, reserved order, with
            // no range check.
            result.put(fromHour)
            result.put(fromMinute)
            result.put(fromSecond)
            result.put(fromReserved)

            val toHour: Byte = protocolStrategyPlan.to.hour
            val toMinute: Byte = protocolStrategyPlan.to.minute
            val toSecond: Byte = protocolStrategyPlan.to.second
            val toReserved: Byte = protocolStrategyPlan.to.reserved

            result.put(toHour)
            result.put(toMinute)
            result.put(toSecond)
            result.put(toReserved)

            val repeat: ByteArray = Packet.intToByteArray_Little(protocolStrategyPlan.repeat)
            val enabled: ByteArray = Packet.intToByteArray_Little(if (protocolStrategyPlan.enabled) 1 else 0)

            result.put(repeat)
            result.put(enabled)
        }

        return result.array()
    }

    companion object {
        private const val LOG_TAG = "BatteryPowerStrategyInstruction_"

        /**
         * Calls the consumer once on each path. A failed response passes through its code and
         * message, with -1 and an empty string as fallbacks. Null data and replies under 12 bytes
         * become -1 errors, and a plan count that does not fit the remaining bytes is rejected
         * before any plan is read.
         */
        private fun onCurrentResponse(consumer: Consumer<Resp<BatteryStrategy>>, resp: Resp<*>) {
            if (resp.success) {
                val data = resp.data as ByteArray?
                data?.let {
                    if (data.size >= 12) {
                        val mode =
                            Packet.byteArrayToInt_Little(data, 0)
                        val recordDuration =
                            Packet.byteArrayToInt_Little(data, 4)
                        val plansSize =
                            Packet.byteArrayToInt_Little(data, 8)
                        // Bounds the count by the whole 16-byte records after the header. A
                        // 44-byte reply allows at most (44 − 12) / 16 = 2 plans. A 50-byte reply
                        // also allows 2, because the division floors and trailing bytes are
                        // ignored. This keeps the reads below inside the array.
                        if (plansSize < 0 || plansSize > (data.size - 12) / (4 * 4)) {
                            consumer.accept(
                                Resp.error(
                                    -1,
                                    "device response with illegal size: " + data.readable())
                            )
                            // Leaves the let block after reporting, so no success follows the
                            // error.
                            return@let
                        }
                        // The initial PERFORMANCE_FIRST is always replaced by one branch of the
                        // chain below, whose final else catches every unlisted value.
                        var modeEnum = StrategyMode.PERFORMANCE_FIRST
                        if (mode == StrategyMode.PERFORMANCE_FIRST.value) {
                            modeEnum = StrategyMode.PERFORMANCE_FIRST
                        } else if (mode == StrategyMode.POWERSAVING.value) {
                            modeEnum = StrategyMode.POWERSAVING
                        } else if (mode == StrategyMode.SUPER_POWERSAVING.value) {
                            modeEnum = StrategyMode.SUPER_POWERSAVING
                        } else if (mode == StrategyMode.PS_POWER_CONSUMPTION.value) {
                            modeEnum = StrategyMode.PS_POWER_CONSUMPTION
                        } else if (mode == StrategyMode.PS_ALWAYS_RECORDING.value) {
                            modeEnum = StrategyMode.PS_ALWAYS_RECORDING
                        } else {
                            modeEnum = StrategyMode.USER_DEFINED
                        }

                        val plans = ArrayList<BatteryStrategyPlan>()
                        for (i in 0 until plansSize) {
                            // Plan i starts at 12 + 16·i; plan 1's repeat, for example, is read at
                            // 12 + 16 + 8 = 36 and its enabled flag at 40.
                            val offset = i * 4 * 4
                            val fromHour = data[12 + offset]
                            val fromMinute = data[12 + offset + 1]
                            val fromSecond = data[12 + offset + 2]
                            val fromReserved = data[12 + offset + 3]

                            val toHour = data[12 + offset + 4]
                            val toMinute = data[12 + offset + 5]
                            val toSecond = data[12 + offset + 6]
                            val toReserved = data[12 + offset + 7]

                            val repeat =
                                Packet.byteArrayToInt_Little(data, 12 + offset + 8)
                            val enabled =
                                Packet.byteArrayToInt_Little(data, 12 + offset + 12) == 1

                            val plan = BatteryStrategyPlan(
                                Time(fromHour, fromMinute, fromSecond, fromReserved),
                                Time(toHour, toMinute, toSecond, toReserved),
                                repeat,
                                enabled
                            )
                            plans.add(plan)
                        }

                        val strategy = BatteryStrategy(
                            modeEnum,
                            recordDuration,
                            plans
                        )

                        consumer.accept(Resp.success(strategy))
                    } else {
                        consumer.accept(
                            Resp.error(
                                -1,
                                "device response with illegal size: " + data.readable())
                        )
                    }
                } ?: consumer.accept(Resp.error(-1, "data null"))
            } else {
                consumer.accept(
                    Resp.error(
                        resp.code ?: -1,
                        resp.message ?: ""
                    )
                )
            }
        }

        /**
         * A successful reply counts as applied when it carries at least 12 bytes; its contents are
         * not inspected. Shorter or null data gives a -1 error, and a failed response passes
         * through its code and message with -1 and an empty string as fallbacks.
         */
        private fun onUpdateResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (resp.success) {
                val data = resp.data as ByteArray?
                if (data != null) {
                    if (data.size >= 12) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(
                            Ret.error(-1, "device response with illegal size")
                        )
                    }
                } else {
                    consumer.accept(
                        Ret.error(-1, "data null")
                    )
                }
            } else {
                consumer.accept(
                    Ret.error(
                        resp.code ?: -1,
                        resp.message ?: ""
                    )
                )
            }
        }
    }
}
