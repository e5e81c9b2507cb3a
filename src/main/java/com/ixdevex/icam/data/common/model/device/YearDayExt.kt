/*
 * Moves dates between YearDay, InstructYearDay and four little-endian bytes, with the year in two
 * bytes followed by the month and the day. It also turns YearDay values into LocalDate.
 */
@file:JvmName("YearDayKt")

package com.ixdevex.icam.data.common.model.device

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate

/**
 * The year keeps its low 16 bits and the month and day keep their low 8 bits, so out-of-range
 * values wrap around.
 */
fun YearDay.toInstruct(): InstructYearDay {
    return InstructYearDay(
        year = year.toShort().toUShort(),
        month = month.toByte().toUByte(),
        day = day.toByte().toUByte()
    )
}

fun InstructYearDay.toExternal(): YearDay {
    return YearDay(
        year = year.toInt(),
        month = month.toInt(),
        day = day.toInt()
    )
}

fun ByteArray.toInstructYearDay(): InstructYearDay {
    ByteBuffer.wrap(this)
        .order(ByteOrder.LITTLE_ENDIAN).run {
            return InstructYearDay(
                year = getShort().toUShort(),
                month = get().toUByte(),
                day = get().toUByte()
            )
        }
}

fun InstructYearDay.toByteArray(): ByteArray {
    // Year 2000 is 0x07D0, which is written as D0 07 ahead of the month and day bytes.
    ByteBuffer.allocate(4)
        .order(ByteOrder.LITTLE_ENDIAN).run {
            putShort(year.toShort())
            put(month.toByte())
            put(day.toByte())
            return array()
        }
}

fun YearDay.toLocalDate(): LocalDate {
    // LocalDate.of throws DateTimeException when the fields do not form a real date.
    return LocalDate.of(year, month, day)
}

fun List<YearDay>.toLocalDateList(): List<LocalDate> {
    return map { it.toLocalDate() }
}
