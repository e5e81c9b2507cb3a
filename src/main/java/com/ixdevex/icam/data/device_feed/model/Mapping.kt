/*
 * Converts feed timing tasks between the app model and the device form. Seven repeat flags are
 * packed into one byte, and an HH:MM:SS string becomes a clock triple. Each task converts on its
 * own, and the list versions map element by element, so the weekday bit layout must match in both
 * directions.
 */
package com.ixdevex.icam.data.device_feed.model

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStrList

// Entries 0-5 map to bits 1-6, entry 6 maps to bit 0
internal fun List<DateItem>.toDateUByte(): UByte{
    // Needs at least seven entries or get throws. For example, only entries 0 and 6 repeating
    // gives 0x02 + 0x01 = 0x03.
    var repeatTime = 0
    if(get(0).isRepeat) repeatTime += 0x02
    if(get(1).isRepeat) repeatTime += 0x04
    if(get(2).isRepeat) repeatTime += 0x08
    if(get(3).isRepeat) repeatTime += 0x10
    if(get(4).isRepeat) repeatTime += 0x20
    if(get(5).isRepeat) repeatTime += 0x40
    if(get(6).isRepeat) repeatTime += 0x01
    return repeatTime.toByte().toUByte()
}

internal fun FeedTimingTask.toDeviceFeedTimingTask(): DeviceFeedTimingTask{
    // Expects exactly hour:minute:second, and fewer parts or non-numeric text makes the parse
    // throw.
    val times = time.split(":")
    val hour = times[0].toUByte()
    val minute = times[1].toUByte()
    val second = times[2].toUByte()
    val time = DeviceClockTime(
        hour,
        minute,
        second
    )
    return DeviceFeedTimingTask(
        time,
        if (isSwitched) 0x01.toUByte() else 0x00.toUByte(),
        repeatList.toDateUByte(),
        amount.toShort().toUShort()
    )
}

internal fun List<FeedTimingTask>.toDeviceFeedTimingTaskList(): List<DeviceFeedTimingTask>{
    return map {
        it.toDeviceFeedTimingTask()
    }
}

internal fun DeviceFeedTimingTask.toFeedTimingTask(): FeedTimingTask{
    // Zero-pads each field, so 7, 5, 0 becomes 07:05:00, the same form the split above parses.
    val timeString = String.format("%02d:%02d:%02d",clockTime.hour.toInt(), clockTime.minute.toInt(), clockTime.second.toInt())
    return FeedTimingTask(
        timeString,
        serving.toInt(),
        repeat.toRepeatList(),
        state.toInt() == 0x01
    )
}


internal fun List<DeviceFeedTimingTask>.toFeedTimingTaskList(): List<FeedTimingTask>{
    return map {
        it.toFeedTimingTask()
    }
}

internal fun UByte.toRepeatList():List<DateItem>{
    val repeat = ArrayList<DateItem>()
    // Labels come from resources, and the bit order mirrors toDateUByte.
    val weeks = getResStrList(R.array.weeks)
    repeat.add(DateItem(weeks[0], (toInt() and 0x02) != 0))
    repeat.add(DateItem(weeks[1], (toInt() and 0x04) != 0))
    repeat.add(DateItem(weeks[2], (toInt() and 0x08) != 0))
    repeat.add(DateItem(weeks[3], (toInt() and 0x10) != 0))
    repeat.add(DateItem(weeks[4], (toInt() and 0x20) != 0))
    repeat.add(DateItem(weeks[5], (toInt() and 0x40) != 0))
    repeat.add(DateItem(weeks[6], (toInt() and 0x01) != 0))
    return repeat
}
