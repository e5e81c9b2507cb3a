/*
 * Binds each WeekCalendar day to a week tab cell that shows the short weekday name and the day of
 * month. It highlights the cell whose position equals the view model's currentWeekPosition and
 * shows a lock icon on locked days. The highlight is read from the current state at bind time, so
 * a selection change shows only once updateWeekTabs notifies the old and new positions.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.homepage.reader.companion.bean.WeekCalendar
import java.time.format.TextStyle
import java.util.Locale

internal class WeekCalendarAdapter(
    private val activity: AiReaderCompanionActivity
) : BaseQuickAdapter<WeekCalendar, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layout_week_item, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: WeekCalendar?) {
        // A null item returns early and leaves the holder as it was last bound.
        val itemWeek = item ?: return

        holder.setText(
            R.id.dayOfWeek,
            itemWeek.date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        )
        holder.setText(R.id.dayOfMonth, itemWeek.date.dayOfMonth.toString())

        // The list position, not the date, decides selection: the selected cell gets the white
        // background and every other cell the blue one.
        if (position == activity.viewModel.uiState.value.currentWeekPosition) {
            holder.itemView.setBackgroundResource(R.drawable.bg_white_round_10dp)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_blue_round_10dp)
        }

        if (itemWeek.isLocked) {
            holder.itemView.findViewById<ImageView>(R.id.dayLock).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.dayLock).visibility = View.GONE
        }
    }
}
