/*
 * Wraps a scrollable month calendar in a LinearLayout, adding a year/month title, previous/next
 * arrow buttons and a row of weekday labels. The init block inflates the layout, reads the isLight
 * style attribute and hands this view to a MonthDataBinder that renders the day cells. It then
 * wires the arrows, the weekday labels, a 13-month range ending at the current month and a scroll
 * listener, and applies colors last. Setters for selection, marks, events and filtering call
 * notifyCalendarChanged so visible days are rebound whenever those values change.
 */
package com.ixdevex.icam.core.widget.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.children
import com.ixdevex.icam.core.widget.R
import com.ixdevex.icam.core.widget.databinding.LayoutCalendarBinding
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.daysOfWeek
import com.kizitonwose.calendar.core.nextMonth
import com.kizitonwose.calendar.core.previousMonth
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

@SuppressLint("SetTextI18n")
open class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs) {

    /**
     * Assigned in init because inflation must happen before the style attributes are read and the
     * binder is built.
     */
    private val mBinding: LayoutCalendarBinding

    /**
     * Supplies both the weekday label order and the first day passed to setup, so labels stay
     * aligned with the day columns.
     */
    private val mDaysOfWeek = daysOfWeek()

    var onCalendarMonthScrollListener: CalendarMonthScrollListener? = null

    var onCalendarDayClickListener: CalendarDayClickListener? = null

    /**
     * Overwritten in init from the styled attribute; colors are applied only once, by changeMode
     * in init.
     */
    var isLight: Boolean = true

    /**
     * Initial values of these custom-setter properties go straight to the backing field, so
     * mBinding is not touched before init runs.
     */
    var filterByMarkDates = false
        set(value) {
            field = value
            mBinding.calendar.notifyCalendarChanged()
        }

    var dimUnmarkedDates: Boolean = false
        set(value) {
            field = value
            mBinding.calendar.notifyCalendarChanged()
        }

    var selectedYearMonth: YearMonth? = null

    var lastLockDate: LocalDate? = null

    var preLockDate: LocalDate? = null

    var eventsEntity: List<Boolean> = emptyList()
        set(value) {
            field = value
            mBinding.calendar.notifyCalendarChanged()
        }

    /**
     * Setting a date replaces selectedDates with a one-item list, which triggers a rebind; setting
     * null leaves selectedDates unchanged.
     */
    var selectedDate: LocalDate? = null
        set(value) {
            field = value
            value?.let { selectedDates = listOf(it) }
        }

    var selectedDates: List<LocalDate> = emptyList()
        set(value) {
            field = value
            mBinding.calendar.notifyCalendarChanged()
        }

    var markDates: List<LocalDate> = emptyList()
        set(value) {
            field = value
            mBinding.calendar.notifyCalendarChanged()
        }

    var supportNewApp: Boolean = false

    var fromMessagePage: Boolean = false

    private var monthDayBinder: MonthDataBinder? = null

    init {
        mBinding = LayoutCalendarBinding.inflate(LayoutInflater.from(context), this, true)

        val styles = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CalendarView, defStyleAttr, 0
        )
        // The finally block recycles the TypedArray even if reading the attribute throws.
        try {
            isLight = styles.getBoolean(R.styleable.CalendarView_isLight, true)
        } finally {
            styles.recycle()
        }
        // Built after isLight is read so the binder starts in the styled mode rather than the
        // default.
        monthDayBinder = MonthDataBinder(this, isLight = isLight)
        mBinding.calendar.dayBinder = monthDayBinder

