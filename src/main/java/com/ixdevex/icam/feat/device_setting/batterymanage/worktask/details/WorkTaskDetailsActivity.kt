/*
 * Shows and edits one work-mode time task: a start time, an end time and a set of weekdays, all
 * held in the view model's UI state. Several collectors each watch one field of that state and
 * redraw only their own widget. Taps on the time fields, weekday rows and title-bar buttons go to
 * the view model as view intents. Its one-off effects either show a toast or finish with the
 * edited config as the result. Callers open it through start() and read the config back from the
 * result extra.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.zaldefen.view.SettingItemCheckBoxView
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.picker.TimePicker
import com.ixdevex.icam.feat.device_setting.R
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.DayOfWeekUiState
import com.ixdevex.icam.feat.device_setting.databinding.ActivityBatteryWorkTaskDetailsBinding
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class WorkTaskDetailsActivity :
    Hilt_WorkTaskDetailsActivity<ActivityBatteryWorkTaskDetailsBinding, WorkTaskDetailsViewModel>() {

    override val bindingInflater: (LayoutInflater) -> ActivityBatteryWorkTaskDetailsBinding
        get() = ActivityBatteryWorkTaskDetailsBinding::inflate

    override val viewModel: WorkTaskDetailsViewModel by viewModels()

    /**
     * Binds each weekday as a checkbox row showing its name and checked flag; the row layout's
     * root must be a SettingItemCheckBoxView or the cast below throws.
     */
    private val mDayOfWeekAdapter by lazy {
        object : BaseQuickAdapter<DayOfWeekUiState, QuickViewHolder>() {
            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: DayOfWeekUiState?) {
                if (item == null) return

                val itemViewBinding = holder.itemView as SettingItemCheckBoxView

                itemViewBinding.setText(item.name)
                itemViewBinding.setChecked(item.isChecked)
            }

            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.layout_work_task_day_of_week_item, parent).apply {
                    // The row only reflects state; clicks are handled by the item click listener
                    val itemViewBinding = itemView as SettingItemCheckBoxView
                    itemViewBinding.mCheckBox.isEnabled = false
                    itemViewBinding.mCheckBox.isClickable = false
                }
            }
        }.apply {
            // Only the tapped index goes to the view model; the row's checkbox changes when the
            // new list arrives through the dayOfWeekOptionList collector.
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(WorkTaskDetailsViewIntent.DayOfWeekClick(position))
            }
        }
    }

    /**
     * Built on first use, which is the first time the picker-visibility collector runs.
     */
    private val mTimePicker: TimePicker by lazy {
        TimePicker().apply {
            // Reports dismissal so the view model can clear timePickerShowing; the visibility
            // collector reacts only to changes, so if the flag stayed true a later tap setting it
            // true again would not reopen the picker.
            setOnDisappear {
                viewModel.sendViewIntent(WorkTaskDetailsViewIntent.TimePickerDisappear)
            }
            setOnTimePickerListener(WorkTaskDetailsTimePickerListener(this@WorkTaskDetailsActivity))
        }
    }

    override fun onCollectUiState() {
        // Each collector uses distinctUntilChanged on a single field, so ticking a weekday, for
        // example, does not reset the time labels or show the picker again.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isLoading == new.isLoading
        }.onEach { state ->
            if (state.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.fromTime == new.fromTime
        }.onEach { state ->
            viewBinding.fromTime.text = state.fromTime.toHHmm()
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.toTime == new.toTime
        }.onEach { state ->
            viewBinding.toTime.text = state.toTime.toHHmm()
        }.launchWithLifecycle(lifecycle)

        // Keyed only on the visibility flag, so the target and times are read when the flag flips;
        // a target change while the picker is already open is not applied here.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.timePickerShowing == new.timePickerShowing
        }.onEach { state ->
            val time = if (state.timePickerTarget == TimePickerTarget.FROM_TIME) {
                state.fromTime
            } else {
                state.toTime
            }

            if (state.timePickerShowing) {
                val timeStr = time.toHHmm()

                // Indexes 0 and 1 need the formatted text to contain a colon: "07:30" gives hour
                // "07" and minute "30".
                val hHmmList = timeStr.split(":")

                mTimePicker.setSelectHour(hHmmList[0])
                mTimePicker.setSelectMinute(hHmmList[1])

                mTimePicker.show(this@WorkTaskDetailsActivity)
            } else {
                mTimePicker.dismiss()
            }
        }.launchWithLifecycle(lifecycle)

        // The adapter receives the whole list again each time the list changes.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.dayOfWeekOptionList == new.dayOfWeekOptionList
        }.onEach { state ->
            mDayOfWeekAdapter.submitList(state.dayOfWeekOptionList)
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach { uiEffect ->
            when (uiEffect) {
                is WorkTaskDetailsUiEffect.Toast -> {
                    showToast(uiEffect.msg)
                }

                is WorkTaskDetailsUiEffect.Finish -> {
                    val intent = Intent()
                    // The result uses the same key that start() uses for the input config, so the
                    // caller reads both with one key.
                    intent.putExtra("arg_work_mode_config", uiEffect.config)

                    // Only this path sets RESULT_OK; closing any other way leaves Android's
                    // default RESULT_CANCELED.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitleBar()
        setupDateList()
        setupListener()
    }

    private fun setupDateList() {
        viewBinding.daysList.adapter = mDayOfWeekAdapter
        // The weekday list is the same size each time, so the RecyclerView need not re-measure
        // itself when its items change.
        viewBinding.daysList.setHasFixedSize(true)
    }

    private fun setupListener() {
        viewBinding.fromTime.setOnClickListener {
            viewModel.sendViewIntent(WorkTaskDetailsViewIntent.FromTimeClick)
        }

        viewBinding.toTime.setOnClickListener {
            viewModel.sendViewIntent(WorkTaskDetailsViewIntent.ToTimeClick)
        }
    }

    private fun setupTitleBar() {
        // The colour is stored first and then reused for the title bar background, so the status
        // bar and title bar match.
        statusBarColor = getParseColor("#DDEDFE")

        titleBar.let {
            it.title = getResStr(com.welveto.custom.R.string.work_mode_plan)
            it.setBackgroundColor(statusBarColor)
            it.setLeftIcon(com.welveto.custom.R.drawable.ic_brirolin_global_icon_close_lockbell)
            it.setRightIcon(com.welveto.custom.R.drawable.ic_brirolin_selected)
            it.setOnTitleBarListener(object : OnTitleBarListener {
                // Closes without saving or setting a result.
                override fun onLeftClick(titleBar: TitleBar?) {
                    finish()
                }

                // Confirming does not finish here; the activity closes only when the view model
                // sends the Finish effect.
                override fun onRightClick(titleBar: TitleBar?) {
                    viewModel.sendViewIntent(WorkTaskDetailsViewIntent.TitleRightButtonClick)
                }
            })
        }
    }

    companion object {
        /**
         * Opens the screen for a result using request code RESULT_FIRST_USER, so the calling
         * activity must handle that code. The context defaults to the top activity. The nullable
         * position is boxed, so it is stored as a Serializable extra and may be null.
         */
        @JvmStatic
        fun start(
            context: Activity = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            config: WorkModeConfig,
            position: Int? = null
        ) {
            context.startActivityForResult(
                Intent(
                    context,
                    WorkTaskDetailsActivity::class.java
                ).putExtra("arg_device_item", deviceItem)
                    .putExtra("arg_work_mode_config", config)
                    .putExtra("arg_update_position", position),
                Activity.RESULT_FIRST_USER
            )
        }
    }
}
