/*
 * Draws each day cell of the month calendar owned by a CalendarView and forwards taps on a cell.
 * The calendar library calls create once for each cell view, which attaches a click listener. It
 * then calls bind for each day that the cell shows. bind first reapplies the light or dark
 * palette, then picks the background, text color, lock icon and event badge from the
 * CalendarView's state: selected and marked dates, lock bounds, message-page flag and event flags.
 * That state is read only at bind or click time, so a cell shows changed state only after it is
 * bound again.
 */
package com.ixdevex.icam.core.widget.calendar

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.blankj.utilcode.util.ResourceUtils
import com.ixdevex.icam.core.widget.R
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.MonthDayBinder
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * The palette lives in mutable fields whose defaults equal the light branch of setViewMode. bind
 * calls setViewMode every time, so any values passed to the constructor are replaced on the first
 * bind.
 */
internal class MonthDataBinder(
    private val calendarView: CalendarView,
    private var dateTextNormalColor: Int = Color.parseColor("#D0D8E4"),
    private var dateTextNormalDrawable: Drawable? = ResourceUtils.getDrawable(R.drawable.shape_day_normal),
    private var dateTextNowColor: Int? = Color.parseColor("#D0D8E4"),
    private var dateTextNowDrawable: Drawable? = ResourceUtils.getDrawable(R.drawable.shape_day_normal),
    private var dateTextSignColor: Int? = Color.parseColor("#0E1012"),
    private var dateTextSignDrawable: Drawable? = ResourceUtils.getDrawable(R.drawable.shape_day_normal),
    private var dateTextSelectedColor: Int? = Color.parseColor("#FFFFFF"),
    private var dateTextSelectedDrawable: Drawable? = ResourceUtils.getDrawable(R.drawable.shape_day_selected),
    private var dateTextFromMessageDrawable: Drawable? = ResourceUtils.getDrawable(R.drawable.shape_day_message),
    private var isLight: Boolean = true,
) : MonthDayBinder<DayViewContainer> {

    /**
     * Background precedence: a selected day wins. On the message page, every other day gets the
     * message drawable, whether or not it is marked or today. Otherwise the order is marked, then
     * today, then normal. Example: off the message page, a marked day that is also today gets the
     * sign drawable.
     */
    private fun getDayDrawable(day: CalendarDay): Drawable? {
        return if (isSelectedDate(day)) {
            dateTextSelectedDrawable
        } else if (calendarView.fromMessagePage) {
            dateTextFromMessageDrawable
        } else if (isMarkDate(day)) {
            dateTextSignDrawable
        } else if (isNowDate(day)) {
            dateTextNowDrawable
        } else {
            dateTextNormalDrawable
        }
    }

    /**
     * Dimming comes first: a future day, or one before preLockDate, gets the normal color even if
     * it is selected or marked. Next come selected, then marked. When filtering or dimming
     * unmarked dates, every remaining day gets the normal color. Otherwise supportNewApp chooses
     * between the now or normal color and the sign color. Nullable colors fall back to
     * dateTextNormalColor through the elvis. Example: tomorrow, selected, gets
     * dateTextNormalColor.
     */
    private fun getDayTextColor(day: CalendarDay): Int {
        return (if (isAfter(day) || (calendarView.preLockDate != null && day.date.isBefore(calendarView.preLockDate))) {
            dateTextNormalColor
        } else if (isSelectedDate(day)) {
            dateTextSelectedColor
        } else if (isMarkDate(day)) {
            dateTextSignColor
        } else if (calendarView.filterByMarkDates || calendarView.dimUnmarkedDates) {
            dateTextNormalColor
        } else if (isNowDate(day)) {
            if (calendarView.supportNewApp) dateTextNowColor else dateTextSignColor
        } else {
            if (calendarView.supportNewApp) dateTextNormalColor else dateTextSignColor
        }) ?: dateTextNormalColor
    }

    /**
     * Reads the device's current date on each call.
     */
    private fun isAfter(day: CalendarDay): Boolean {
        return day.date.isAfter(LocalDate.now())
    }

    /**
     * While filterByMarkDates is set, only marked days are clickable; otherwise every day is.
     */
    private fun isClickableDate(day: CalendarDay): Boolean {
        return !calendarView.filterByMarkDates || isMarkDate(day)
    }

    /**
     * Linear search of markDates by LocalDate equality.
     */
    private fun isMarkDate(day: CalendarDay): Boolean {
        return calendarView.markDates.indexOf(day.date) > -1
    }

    /**
     * False for the days of neighbouring months that pad the grid.
     */
    private fun isMonthDate(day: CalendarDay): Boolean {
        return day.position == DayPosition.MonthDate
    }

    private fun isNowDate(day: CalendarDay): Boolean {
        return day.date == LocalDate.now()
    }

    private fun isSelectedDate(day: CalendarDay): Boolean {
        return calendarView.selectedDates.indexOf(day.date) > -1
    }

    /**
     * Reloads every color and drawable for the chosen mode. The selected color and drawable are
     * the same in both modes. In dark mode the message-page drawable becomes the dark normal
     * drawable.
     */
    fun setViewMode(isLight: Boolean) {
        this.isLight = isLight
        if (isLight) {
            dateTextNormalColor = Color.parseColor("#D0D8E4")
            dateTextNormalDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal)
            dateTextNowColor = Color.parseColor("#D0D8E4")
            dateTextNowDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal)
            dateTextSignColor = Color.parseColor("#0E1012")
            dateTextSignDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal)
            dateTextSelectedColor = Color.parseColor("#FFFFFF")
            dateTextSelectedDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_selected)
            dateTextFromMessageDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_message)
        } else {
            dateTextNormalColor = Color.parseColor("#666666")
            dateTextNormalDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal_dark)
            dateTextNowColor = Color.parseColor("#666666")
            dateTextNowDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal_dark)
            dateTextSignColor = Color.parseColor("#FFFFFF")
            dateTextSignDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal_dark)
            dateTextSelectedColor = Color.parseColor("#FFFFFF")
            dateTextSelectedDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_selected)
            dateTextFromMessageDrawable = ResourceUtils.getDrawable(R.drawable.shape_day_normal_dark)
        }
    }

    override fun bind(container: DayViewContainer, data: CalendarDay) {
        // Reapplied on every bind so the fields match isLight before any color is chosen.
        setViewMode(isLight)
        // The click listener from create reads this at tap time, so a recycled cell reports the
        // day it currently shows.
        container.data = data
        val binding = container.binding
        if (isMonthDate(data)) {
            binding.textView.visibility = View.VISIBLE
            binding.textView.text = data.date.dayOfMonth.toString()
            binding.textView.background = getDayDrawable(data)
            binding.textView.setTextColor(getDayTextColor(data))
            if (calendarView.fromMessagePage) {
                // A day is unlocked when it lies outside the inclusive range from preLockDate to
                // lastLockDate. A null bound leaves its side locked, so with both bounds null
                // every month day shows the lock.
                if ((calendarView.preLockDate != null && data.date.isBefore(calendarView.preLockDate)) ||
                    (calendarView.lastLockDate != null && data.date.isAfter(calendarView.lastLockDate))
                ) {
                    binding.lockImageView.visibility = View.GONE
                    // Only unlocked days after lastLockDate, up to and including today, can carry
                    // a badge. Days before preLockDate never get one.
                    if (calendarView.lastLockDate != null && data.date.isAfter(calendarView.lastLockDate) && !isAfter(data)) {
                        // eventsEntity is indexed by the number of days before today
                        val index = ChronoUnit.DAYS.between(data.date, LocalDate.now())
                        // Example: a day three days ago gives index 3 and reads eventsEntity[3].
                        // An index past the list's end hides the badge instead of throwing.
                        if (index >= 0 && index < calendarView.eventsEntity.size) {
                            if (calendarView.eventsEntity[index.toInt()]) {
                                binding.badge.visibility = View.VISIBLE
                                if (isSelectedDate(data)) {
                                    binding.badge.setBackgroundResource(com.welveto.custom.R.drawable.circle_shape_white)
                                } else {
                                    binding.badge.setBackgroundResource(com.welveto.custom.R.drawable.circle_shape_blue)
                                }
                            } else {
                                binding.badge.visibility = View.GONE
                            }
                        } else {
                            binding.badge.visibility = View.GONE
                        }
                    } else {
                        binding.badge.visibility = View.GONE
                    }
                } else {
                    binding.lockImageView.visibility = View.VISIBLE
                    binding.badge.visibility = View.GONE
                }
            } else {
                binding.badge.visibility = View.GONE
                binding.lockImageView.visibility = View.GONE
            }
        } else {
            // INVISIBLE keeps the cell's space in the grid. The badge and lock are also cleared so
            // a recycled view shows nothing left over from an earlier day.
            binding.textView.visibility = View.INVISIBLE
            binding.badge.visibility = View.GONE
            binding.lockImageView.visibility = View.GONE
        }
    }

    override fun create(view: View): DayViewContainer {
        val container = DayViewContainer(view)
        // The listener is set once per view. A tap is ignored when no day has been bound yet, for
        // padding days, and for unmarked days while filterByMarkDates is set.
        container.binding.calendarDayLayout.setOnClickListener {
            container.data?.let { data ->
                if (isMonthDate(data) && isClickableDate(data)) {
                    calendarView.onCalendarDayClickListener?.onDayClick(data)
                }
            }
        }
        return container
    }
}
