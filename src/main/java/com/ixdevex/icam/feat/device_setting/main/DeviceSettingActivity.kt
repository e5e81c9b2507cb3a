/*
 * Shows the settings screen for one device passed in through the launching intent. Clicks on the
 * device info block and the bottom menu become view intents sent to DeviceSettingViewModel. The
 * view model answers with UI effects, which this activity turns into toasts, navigation to other
 * screens or calls on SettingCompatHelper. It also exposes a UI state whose slices are bound to
 * the header text, battery icon, three setting lists and loading indicator. onCreate sets up the
 * header colour, list adapters and click listeners, while the effect and state collectors hook in
 * through overrides of AppActivity.
 */
package com.ixdevex.icam.feat.device_setting.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.bundle.delegates.ParcelableExtras
import com.ixdevex.icam.core.common.ktx.distinctUntilChanged
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.feat.device_setting.databinding.ActivityDeviceSettingBinding
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideActivity
import com.ixdevex.icam.feat.device_setting.main.compat.SettingCompatHelper
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageActivity
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

/**
 * The generic arguments tie the base class to this screen's binding and view model, and Hilt
 * supplies the generated Hilt_ parent.
 */
@AndroidEntryPoint
class DeviceSettingActivity : Hilt_DeviceSettingActivity<ActivityDeviceSettingBinding, DeviceSettingViewModel>() {

    /**
     * The base class uses this to inflate the layout that viewBinding exposes.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityDeviceSettingBinding =
        ActivityDeviceSettingBinding::inflate
    override val viewModel: DeviceSettingViewModel by viewModels()


    /**
     * Read from the extra under "arg_device_item", the same key that start writes, so renaming one
     * means renaming the other; if the extra is missing, an empty DeviceItem() is used instead.
     */
    private val deviceItem: DeviceItem by ParcelableExtras("arg_device_item", DeviceItem())

    /**
     * Lazy, so the helper holding this activity and the device item is only built when an effect
     * first needs it, not when the activity object is constructed.
     */
    private val mSettingCompatHelper: SettingCompatHelper by lazy {
        SettingCompatHelper(this@DeviceSettingActivity, deviceItem)
    }

    /**
     * Each of the three lists has its own adapter, fed by the matching state selector.
     */
    private val mChieflyItemAdapter: SettingItemAdapter by lazy { SettingItemAdapter() }
    private val mSecondlyItemAdapter: SettingItemAdapter by lazy { SettingItemAdapter() }
    private val mOtherItemAdapter: SettingItemAdapter by lazy { SettingItemAdapter() }

    private fun setupHeader() {

        // The parsed colour is stored as the status bar colour and then reused for the title bar
        // so the two match.
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.setBackgroundColor(statusBarColor)
    }

    private fun setupItemRv() {
        viewBinding.chieflyRv.apply {
            // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
            setHasFixedSize(true)
            adapter = mChieflyItemAdapter
        }
        viewBinding.secondlyRv.apply {
            setHasFixedSize(true)
            adapter = mSecondlyItemAdapter
        }
        viewBinding.otherRv.apply {
            setHasFixedSize(true)
            adapter = mOtherItemAdapter
        }
    }

    private fun setupListener() {
        // Views only report clicks, and the view model decides which effect follows.
        viewBinding.deviceInfo.setOnClickListener {
            viewModel.sendViewIntent(DeviceSettingViewIntent.DeviceInfoClick)
        }
        viewBinding.bottomMenu.setOnClickListener {
            viewModel.sendViewIntent(DeviceSettingViewIntent.BottomMenuClick)
        }
    }

