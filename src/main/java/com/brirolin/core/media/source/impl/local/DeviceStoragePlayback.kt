package com.brirolin.core.media.source.impl.local

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.Camera
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Reads the record list of the device's storage card: the records of one day, or the days that
 * hold records. The device answers a list request (IOTYPE_LIST_RECORD_REQ) in one or more packets
 * of the list answer; byte 9 of a packet marks the last one, byte 10 holds its record count and
 * byte 11 the extended entry format. Entries start at byte 12, 16 bytes each (20 extended): the
 * start time (STimeDay), the duration in seconds, the event code and, extended, the event time.
 */
class DeviceStoragePlayback(private val deviceFacade: DeviceFacade) {

    /**
     * One record: start and end in epoch milliseconds, its event code, the camera channel and the
     * event time in seconds.
     */
    data class Index(
        val start: Long,
        val end: Long,
        val event: Int,
        val channel: Int,
        val timestamp: Long,
    )

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Query? = null

    private inner class Query(
        val consumer: Consumer<Resp<List<Index>>>,
    ) : Consumer<Instruction> {
        val records = ArrayList<Index>()
        val timeout = Runnable { finish(Resp.error(ERROR_TIMEOUT, "timeout")) }

        override fun accept(instruction: Instruction) {
            val data = instruction.data
            if (instruction.id != LIST_RECORD_RESP || data == null || data.size < HEADER_SIZE) return
            val last = data[9].toInt() != 0
            val count = data[10].toInt() and 0xff
            val extended = data[11].toInt() == 1
            records.addAll(parse(data, count, extended))
            if (last || count == 0) {
                finish(Resp.success(ArrayList<Index>(records)))
            }
        }

        fun finish(resp: Resp<List<Index>>) {
            if (pending !== this) return
            pending = null
            handler.removeCallbacks(timeout)
            deviceFacade.instruct.unObserveOnReceive(this)
            consumer.accept(resp)
        }
    }

    /**
     * The records of day ("yyyy-MM-dd") in the device's order. A later query replaces an
     * unanswered one, which is then not answered.
     */
    fun query(day: String, consumer: Consumer<Resp<List<Index>>>) {
        val start = Calendar.getInstance()
        try {
            start.time = SimpleDateFormat(DAY_PATTERN, Locale.US).parse(day)!!
        } catch (e: Exception) {
            consumer.accept(Resp.error(-1, "bad day $day"))
            return
        }
        val end = start.clone() as Calendar
        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        request(start, end, consumer)
    }

    /**
     * The days ("yyyy-MM-dd", ascending) of the last RECORD_DAYS_SPAN days that hold records.
     */
    fun queryRecordDays(consumer: Consumer<Resp<List<String>>>) {
        val end = Calendar.getInstance()
        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        val start = end.clone() as Calendar
        start.add(Calendar.DAY_OF_MONTH, -(RECORD_DAYS_SPAN - 1))
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        request(start, end) { resp ->
            if (!resp.success) {
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
            } else {
                val format = SimpleDateFormat(DAY_PATTERN, Locale.US)
                val days = resp.data.orEmpty().map { format.format(it.start) }.toSortedSet()
                consumer.accept(Resp.success(days.toList()))
            }
        }
    }

    private fun request(start: Calendar, end: Calendar, consumer: Consumer<Resp<List<Index>>>) {
        pending?.finish(Resp.error(-1, "replaced"))
        if (!deviceFacade.connected()) {
            consumer.accept(Resp.error(-1, "device not connected"))
            return
        }
        val query = Query(consumer)
        pending = query
        deviceFacade.instruct.observeOnReceive(query)
        handler.postDelayed(query.timeout, TIMEOUT_MS)
        val content = ByteArray(24)
        System.arraycopy(Packet.intToByteArray_Little(0), 0, content, 0, 4)
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(start), 0, content, 4, 8)
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(end), 0, content, 12, 8)
        deviceFacade.instruct.sendInternal(Instruction(Camera.IOTYPE_LIST_RECORD_REQ, content))
        TGLog.i(TAG, "[request] ${start.time} .. ${end.time}")
    }

    companion object {
        private const val TAG = "DeviceStoragePlayback"
        private const val LIST_RECORD_RESP = Camera.IOTYPE_LIST_RECORD_REQ + 1
        private const val HEADER_SIZE = 12
        private const val TIMEOUT_MS = 10_000L
        private const val RECORD_DAYS_SPAN = 31
        private const val DAY_PATTERN = "yyyy-MM-dd"
        const val ERROR_TIMEOUT = -2

        internal fun parse(data: ByteArray, count: Int, extended: Boolean): List<Index> {
            val size = if (extended) 20 else 16
            val result = ArrayList<Index>()
            for (i in 0 until count) {
                val at = HEADER_SIZE + i * size
                if (data.size < at + size) break
                val time = AVIOCTRLDEFs.STimeDay(data.copyOfRange(at, at + 8))
                val calendar = Calendar.getInstance()
                calendar.clear()
                calendar.set(time.year.toInt(), time.month.toInt() - 1, time.day.toInt(), time.hour.toInt(), time.minute.toInt(), time.second.toInt())
                val start = calendar.timeInMillis
                val duration = Packet.byteArrayToInt_Little(data, at + 8)
                val event = data[at + 12].toInt() and 0xff
                val eventTime = if (extended) Packet.byteArrayToInt_Little(data, at + 16).toLong() else start / 1000L
                result.add(Index(start, start + duration * 1000L, event, 0, eventTime))
            }
            return result
        }
    }
}
