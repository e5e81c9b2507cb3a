/*
 * A landscape dialog fragment with the same settings and life cycle as CalendarDialog, but it
 * sends them to the calendarRoot child instead of the binding root. In onViewCreated it first
 * sizes calendarRoot and then copies each stored property onto it. A click on the binding root
 * dismisses the dialog, and updateMarkDates later refreshes only the marked dates.
 */
package com.ixdevex.icam.core.widget.calendar

import android.view.Gravity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ixdevex.icam.core.widget.databinding.DialogCalendarHorizonBinding
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import java.time.LocalDate

/**
 * Landscape form of CalendarDialog. It is not a bottom dialog: it stands at the end of the screen,
 * and the calendar is stretched to the display height.
 */
class CalendarLanscape : BottomVBCompatDialogFragment<DialogCalendarHorizonBinding>(gravity = Gravity.END) {
    var markDates: List<LocalDate> = emptyList()
    var supportNewApp: Boolean = true

    /** 是否只显示存在的已有消息的日期 */
    var filterByMarkDates: Boolean = false

    /** 是否给不存在的消息的日期降低透明度 */
    var dimUnmarkedDates: Boolean = false
    var preLockDate: LocalDate? = null
    var selectedDate: LocalDate? = null
    var lastLockDate: LocalDate? = null
    var eventsEntity: List<Boolean> = emptyList()
    var fromMessagePage: Boolean = false

    var onCalendarDayClickListener: CalendarDayClickListener? = null

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCalendarHorizonBinding
        get() = DialogCalendarHorizonBinding::inflate


    /**
     * This reads the height of the default display in pixels through the WindowManager system
     * service, and onViewCreated uses it to size calendarRoot.
     */
    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.defaultDisplay.height
    }

    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.defaultDisplay.width
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        viewBinding.calendarRoot.apply {

            // The layout params are read, changed and set back so that the view lays itself out
            // again at the new height. This needs the inflated calendarRoot to already have layout
            // params.
            val params = this.layoutParams
            params.height = getScreenHeight(context)
            this.layoutParams = params

            // Inside apply, unqualified names resolve to calendarRoot's own properties, so the
            // fragment's values need the this@CalendarLanscape qualifier. Without it, each line
            // would assign the view's value back to itself.
            supportNewApp = this@CalendarLanscape.supportNewApp
            filterByMarkDates = this@CalendarLanscape.filterByMarkDates
            dimUnmarkedDates = this@CalendarLanscape.dimUnmarkedDates
            onCalendarDayClickListener = this@CalendarLanscape.onCalendarDayClickListener
            // As in CalendarDialog, the date is selected and scrolled to only when it is non-null.
            this@CalendarLanscape.selectedDate?.let {
                selectedDate = it
                scrollToDate(it)
            }

            eventsEntity = this@CalendarLanscape.eventsEntity
            fromMessagePage = this@CalendarLanscape.fromMessagePage
            preLockDate = this@CalendarLanscape.preLockDate
            lastLockDate = this@CalendarLanscape.lastLockDate
            markDates = this@CalendarLanscape.markDates
        }



        // Any click that reaches the root view closes the dialog.
        viewBinding.root.setOnClickListener {
            dismiss()
        }

    }

    /**
     * 更新有消息的天
     */
    fun updateMarkDates(dates : List<LocalDate>) {
        markDates = dates
        // When the fragment is not added, the new list is only stored, and onViewCreated picks it
        // up once the view is created.
        if(isAdded) {
            viewBinding.calendarRoot.markDates = markDates
        }
    }
}
