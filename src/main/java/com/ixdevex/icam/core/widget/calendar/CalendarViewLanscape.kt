/*
 * Wraps a month calendar from the kizitonwose calendar library with a year/month header, previous
 * and next arrows, and a weekday title row. Construction reads the isLight theme attribute and
 * hands day cell rendering to a MonthDataBinderLanscape. It then builds the header, the week
 * titles, a default month range and the scroll listener, and applies colors last. The selection,
 * mark and event properties store their value and call notifyCalendarChanged, so visible days are
 * rebound with the new state. Scrolling updates selectedYearMonth and the header, then forwards
 * the month to onCalendarMonthScrollListener.
 */
package com.ixdevex.icam.core.widget.calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.children
import com.ixdevex.icam.core.widget.R
import com.ixdevex.icam.core.widget.databinding.LayoutCalendarLanscapeBinding
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.daysOfWeek
import com.kizitonwose.calendar.core.nextMonth
import com.kizitonwose.calendar.core.previousMonth
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

class CalendarViewLanscape @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs) {
    /**
     * The init block overwrites this from the isLight theme attribute. Assigning it later does not
     * recolor anything, because changeMode runs only from init.
     */
    var isLight = true
    /**
     * A non-null date replaces selectedDates with a one-item list, and that setter triggers the
     * redraw. Assigning null leaves the previous selectedDates in place.
     */
    var selectedDate: LocalDate? = null
        set(value) {
            field = value
            if (selectedDate != null) selectedDates = listOf(selectedDate!!)
        }
    /**
     * Every assignment redraws the whole calendar, even when the new list equals the old one.
     */
    var selectedDates: List<LocalDate> = listOf()
        set(value) {
            field = value
            binding.calendar.notifyCalendarChanged()
        }
    var eventsEntity: List<Boolean> = listOf()
        set(value) {
            field = value
            binding.calendar.notifyCalendarChanged()
        }

    /**
     * Every child of the week title row is cast to TextView, so any other child type throws
     * ClassCastException.
     */
    fun setWeekTextColor(@ColorInt color: Int) {
        binding.weekTitleLayout.root.children.map { it as TextView }.forEach {
            it.setTextColor(color)
        }
    }

    fun setHeaderYearMonthTextColor(@ColorInt color: Int) {
        binding.yearMonthTitle.setTextColor(color)
    }

    fun setYearMonthTitle(title: String) {
        binding.yearMonthTitle.text = title
    }

    /**
     * The month is not zero-padded, so month 3 shows as "3", not "03".
     */
    fun setYearMonthTitle(year: Int, month: Int) {
        binding.yearMonthTitle.text = "$year/$month"
    }

    /**
     * Both arrows get the same drawable.
     */
    fun changeArrowColor(resourceId: Int) {
        binding.lastMonth.setImageResource(resourceId)
        binding.nextMonth.setImageResource(resourceId)
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so binding exists before
     * the init block below uses it. Passing this with attach set to true inflates the layout
     * directly into this view.
     */
    private val binding = LayoutCalendarLanscapeBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * This weekday order drives the week title labels, and its first element is the default first
     * day of the week.
     */
    private val daysOfWeek = daysOfWeek()
    var selectedYearMonth: YearMonth? = null
    var preLockDate: LocalDate? = null
    var lastLockDate: LocalDate? = null
    var onCalendarDayClickListener: CalendarDayClickListener? = null
    var onCalendarMonthScrollListener: CalendarMonthScrollListener? = null
    var markDates: List<LocalDate> = listOf()
        set(value) {
            field = value
            binding.calendar.notifyCalendarChanged()
        }
    var dimUnmarkedDates = false
        set(value) {
            field = value
            binding.calendar.notifyCalendarChanged()
        }
    var filterByMarkDates = false
        set(value) {
            field = value
            binding.calendar.notifyCalendarChanged()
        }
    private var monthDayBinder: MonthDataBinderLanscape? = null
    var supportNewApp = false
    var fromMessagePage = false

    fun scrollToDate(localDate: LocalDate) {
        binding.calendar.scrollToDate(localDate)
    }

    fun smoothScrollToDate(localDate: LocalDate) {
        binding.calendar.smoothScrollToDate(localDate)
    }

    fun scrollToMonth(yMonth: YearMonth) {
        binding.calendar.scrollToMonth(yMonth)
    }

    fun smoothScrollToMonth(yMonth: YearMonth) {
        binding.calendar.smoothScrollToMonth(yMonth)
    }

    fun setup(
        startMonth: YearMonth,
        endMonth: YearMonth,
        firstDayOfWeek: DayOfWeek = daysOfWeek.first()
    ) {
        binding.calendar.updateMonthData(startMonth, endMonth, firstDayOfWeek)
    }

    /**
     * monthDayBinder must be created before setupDefaultMonthData, because that method assigns it
     * to the calendar again.
     */
    init {
        supportNewApp = true
        isLight = true
        // The attributes come from the CalendarView styleable. The finally block recycles the
        // array even if reading throws.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.CalendarView,
            defStyleAttr, 0
        )
        try {
            isLight = typedArray.getBoolean(R.styleable.CalendarView_isLight, true)
        } finally {
            typedArray.recycle()
        }
        monthDayBinder =
            MonthDataBinderLanscape(this, isLight = isLight)
        binding.calendar.run {
            dayBinder = monthDayBinder
        }
        setupYearMonthHeader()
        setupWeekTitle()
        setupDefaultMonthData()
        setupListener()
        changeMode()
    }

