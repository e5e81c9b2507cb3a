/*
 * Shows and edits one lamp timing task. The device uuid, task list and target index come from the
 * launching intent and go to the view model in a single OnInitialize intent. From then on, every
 * user action is sent to the view model as a TimingDetailsViewIntent: the title bar buttons, the
 * time row, the week row, the light-on and light-off rows, and each picker's submit or dismiss.
 * The activity renders whatever uiState emits, covering the checkboxes, time text, week text, two
 * picker dialogs and a loading indicator. It shows toasts or closes itself on uiEffect. The
 * companion starter writes the three extras this screen reads.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.ixdevex.icam.core.common.bundle.delegates.IntExtras
import com.ixdevex.icam.core.common.bundle.delegates.ParcelableArrayListExtras
import com.ixdevex.icam.core.common.bundle.delegates.StringExtras
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.mapPairWithChanged
import com.ixdevex.icam.core.common.ktx.mapSingleWithChanged
import com.ixdevex.icam.core.widget.picker.TimePicker
import com.ixdevex.icam.core.widget.picker.WeekPicker
import com.ixdevex.icam.core.widget.picker.WeekPickerItem
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.feat.deviceyardlamp.databinding.ActivityLampTimingDetailsBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filterIsInstance

@AndroidEntryPoint
class TimingDetailsActivity : Hilt_TimingDetailsActivity<ActivityLampTimingDetailsBinding, TimingDetailsViewModel>() {

    override val viewModel: TimingDetailsViewModel by viewModels()
    override val bindingInflater: (LayoutInflater) -> ActivityLampTimingDetailsBinding =
        ActivityLampTimingDetailsBinding::inflate

    private val uuid: String by StringExtras(ARG_UUID)
    /**
     * Falls back to -1 when the extra is absent, and the value is passed unchanged to the view
     * model.
     */
    private val targetIndex: Int by IntExtras(ARG_TARGET_INDEX, -1)
    private val tasks: ArrayList<LampTimingTask> by ParcelableArrayListExtras(ARG_TIMING_TASKS)

    /**
     * The live picker dialogs are kept here so the next state emission can dismiss the old one
     * before it may show a new one.
     */
    private var mTimePicker: TimePicker? = null
    private var mWeekPicker: WeekPicker? = null

    private fun setupHeader() {
        statusBarColor = "#DDEDFE".getParseColor()
        val titleBar = titleBar
        titleBar.setTitle(R.string.text_settings)
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.setLeftIcon(R.drawable.ic_brirolin_global_icon_close_lockbell)
        titleBar.setRightIcon(R.drawable.ic_brirolin_selected)
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                finish()
            }

            override fun onRightClick(titleBar: TitleBar?) {
                // The right icon does not save or close anything itself; the view model decides
                // and answers through uiEffect, either with a Toast or with Finish.
                viewModel.setIntent(TimingDetailsViewIntent.OnRightClick)
            }
        })
    }

    private fun setupListener() {
        val viewBinding = viewBinding
        viewBinding.timingTime.setOnClickListener {
            viewModel.setIntent(TimingDetailsViewIntent.OnTimingTimeClick)
        }
        viewBinding.selectWeekTitle.setOnClickListener {
            viewModel.setIntent(TimingDetailsViewIntent.OnSelectWeekClick)
        }
    }

    private fun setupTimingType() {
        val viewBinding = viewBinding
        // The inner checkboxes are disabled and unclickable so taps reach the row's own listener,
        // and their checked state is set only from uiState.
        viewBinding.lightUp.mCheckBox.run {
            isClickable = false
            isEnabled = false
        }
        viewBinding.lightUp.setOnClickListener {
            viewModel.setIntent(TimingDetailsViewIntent.OnTimingType(true))
        }
        viewBinding.lightOff.mCheckBox.run {
            isClickable = false
            isEnabled = false
        }
        viewBinding.lightOff.setOnClickListener {
            viewModel.setIntent(TimingDetailsViewIntent.OnTimingType(false))
        }
    }

    override fun onCollectUiEffect() {
        val uiEffect = viewModel.uiEffect

        // Toasts are matched by type because each one carries its message, while Finish is a
        // single object matched by identity.
        uiEffect.filterIsInstance<TimingDetailsUiEffect.Toast>()
            .launchIn(lifecycle) {
                showToast(it.msg)
            }

        uiEffect.filterIsObject(TimingDetailsUiEffect.Finish)
            .launchIn(lifecycle) {
                finish()
            }
    }

    override fun onCollectUiState() {
        val uiState = viewModel.uiState

        uiState
            .mapSingleWithChanged { it.timingTask }
            .launchIn(lifecycle) { timingTask ->
                viewBinding.let { viewBinding ->
                    viewBinding.lightUp.setChecked(timingTask.isLightUp)
                    // lightOff is always the inverse of lightUp, so exactly one of the two rows is
                    // shown as checked.
                    viewBinding.lightOff.setChecked(!timingTask.isLightUp)
                    viewBinding.timingTime.setText(timingTask.formTime.formatting)
                    viewBinding.selectWeekDesc.setText(timingTask.weeksDescription)
                }
            }

        // The flag is paired with timingTask so the picker opens already set to the task's current
        // time.
        val isOpenTimePicker = uiState.mapPairWithChanged({ it.showTimePicker }, { it.timingTask })

        isOpenTimePicker.launchIn(lifecycle) { isOpen, timingTask ->
            mTimePicker?.dismiss()
            if (isOpen) {
                val timePicker = TimePicker().apply {
                    // Reporting the dismissal lets the view model reset showTimePicker, so the
                    // dialog is not shown again on a later emission.
                    setOnDisappear {
                        viewModel.setIntent(TimingDetailsViewIntent.OnTimerPickerDismiss)
                    }
                    setOnTimePickerListener(object : TimePicker.OnTimePickerListener {
                        override fun onSubmit(hour: String, minute: String) {
                            viewModel.setIntent(TimingDetailsViewIntent.OnTimeSelected(hour, minute))
                        }
                    })
                    // The formatted time must hold a colon. For example, "07:30" splits into
                    // ["07", "30"], which preselects hour "07" and minute "30".
                    val times: List<String> = timingTask.formTime.formatting.split(":")
                    setSelectHour(times[0])
                    setSelectMinute(times[1])
                }
                // The picker is stored before show so the following emission can dismiss it.
                mTimePicker = timePicker
                timePicker.show(this@TimingDetailsActivity)
            }
        }

        val isOpenWeekPicker = uiState.mapPairWithChanged({ it.showWeekPicker }, { it.weekItems })

        isOpenWeekPicker.launchIn(lifecycle) { isOpen, items ->
            mWeekPicker?.dismiss()
            if (isOpen) {
                val weekPicker = WeekPicker(items).apply {
                    setOnDisappear {
                        viewModel.setIntent(TimingDetailsViewIntent.OnWeekPickerDismiss)
                    }
                    setOnWeekPickerListener(object : WeekPicker.OnWeekPickerListener {
                        override fun onWeekSelected(items: List<WeekPickerItem>) {
                            // The whole selected item list is sent back, and the view model
                            // derives weeksDescription from it for the week row.
                            viewModel.setIntent(TimingDetailsViewIntent.OnWeekSelected(items))
                        }
                    })
                }
                mWeekPicker = weekPicker
                weekPicker.show(this@TimingDetailsActivity)
            }
        }

        val isShowLoading = uiState.mapSingleWithChanged { it.isShowLoading }
        isShowLoading.launchIn(lifecycle) { isShow ->
            if (isShow) showLoading(delayMillis = 1000) else hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupHeader()
        setupTimingType()
        setupListener()

        // This runs after every listener is attached, so the first state the view model emits from
        // these extras finds the views ready.
        viewModel.setIntent(TimingDetailsViewIntent.OnInitialize(uuid, tasks, targetIndex))
    }

    companion object {

        private const val ARG_UUID = "arg_device_uuid"
        private const val ARG_TIMING_TASKS = "arg_timing_tasks"
        private const val ARG_TARGET_INDEX = "arg_target_index"

        /**
         * The context defaults to the topmost activity. The task list is copied into an ArrayList
         * because putParcelableArrayListExtra accepts only that type. targetIndex is always
         * written here, so the -1 default applies only when the screen is started another way.
         */
        fun starter(
            context: Context = ActivityUtils.getTopActivity(),
            uuid: String,
            tasks: List<LampTimingTask>,
            targetIndex: Int,
        ) {
            Intent(context, TimingDetailsActivity::class.java)
                .apply {
                    putExtra(ARG_UUID, uuid)
                    putParcelableArrayListExtra(ARG_TIMING_TASKS, ArrayList(tasks))
                    putExtra(ARG_TARGET_INDEX, targetIndex)
                }
                .run { context.startActivity(this) }
        }
    }
}
