/*
 * Builds little-endian byte payloads for timed PTZ cruise schedules on one device channel, sends
 * them through the device facade's instruction builder, and passes each reply to a private
 * companion handler that reports to the caller's consumer. Every request first checks that the
 * device is connected and, if not, reports error -1 without sending anything. A schedule entry is
 * a 16-byte TimerPtzTrack record that holds a TrackTimerRange of two 4-byte TrackTimer values. Set
 * requests and query replies put those records after a 4-byte header of channel, action and count.
 * On a failed reply, a missing code becomes -1 and a missing message becomes a default text.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

/**
 *云台支持设置巡航时间计划的功能
 */
class PTZTimedTrackerInstruction(private val deviceFacade: DeviceFacade) {
    companion object {

        /**
         * Only the success flag is checked here; any data in the reply is ignored.
         */
        private fun onSetResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (resp.success) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(
                    Ret.error(
                        code = resp.code ?: -1,
                        msg = resp.message ?: "Unknown Error",
                    )
                )
            }
        }

        private fun onTrackerResponse(consumer: Consumer<Resp<TimedTracker>>, resp: Resp<*>) {
            if (resp.success) {
                val dataArray = resp.data as ByteArray?
                if (dataArray == null || dataArray.size < 4) {
                    consumer.accept(
                        Resp.error(
                            -1,
                            "device response with illegal size"
                        )
                    )
                    return
                }
                // Reply header layout: bytes 0-1 are the channel (little-endian), byte 2 the
                // action and byte 3 the record count, so count ranges from 0 to 255.
                val channel = Packet.byteArrayToShort_Little(dataArray, 0).toInt()
                val action = dataArray[2].toUByte().toInt()
                val count = dataArray[3].toUByte().toInt()
                // Records start at offset 4, right after the header, and are TRACK_SIZE bytes
                // apart.
                val tracks = ArrayList<TimerPtzTrack>(count)
                var dataIdx = 4
                repeat(count) {
                    val needLength = dataIdx + TRACK_SIZE
                    // A record that would run past the end is skipped, and because dataIdx then
                    // stops advancing, every later record is skipped too. For example, count 3
                    // with a 36-byte reply (4 + 2×16) yields two tracks and still reports success.
                    if (needLength > dataArray.size) return@repeat
                    val track = TimerPtzTrack.fromBytes(dataArray, dataIdx)
                    dataIdx = needLength
                    tracks.add(track)
                }
                consumer.accept(
                    Resp.success(
                        TimedTracker(
                            channel = channel,
                            action = action,
                            items = tracks,
                        )
                    )
                )
            } else {
                consumer.accept(
                    Resp.error(
                        code = resp.code ?: -1,
                        message = resp.message ?: "Unknown Error",
                    )
                )
            }
        }


        /**
         * Reads the switch state from the reply's bytes 2-3, which matches the layout of the
         * 4-byte request that setTimedTrackerSwitch sends.
         */
        private fun onSwitchResponse(consumer: Consumer<Resp<Boolean>>, resp: Resp<*>) {
            if (resp.success) {
                val dataArray = resp.data as ByteArray?
                if (dataArray == null || dataArray.size < 4) {
                    consumer.accept(
                        Resp.error(
                            -1,
                            "device response with illegal size"
                        )
                    )
                    return
                }
                val switch = Packet.byteArrayToShort_Little(dataArray, 2)
                // Only exactly 1 counts as enabled, so a value such as 2 gives false.
                consumer.accept(Resp.success(switch.toInt() == 1))
            } else {
                consumer.accept(
                    Resp.error(
                        code = resp.code ?: -1,
                        message = resp.message ?: "Unknown Error",
                    )
                )
            }
        }

        /**
         * Behaves like onSetResponse: the success flag alone decides the Ret, and the reply data
         * is not read.
         */
        private fun onToggleResponse(consumer: Consumer<Ret>, resp: Resp<*>) {
            if (resp.success) {
                consumer.accept(Ret.success())
            } else {
                consumer.accept(
                    Ret.error(
                        code = resp.code ?: -1,
                        msg = resp.message ?: "Unknown Error",
                    )
                )
            }
        }

        const val logTag = "PTZTimedTrackerInstruction_"
        /**
         * Must equal the layout written by TimerPtzTrack.toBytes: 2 + 1 + 1 + 8 + 2 + 2 = 16.
         */
        const val TRACK_SIZE = 16 //每条巡航信息的字节大小

    }


    /**
     *用于创建时间计划
     */
    fun createTimedTracker(channel: Int, items: List<TimerPtzTrack>, consumer: Consumer<Ret>) {
        // The create, delete and update helpers differ only in the action code they pass to
        // setTimedTracker.
        setTimedTracker(
            channel = channel,
            action = TimerTrackAction.ADD,
            items = items,
            consumer = consumer
        )
    }

    /**
     *删除时间计划
     */
    fun deleteTimedTracker(channel: Int, items: List<TimerPtzTrack>, consumer: Consumer<Ret>) {
        setTimedTracker(
            channel = channel,
            action = TimerTrackAction.DEL,
            items = items,
            consumer = consumer
        )
    }

    fun updateTimedTracker(channel: Int, items: List<TimerPtzTrack>, consumer: Consumer<Ret>) {
        setTimedTracker(
            channel = channel,
            action = TimerTrackAction.MODIFY,
            items = items,
            consumer = consumer
        )
    }

    /**
     *用于设置时间计划
     */
    fun setTimedTracker(
        channel: Int,
        action: TimerTrackAction,
        items: List<TimerPtzTrack>,
        consumer: Consumer<Ret>
    ) {
        // The log label says setTimedCruise, so search the logs by that name rather than the
        // method name.
        TGLog.i(logTag, "[setTimedCruise] channel=$channel action=${action.code} items=${items.size}")
        if (!deviceFacade.connected()) {
            consumer.accept(
                Ret.error(
                    -1,
                    "device not connected"
                )
            )
            return
        }

        // The channel is cut to 16 bits before it is encoded.
        val channelArray = Packet.shortToByteArray_Little(channel.toShort())
        // The count is a single byte, so only the low 8 bits of items.size are sent. For example,
        // 256 items would be announced as 0.
        val headerArray = byteArrayOf(
            channelArray[0],
            channelArray[1],
            action.code.toByte(),
            items.size.toByte()
        )
        // For example, 2 items give 32 track bytes and a 36-byte payload.
        val trackArray = ByteArray(items.size * TRACK_SIZE)
        var trackOffset = 0
        items.forEach { track ->
            val trackBytes = track.toBytes()
            // Copies exactly TRACK_SIZE bytes, so this relies on toBytes returning an array of at
            // least that length.
            System.arraycopy(trackBytes, 0, trackArray, trackOffset, TRACK_SIZE)
            trackOffset += TRACK_SIZE
        }

        val dataBytes = ByteArray(4 + trackArray.size)
        System.arraycopy(headerArray, 0, dataBytes, 0, 4)
        System.arraycopy(trackArray, 0, dataBytes, 4, trackArray.size)
        // The set request uses instruction code 1168, and its reply goes to onSetResponse.
        deviceFacade.instruct.create(1168)
            .data(dataBytes)
            .send {
                onSetResponse(consumer, it)
            }
    }

    /**
     *用于查询时间计划
     */
    fun queryTimedTracker(
        channel: Int,
        timerTrackNo: Int,
        consumer: Consumer<Resp<TimedTracker>>
    ) {
        TGLog.i(logTag, "[getTimedCruise] channel=$channel timerTrackNo=$timerTrackNo")
        if (!deviceFacade.connected()) {
            consumer.accept(
                Resp.error(
                    -1,
                    "device not connected"
                )
            )
            return
        }

        // The query payload is the channel followed by the plan number, each as 2 little-endian
        // bytes.
        val channelArray = Packet.shortToByteArray_Little(channel.toShort())
        val trackNoArray = Packet.shortToByteArray_Little(timerTrackNo.toShort())

        val dataBytes = byteArrayOf(
            channelArray[0],
            channelArray[1],
            trackNoArray[0],
            trackNoArray[1],
        )
        deviceFacade.instruct.create(1170)
            .data(dataBytes)
            .send {
                onTrackerResponse(consumer, it)
            }
    }


    /**
     *用于查询时间计划的开关状态
     */
    fun queryTimedTrackerSwitch(channel: Int, consumer: Consumer<Resp<Boolean>>) {
        TGLog.i(logTag, "[getTimedCruiseSwitch] channel=$channel")
        if (!deviceFacade.connected()) {
            consumer.accept(
                Resp.error(
                    -1,
                    "device not connected"
                )
            )
            return
        }
        val channelArray = Packet.shortToByteArray_Little(channel.toShort())
        // Two zero bytes pad the switch query to the same 4-byte size as the other requests.
        val dataBytes = byteArrayOf(
            channelArray[0],
            channelArray[1],
            0,
            0
        )
        deviceFacade.instruct.create(1174)
            .data(dataBytes)
            .send {
                onSwitchResponse(consumer, it)
            }
    }
    /**
     *用于设置时间计划的开关状态
     */
    fun setTimedTrackerSwitch(channel: Int, enabled: Boolean, consumer: Consumer<Ret>) {
        TGLog.i(logTag, "[setTimedCruiseSwitch] channel=$channel enabled=$enabled")
        if (!deviceFacade.connected()) {
            consumer.accept(
                Ret.error(
                    -1,
                    "device not connected"
                )
            )
            return
        }
        val channelArray = Packet.shortToByteArray_Little(channel.toShort())
        // Enabled is encoded as the short 1 or 0, matching the == 1 test in onSwitchResponse.
        val enabledArray = Packet.shortToByteArray_Little((if (enabled) 1 else 0).toShort())

        val dataBytes = byteArrayOf(
            channelArray[0],
            channelArray[1],
            enabledArray[0],
            enabledArray[1]
        )
        deviceFacade.instruct.create(1172)
            .data(dataBytes)
            .send {
                onToggleResponse(consumer, it)
            }
    }

    /**
     * The result of a query: action is the raw byte from the reply header and is not mapped to
     * TimerTrackAction.
     */
    data class TimedTracker(
        val channel: Int,
        val action: Int,
        val items: List<TimerPtzTrack>
    )

    /**
     * 时间计划信息
     */
    data class TimerPtzTrack(
        /** 时间计划编号 */
        val timerTrackNo: Int,
        /** 一周重复规则 */
        val repeatWeek: Int,
        /** 一天中的时间范围[起始, 结束] */
        val trackRange: TrackTimerRange,
        /** 时间计划关联的巡航编号 */
        val trackNo: Int,
        /** 巡航预置点停留时间，2字节 */
        val trackInterval: Int,
    ) {
        /** 转化为字节数组 */
        fun toBytes(): ByteArray {
            // Record layout: plan number at 0-1, repeatWeek at 2, a zero reserved byte at 3, time
            // range at 4-11, cruise number at 12-13 and dwell time at 14-15.
            val byteArray = ByteArray(TRACK_SIZE)

            val timerNoBytes = Packet.shortToByteArray_Little(timerTrackNo.toShort())
            val rangeBytes = trackRange.toBytes()
            val trackNoBytes = Packet.shortToByteArray_Little(trackNo.toShort())
            val intervalBytes = Packet.shortToByteArray_Little(trackInterval.toShort())

            System.arraycopy(timerNoBytes, 0, byteArray, 0, 2)
            // Only the low 8 bits of repeatWeek are kept.
            byteArray[2] = repeatWeek.toByte()
            byteArray[3] = 0 //保留字段
            System.arraycopy(rangeBytes, 0, byteArray, 4, 8)
            System.arraycopy(trackNoBytes, 0, byteArray, 12, 2)
            System.arraycopy(intervalBytes, 0, byteArray, 14, 2)
            return byteArray
        }

        companion object {
            /** 解析字节数组 */
            fun fromBytes(bytes: ByteArray, offset: Int = 0): TimerPtzTrack {
                var idx = offset
                // Masking with 0xFFFF reads the short as unsigned, so bytes FF FF give 65535
                // rather than -1.
                val timeNo = Packet.byteArrayToShort_Little(bytes, idx).toInt().and(0xFFFF)
                idx += 2
                val repeatWeek = bytes[idx].toUByte().toInt()
                // Steps over both repeatWeek and the reserved byte, so the next field is read from
                // offset + 4.
                idx += 1 + 1 // 跳过保留字段
                val trackRange = TrackTimerRange.fromBytes(bytes, idx)
                // The start and end times take 4 bytes each.
                idx += 4 + 4
                val trackNo = Packet.byteArrayToShort_Little(bytes, idx).toInt().and(0xFFFF)
                idx += 2
                val interval = Packet.byteArrayToShort_Little(bytes, idx).toInt().and(0xFFFF)

                // fromBytes reads the same offsets that toBytes writes, so an entry survives a
                // round trip, except that repeatWeek and the other values come back in unsigned
                // byte or short range.
                return TimerPtzTrack(timeNo, repeatWeek, trackRange, trackNo, interval)
            }
        }
    }

    /** 时间计划的时间范围 */
    data class TrackTimerRange(
        /** 起始时间 */
        val start: TrackTimer,
        /** 结束时间 */
        val end: TrackTimer
    ) {
        /**
         * Start goes in bytes 0-3 and end in bytes 4-7, the order that fromBytes expects.
         */
        fun toBytes(): ByteArray {
            val byteArray = ByteArray(8)
            val startBytes = start.toBytes()
            val endBytes = end.toBytes()
            System.arraycopy(startBytes, 0, byteArray, 0, 4)
            System.arraycopy(endBytes, 0, byteArray, 4, 4)
            return byteArray
        }

        companion object {
            fun fromBytes(bytes: ByteArray, offset: Int = 0): TrackTimerRange {
                val start = TrackTimer.fromBytes(bytes, offset)
                // The end time is read 4 bytes after the start; the caller must make sure offset +
                // 8 is within the array.
                val end = TrackTimer.fromBytes(bytes, offset + 4)
                return TrackTimerRange(start, end)
            }
        }
    }

    data class TrackTimer(
        val hour: Int,
        val minute: Int,
        val second: Int,
        val reserved: Int = 0,
    ) {
        /**
         * Each field is cut to one byte, and the reserved value is written back as it was read.
         */
        fun toBytes(): ByteArray {
            return byteArrayOf(hour.toByte(), minute.toByte(), second.toByte(), reserved.toByte())
        }

        companion object {
            /**
             * There is no bounds check here, so offset + 3 must be a valid index or the read
             * throws. onTrackerResponse guards this by checking the length of the whole record.
             */
            fun fromBytes(bytes: ByteArray, offset: Int = 0): TrackTimer {
                return TrackTimer(
                    bytes[offset].toUByte().toInt(),
                    bytes[offset + 1].toUByte().toInt(),
                    bytes[offset + 2].toUByte().toInt(),
                    bytes[offset + 3].toUByte().toInt(),
                )
            }
        }
    }

    /** 时间计划操作类型*/
    enum class TimerTrackAction(val code: Int) {
        /** 新增 */
        ADD(0x01),

        /** 修改 */
        MODIFY(0x02),

        /** 删除 */
        DEL(0x03);
    }
}
