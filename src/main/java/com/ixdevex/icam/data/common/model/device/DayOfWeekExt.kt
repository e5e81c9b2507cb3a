/*
 * Converts between a list of DayOfWeek values and a one-byte weekday mask. In the mask, bit 0 is
 * Sunday, bit 1 is Monday, and so on up to bit 6 for Saturday. toByteMask builds the mask, and
 * toDayOfWeekList reads it back using the constants below.
 */
package com.ixdevex.icam.data.common.model.device

import java.time.DayOfWeek
import kotlin.experimental.and

/**
 * 星期掩码
 */
const val SUNDAY_MASK: Byte = 0x01 // 对应 0000 0001
const val MONDAY_MASK: Byte = 0x02 // 对应 0000 0010
const val TUESDAY_MASK: Byte = 0x04 // 对应 0000 0100
const val WEDNESDAY_MASK: Byte = 0x08 // 对应 0000 1000
const val THURSDAY_MASK: Byte = 0x10 // 对应 0001 0000
const val FRIDAY_MASK: Byte = 0x20 // 对应 0010 0000
const val SATURDAY_MASK: Byte = 0x40 // 对应 0100 0000

/**
 * List<DayOfWeek> 生成为 Byte 掩码
 */
fun List<DayOfWeek>.toByteMask(): Byte {
    if (isEmpty()) return 0
    // A list of seven or more entries counts as every day, so all seven low bits are set.
    if (size >= 7) return 0x7F
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so value % 7 sends Sunday to bit 0.
    // For example, MONDAY and FRIDAY give 2 + 32 = 34, which is 0x22.
    return fold(0) { acc, day -> acc + (1 shl (day.value % 7)) }.toByte()
}

/**
 * Byte 掩码还原为 List<DayOfWeek>
 */
fun Byte.toDayOfWeekList(): List<DayOfWeek> {
    val result = mutableListOf<DayOfWeek>()

    // Days come out in Monday-to-Sunday order whatever order the bits are in, and bit 7 is
    // ignored.
    if (this and MONDAY_MASK == MONDAY_MASK) result.add(DayOfWeek.MONDAY)
    if (this and TUESDAY_MASK == TUESDAY_MASK) result.add(DayOfWeek.TUESDAY)
    if (this and WEDNESDAY_MASK == WEDNESDAY_MASK) result.add(DayOfWeek.WEDNESDAY)
    if (this and THURSDAY_MASK == THURSDAY_MASK) result.add(DayOfWeek.THURSDAY)
    if (this and FRIDAY_MASK == FRIDAY_MASK) result.add(DayOfWeek.FRIDAY)
    if (this and SATURDAY_MASK == SATURDAY_MASK) result.add(DayOfWeek.SATURDAY)
    if (this and SUNDAY_MASK == SUNDAY_MASK) result.add(DayOfWeek.SUNDAY)

    return result
}
