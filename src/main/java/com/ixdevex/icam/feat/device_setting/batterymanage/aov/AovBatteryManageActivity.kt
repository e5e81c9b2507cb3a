/*
 * Shows and edits a battery device's power settings: capture interval, work mode, maximum
 * recording duration, event firing interval, automatic switch to low power and its ratio, humanoid
 * and vehicle detection, and PIR sensitivity. Most user actions become AovBatteryManageViewIntent
 * values sent to the view model. The screen redraws from its uiState flow with one collector per
 * field, and one-off uiEffect values drive navigation, toasts and finishing. Pickers and dialogs
 * are shown or dismissed by flags in that state and send their results and disappearance back as
 * intents. Vehicle detection instead goes through an AovBatteryManageCmdManager, which is
 * registered between onStart and onStop.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isGone
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.common.ktx.getDpf
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.OnCheckedChangeCompatListener
import com.ixdevex.icam.core.widget.adapter.quickAdapter
import com.ixdevex.icam.core.widget.dialog.AppBottomRadioPicker
import com.ixdevex.icam.core.widget.dialog.AppBottomSliderPicker
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.ixdevex.icam.core.widget.dialog.OnDialogClickListener
import com.ixdevex.icam.core.widget.dialog.RadioBean
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkVehicleDetectConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.BatteryWorkTasksActivity
import com.ixdevex.icam.feat.device_setting.databinding.ActivityAovBatteryManageBinding
import com.noober.background.drawable.DrawableCreator
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import com.ixdevex.icam.feat.device_setting.R as DeviceSettingR

/**
 * The screen needs the two Parcelable extras that start puts in; onCreate reads them with !! and
 * throws if either is missing.
 */
@AndroidEntryPoint
class AovBatteryManageActivity : Hilt_AovBatteryManageActivity<ActivityAovBatteryManageBinding, AovBatteryManageViewModel>() {

    companion object {
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            deviceSettingsInfo: DeviceSettingsInfo
        ) {
            // These extra keys must match the ones onCreate reads. The context defaults to the
            // current top activity.
            context.startActivity(
                Intent(context, AovBatteryManageActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
                    .putExtra("arg_device_setting_info", deviceSettingsInfo)
            )
        }
    }

    override val bindingInflater: (LayoutInflater) -> ActivityAovBatteryManageBinding =
        ActivityAovBatteryManageBinding::inflate

    override val viewModel: AovBatteryManageViewModel by viewModels()

    /**
     * Created only for devices that DeviceItemHelper reports as supporting vehicle detection, and
     * cleared in onDestroy. Every vehicle-detect call returns early while it is null.
     */
    private var cmdManager: AovBatteryManageCmdManager? = null
    private lateinit var mDeviceItem: DeviceItem
    private lateinit var mDeviceSettingsInfo: DeviceSettingsInfo

    /**
     * The picker labels, the result lookup and checkedPosition all share positions in this list.
     * Example: picking the third row gives position 2, which sends 5; the label for 1 reads "1"
     * followed by the seconds string.
     */
    val mCaptureIntervalValues: List<Int> = listOf(1, 2, 5)

    private val mAovCaptureIntervalPicker by lazy {
        AppBottomRadioPicker(
            getResStr(R.string.capture_interval_dialog_title),
            mCaptureIntervalValues.map { RadioBean(it.toString() + getResStr(R.string.second)) },
            getResStr(R.string.saved)
        ) { position ->
            viewModel.sendViewIntent(AovBatteryManageViewIntent.AovCaptureInterValPickerResult(mCaptureIntervalValues[position]))
        }.apply {
            // Reports the disappearance so the view model can clear its showing flag. Otherwise
            // the flag would stay true, and the distinctUntilChanged collector would never see a
            // change that could reopen the picker.
            setOnDisappear {
                viewModel.sendViewIntent(AovBatteryManageViewIntent.AovCaptureIntervalPickerDisappear)
            }
        }
    }

