/*
 * Shows a device's water quality and temperature readings, two alarm switches and two explanatory
 * dialogs. Taps and switch changes become view intents sent to the view model. Each UI state field
 * is collected in its own flow and applied to one view or dialog only when that field changes. The
 * device item read from the launch intent is used only to open the water quality records page.
 */
package com.ixdevex.icam.feat.device_setting.water

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.feat.device_setting.databinding.ActivityWaterDetectBinding
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class WaterDetectActivity : Hilt_WaterDetectActivity<ActivityWaterDetectBinding, WaterDetectViewModel>() {
    private val TAG = WaterDetectActivity::class.java.simpleName
    private var deviceItem: DeviceItem? = null

    override val viewModel: WaterDetectViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityWaterDetectBinding = ActivityWaterDetectBinding::inflate

    //dialog
    private var waterQualityDialog: WaterQualityDialog? = null
    /**
     * Created on first use and then reused. When it disappears it sends the same TdsDescClick
     * intent as tapping the description, so the view model gets one event for both opening and
     * closing.
     */
    private val tdsDialog by lazy {
        TdsDialog()
            .apply {
                onDisappear = {
                    viewModel.sendViewIntent(WaterDetectViewIntent.TdsDescClick)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one used by start(). If the extra is missing, deviceItem stays
        // null and that null is passed to the records page.
        deviceItem = intent.getParcelableExtra("arg_device_item")
        setupHeader()
        setupListener()
    }

    private fun setupHeader() {
        // The title bar then takes its background from statusBarColor, so both bars use the same
        // colour.
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.apply {
            setBackgroundColor(statusBarColor)
            title = getResStr(com.welveto.custom.R.string.water_quality_detect)
        }
    }

    private fun setupListener() {
        viewBinding.apply {
            tdsDesc.setOnClickListener {
                viewModel.sendViewIntent(WaterDetectViewIntent.TdsDescClick)
            }
            tdsValueLayout.setOnClickListener {
                viewModel.sendViewIntent(WaterDetectViewIntent.WaterQualityDescClick)
            }
            waterQualityHistoryLayout.setOnClickListener {
                TGBusiness.getAppModule().openCloudServicePage(this@WaterDetectActivity, deviceItem, "/webview/devices/water-feeder/hummingbird/water-quality-records")
            }
            // This switch is also set from state in onCollectUiState. If it notifies on
            // programmatic changes, as CompoundButton does, each state update is sent back as
            // another intent.
            waterAlarmSwitch.setOnCheckedChangeListener { _, isChecked ->
                viewModel.sendViewIntent(WaterDetectViewIntent.WaterLevelAlarmChange(isChecked))
            }
            waterQualitySwitch.setOnCheckedChangeListener { _, isChecked ->
                viewModel.sendViewIntent(WaterDetectViewIntent.WaterQualityAlarmChange(isChecked))
            }
        }

    }

    override fun onCollectUiState() {
        viewModel.uiState.apply {
            // Each comparator compares only one field, so only that field's changes pass through.
            // The first value always passes. For example, deviceOnline values true, true, false
            // run the offline toast once, at false.
            distinctUntilChanged { old, new -> old.isTdsDialogShowing == new.isTdsDialogShowing }
                .onEach {
                    if (it.isTdsDialogShowing) {
                        tdsDialog.show(this@WaterDetectActivity)
                    } else {
                        tdsDialog.tryDismiss()
                    }
                }.launchInLifecycle(lifecycle)
            // If the initial state already reports offline, the toast appears as soon as
            // collection starts.
            distinctUntilChanged { old, new -> old.deviceOnline == new.deviceOnline }
                .onEach {
                    if (!it.deviceOnline) {
                        showToast(getResStr(com.welveto.custom.R.string.tips_device_offline))
                    }
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.isWaterQualityDialogShowing == new.isWaterQualityDialogShowing }
                .onEach {
                    if (it.isWaterQualityDialogShowing) {
                        // The dialog is rebuilt from the current state on every show, so it opens
                        // with the latest threshold.
                        updateDeviceInfoDialog(viewModel.uiState.value)
                        waterQualityDialog?.show(this@WaterDetectActivity)
                    } else {
                        // Null if the dialog was never shown, in which case nothing is dismissed.
                        waterQualityDialog?.tryDismiss()
                    }
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.waterLevelAlarmOpened == new.waterLevelAlarmOpened }
                .onEach {
                    viewBinding.waterAlarmSwitch.isChecked = it.waterLevelAlarmOpened
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.waterQualityAlarmOpened == new.waterQualityAlarmOpened }
                .onEach {
                    viewBinding.waterQualitySwitch.isChecked = it.waterQualityAlarmOpened
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.waterQualityThreshold == new.waterQualityThreshold }
                .onEach {
                    // The numbers are shown raw through toString, with no formatting or units
                    // added here.
                    viewBinding.tdsValue.text = it.waterQualityThreshold.toString()
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.waterTemperature == new.waterTemperature }
                .onEach {
                    viewBinding.temperatureText.text = it.waterTemperature.toString()
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.waterQualityValue == new.waterQualityValue }
                .onEach {
                    viewBinding.ppmText.text = it.waterQualityValue.toString()
                }.launchInLifecycle(lifecycle)
            distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
                .onEach {
                    if (it.isLoading) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }.launchInLifecycle(lifecycle)
        }
    }

    /**
     * Only Toast effects are handled; any other effect type is ignored.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect
            .onEach {
                if (it is WaterDetectUiEffect.Toast) {
                    showToast(it.message)
                }
            }.launchInLifecycle(lifecycle)
    }

    /**
     * 根据当前水质阈值创建水质对话框
     */
    private fun updateDeviceInfoDialog(uiState: WaterDetectUiState) {
        // Replaces the previous instance, so the hide branch in onCollectUiState always dismisses
        // the newest one. Each value picked in the dialog is logged and sent as a threshold
        // change.
        waterQualityDialog =
            WaterQualityDialog(uiState.waterQualityThreshold, object : WaterQualityDialog.OnWaterQualityChangedListener {
                override fun onWaterQualityChanged(selectedValue: Int) {
                    TGLog.i(TAG, "onWaterQualityChanged: $selectedValue")
                    viewModel.sendViewIntent(WaterDetectViewIntent.WaterQualityThresholdChange(selectedValue))
                }
            })
        waterQualityDialog?.apply {
            // Dismissal sends the same intent as tapping tdsValueLayout, matching how the TDS
            // dialog reports closing.
            onDisappear = {
                viewModel.sendViewIntent(WaterDetectViewIntent.WaterQualityDescClick)
            }
        }
    }


    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            context.startActivity(Intent(context, WaterDetectActivity::class.java).putExtra("arg_device_item", deviceItem))
        }
    }
}
