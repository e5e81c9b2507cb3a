package com.ixdevex.icam.core.widget.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.widget.databinding.DialogCalendarBinding
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import java.time.LocalDate

/**
 * Set the properties before showing the dialog. onViewCreated copies them into the calendar view
 * once, and only markDates can be pushed again afterwards.
 */
class CalendarDialog : BottomVBCompatDialogFragment<DialogCalendarBinding>() {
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

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCalendarBinding
        get() = DialogCalendarBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.root.setSupportNewApp(supportNewApp)
        viewBinding.root.setFilterByMarkDates(filterByMarkDates)
        viewBinding.root.setDimUnmarkedDates(dimUnmarkedDates)
        viewBinding.root.setOnCalendarDayClickListener(onCalendarDayClickListener)

        // Selection and scrolling happen only when a date is given. With null, neither call is
        // made.
        selectedDate?.let {
            viewBinding.root.setSelectedDate(it)
            viewBinding.root.scrollToDate(it)
        }

        viewBinding.root.setEventsEntity(eventsEntity)
        viewBinding.root.setFromMessagePage(fromMessagePage)
        viewBinding.root.setPreLockDate(preLockDate)
        viewBinding.root.setLastLockDate(lastLockDate)
        viewBinding.root.setMarkDates(markDates)
    }

    /**
     * 更新有消息的天
     */
    fun updateMarkDates(dates : List<LocalDate>) {
        markDates = dates
        // Before the fragment is added, only the stored list changes, and onViewCreated applies it
        // when the view is created.
        if(isAdded) {
            viewBinding.root.setMarkDates(markDates)
        }
    }
}
