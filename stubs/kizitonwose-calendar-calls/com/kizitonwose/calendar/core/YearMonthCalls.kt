// Stand-in for two functions the code imports from kizitonwose Calendar's core package
// (com.kizitonwose.calendar:core 2.6.2 has them only as the properties nextMonth and
// previousMonth): the function forms getNextMonth() and getPreviousMonth().
@file:JvmName("YearMonthCalls")

package com.kizitonwose.calendar.core

import java.time.YearMonth

fun YearMonth.getNextMonth(): YearMonth = nextMonth

fun YearMonth.getPreviousMonth(): YearMonth = previousMonth