    /**
     * Asks for confirmation when the user turns the switch on. Until the user answers, the switch
     * already shows as checked.
     */
    private val mAutoToLowPowerAlertDialog by lazy {
        BottomAlertDialog.Builder()
            .setTitle(getResStr(R.string.auto_to_lowpower_dialog_title))
            .setMessage(getResStr(R.string.auto_to_lowpower_dialog_message))
            .setPositiveButton(
                getResStr(R.string.message_filter_submit),
                object : OnDialogClickListener {
                    override fun onClick(dialog: BottomAlertDialog) {
                        dialog.dismiss()
                        // Only this button sends true. Cancel sends nothing, so turning the
                        // feature on always needs an explicit confirm.
                        viewModel.sendViewIntent(AovBatteryManageViewIntent.AutoToLowPowerSwitchChanged(true))
                    }
                }
            )
            .setNegativeButton(
                getResStr(R.string.brirolin_cancel),
                object : OnDialogClickListener {
                    override fun onClick(dialog: BottomAlertDialog) {
                        dialog.dismiss()
                    }
                }
            )
            .build()
            .apply {
                // Runs whenever the dialog goes away, after either button. It puts the switch back
                // to off; if the view model then sets autoToLowPower to true, the state collector
                // checks the switch again. The finishing check keeps a closing activity's views
                // from being touched.
                setOnDisappear {
                    if (isFinishing || isDestroyed) return@setOnDisappear
                    this@AovBatteryManageActivity.viewBinding.autoToLowPowerSwitch.isChecked = false
                }
            }
    }

    /**
     * The three integers and the unit suffix are passed to the slider as written. The value shown
     * on opening is copied from uiState when the showing flag turns true, and the chosen value
     * goes back as a result intent.
     */
    private val mAutoToLowPowerRatioPicker by lazy {
        AppBottomSliderPicker(
            getResStr(R.string.auto_to_lowpower_ratio_dialog_title),
            getResStr(R.string.auto_to_lowpower_ratio_dialog_message),
            10,
            80,
            10,
            "%",
            getResStr(R.string.saved),
            { value -> viewModel.sendViewIntent(AovBatteryManageViewIntent.AutoToLowPowerRatioPickerResult(value)) }
        ).apply {
            setOnDisappear {
                viewModel.sendViewIntent(AovBatteryManageViewIntent.AutoToLowPowerRatioPickerDisappear)
            }
        }
    }

    private val mMaximumRecordingDurationPicker by lazy {
        AppBottomSliderPicker(
            getResStr(R.string.maximum_recording_duration_dialog_title),
            getResStr(R.string.maximum_recording_duration_dialog_message),
            10,
            60,
            10,
            getResStr(R.string.second),
            getResStr(R.string.saved),
            { value -> viewModel.sendViewIntent(AovBatteryManageViewIntent.MaximumRecordingDurationPickerResult(value)) }
        ).apply {
            setOnDisappear {
                viewModel.sendViewIntent(AovBatteryManageViewIntent.MaximumRecordingDurationPickerDisappear)
            }
        }
    }

    private val mEventFiringIntervalPicker by lazy {
        AppBottomSliderPicker(
            getResStr(R.string.event_firing_interval_dialog_title),
            getResStr(R.string.event_firing_interval_dialog_message),
            5,
            60,
            5,
            getResStr(R.string.second),
            getResStr(R.string.saved),
            { value -> viewModel.sendViewIntent(AovBatteryManageViewIntent.EventFiringIntervalPickerResult(value)) }
        ).apply {
            setOnDisappear {
                viewModel.sendViewIntent(AovBatteryManageViewIntent.EventFiringIntervalPickerDisappear)
            }
        }
    }

    /**
     * Colours the bar that leads up to an anchor, using PirSensitivity's own ordering. With LOW <
     * MIDDLE < HIGH and current MIDDLE, the low-to-centre bar (anchor MIDDLE) gets the strong
     * colour and the centre-to-high bar (anchor HIGH) gets the pale one.
     */
    private fun getSensitivityAnchorBgColor(anchor: PirSensitivity, current: PirSensitivity): Int {
        return if (anchor <= current) {
            "#3BBEFF".getParseColor()
        } else {
            "#DDEDFE".getParseColor()
        }
    }

