/*
 * Shows a bottom list of radio items for picking a duration and reports the choice. Labels come
 * from a string array resource and line up by position with itemTimes, so tapping index i passes
 * itemTimes[i] to onDurationCheckedListener and then dismisses. Setting checkedDuration moves the
 * checked index to that value's position.
 */
package com.tg.app.activity.device.settings

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import androidx.fragment.app.FragmentActivity
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStrList
import com.ixdevex.icam.core.widget.dialog.BottomItemListDialog
import com.ixdevex.icam.core.widget.dialog.RadioItem

class ScreenDurationCheckDialog : BottomItemListDialog() {

    var checkedDuration = -1
        set(value) {
            if (field == value) return
            field = value
            // A value not in itemTimes gives -1 from indexOf, e.g. 45 gives -1.
            checkedIndex = itemTimes.indexOf(value)
        }

    @JvmField
    var onDurationCheckedListener: OnItemClickListener? = null

    /**
     * Order must match screen_duration_array, since both are read by the same index.
     */
    private val itemTimes = listOf(30, 60, 180, 300, 600, 0)
    private val items = getResStrList(R.array.screen_duration_array).map {
        RadioItem(it)
    }

    init {
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            onDurationCheckedListener?.onChecked(itemTimes[i])
            dismiss()
        }
    }

    interface OnItemClickListener {
        fun onChecked(duration: Int)
    }

    override fun show(activity: FragmentActivity) {
        super.show(activity)
        // Items are assigned after super.show on each call.
        data = items
    }

    override fun show(fragment: Fragment) {
        super.show(fragment)
        data = items
    }

}
