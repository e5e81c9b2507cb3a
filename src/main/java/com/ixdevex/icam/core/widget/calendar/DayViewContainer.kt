package com.ixdevex.icam.core.widget.calendar

import android.view.View
import com.ixdevex.icam.core.widget.databinding.LayoutCalendarDayBinding
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.view.ViewContainer

/**
 * One day cell of the calendar; [data] is the day bound last, since cells are reused.
 */
class DayViewContainer(view: View) : ViewContainer(view) {
    val binding: LayoutCalendarDayBinding = LayoutCalendarDayBinding.bind(view)
    var data: CalendarDay? = null
}
