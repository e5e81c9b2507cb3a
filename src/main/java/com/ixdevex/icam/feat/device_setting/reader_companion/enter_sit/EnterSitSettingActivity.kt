/*
 * Screen for a sitting-alarm setting, following a one-way loop: the two switches and the time row
 * turn user actions into view intents sent to the view model, and the view model's state and
 * effect flows drive the widgets back. Each flow collector is tied to the lifecycle, so updates
 * stop when the screen is gone. A lazily built time picker is shown or dismissed purely from the
 * state's picker flag, and it reports its own closing back as an intent so that flag can be
 * cleared.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.widget.picker.TimePicker
import com.ixdevex.icam.feat.device_setting.databinding.ActivityEnterSitSettingBinding
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class EnterSitSettingActivity : Hilt_EnterSitSettingActivity<ActivityEnterSitSettingBinding, EnterSitSettingViewModel>(){

    private val TAG = EnterSitSettingActivity::class.java.simpleName

    override val viewModel: EnterSitSettingViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityEnterSitSettingBinding =
        ActivityEnterSitSettingBinding::inflate

    /**
     * Built on first access. Its disappear callback keeps the state's picker flag in step when the
     * dialog closes without going through state.
     */
    private val mTimePicker by lazy {
        TimePicker().also {
            it.setOnDisappear {
                viewModel.sendViewIntent(EnterSitSettingViewIntent.TimePickerDisappear)
            }
            it.setOnTimePickerListener(
                TimePickerListener(
                    this
                )
            )
        }
    }

    private fun setupHeader() {
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.title = getResStr(R.string.enter_sit_alarm)
    }

    private fun setupListener() {
        // Setting isChecked from state in onCollectUiState also fires these listeners when the
        // value changes, so each state-driven switch update is echoed back as an intent.
        viewBinding.enterSittingMsgPushSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.sendViewIntent(EnterSitSettingViewIntent.EnterSittingMsgPushSwitchChanged(isChecked))
        }
        viewBinding.longSitSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.sendViewIntent(EnterSitSettingViewIntent.LongSitSwitchChanged(isChecked))
        }
        viewBinding.longSitOfCheck.setOnClickListener {
            viewModel.sendViewIntent(EnterSitSettingViewIntent.TimeClick)
        }
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                is EnterSitSettingUiEffect.Toast -> {
                    showToast(it.message)
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        viewModel.uiState.apply {
            // Each collector compares only its own fields. Unrelated state changes therefore do
            // not rewrite a widget. The first value always passes, which sets the initial widget
            // state.
            distinctUntilChanged { old, new -> old.enterSitSwitchOpened == new.enterSitSwitchOpened }
                .onEach { viewBinding.enterSittingMsgPushSwitch.isChecked = it.enterSitSwitchOpened }.launchInLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.longSitSwitchOpened == new.longSitSwitchOpened }
                .onEach { viewBinding.longSitSwitch.isChecked = it.longSitSwitchOpened }.launchInLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
                .onEach {
                    if (it.isLoading)
                        showLoading()
                    else
                        hideLoading()
                }.launchInLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.hour == new.hour &&old.minute == new.minute }
                .onEach {
                    // For example, hour 1 and minute 30 give "1", then the hour string, then "30",
                    // then the minus string.
                    viewBinding.longSitTimeValue.text =
                        "${it.hour}${getResStr(R.string.hour)}${it.minute}${getResStr(R.string.minus)}"
                }.launchInLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.isPickerShowing == new.isPickerShowing }
                .onEach {
                    if (it.isPickerShowing) {
                        // Reads the latest state value rather than the emitted one. The picker
                        // then opens on the currently stored time, passed as text.
                        mTimePicker.selectHour = "${viewModel.uiState.value.hour}"
                        mTimePicker.selectMinute = "${viewModel.uiState.value.minute}"
                        mTimePicker.show(this@EnterSitSettingActivity)
                    } else {
                        // The guard avoids dismissing when no dialog is showing. One case is the
                        // first emission, where the flag is already false.
                        if (mTimePicker.dialog?.isShowing == true)
                            mTimePicker.dismiss()
                    }

                }.launchInLifecycle(lifecycle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        setupListener()
    }

    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            context.startActivity(
                Intent(context, EnterSitSettingActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
            )
        }
    }


}