        setupYearMonthHeader()
        setupWeekTitle()
        setupDefaultMonthData()
        setupListener()
        // Runs after the binder exists and the calendar is set up, so setViewMode and the rebind
        // reach live cells.
        changeMode()
    }

    private fun changeMode() {
        monthDayBinder?.setViewMode(isLight)
        mBinding.calendar.notifyCalendarChanged()
        setHeaderYearMonthTextColor(Color.parseColor(if (isLight) "#0E1012" else "#FFFFFF"))
        changeArrowColor(
            if (isLight)
                com.welveto.custom.R.drawable.selector_arrow
            else com.welveto.custom.R.drawable.selector_arrow_white
        )
        setWeekTextColor(Color.parseColor(if (isLight) "#8B9FBC" else "#666666"))
        val layoutParams = mBinding.calendarRoot.layoutParams as LayoutParams
    }

    /**
     * Twelve months back plus the current month gives 13 months, and scrolling to the current
     * month opens on the last page.
     */
    private fun setupDefaultMonthData() {
        val currentMonth = YearMonth.now()
        val startMonth = currentMonth.minusMonths(12)
        val endMonth = currentMonth.plusMonths(0)
        mBinding.calendar.apply {
            dayBinder = monthDayBinder
            setup(startMonth, endMonth, mDaysOfWeek.first())
            scrollToMonth(currentMonth)
        }
    }

    private fun setupListener() {
        // Keeps selectedYearMonth and the header title in step with the visible month before
        // notifying any outside listener.
        mBinding.calendar.monthScrollListener = {
            selectedYearMonth = it.yearMonth
            updateHeaderYearMonth(it)
            onCalendarMonthScrollListener?.onScrolled(it)
        }
    }

    private fun setupWeekTitle() {
        // Each child must be a TextView. Labels are matched to mDaysOfWeek by position, so more
        // than seven children would index past the list.
        mBinding.weekTitleLayout.root.children.map { it as TextView }
            .forEachIndexed { index, view ->
                view.text =
                    mDaysOfWeek[index].getDisplayName(TextStyle.SHORT, Locale.getDefault())
            }
    }

    private fun setupYearMonthHeader() {
        // Steps are taken from the first visible month, so each tap moves one month relative to
        // what is currently shown.
        mBinding.lastMonth.setOnClickListener {
            mBinding.calendar.findFirstVisibleMonth()?.let {
                mBinding.calendar.smoothScrollToMonth(it.yearMonth.previousMonth)
            }
        }
        mBinding.nextMonth.setOnClickListener {
            mBinding.calendar.findFirstVisibleMonth()?.let {
                mBinding.calendar.smoothScrollToMonth(it.yearMonth.nextMonth)
            }
        }
    }

    /**
     * The month is not zero-padded, so March shows as year/3, the same form as
     * setYearMonthTitle(year, month).
     */
    private fun updateHeaderYearMonth(calendarMonth: CalendarMonth) {
        mBinding.yearMonthTitle.text =
            "${calendarMonth.yearMonth.year}/${calendarMonth.yearMonth.month.value}"
    }

    /**
     * Despite its name, the argument is a drawable resource id that is applied to both arrow
     * buttons.
     */
    fun changeArrowColor(color: Int) {
        mBinding.lastMonth.setImageResource(color)
        mBinding.nextMonth.setImageResource(color)
    }

    fun scrollToDate(localDate: LocalDate) {
        mBinding.calendar.scrollToDate(localDate)
    }

    fun scrollToMonth(yMonth: YearMonth) {
        mBinding.calendar.scrollToMonth(yMonth)
    }

    fun setHeaderYearMonthTextColor(@ColorInt color: Int) {
        mBinding.yearMonthTitle.setTextColor(color)
    }

    fun setWeekTextColor(@ColorInt color: Int) {
        mBinding.weekTitleLayout.root.children.map { it as TextView }
            .forEach {
                it.setTextColor(color)
            }
    }

    fun setYearMonthTitle(title: String) {
        mBinding.yearMonthTitle.text = title
    }

    fun setYearMonthTitle(year: Int, month: Int) {
        mBinding.yearMonthTitle.text = "$year/$month"
    }

    /**
     * Replaces the month range and first weekday without scrolling, so the visible month is
     * decided by the calendar itself.
     */
    fun setup(
        startMonth: YearMonth,
        endMonth: YearMonth,
        firstDayOfWeek: DayOfWeek = mDaysOfWeek.first()
    ) {
        mBinding.calendar.updateMonthData(startMonth, endMonth, firstDayOfWeek)
    }

    fun smoothScrollToDate(localDate: LocalDate) {
        mBinding.calendar.smoothScrollToDate(localDate)
    }

    fun smoothScrollToMonth(yMonth: YearMonth) {
        mBinding.calendar.smoothScrollToMonth(yMonth)
    }

}
