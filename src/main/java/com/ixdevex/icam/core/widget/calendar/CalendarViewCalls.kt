package com.ixdevex.icam.core.widget.calendar

import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.view.CalendarView

/**
 * Function form of the calendar library's monthScrollListener property.
 */
fun CalendarView.setMonthScrollListener(listener: (CalendarMonth) -> Unit) {
    monthScrollListener = listener
}
