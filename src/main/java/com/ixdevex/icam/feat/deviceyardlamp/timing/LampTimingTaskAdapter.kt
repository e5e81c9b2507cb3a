/*
 * Binds LampTimingTask items into SettingItemSwitchViewEx rows through a diff-based list adapter.
 * When the user toggles a row's switch, it sends an OnItemSwitchClicked intent to the activity's
 * view model with the row's position and new state. A shared isBinding flag is true only while
 * binding writes isChecked. The listener, attached once per holder in onCreateViewHolder, checks
 * that flag so it ignores the adapter's own writes.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseDifferAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.zaldefen.view.SettingItemSwitchViewEx
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.feat.deviceyardlamp.R

internal class LampTimingTaskAdapter(
    diff: TimingTasksDiff,
    private val activity: TimingTasksActivity,
) : BaseDifferAdapter<LampTimingTask, QuickViewHolder>(diff) {

    /**
     * One flag serves every holder. Binding runs on a single thread, so at most one row is inside
     * the guarded write at a time.
     */
    private var isBinding = false

    /**
     * Derives the ID from the item's hashCode, or 0 when the position has no item.
     */
    override fun getItemId(position: Int): Long = getItem(position)?.hashCode()?.toLong() ?: 0L

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: LampTimingTask?) {
        // A null item leaves the reused view showing whatever it was last bound to.
        val task = item ?: return
        (holder.itemView as SettingItemSwitchViewEx).apply {
            setText(task.formTime.formatting)
            // Example mark: the lamp-up or lamp-off title, a space, then the task's weeks
            // description.
            setMark("${if (task.isLightUp) R.string.lamp_up_menu_title.getResStr() else R.string.lamp_off_menu_title.getResStr()} ${task.weeksDescription}")
            setDeleteMode(task.isDeleteMode)
            setImageCheckState(task.isChecked)
            // The finally block clears the flag even if setting isChecked throws, so later user
            // toggles are still reported.
            isBinding = true
            try {
                isChecked = task.isOpened
            } finally {
                isBinding = false
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder =
        QuickViewHolder(R.layout.layout_lamp_timing_tasks_item, parent).apply {
            (itemView as SettingItemSwitchViewEx).setOnCheckedChangeListener { _, isChecked ->
                if (!isBinding) {
                    // layoutPosition is read when the switch changes, not when the holder is
                    // created, so it tracks the row's current place.
                    activity.viewModel.setIntent(TimingTasksViewIntent.OnItemSwitchClicked(layoutPosition, isChecked))
                }
            }
        }
}
