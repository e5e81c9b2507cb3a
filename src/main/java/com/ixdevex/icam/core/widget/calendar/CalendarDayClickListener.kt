package com.ixdevex.icam.core.widget.calendar

import com.kizitonwose.calendar.core.CalendarDay

fun interface CalendarDayClickListener {
    fun onDayClick(day: CalendarDay)
}