    /**
     * The anchor equal to the current level is shown as selected, lower anchors as passed, higher
     * ones as normal. Example: with current HIGH, LOW and MIDDLE show as passed and HIGH as
     * selected.
     */
    private fun getSensitivityAnchorDrawableRes(anchor: PirSensitivity, current: PirSensitivity): Int {
        return when {
            anchor == current -> DeviceSettingR.drawable.shape_sensitivity_level_state_selected
            anchor < current -> DeviceSettingR.drawable.shape_sensitivity_level_state_middle
            else -> DeviceSettingR.drawable.shape_sensitivity_level_state_normal
        }
    }

    /**
     * Each AovWorkModeUiState row binds its title, tag, description and radio icon. The tag
     * background is rebuilt on every bind from the item's colour, with rounded corners of 5dp.
     */
    private val mWorkModeAdapter by lazy {
        quickAdapter<AovWorkModeUiState>(
            DeviceSettingR.layout.layout_device_battery_work_mode_item
        ) { holder, _, item ->
            holder.setText(DeviceSettingR.id.modeName, item.title)
            holder.getView<TextView>(DeviceSettingR.id.tag).apply {
                background = DrawableCreator.Builder().setSolidColor(item.tagBgColor)
                    .setCornersRadius(5.getDpf()).build()
                text = item.tag
            }
            holder.setText(DeviceSettingR.id.modeDesc, item.description)
            holder.setImageResource(DeviceSettingR.id.checkedView,
                if (item.isChecked) R.drawable.ic_brirolin_global_icon_radio_btn_yes else R.drawable.ic_brirolin_global_icon_radio_btn_no)
        }.apply {
            // A null item at the clicked position is ignored. Modes that need a warning go through
            // the alert dialog first; the others are sent to the view model straight away by
            // position.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                if (item.needAlertUser) {
                    showWorkModeAlertDialog(position, item.dialogTitle, item.dialogMessage, item.showNotPromptButton)
                } else {
                    viewModel.sendViewIntent(AovBatteryManageViewIntent.WorkModeChecked(position))
                }
            }
        }
    }

    /**
     * Holds the work-mode warning dialog while it is on screen; its disappear callback clears it.
     */
    private var mWorkModeAlertDialog: BottomAlertDialog? = null

    /**
     * Shows loading, then fetches the vehicle detection setting. Success and failure both go to
     * the view model. This is a no-op for devices without a cmdManager.
     */
    private fun requestVehicleDetectConfig() {
        val cmdManager = cmdManager ?: return
        viewModel.onVehicleDetectLoadStart()
        cmdManager.getVehicleDetectConfig { result ->
            when (result) {
                is Result.Success -> {
                    viewModel.onVehicleDetectLoadSuccess(result.data)
                }
                is Result.Failed -> {
                    viewModel.onVehicleDetectLoadFailed(result.code, result.msg)
                }
            }
        }
    }

    /**
     * Feed devices get a different title and description for the humanoid detection row; all other
     * devices keep the layout's text.
     */
    private fun setupDeviceText() {
        if (DeviceItemHelper.isFeedDevice(mDeviceItem)) {
            viewBinding.humanoidDetectTitle.setText(R.string.smart_detection)
            viewBinding.humanoidDetectDesc.setText(R.string.humanoid_detect_feed_description)
        }
    }

    /**
     * The title bar takes the same colour as the status bar.
     */
    private fun setupHeader() {
        statusBarColor = "#DDEDFE".getParseColor()
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.title = getResStr(R.string.menu_battery_manage)
    }

    private fun setupListener() {
        viewBinding.captureInterval.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.AovCaptureIntervalClick)
        }

        viewBinding.maximumRecordingDuration.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.MaximumRecordingDurationClick)
        }

        viewBinding.eventFiringInterval.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.EventFiringIntervalClick)
        }

        // Only changes reported with isUser true go on. This keeps the programmatic resets from
        // the dialog's disappear callback and from the state collector from reopening the dialog
        // or sending intents.
        viewBinding.autoToLowPowerSwitch.setOnCheckedChangeCompatListener(object : OnCheckedChangeCompatListener {
            override fun onChecked(compoundButton: CompoundButton, isChecked: Boolean, isUser: Boolean) {
                if (!isUser) {
                    return
                }
                if (isChecked) {
                    mAutoToLowPowerAlertDialog.show(this@AovBatteryManageActivity)
                } else {
                    viewModel.sendViewIntent(AovBatteryManageViewIntent.AutoToLowPowerSwitchChanged(false))
                }
            }
        })

        viewBinding.autoToLowPowerSetting.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.AutoToLowPowerSettingClick)
        }

        // This listener does not filter by who made the change, so the state collector setting
        // isChecked also sends this intent.
        viewBinding.humanoidDetectSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.sendViewIntent(AovBatteryManageViewIntent.HumanoidDetectSwitchChanged(isChecked))
        }

        // Only a pressed switch, on a live activity, in a visible row goes on. Programmatic
        // isChecked updates from the state collector are ignored this way.
        viewBinding.vehicleDetectSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed || isFinishing || isDestroyed || viewBinding.vehicleDetect.visibility != View.VISIBLE) {
                return@setOnCheckedChangeListener
            }
            updateVehicleDetectConfig(isChecked)
        }

        // Each of the three anchors sends its fixed sensitivity level; the view model decides the
        // new state.
        viewBinding.lowAnchor.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.PirSensitivityChanged(PirSensitivity.LOW))
        }

        viewBinding.centreAnchor.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.PirSensitivityChanged(PirSensitivity.MIDDLE))
        }

        viewBinding.highAnchor.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.PirSensitivityChanged(PirSensitivity.HIGH))
        }

        viewBinding.workModePlan.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.WorkModePlanClick)
        }

        viewBinding.batteryLeft.setOnClickListener {
            viewModel.sendViewIntent(AovBatteryManageViewIntent.BatteryLeftClick)
        }
    }

    private fun setupWorkModeRv() {
        viewBinding.workModeList.adapter = mWorkModeAdapter
    }

    /**
     * The positive button reads notPrompt when it is clicked, not when the dialog is built. A
     * change of the not-prompt checkbox before confirming is therefore carried in
     * WorkModeAlertUserAllow together with the row position.
     */
    private fun showWorkModeAlertDialog(position: Int, title: String, message: String, showNotPromptButton: Boolean) {
        var notPrompt = false
        val builder = BottomAlertDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getResStr(R.string.btn_message_open), object : OnDialogClickListener {
                override fun onClick(alertDialog: BottomAlertDialog) {
                    alertDialog.dismiss()
                    viewModel.sendViewIntent(AovBatteryManageViewIntent.WorkModeAlertUserAllow(position, notPrompt))
                }
            })
            .setNegativeButton(getResStr(R.string.brirolin_cancel), object : OnDialogClickListener {
                override fun onClick(alertDialog: BottomAlertDialog) {
                    alertDialog.dismiss()
                }
            })
        if (showNotPromptButton) {
            // The checkbox only exists when the item asks for it; otherwise notPrompt stays false.
            builder.setNotPromptButton(false) { checked -> notPrompt = checked }
        }
        val dialog = builder.build()
        dialog.setOnDisappear { mWorkModeAlertDialog = null }
        mWorkModeAlertDialog = dialog
        dialog.show(this)
    }

    /**
     * Does nothing if the requested state already matches uiState. A repeated toggle to the same
     * value sends no command.
     */
    private fun updateVehicleDetectConfig(isChecked: Boolean) {
        val cmdManager = cmdManager ?: return
        val oldOpened = viewModel.uiState.value.vehicleDetectOpened
        if (oldOpened == isChecked) {
            return
        }
        // The view model is told the new value before the command is sent. On failure the earlier
        // value is passed back so it can be restored. Example: turning it on from off sends config
        // 1, and a failure reports oldOpened as false.
        viewModel.onVehicleDetectSetStart(isChecked)
        cmdManager.setVehicleDetectConfig(
            NetworkVehicleDetectConfig(if (isChecked) 1 else 0)
        ) { result ->
            when (result) {
                is Result.Success -> {
                    viewModel.onVehicleDetectSetSuccess(isChecked)
                }
                is Result.Failed -> {
                    viewModel.onVehicleDetectSetFailed(oldOpened, result.code, result.msg)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is used only with RESULT_OK and an intent whose "arg_work_mode_config" extra is
        // present; anything else is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val workModeConfig = data.getParcelableExtra<WorkModeConfig>("arg_work_mode_config")
            if (workModeConfig != null) {
                viewModel.sendViewIntent(AovBatteryManageViewIntent.WorkTasksResult(workModeConfig))
            }
        }
    }

    /**
     * Turns the one-off effects into navigation, a toast or finishing. The collection is tied to
     * the lifecycle through launchWithLifecycle.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                is AovBatteryManageUiEffect.NavWorkModePlan -> {
                    BatteryWorkTasksActivity.start(
                        deviceItem = it.deviceItem,
                        config = it.config
                    )
                }

                is AovBatteryManageUiEffect.NavBatteryLeft -> {
                    TGBusiness.getAppModule().navBatteryLeftPage(this, mDeviceSettingsInfo)
                }

                is AovBatteryManageUiEffect.Toast -> showToast(it.msg)
                AovBatteryManageUiEffect.Finish -> finish()
            }
        }.launchWithLifecycle(lifecycle)
    }

    /**
     * Each block compares only its own field, so a view is updated only when that field changes.
     * The first state emitted passes every filter, which sets up all views once.
     */
    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        val uiState = viewModel.uiState

        // The loading indicator is switched only when isLoading flips, not on every state change.
        uiState.distinctUntilChanged { old, new -> old.isLoading == new.isLoading }.onEach {
            if (it.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.captureInterval == new.captureInterval }.onEach {
            viewBinding.captureIntervalValue.text = it.captureInterval.toString() + getResStr(R.string.second)
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new ->
            old.captureIntervalPickerShowing == new.captureIntervalPickerShowing
        }.onEach {
            if (it.captureIntervalPickerShowing) {
                // indexOf gives -1 for an interval that is not 1, 2 or 5, and that -1 is passed on
                // as the picker's checked position.
                mAovCaptureIntervalPicker.checkedPosition = mCaptureIntervalValues.indexOf(it.captureInterval)
                mAovCaptureIntervalPicker.show(this)
            } else {
                mAovCaptureIntervalPicker.dismiss()
            }
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.workModeList == new.workModeList }.onEach {
            // 更新列表
            mWorkModeAdapter.submitList(it.workModeList)
        }.launchWithLifecycle(lifecycle)

        // Only USER_DEFINED shows the maximum recording duration and event firing interval rows;
        // every other mode hides both.
        uiState.distinctUntilChanged { old, new -> old.currentWorkMode == new.currentWorkMode }.onEach {
            // 更新最大录制时长&事件触发间隔的可见性
            viewBinding.maximumRecordingDuration.visibility = if (it.currentWorkMode == WorkMode.USER_DEFINED) View.VISIBLE else View.GONE
            viewBinding.eventFiringInterval.visibility = if (it.currentWorkMode == WorkMode.USER_DEFINED) View.VISIBLE else View.GONE
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.maximumRecordingDuration == new.maximumRecordingDuration }.onEach {
            viewBinding.maximumRecordingDurationValue.text = it.maximumRecordingDuration.toString() + getResStr(R.string.second)
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new ->
            old.maximumRecordingDurationPickerShowing == new.maximumRecordingDurationPickerShowing
        }.onEach {
            if (it.maximumRecordingDurationPickerShowing) {
                // The slider is set from the state before it is shown, so it opens at the saved
                // value rather than the last value dragged.
                mMaximumRecordingDurationPicker.value = it.maximumRecordingDuration
                mMaximumRecordingDurationPicker.show(this)
            } else {
                mMaximumRecordingDurationPicker.dismiss()
            }
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.eventFiringInterval == new.eventFiringInterval }.onEach {
            viewBinding.eventFiringIntervalValue.text = it.eventFiringInterval.toString() + getResStr(R.string.second)
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new ->
            old.eventFiringIntervalPickerShowing == new.eventFiringIntervalPickerShowing
        }.onEach {
            if (it.eventFiringIntervalPickerShowing) {
                mEventFiringIntervalPicker.value = it.eventFiringInterval
                mEventFiringIntervalPicker.show(this)
            } else {
                mEventFiringIntervalPicker.dismiss()
            }
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.autoToLowPower == new.autoToLowPower }.onEach {
            // 更新switch为当前状态
            viewBinding.autoToLowPowerSwitch.isChecked = it.autoToLowPower
            // The ratio setting row is visible only while automatic low power is on.
            viewBinding.autoToLowPowerSetting.visibility = if (it.autoToLowPower) View.VISIBLE else View.GONE
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.autoToLowPowerRatio == new.autoToLowPowerRatio}.onEach {
            viewBinding.autoToLowPowerRatio.text = it.autoToLowPowerRatio.toString() + "%"
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new ->
            old.autoToLowPowerRatioPickerShowing == new.autoToLowPowerRatioPickerShowing
        }.onEach {
            if (it.autoToLowPowerRatioPickerShowing) {
                mAutoToLowPowerRatioPicker.value = it.autoToLowPowerRatio
                mAutoToLowPowerRatioPicker.show(this)
            } else {
                mAutoToLowPowerRatioPicker.dismiss()
            }
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.humanoidDetectOpened == new.humanoidDetectOpened }.onEach {
            viewBinding.humanoidDetectSwitch.isChecked = it.humanoidDetectOpened
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.vehicleDetectVisible == new.vehicleDetectVisible }.onEach {
            // This visibility is also a condition in the vehicle switch listener, so a hidden row
            // never sends a command.
            viewBinding.vehicleDetect.isGone = it.vehicleDetectVisible.not()
        }.launchWithLifecycle(lifecycle)

        uiState.distinctUntilChanged { old, new -> old.vehicleDetectOpened == new.vehicleDetectOpened }.onEach {
            // This programmatic change is ignored by the switch listener because the button is not
            // pressed.
            viewBinding.vehicleDetectSwitch.isChecked = it.vehicleDetectOpened
        }.launchWithLifecycle(lifecycle)

        // Redraws all three anchor icons and both connecting bars from the single current level.
        uiState.distinctUntilChanged { old, new -> old.pirSensitivity == new.pirSensitivity }.onEach {
            viewBinding.lowAnchorIcon.setImageResource(getSensitivityAnchorDrawableRes(PirSensitivity.LOW, it.pirSensitivity))
            viewBinding.centreAnchorIcon.setImageResource(getSensitivityAnchorDrawableRes(PirSensitivity.MIDDLE, it.pirSensitivity))
            viewBinding.highAnchorIcon.setImageResource(getSensitivityAnchorDrawableRes(PirSensitivity.HIGH, it.pirSensitivity))
            viewBinding.lowToCentre.setBackgroundColor(getSensitivityAnchorBgColor(PirSensitivity.MIDDLE, it.pirSensitivity))
            viewBinding.centreToHigh.setBackgroundColor(getSensitivityAnchorBgColor(PirSensitivity.HIGH, it.pirSensitivity))
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values are required; a missing extra throws here before any view is set up.
        mDeviceItem = intent.getParcelableExtra<DeviceItem>("arg_device_item")!!
        mDeviceSettingsInfo = intent.getParcelableExtra<DeviceSettingsInfo>("arg_device_setting_info")!!

        // Only devices that support vehicle detection get a command manager; for all others the
        // vehicle calls return early.
        if (DeviceItemHelper.isSupportVehicleDetect(mDeviceItem)) {
            cmdManager = AovBatteryManageCmdManager(mDeviceItem.uuid)
        }

        // The listeners are attached last, after the header, texts and list adapter exist.
        setupHeader()
        setupDeviceText()
        setupWorkModeRv()
        setupListener()
    }

    override fun onDestroy() {
        // Released and cleared before super.onDestroy, so later callbacks see null and return
        // early.
        cmdManager?.release()
        cmdManager = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Registers before the request so the reply can be received. The setting is requested
        // again each time the screen starts.
        cmdManager?.register()
        requestVehicleDetectConfig()
    }

    override fun onStop() {
        // Unregisters on every stop; onStart registers again.
        cmdManager?.unregister()
        super.onStop()
    }
}
