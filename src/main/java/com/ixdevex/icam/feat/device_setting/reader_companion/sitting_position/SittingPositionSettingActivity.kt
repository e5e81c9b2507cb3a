/*
 * Screen for the sitting-position settings of a device, wiring its widgets to a view model in both
 * directions. Switch toggles, row clicks and picker results or dismissals go to the view model as
 * view intents. The view model's uiState flows back through one filtered stream per field, so each
 * stream updates one switch, label, picker dialog or loading indicator. Whether a picker is open
 * is itself part of the state, so showing and dismissing a dialog follows the view model rather
 * than the click. The start helper opens the screen with the device passed as an extra under
 * "arg_device_item".
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.bar.TitleBar
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.widget.dialog.AppRadioPickerDialog
import com.ixdevex.icam.core.widget.dialog.OnAppRadioPickerDialogListener
import com.ixdevex.icam.feat.device_setting.databinding.ActivitySittingPositionSettingBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class SittingPositionSettingActivity :
    Hilt_SittingPositionSettingActivity<ActivitySittingPositionSettingBinding, SittingPositionSettingViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            context.startActivity(
                Intent(context, SittingPositionSettingActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
            )
        }
    }

    private val TAG = SittingPositionSettingActivity::class.java.simpleName

    override val viewModel: SittingPositionSettingViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivitySittingPositionSettingBinding =
        ActivitySittingPositionSettingBinding::inflate

    private fun setupHeader() {
        // The same colour is applied to the status bar and the title bar so the two read as one
        // band.
        statusBarColor = getParseColor("#DDEDFE")
        val bar: TitleBar = titleBar
        bar.setBackgroundColor(statusBarColor)
        bar.setTitle(getResStr(R.string.sitting_position_setting))
    }

    /**
     * Lazy, so the dialog is built the first time the frequency picker state stream touches it. It
     * cannot be cancelled by back or an outside tap, so it closes only through a pick or a
     * dismiss() driven by state.
     */
    private val mFrequencyRadioPicker: AppRadioPickerDialog by lazy {
        AppRadioPickerDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            gravity = Gravity.BOTTOM
            onAppRadioPickerDialogListener = object : OnAppRadioPickerDialogListener {
                override fun onPickerResult(selectedIndex: Int) {
                    viewModel.sendViewIntent(SittingPositionSettingViewIntent.FrequencyPickerResult(selectedIndex))
                }
            }
            // Fires on every dismissal, including the dismiss() the state stream calls when
            // frequencyPickerShowing turns false. A cancel intent can therefore follow a result
            // intent.
            setOnDismissListener {
                viewModel.sendViewIntent(SittingPositionSettingViewIntent.FrequencyPickerCancel)
            }
        }
    }

    /**
     * Mirrors the frequency picker for sensitivity, with its own result and cancel intents.
     */
    private val mSensRadioPicker: AppRadioPickerDialog by lazy {
        AppRadioPickerDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            gravity = Gravity.BOTTOM
            onAppRadioPickerDialogListener = object : OnAppRadioPickerDialogListener {
                override fun onPickerResult(selectedIndex: Int) {
                    viewModel.sendViewIntent(SittingPositionSettingViewIntent.SensitivityPickerResult(selectedIndex))
                }
            }
            setOnDismissListener {
                viewModel.sendViewIntent(SittingPositionSettingViewIntent.SensitivityPickerCancel)
            }
        }
    }

    private fun setupListener() {
        // CompoundButton also fires this listener when isChecked is set in code and the value
        // differs. The state stream's write of abnormalSittingOpened therefore echoes back as an
        // AbnormalSittingSwitchChanged intent.
        viewBinding.abnormalSittingSwitch.setOnCheckedChangeListener { _, isChecked ->
            TGLog.w(TAG, "data-flow-setOnCheckedChangeListener->isChecked =$isChecked")
            viewModel.sendViewIntent(SittingPositionSettingViewIntent.AbnormalSittingSwitchChanged(isChecked))
        }
        viewBinding.voicePromptSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.sendViewIntent(SittingPositionSettingViewIntent.AbnormalSittingVoicePromptSwitchChanged(isChecked))
        }
        viewBinding.frequencyOfCheck.setOnClickListener {
            viewModel.sendViewIntent(SittingPositionSettingViewIntent.FrequencyOfCheckClick)
        }
        viewBinding.sensitivityOfCheck.setOnClickListener {
            viewModel.sendViewIntent(SittingPositionSettingViewIntent.SensitivityOfCheckClick)
        }
    }

    /**
     * One-off effects such as toasts come through a separate stream, so they are not replayed as
     * part of the state.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is SittingPositionSettingUiEffect.Toast -> showToast(effect.message)
            }
        }.launchInLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        val uiState = viewModel.uiState

        // Each field gets its own distinctUntilChanged keyed on that field. A change to any other
        // field does not rewrite this widget, and the first state always passes through.
        uiState
            .distinctUntilChanged { old, new -> old.abnormalSittingOpened == new.abnormalSittingOpened }
            .onEach { state ->
                TGLog.i(
                    TAG,
                    "data-flow-onCollectUiState->abnormalSittingSwitch.isChecked =${viewBinding.abnormalSittingSwitch.isChecked},abnormalSittingOpened =${state.abnormalSittingOpened}"
                )
                viewBinding.abnormalSittingSwitch.isChecked = state.abnormalSittingOpened
                TGLog.i(TAG, "abnormalSittingOpened = ${state.abnormalSittingOpened}, abnormalSittingSwitch.isChecked = ${viewBinding.abnormalSittingSwitch.isChecked}")
            }.launchInLifecycle(lifecycle)

        uiState
            .distinctUntilChanged { old, new -> old.abnormalSittingVoicePromptOpened == new.abnormalSittingVoicePromptOpened }
            .onEach { state ->
                viewBinding.voicePromptSwitch.isChecked = state.abnormalSittingVoicePromptOpened
                TGLog.i(TAG, "abnormalSittingVoicePromptOpened = ${state.abnormalSittingVoicePromptOpened}, voicePromptSwitch.isChecked = ${viewBinding.voicePromptSwitch.isChecked}")
            }.launchInLifecycle(lifecycle)

        // The position indexes straight into frequencyOptions. With three options, any position
        // outside 0..2 throws instead of showing a label.
        uiState
            .distinctUntilChanged { old, new -> old.frequencyOfCheckPosition == new.frequencyOfCheckPosition }
            .onEach { state ->
                viewBinding.frequencyDuration.setText(state.frequencyOptions[state.frequencyOfCheckPosition].title)
            }.launchInLifecycle(lifecycle)

        // The options and checked position are copied in just before show(), so the dialog opens
        // on the current selection. An initial false state still builds the lazy dialog and calls
        // dismiss() on a dialog that is not showing.
        uiState
            .distinctUntilChanged { old, new -> old.frequencyPickerShowing == new.frequencyPickerShowing }
            .onEach { state ->
                if (state.frequencyPickerShowing) {
                    mFrequencyRadioPicker.options = state.frequencyOptions
                    mFrequencyRadioPicker.checkedPosition = state.frequencyOfCheckPosition
                    mFrequencyRadioPicker.show()
                } else {
                    mFrequencyRadioPicker.dismiss()
                }
            }.launchInLifecycle(lifecycle)

        // As with frequency, sensitivityOfCheckPosition must be a valid index into
        // sensitivityOptions.
        uiState
            .distinctUntilChanged { old, new -> old.sensitivityOfCheckPosition == new.sensitivityOfCheckPosition }
            .onEach { state ->
                viewBinding.sensitivityValue.setText(state.sensitivityOptions[state.sensitivityOfCheckPosition].title)
            }.launchInLifecycle(lifecycle)

        // Mirrors the frequency picker. The dialog is refilled from the current options and
        // position each time the flag turns true.
        uiState
            .distinctUntilChanged { old, new -> old.sensitivityPickerShowing == new.sensitivityPickerShowing }
            .onEach { state ->
                if (state.sensitivityPickerShowing) {
                    mSensRadioPicker.options = state.sensitivityOptions
                    mSensRadioPicker.checkedPosition = state.sensitivityOfCheckPosition
                    mSensRadioPicker.show()
                } else {
                    mSensRadioPicker.dismiss()
                }
            }.launchInLifecycle(lifecycle)

        // Only changes in isLoading toggle the indicator, so other updates do not flicker it.
        uiState
            .distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach { state ->
                if (state.isLoading) showLoading() else hideLoading()
            }.launchInLifecycle(lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The header is set up before the listeners. Neither collects state, which starts in the
        // collection hooks.
        setupHeader()
        setupListener()
    }
}
