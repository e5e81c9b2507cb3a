/*
 * Shows a device's battery management settings and turns each tap into a BatteryManageViewIntent
 * for BatteryManageViewModel, which decides what happens next. Results come back two ways:
 * uiState, which is rendered by one collector per field, and uiEffect, which carries one-shot
 * navigation, toasts and finishing. The humanoid shutdown dialog, the work mode alert and the
 * record duration picker also report the user's choice back as intents. Setting the switches from
 * state is kept from echoing back as user intents, and onCreate needs both intent extras that
 * start() puts in.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getDpf
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.OnCheckedChangeCompatListener
import com.ixdevex.icam.core.widget.adapter.quickAdapter
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.ixdevex.icam.core.widget.dialog.OnCheckedListener
import com.ixdevex.icam.core.widget.dialog.OnDialogClickListener
import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.feat.device_setting.R
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.BatteryWorkTasksActivity
import com.ixdevex.icam.feat.device_setting.databinding.ActivityBatteryManageBinding
import com.noober.background.drawable.DrawableCreator
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import com.welveto.custom.R as CustomR

@AndroidEntryPoint
class BatteryManageActivity :
    Hilt_BatteryManageActivity<ActivityBatteryManageBinding, BatteryManageViewModel>() {

    /**
     * Read from the required "arg_device_item" extra in onCreate, so reading it before then
     * throws.
     */
    private lateinit var mDeviceItem: DeviceItem

    /**
     * Kept only to hand to the battery left page when the NavBatteryLeft effect arrives.
     */
    private lateinit var mDeviceSettingsInfo: DeviceSettingsInfo

    /**
     * Holds the work mode alert while it is on screen and is cleared to null by its disappear
     * callback, so at most one reference is kept.
     */
    private var mWorkModeAlertDialog: BottomAlertDialog? = null

    /**
     * Raised only while onCollectUiState sets screenAlarmSwitch, because that switch's plain
     * listener also fires on programmatic changes and would otherwise send the state's own value
     * back as a new intent.
     */
    private var mScreenAlarmSetByState = false

    /**
     * Built once on first use and reused: it asks for confirmation before humanoid detection is
     * turned off. Only the positive button sends HumanoidDetectSwitchChanged(false); the negative
     * button just dismisses.
     */
    private val mHumanoidShutdownDialog: BottomAlertDialog by lazy {
        BottomAlertDialog.Builder().setTitle(getResStr(CustomR.string.device_humanoid_detection_dialog_title))
            .setMessage(
                getResStr(CustomR.string.device_humanoid_detection_dialog_message)
            ).setPositiveButton(
                getResStr(CustomR.string.close),
                object : OnDialogClickListener {
                    override fun onClick(dialog: BottomAlertDialog) {
                        dialog.dismiss()
                        viewModel.sendViewIntent(BatteryManageViewIntent.HumanoidDetectSwitchChanged(false))
                    }
                }
            ).setNegativeButton(
                getResStr(CustomR.string.brirolin_cancel),
                object : OnDialogClickListener {
                    override fun onClick(dialog: BottomAlertDialog) {
                        dialog.dismiss()
                    }
                }
            ).build().apply {
                // Dismissing without confirming restores the switch
                setOnDisappear {
                    // Skips touching the view once the activity is finishing or destroyed, since
                    // the dialog can disappear during teardown.
                    if (!isFinishing && !isDestroyed) {
                        this@BatteryManageActivity.viewBinding.humanoidSwitch.isChecked = true
                    }
                }
            }
    }

    /**
     * The picker offers 10, 20 and 30 and reports the chosen value as RecordDurationPickerResult.
     * Its disappear callback tells the view model that it closed, so recordDurationPickerShowing
     * can go back to false.
     */
    private val mRecordDurationPicker: RecordDurationPicker by lazy {
        RecordDurationPicker().apply {
            durationOptions = listOf(10, 20, 30)
            onDurationClickListener = {
                viewModel.sendViewIntent(BatteryManageViewIntent.RecordDurationPickerResult(it))
            }
            setOnDisappear {
                viewModel.sendViewIntent(BatteryManageViewIntent.RecordDurationPickerDisappear)
            }
        }
    }

    /**
     * Binds each WorkModeUiState row. The tag's rounded background is built anew on every bind
     * from item.tagBgColor with a 5 dp radius, and the radio icon follows item.isChecked.
     */
    private val mWorkModeAdapter: BaseQuickAdapter<WorkModeUiState, QuickViewHolder> by lazy {
        quickAdapter<WorkModeUiState>(R.layout.layout_device_battery_work_mode_item) { h, i, item ->
            h.setText(R.id.modeName, item.title)
            val tag: TextView = h.getView(R.id.tag)
            tag.background = DrawableCreator.Builder()
                .setSolidColor(item.tagBgColor)
                .setCornersRadius(getDpf(5))
                .build()
            tag.text = item.tag
            h.setText(R.id.modeDesc, item.description)
            h.setImageResource(
                R.id.checkedView,
                if (item.isChecked) {
                    CustomR.drawable.ic_brirolin_global_icon_radio_btn_yes
                } else {
                    CustomR.drawable.ic_brirolin_global_icon_radio_btn_no
                }
            )
        }.apply {
            // A row whose needAlertUser is set is not selected right away; the alert dialog is
            // shown instead and carries the position into WorkModeAlertUserAllow. Every other row
            // sends WorkModeChecked with the adapter position.
            this.setOnItemClickListener { a, v, p ->
                val item = getItem(p) ?: return@setOnItemClickListener
                if (item.needAlertUser) {
                    showWorkModeAlertDialog(
                        p,
                        item.dialogTitle,
                        item.dialogMessage,
                        item.showNotPromptButton
                    )
                    return@setOnItemClickListener
                }

                viewModel.sendViewIntent(BatteryManageViewIntent.WorkModeChecked(p))
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are read before the setup calls because setupDeviceText reads mDeviceItem;
        // the !! throws when start() was bypassed and an extra is missing.
        mDeviceItem = intent.getParcelableExtra("arg_device_item")!!
        mDeviceSettingsInfo = intent.getParcelableExtra("arg_device_setting_info")!!
        setupHeader()
        setupDeviceText()
        setupWorkModeRv()
        setupListener()
    }

    private fun setupDeviceText() {
        // Feed devices show the smart detection label instead of the default humanoid text.
        if (DeviceItemHelper.isFeedDevice(mDeviceItem)) {
            viewBinding.humanoidCheckText.setText(CustomR.string.smart_detection)
        }
    }

    private fun setupHeader() {
        // The same light color fills the status bar and the title bar, so the header reads as one
        // band.
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.title = getResStr(CustomR.string.menu_battery_manage)
    }

    private fun setupListener() {
        viewBinding.recordDurationContainer.setOnClickListener {
            viewModel.sendViewIntent(BatteryManageViewIntent.RecordDurationClick)
        }
        viewBinding.humanoidSwitch.setOnCheckedChangeCompatListener(object : OnCheckedChangeCompatListener {
            override fun onChecked(view: CompoundButton, isChecked: Boolean, fromUser: Boolean) {
                // Ignores changes that are not made by the user, such as the isChecked write
                // driven by humanoidDetectOpened, so state updates don't reopen the dialog or
                // resend intents.
                if (!fromUser) return
                if (isChecked) {
                    viewModel.sendViewIntent(
                        BatteryManageViewIntent.HumanoidDetectSwitchChanged(
                            true
                        )
                    )
                } else {
                    // Switching off is routed through the confirmation dialog; only switching on
                    // is sent directly.
                    mHumanoidShutdownDialog.show(this@BatteryManageActivity)
                }
            }
        })
        // The three anchors map to LOW, MIDDLE and HIGH; the view model decides the new state, and
        // the icons update only when pirSensitivity changes.
        viewBinding.lowAnchor.setOnClickListener {
            viewModel.sendViewIntent(BatteryManageViewIntent.PirSensitivityChanged(PirSensitivity.LOW))
        }
        viewBinding.centreAnchor.setOnClickListener {
            viewModel.sendViewIntent(BatteryManageViewIntent.PirSensitivityChanged(PirSensitivity.MIDDLE))
        }
        viewBinding.highAnchor.setOnClickListener {
            viewModel.sendViewIntent(BatteryManageViewIntent.PirSensitivityChanged(PirSensitivity.HIGH))
        }
        viewBinding.workModePlan.setOnClickListener {
            viewModel.sendViewIntent(BatteryManageViewIntent.WorkModePlanClick)
        }

        viewBinding.screenAlarmSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mScreenAlarmSetByState) return@setOnCheckedChangeListener
            viewModel.sendViewIntent(BatteryManageViewIntent.ScreenAlarmSwitchChanged(isChecked))
        }
        viewBinding.batteryLeft.setOnClickListener {
            viewModel.sendViewIntent(BatteryManageViewIntent.BatteryLeftClick)
        }
    }

    private fun setupWorkModeRv() {
        viewBinding.workModeList.adapter = mWorkModeAdapter
    }

    /**
     * Effects are one-shot, and launchWithLifecycle ties their collection to this activity's
     * lifecycle.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                is BatteryManageUiEffect.NavWorkModePlan -> BatteryWorkTasksActivity.start(
                    deviceItem = it.deviceItem,
                    config = it.config
                )

                is BatteryManageUiEffect.Toast -> showToast(it.msg)
                // Finish needs no payload, so it is matched as an object rather than with is.
                BatteryManageUiEffect.Finish -> finish()
                is BatteryManageUiEffect.NavBatteryLeft -> TGBusiness.getAppModule()
                    .navBatteryLeftPage(this, mDeviceSettingsInfo)
            }
        }.launchWithLifecycle(lifecycle)
    }

    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        // Each collector below compares only its own field in distinctUntilChanged, so a view is
        // touched only when that field changes; the first state always passes, which sets up every
        // view once.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isLoading == new.isLoading
        }.onEach {
            if (it.isLoading) showLoading() else hideLoading()
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.recordAndHumanoidVisible == new.recordAndHumanoidVisible
        }.onEach {
            viewBinding.recordArea.isVisible = it.recordAndHumanoidVisible
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.humanoidDetectVisible == new.humanoidDetectVisible
        }.onEach {
            viewBinding.humanoidDetection.isVisible = it.humanoidDetectVisible
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.pirVisible == new.pirVisible
        }.onEach {
            viewBinding.detectionContainer.isVisible = it.pirVisible
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.workModePlanVisible == new.workModePlanVisible
        }.onEach {
            viewBinding.workModePlan.isVisible = it.workModePlanVisible
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.batteryLeftVisible == new.batteryLeftVisible
        }.onEach {
            viewBinding.batteryLeft.isVisible = it.batteryLeftVisible
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.screenAlarmVisible == new.screenAlarmVisible
        }.onEach {
            viewBinding.screenAlarmShow.isVisible = it.screenAlarmVisible
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.workModeList == new.workModeList
        }.onEach {
            // submitList hands the new list to the adapter, which rebinds the rows, including the
            // radio icons.
            mWorkModeAdapter.submitList(it.workModeList)
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.recordDuration == new.recordDuration
        }.onEach {
            // For example, a recordDuration of 20 shows as "20" followed by the localized "second"
            // string.
            viewBinding.recordDuration.text = "${it.recordDuration}${getResStr(CustomR.string.second)}"
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.recordDurationPickerShowing == new.recordDurationPickerShowing
        }.onEach {
            // checkedDuration is set before show() so that the picker opens on the current value.
            if (it.recordDurationPickerShowing) {
                mRecordDurationPicker.checkedDuration = it.recordDuration
                mRecordDurationPicker.show(this)
            } else {
                mRecordDurationPicker.dismiss()
            }
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.humanoidDetectOpened == new.humanoidDetectOpened
        }.onEach {
            viewBinding.humanoidSwitch.isChecked = it.humanoidDetectOpened
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.pirSensitivity == new.pirSensitivity
        }.onEach {
            // Three anchor icons and the two segments between them are recolored from the one
            // selected sensitivity.
            val checked = it.pirSensitivity
            viewBinding.run {
                lowAnchorIcon.setImageResource(
                    getSensitivityAnchorDrawableRes(
                        PirSensitivity.LOW,
                        checked
                    )
                )
                centreAnchorIcon.setImageResource(
                    getSensitivityAnchorDrawableRes(
                        PirSensitivity.MIDDLE,
                        checked
                    )
                )
                highAnchorIcon.setImageResource(
                    getSensitivityAnchorDrawableRes(
                        PirSensitivity.HIGH,
                        checked
                    )
                )
                // Each segment takes the color of its upper anchor. With MIDDLE selected,
                // lowToCentre is highlighted because MIDDLE <= MIDDLE, and centreToHigh stays
                // light because HIGH > MIDDLE.
                lowToCentre.setBackgroundColor(
                    getSensitivityAnchorBgColor(PirSensitivity.MIDDLE, checked)
                )
                centreToHigh.setBackgroundColor(
                    getSensitivityAnchorBgColor(PirSensitivity.HIGH, checked)
                )
            }
        }.launchWithLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.screenAlarmOpened == new.screenAlarmOpened
        }.onEach {
            // The flag is set around the write so the screenAlarmSwitch listener ignores this
            // programmatic change; it is cleared again straight after.
            mScreenAlarmSetByState = true
            viewBinding.screenAlarmSwitch.isChecked = it.screenAlarmOpened
            mScreenAlarmSetByState = false
        }.launchWithLifecycle(lifecycle)
    }

    /**
     * Relies on PirSensitivity ordering LOW < MIDDLE < HIGH. With HIGH selected, both MIDDLE and
     * HIGH give the blue color, so both segments are filled.
     */
    private fun getSensitivityAnchorBgColor(
        anchor: PirSensitivity,
        current: PirSensitivity
    ): Int {
        return if (anchor <= current) {
            // 当前灵敏度及更低的锚点背景色（选中/中间状态）
            getParseColor("#3BBEFF")
        } else {
            // 更高的锚点背景色（未选中）
            getParseColor("#DDEDFE")
        }
    }

    /**
     * For example, with MIDDLE selected, LOW gets the middle shape, MIDDLE the selected shape and
     * HIGH the normal shape.
     */
    private fun getSensitivityAnchorDrawableRes(
        anchor: PirSensitivity,
        current: PirSensitivity
    ): Int {
        // 锚点等于当前灵敏度为“选中态”，锚点低于当前为“中间态”，锚点高于当前为“未选中态”
        return if (anchor == current) {
            R.drawable.shape_sensitivity_level_state_selected
        } else if (anchor < current) {
            R.drawable.shape_sensitivity_level_state_middle
        } else {
            R.drawable.shape_sensitivity_level_state_normal
        }
    }

    /**
     * Builds a fresh dialog on every call. The user's choice is sent only from the positive
     * button, as WorkModeAlertUserAllow with the row position.
     */
    private fun showWorkModeAlertDialog(
        position: Int,
        title: String,
        message: String,
        showNotPromptButton: Boolean
    ) {
        // The checkbox listener updates this captured local, and the positive click reads it at
        // click time; it starts false, matching the checkbox's initial state.
        var notPrompt = false
        val builder = BottomAlertDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                getResStr(CustomR.string.btn_message_open),
                object : OnDialogClickListener {
                    override fun onClick(d: BottomAlertDialog) {
                        d.dismiss()
                        viewModel.sendViewIntent(
                            BatteryManageViewIntent.WorkModeAlertUserAllow(
                                position,
                                notPrompt
                            )
                        )
                    }
                }
            )
            .setNegativeButton(
                getResStr(CustomR.string.brirolin_cancel),
                object : OnDialogClickListener {
                    override fun onClick(d: BottomAlertDialog) {
                        d.dismiss()
                    }
                }
            )
        // The "don't prompt" checkbox is added only when the row asks for it; otherwise notPrompt
        // stays false.
        if (showNotPromptButton) {
            builder.setNotPromptButton(false, object : OnCheckedListener {
                override fun onCheckChanged(element: Boolean) {
                    notPrompt = element
                }
            })
        }
        val d = builder.build()
        // The disappear hook clears mWorkModeAlertDialog however the dialog closes.
        d.setOnDisappear {
            mWorkModeAlertDialog = null
        }
        mWorkModeAlertDialog = d
        d.show(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries a non-null WorkModeConfig under "arg_work_mode_config" is
        // forwarded; a cancel or an empty result is ignored.
        if (resultCode == RESULT_OK && data != null) {
            val result = data.getParcelableExtra<WorkModeConfig>("arg_work_mode_config")
            if (result != null) {
                viewModel.sendViewIntent(BatteryManageViewIntent.WorkTasksResult(result))
            }
        }
    }

    /**
     * Created through the viewModels() delegate, so the instance is kept across configuration
     * changes.
     */
    override val viewModel: BatteryManageViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityBatteryManageBinding =
        ActivityBatteryManageBinding::inflate

    /**
     * The extra keys match the ones onCreate reads. Without an explicit context, the top activity
     * from ActivityUtils is used.
     */
    companion object {
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            deviceSettingsInfo: DeviceSettingsInfo
        ) {
            context.startActivity(
                Intent(context, BatteryManageActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
                    .putExtra("arg_device_setting_info", deviceSettingsInfo)
            )
        }
    }
}