    /**
     * Pushes the light or dark palette to the binder, the header, the arrows and the week labels,
     * then redraws.
     */
    private fun changeMode() {
        monthDayBinder?.setViewMode(isLight)
        binding.calendar.notifyCalendarChanged()
        setHeaderYearMonthTextColor(Color.parseColor(if (isLight) "#0E1012" else "#FFFFFF"))
        changeArrowColor(if (isLight) com.welveto.custom.R.drawable.selector_arrow else com.welveto.custom.R.drawable.selector_arrow_white)
        setWeekTextColor(Color.parseColor(if (isLight) "#8B9FBC" else "#666666"))
        val params = binding.calendarRoot.layoutParams as LayoutParams
    }

    // Covers the last 12 months up to the current one and shows the current month
    private fun setupDefaultMonthData() {
        // The range is inclusive, so it spans 13 months. With a current month of June, it starts
        // at June of the previous year.
        val currentMonth = YearMonth.now()
        val startMonth = currentMonth.minusMonths(12)
        val endMonth = currentMonth.plusMonths(0)
        // Inside run, setup and scrollToMonth resolve to the library calendar's own methods, not
        // to this class's wrappers.
        binding.calendar.run {
            dayBinder = monthDayBinder
            setup(startMonth, endMonth, daysOfWeek.first())
            scrollToMonth(currentMonth)
        }
    }

    private fun setupListener() {
        // The callback records the month, rewrites the header, and then notifies the external
        // listener, in that order.
        binding.calendar.monthScrollListener = {
            selectedYearMonth = it.yearMonth
            updateHeaderYearMonth(it)
            onCalendarMonthScrollListener?.onScrolled(it)
        }
    }

    private fun setupWeekTitle() {
        // Labels are matched to daysOfWeek by index. A row with more children than daysOfWeek has
        // entries would throw IndexOutOfBoundsException.
        binding.weekTitleLayout.root.children.map { it as TextView }.forEachIndexed { index, textView ->
            textView.text = daysOfWeek[index].getDisplayName(TextStyle.SHORT, Locale.getDefault())
        }
    }

    private fun setupYearMonthHeader() {
        binding.run {
            lastMonth.setOnClickListener {
                // Steps one month from the first visible month. Nothing happens when no month is
                // visible, for example before layout.
                calendar.findFirstVisibleMonth()?.let { month ->
                    calendar.smoothScrollToMonth(month.yearMonth.previousMonth)
                }
            }
            nextMonth.setOnClickListener {
                calendar.findFirstVisibleMonth()?.let { month ->
                    calendar.smoothScrollToMonth(month.yearMonth.nextMonth)
                }
            }
        }
    }

    private fun updateHeaderYearMonth(month: CalendarMonth) {
        // Uses the same unpadded year/month format as setYearMonthTitle(year, month).
        binding.yearMonthTitle.text = month.yearMonth.year.toString() + "/" + month.yearMonth.month.value
    }
}
