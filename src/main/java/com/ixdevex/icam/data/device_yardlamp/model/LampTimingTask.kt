/*
 * Models one lamp timing task: an on/off state, a weekday bitmask, an action and a from/to time,
 * plus UI flags for delete mode and selection. The task is Parcelable and converts between the
 * bitmask and localized weekday names from the weeks resource array, building a display
 * description from them. List extensions decode and encode a byte block made of an 8-byte header
 * (version, count) and one length-prefixed record per task, and they drop tasks that overlap an
 * earlier one. Edits go through the syncBy copy functions, so tasks stay immutable.
 */
package com.ixdevex.icam.data.device_yardlamp.model

import android.os.Parcel
import android.os.Parcelable
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.getResStrList
import java.util.Objects
import kotlin.experimental.and
import com.tg.appcommon.android.Packet

data class LampTimingTask(
    val size: Int = 20,
    val state: Short = 1,
    val repeat: Short = 0,
    val action: Int = 0,
    val formTime: Time = Time(),
    val toTime: Time = Time(),
    val isDeleteMode: Boolean = false,
    val isChecked: Boolean = false
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; state and repeat travel as ints
     * and are narrowed back to Short, and both Time values must be present.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt().toShort(),
        parcel.readInt().toShort(),
        parcel.readInt(),
        parcel.readParcelable(Time::class.java.classLoader)!!,
        parcel.readParcelable(Time::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Each name maps to the first resource entry containing it, and entry i sets bit (i+1) mod 7,
     * so the last entry sets bit 0 and the first sets bit 1; the first and last entries together
     * give 2 + 1 = 3.
     */
    private fun weeksToShortData(weeks: List<String>): Short {
        val reqAllWeeks = getResStrList(R.array.weeks)
        return weeks.sumOf { week ->
            val indexOf = reqAllWeeks.indexOfFirst { it.contains(week) }
            val offsetIndex = indexOf.plus(1).run { if (this >= 7) { this.rem(7)} else { this } }
            (1 shl offsetIndex)
        }.toShort()
    }


    override fun describeContents(): Int {
        return 0
    }


    /**
     * Decodes repeat bit by bit from the lowest: bit 0 appends the last entry and bit k inserts
     * entry k-1 at the front, so repeat 7 gives [entry1, entry0, last]. Zero or a negative value
     * gives an empty list, and 127 returns the whole array.
     */
    fun getWeeks(): List<String> {
        val weeks = mutableListOf<String>()
        if (repeat.toInt() != 0) {
            val reqAllWeeks = getResStrList(R.array.weeks)
            if (repeat.toInt() == 127) {
                return reqAllWeeks
            }
            val binary = mutableListOf<Int>()
            var rawValue = repeat.toInt()
            while (rawValue > 0) {
                val value = rawValue % 2
                binary.add(value)
                rawValue /= 2
            }
            var index = 0
            binary.forEach { n ->
                if (n == 1) {
                    if (index == 0) {
                        weeks.add(reqAllWeeks.last())
                    } else {
                        weeks.add(0, reqAllWeeks[index - 1])
                    }
                }
                ++index
            }
        }
        return weeks
    }

    val isOpened: Boolean
        get() = state.toInt() == 1

    val isLightUp: Boolean
        get() = action.toInt() == 1

    /**
     * No days reads as one-time and seven as every day; otherwise getWeeks is reversed, so repeat
     * 6 (bits 1 and 2) reads entry0、entry1.
     */
    val weeksDescription: String
        get() {
            if (getWeeks().isEmpty()) {
                return getResStr(R.string.text_one_time)
            }
            if (getWeeks().size == 7) {
                return getResStr(R.string.area_alarm_mode_plan_every_day)
            }
            return getWeeks().reversed().joinToString(separator = "、")
        }

    fun syncByOpened(opened: Boolean) = copy(state = if (opened) 1 else 0)

    fun syncByWeeks(weeks: List<String>): LampTimingTask {
        return copy(repeat = weeksToShortData(weeks))
    }

    fun syncByLightUp(lightUp: Boolean) = copy(action = if (lightUp) 1 else 0)

    /**
     * 判断两个闹钟是否重复
     */
    fun overlap(other: Any?): Boolean {
        // Tasks overlap only with equal from and to times; when both repeat masks are positive
        // they must also share a day bit (3 and 6 share bit 1), and if either is one-time or
        // non-positive, equal times alone count as overlap.
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as LampTimingTask
        if (formTime != other.formTime) return false
        if (toTime != other.toTime) return false
        if (repeat > 0 && other.repeat > 0) {
            val targetRepeat = repeat and other.repeat
            return targetRepeat > 0
        }
        return true
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(size)
        parcel.writeInt(state.toInt())
        parcel.writeInt(repeat.toInt())
        parcel.writeInt(action)
        parcel.writeParcelable(formTime, flags)
        parcel.writeParcelable(toTime, flags)
        parcel.writeByte(if (isDeleteMode) 1 else 0)
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    /**
     * Hashes only the fields overlap compares, leaving state, action and the UI flags out.
     */
    override fun hashCode(): Int {
        return Objects.hash(formTime, toTime, repeat)
    }

    companion object CREATOR : Parcelable.Creator<LampTimingTask> {
        override fun createFromParcel(parcel: Parcel): LampTimingTask {
            return LampTimingTask(parcel)
        }

        override fun newArray(size: Int): Array<LampTimingTask?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Keeps each task unless it overlaps one already kept, so the first of a clashing pair wins and
 * input order is preserved.
 */
fun List<LampTimingTask>.distinct(): List<LampTimingTask> {
    val result = mutableListOf<LampTimingTask>()
    this.forEach {
        if (!result.overlapIn(it)) {
            result.add(it)
        }
    }
    return result
}

fun List<LampTimingTask>.overlapIn(element: LampTimingTask): Boolean {
    val task = this.firstOrNull {
        it.overlap(element)
    }
    return task != null
}

/**
 * Appends decoded tasks to this list and returns it; data shorter than the 8-byte header leaves
 * the list unchanged.
 */
fun MutableList<LampTimingTask>.fromByteArray(
    data: ByteArray,
): MutableList<LampTimingTask> {
    if (data.size < 8) return this
    // length of the fields read from each record, including its size field
    val recordFieldsLength = 20
    // offset 0 holds the format version, which is not read here
    var index = 4
    val total = Packet.byteArrayToInt_Little(data, index)
    index += 4
    // A zero or negative count reads nothing, and the loop stops early when fewer than 20 bytes
    // remain or a record declares a size under 20; for example, 28 bytes with count 2 yields one
    // task.
    for (i in 0 until total) {
        val start = index
        if (start < 0 || data.size - start < recordFieldsLength) break
        val size = Packet.byteArrayToInt_Little(data, index)
        if (size < recordFieldsLength) break
        index += 4
        val fromTime = Time(
            Packet.byteArrayToByte_Little(data, index++),
            Packet.byteArrayToByte_Little(data, index++),
            Packet.byteArrayToByte_Little(data, index++),
            Packet.byteArrayToByte_Little(data, index++)
        )
        val toTime = Time(
            Packet.byteArrayToByte_Little(data, index++),
            Packet.byteArrayToByte_Little(data, index++),
            Packet.byteArrayToByte_Little(data, index++),
            Packet.byteArrayToByte_Little(data, index++)
        )
        val state = Packet.byteArrayToShort_Little(data, index)
        index += 2
        val repeat = Packet.byteArrayToShort_Little(data, index)
        index += 2
        val action = Packet.byteArrayToInt_Little(data, index)
        this.add(
            LampTimingTask(
                size = size,
                state = state,
                repeat = repeat,
                action = action,
                formTime = fromTime,
                toTime = toTime
            )
        )
        // each record declares its own length
        index = start + size
    }

    return this
}

/**
 * Writes header version 1 and the task count, then each record at its own offset; the buffer is 8
 * plus the sum of every task's size field, so two default tasks give 48 bytes.
 */
fun List<LampTimingTask>.toByteArray(): ByteArray {
    if (this.isEmpty()) {
        // An empty list still produces the 8-byte header with a count of zero.
        val arr = ByteArray(8)
        var idx = 0
        val versionBytes = Packet.intToByteArray_Little(1)
        System.arraycopy(versionBytes, 0, arr, idx, 4)
        idx += 4
        System.arraycopy(Packet.intToByteArray_Little(0), 0, arr, idx, 4)
        return arr
    }
    var index = 0
    var count = 0
    var size = 0
    repeat(this.size) {
        size += this[it].size
        count++
    }
    val arr = ByteArray(8 + size)
    val versionBytes = Packet.intToByteArray_Little(1)
    System.arraycopy(versionBytes, 0, arr, index, 4)
    index += 4
    val countBytes = Packet.intToByteArray_Little(count)
    System.arraycopy(countBytes, 0, arr, index, 4)
    index += 4
    repeat(this.size) {
        val start = index
        val itemSize = Packet.intToByteArray_Little(this[it].size)
        System.arraycopy(itemSize, 0, arr, index, 4)
        index += 4
        arr[index++] = this@toByteArray[it].formTime.hour
        arr[index++] = this@toByteArray[it].formTime.minute
        arr[index++] = this@toByteArray[it].formTime.second
        arr[index++] = this@toByteArray[it].formTime.reserved
        arr[index++] = this@toByteArray[it].toTime.hour
        arr[index++] = this@toByteArray[it].toTime.minute
        arr[index++] = this@toByteArray[it].toTime.second
        arr[index++] = this@toByteArray[it].toTime.reserved
        val stateBytes = Packet.shortToByteArray_Little(this[it].state)
        val repeatBytes = Packet.shortToByteArray_Little(this[it].repeat)
        val actionBytes = Packet.intToByteArray_Little(this[it].action)
        System.arraycopy(stateBytes, 0, arr, index, 2)
        index += 2
        System.arraycopy(repeatBytes, 0, arr, index, 2)
        index += 2
        System.arraycopy(actionBytes, 0, arr, index, 4)
        // Jumping to start plus the declared size leaves any bytes beyond the 20 written ones
        // zero.
        index = start + this[it].size
    }
    return arr
}
