package com.tg.app.activity.device.add.activate4g

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lays the step hint dots out in one row. The row only shows the steps, so it never scrolls.
 */
class HintIndicatorLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
