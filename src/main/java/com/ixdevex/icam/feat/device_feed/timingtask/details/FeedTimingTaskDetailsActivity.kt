/*
 * Edits one feed timing task: its time, its feed amount and the days it repeats. Each user action
 * becomes a FeedTimingTaskDetailsViewIntent sent to the view model. The view model's uiState is
 * split into separate collectors, each filtered by distinctUntilChanged on only the fields it
 * renders. The pickers open and close from state flags, so their dismiss callbacks must report
 * back to keep those flags in step. A Finish effect returns the edited task list to the caller as
 * the activity result.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.ixdevex.icam.core.common.ktx.distinctUntilChanged
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.onEach
import com.ixdevex.icam.core.widget.picker.NumberPicker
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.feat.device_feed.databinding.ActivityFeedTimingTaskDetailsBinding
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem
import com.module.commonui.widget.timePicker.HourMinutePickerDialog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class FeedTimingTaskDetailsActivity :
        Hilt_FeedTimingTaskDetailsActivity<ActivityFeedTimingTaskDetailsBinding, FeedTimingTaskDetailsViewModel>() {

    /**
     * The view model comes from Hilt through viewModels, so it survives configuration changes.
     */
    override val viewModel: FeedTimingTaskDetailsViewModel by viewModels()

    /**
     * Created on first use. Any dismissal, including after a selection, sends TimePickerDisappear
     * so the view model can clear isTimePickerShowing; if that flag stayed true, the filtered
     * collector below would see no change and could not reopen the dialog.
     */
    private val mDomesticTimePicker: HourMinutePickerDialog by lazy {
        HourMinutePickerDialog(this).apply {
            setOnDismissListener {
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.TimePickerDisappear)
            }
        }
    }

    private val mOverseaTimePicker: OverseaTimePickerDialog by lazy {
        OverseaTimePickerDialog().apply {
            setOnDisappear {
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.TimePickerDisappear)
            }
            setOnConfirm { hour, minute, useAm ->
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.TimePickerConfirm(hour, minute, useAm))
            }
        }
    }

    /**
     * A confirmed value goes to the view model as FeedAmountPickerAffirm. Closing the picker
     * reports FeedAmountPickerDisappear, so the isFeedAmountPickerShowing flag goes back to false.
     */
    private val mFeedAmountPicker: NumberPicker by lazy {
        NumberPicker().apply {
            this.setOnAffirmCallback { value ->
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.FeedAmountPickerAffirm(value))
            }
            this.setOnDisappear {
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.FeedAmountPickerDisappear)
            }
        }
    }

    /**
     * A row click sends only the row's position. Any new checked state comes back through the
     * repeatList collector, not from the click itself.
     */
    private val mDateAdapter: FeedTimingTaskDateAdapter by lazy {
        FeedTimingTaskDateAdapter().apply {
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.DateItemClick(position))
            }
        }
    }

    companion object {

        /**
         * Because updatePosition is an Int?, Kotlin picks the Serializable putExtra overload. The
         * extra is therefore stored as a boxed Integer, or as null, and not as a primitive int
         * extra.
         */
        @JvmStatic
        fun start(
                context: Activity = ActivityUtils.getTopActivity(),
                deviceItem: DeviceItem,
                feedConfig: FeedConfig,
                taskList: ArrayList<FeedTimingTaskItem>,
                updatePosition: Int? = null
        ) {
            val intent = Intent(context, FeedTimingTaskDetailsActivity::class.java)
                .putExtra("arg_device_item", deviceItem)
                .putExtra("arg_feed_config", feedConfig)
                .putParcelableArrayListExtra("arg_timing_task_list", taskList)
                .putExtra("arg_update_position", updatePosition)
            // The caller tells this screen's result apart by request code 1 and reads the list
            // back under "arg_timing_task_list".
            context.startActivityForResult(intent, 1)
        }
    }

    override val bindingInflater: (LayoutInflater) -> ActivityFeedTimingTaskDetailsBinding
        get() = ActivityFeedTimingTaskDetailsBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTitleBar()
        setupDateList()
        setupListener()
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect
            .onEach { uiEffect ->
                when (uiEffect) {
                    is FeedTimingTaskDetailsUiEffect.Finish -> {
                        // putParcelableArrayListExtra requires an ArrayList, so the result is
                        // copied into one. It uses the same key as start, so the caller reads
                        // input and output with a single key.
                        val resultIntent = Intent()
                            .putParcelableArrayListExtra("arg_timing_task_list", ArrayList<FeedTimingTaskItem>().apply { addAll(uiEffect.result) })

                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                    is FeedTimingTaskDetailsUiEffect.Toast -> {
                        showToast(uiEffect.msg)
                    }
                }
            }
            .launchInLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        viewModel.uiState
            .distinctUntilChanged(
                FeedTimingTaskDetailsUiState::time,
                FeedTimingTaskDetailsUiState::use24Hour
            )
            .onEach { time, use24Hour ->
                viewBinding.timingTime.setText(time.shortTime())
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged(
                FeedTimingTaskDetailsUiState::time,
                FeedTimingTaskDetailsUiState::use24Hour,
                FeedTimingTaskDetailsUiState::isTimePickerShowing
            )
            .onEach { time, use24Hour, isTimePickerShowing ->
                if (isTimePickerShowing) {
                    val timeArray = time.timeArray()

                    // Missing or malformed parts fall back to 0
                    val hour = timeArray.getOrNull(0)?.toIntOrNull() ?: 0
                    val minute = timeArray.getOrNull(1)?.toIntOrNull() ?: 0

                    // The dialog is given its title and initial time again each time it is shown.
                    // A selection is zero-padded before sending: hour 7 and minute 5 become "07"
                    // and "05".
                    mDomesticTimePicker
                        .setDialogTitle(getString(R.string.week_time_select))
                        .setInitialTime(hour, minute)
                        .setOnTimeSelectedListener { selectHour, selectMinute, _ ->
                            viewModel.sendViewIntent(
                                FeedTimingTaskDetailsViewIntent.TimePickerConfirm(
                                    selectHour.toString().padStart(2, '0'),
                                    selectMinute.toString().padStart(2, '0')
                                )
                            )
                        }
                        .show()
                } else {
                    // Calling dismiss also fires the dismiss listener, which sends
                    // TimePickerDisappear. The isShowing check stops that call when the dialog is
                    // already closed.
                    if (mDomesticTimePicker.isShowing) {
                        mDomesticTimePicker.dismiss()
                    }
                }
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged(FeedTimingTaskDetailsUiState::amount)
            .onEach { amount ->
                viewBinding.feedAmount.setText("$amount")
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged(
                FeedTimingTaskDetailsUiState::amount,
                FeedTimingTaskDetailsUiState::isFeedAmountPickerShowing,
                FeedTimingTaskDetailsUiState::maxFeedAmount
            )
            .onEach { amount, isFeedAmountPickerShowing, maxFeedAmount ->
                if (isFeedAmountPickerShowing) {
                    mFeedAmountPicker.setMin(1)
                    mFeedAmountPicker.setSelected(amount)
                    mFeedAmountPicker.setMax(maxFeedAmount)
                    mFeedAmountPicker.show(this)
                } else {
                    // Runs both when the flag turns false and on the first state where it is
                    // false.
                    mFeedAmountPicker.tryDismiss()
                }
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged(FeedTimingTaskDetailsUiState::repeatList)
            .onEach { repeatList ->
                mDateAdapter.submitList(repeatList)
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged(FeedTimingTaskDetailsUiState::isLoading)
            .onEach { isLoading ->
                if (isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            .launchInLifecycle(lifecycle)
    }

    private fun setupTitleBar() {
        // The title bar takes statusBarColor below, so the status bar and the title bar share this
        // color.
        setStatusBarColor("#DDEDFE".getParseColor())
        with(titleBar) {
            setTitle(R.string.text_settings)
            setBackgroundColor(statusBarColor)
            setLeftIcon(R.drawable.ic_brirolin_global_icon_close_lockbell)
            setRightIcon(R.drawable.ic_brirolin_selected)
            setOnTitleBarListener(object: OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    // Closing here sets no result, so the caller receives the default
                    // RESULT_CANCELED and no list.
                    finish()
                }
                override fun onRightClick(titleBar: TitleBar) {
                    // Confirming goes through the view model. The screen finishes only when a
                    // Finish effect arrives, which can follow a validation Toast instead.
                    viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.TitleRightButtonClick)
                }
            })
        }
    }

    private fun setupListener() {
        with(viewBinding) {
            timingTime.setOnClickListener {
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.TimeClick)
            }

            // The click is attached to feedAmountTitle, not to the feedAmount text that shows the
            // value.
            feedAmountTitle.setOnClickListener {
                viewModel.sendViewIntent(FeedTimingTaskDetailsViewIntent.FeedAmountClick)
            }
        }
    }

    private fun setupDateList() {
        with(viewBinding.dateList) {
            adapter = mDateAdapter
            // Changes to items do not resize the RecyclerView itself, so it can skip a full layout
            // pass.
            setHasFixedSize(true)
        }
    }
}
