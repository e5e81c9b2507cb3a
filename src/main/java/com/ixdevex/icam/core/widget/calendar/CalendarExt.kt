@file:JvmName("CalendarExtKt")

package com.ixdevex.icam.core.widget.calendar

import java.time.LocalDate

fun LocalDate.getPreviousDay(): LocalDate = minusDays(1)

fun LocalDate.getNextDay(): LocalDate = plusDays(1)
