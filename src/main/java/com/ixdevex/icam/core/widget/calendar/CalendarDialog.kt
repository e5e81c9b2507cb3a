/*
 * A bottom sheet dialog that holds the calendar settings in plain properties, which callers set
 * before it is shown. When the view is created, onViewCreated copies these properties onto the
 * root view of the inflated binding. Changing a property later does not reach the view, except for
 * markDates sent through updateMarkDates.
 */
package com.ixdevex.icam.core.widget.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.core.widget.databinding.DialogCalendarBinding
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import java.time.LocalDate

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
        viewBinding.root.supportNewApp = supportNewApp
        viewBinding.root.filterByMarkDates = filterByMarkDates
        viewBinding.root.dimUnmarkedDates = dimUnmarkedDates
        viewBinding.root.onCalendarDayClickListener = onCalendarDayClickListener
        // The date is applied and scrolled to only when it is non-null, so a null selectedDate
        // leaves the view with its own selection.
        selectedDate?.let {
            viewBinding.root.selectedDate = it
            viewBinding.root.scrollToDate(it)
        }

        viewBinding.root.eventsEntity = eventsEntity
        viewBinding.root.fromMessagePage = fromMessagePage
        viewBinding.root.preLockDate = preLockDate
        viewBinding.root.lastLockDate = lastLockDate
        viewBinding.root.markDates = markDates
    }

    /**
     * 更新有消息的天
     */
    fun updateMarkDates(dates : List<LocalDate>) {
        markDates = dates
        // Before the fragment is added, the date list is only stored here, and onViewCreated hands
        // it to the view later.
        if(isAdded) {
            viewBinding.root.markDates = markDates
        }
    }
}
