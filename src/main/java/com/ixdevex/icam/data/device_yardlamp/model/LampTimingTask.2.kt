package com.ixdevex.icam.data.device_yardlamp.model

import com.tg.appcommon.android.Packet

/**
 * Keeps the first task of each overlapping group in list order; a later task that overlaps any
 * task already kept is dropped.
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

fun MutableList<LampTimingTask>.fromByteArray(
    data: ByteArray,
): MutableList<LampTimingTask> {
    // The header is 8 bytes (version int, then record count int); shorter input leaves the list
    // unchanged.
    if (data.size < 8) return this
    // length of the fields read from each record, including its size field
    val recordFieldsLength = 20
    // offset 0 holds the format version, which is not read here
    var index = 4
    val total = Packet.byteArrayToInt_Little(data, index)
    index += 4
    for (i in 0 until total) {
        val start = index
        // Stops when fewer than 20 bytes remain, so a count larger than the records present never
        // reads past the end.
        if (start < 0 || data.size - start < recordFieldsLength) break
        val size = Packet.byteArrayToInt_Little(data, index)
        // A size below 20 would move the next start backwards or into this record's fields, so
        // parsing stops.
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
        // Appends to the receiver; entries already in it are kept.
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
 * An empty list still encodes the 8-byte header: version 1, count 0.
 */
fun List<LampTimingTask>.toByteArray(): ByteArray {
    if (this.isEmpty()) {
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
    // The header plus each task's declared size, e.g. two tasks of size 20 give 8 + 40 = 48 bytes.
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
        // Jumps by the declared size, so bytes past the 20 written stay zero.
        index = start + this[it].size
    }
    return arr
}