    override fun onCollectUiEffect() {
        // Most navigation goes through settingDoJump with a numeric code and a title from string
        // resources, with the device info case passing an empty title.
        viewModel.uiEffect.onEach {

            when (it) {
                is DeviceSettingUiEffect.Toast -> showToast(it.msg)
                is DeviceSettingUiEffect.NavService -> {
                    mSettingCompatHelper.openService(it.url)
                }

                DeviceSettingUiEffect.NavDeviceInfo -> mSettingCompatHelper.settingDoJump(
                    0,
                    ""
                )

                DeviceSettingUiEffect.NavShare -> mSettingCompatHelper.settingDoJump(
                    6,
                    getResStr(R.string.device_item_share)
                )

                // Opened from whichever activity is on top at that moment, with the fixed argument
                // 1.
                DeviceSettingUiEffect.NavInstallGuide -> InstallGuideActivity.start(
                    ActivityUtils.getTopActivity(),
                    deviceItem,
                    1
                )

                DeviceSettingUiEffect.NavBatteryManage -> {

                }

                DeviceSettingUiEffect.NavVideoRecordManage -> {
                    VideoRecordManageActivity.start(deviceItem = deviceItem)
                }

                DeviceSettingUiEffect.NavNotificationSetting -> mSettingCompatHelper.settingDoJump(
                    15,
                    getResStr(R.string.new_notification)
                )

                DeviceSettingUiEffect.NavCallSetting -> mSettingCompatHelper.settingDoJump(
                    305,
                    getResStr(R.string.door_lock_call_setting)
                )

                DeviceSettingUiEffect.NavVolumeSetting -> mSettingCompatHelper.settingDoJump(
                    27,
                    getResStr(R.string.text_audio_settings)
                )

                DeviceSettingUiEffect.NavRestartDevice -> mSettingCompatHelper.settingDoJump(
                    29,
                    getResStr(R.string.device_reboot)
                )

                DeviceSettingUiEffect.NavMore -> mSettingCompatHelper.settingDoJump(
                    30,
                    getResStr(R.string.txt_more_setting)
                )

                is DeviceSettingUiEffect.DeleteDevice -> mSettingCompatHelper.deleteDevice()

                is DeviceSettingUiEffect.StopSharing -> mSettingCompatHelper.stopSharingDevice()
            }
        }.launchInLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        // Each collector listens to one selector of uiState, so the views bound to one field are
        // updated separately from the others.
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::nameSelector).onEach {
            viewBinding.deviceName.text = it
        }.launchInLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::signalSelector).onEach {
            // For a signal value of 80, the label reads "WIFI强度 80%".
            viewBinding.signal.text = "WIFI强度 ${it}%"
        }.launchInLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::batterySelector).onEach {
            // The mode and charge level together select the drawable resource shown as the battery
            // icon.
            val batteryType = BatteryIconUtils.INSTANCE.getBatteryIconRes(it.mode, it.electricQuantity)
            viewBinding.electricQuantity.setImageResource(batteryType)
        }.launchInLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::chieflySelector).onEach {
            mChieflyItemAdapter.submitList(it)
            // An empty primary list becomes INVISIBLE and keeps its layout space, while the two
            // lists below become GONE and collapse.
            viewBinding.chieflyRv.visibility = if (it.isEmpty()) View.INVISIBLE else View.VISIBLE
        }.launchInLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::secondlySelector).onEach {
            mSecondlyItemAdapter.submitList(it)
            viewBinding.secondlyRv.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }.launchInLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::otherSelector).onEach {
            mOtherItemAdapter.submitList(it)
            viewBinding.otherRv.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }.launchInLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::settingGuideSelector)
            .onEach {
                // The same flag picks the bottom menu label and hides the setting guide when true,
                // showing it when false.
                viewBinding.bottomMenu.text = if (it) "删除设备" else "取消分享"
                viewBinding.settingGuide.visibility = if (it) View.GONE else View.VISIBLE
            }.launchInLifecycle(lifecycle)
        // The loading flag switches the base class's loading indicator on and off.
        viewModel.uiState.distinctUntilChanged(DeviceSettingUiState::loadingSelector).onEach {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }.launchInLifecycle(lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The views from viewBinding and titleBar are only touched after super.onCreate returns.
        super.onCreate(savedInstanceState)
        setupHeader()
        setupItemRv()
        setupListener()
    }

    companion object {

        /**
         * JvmStatic lets Java callers use start without going through Companion; the context
         * defaults to the top activity, and the device item travels as a parcelable extra under
         * the key the deviceItem delegate reads.
         */
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {

            val intent = Intent(context, DeviceSettingActivity::class.java)
                .putExtra("arg_device_item", deviceItem)
            context.startActivity(intent)
        }
    }
}
