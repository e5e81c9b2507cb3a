/*
 * Shows a device's internal and external SIM cards and lets the user choose which one is active,
 * with the choice held as a pair of mutually exclusive switches. UI state flows from the view
 * model into separate collectors, one per field, so each view updates only when its own field
 * changes. A switch click opens a confirmation dialog. Confirming sends a SwitchSimCard intent,
 * while cancelling or a RestoreSwitchState effect resets both switches from the current state. A
 * non-cancelable progress dialog stays up while the state reports a switch in progress.
 */
package com.tg.app.activity.device.settings.sim

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.drake.spannable.addSpan
import com.drake.spannable.span.ColorSpan
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.brirolin.base.toolkit.ClipboardUtils
import com.tg.app.R
import com.tg.app.databinding.ActivitySimSettingsBinding
import com.tg.appcommon.android.TGAlertDialog
import com.tg.data.bean.DeviceItem

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class SimSettingsActivity :
    Hilt_SimSettingsActivity<
        ActivitySimSettingsBinding,
        SimSettingsViewModel,
        >() {
    override val viewModel: SimSettingsViewModel by viewModels()
    override val bindingInflater: (LayoutInflater) -> ActivitySimSettingsBinding =
        ActivitySimSettingsBinding::inflate
    /**
     * Filled from the launch extra in onCreate; it stays null when the extra is absent or is not a
     * DeviceItem.
     */
    private var deviceItem: DeviceItem? = null
    /**
     * While true, switch clicks are ignored. Both setupSwitchListeners and the block posted by the
     * selection collector set it to false.
     */
    private var isInitializing: Boolean = true
    /**
     * Holds the progress dialog currently on screen so hideSwitchingDialog can dismiss it; it is
     * null when none is shown.
     */
    private var switchingDialog: TGAlertDialog? = null

    companion object {
        /**
         * 启动页面
         *
         * @param context 上下文
         * @param deviceItem 设备项
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
        ) {
            // The extra key must match the one read in onCreate. When no context is passed, the
            // top activity from ActivityUtils is used.
            context.startActivity(
                Intent(context, SimSettingsActivity::class.java)
                    .putExtra("arg_device_item", deviceItem),
            )
        }
    }

    /**
     * 显示切换中对话框
     */
    private fun showSwitchingDialog() {
        // The dialog is non-cancelable and has no buttons, so the user cannot close it; only
        // hideSwitchingDialog removes it, once isSwitching becomes false.
        switchingDialog =
            TGAlertDialog(this)
                .builder(
                    com.module.appcommon.R.layout.dialog_custom_style8_loading,
                    true,
                    false,
                    1.0f,
                    1.0f,
                ).setCancelable(false)
                .noButtons()
                .setMessage(getResStr(com.welveto.custom.R.string.text_sim_switching_wait))
        switchingDialog?.show()
    }

    /**
     * 隐藏切换中对话框
     */
    private fun hideSwitchingDialog() {
        switchingDialog?.dismiss()
        // Cleared so that a further hide call does nothing until a new dialog is shown.
        switchingDialog = null
    }

    /**
     * 恢复开关状态
     */
    private fun restoreSwitchState() {
        // Reads the state's current value once instead of collecting it, because this runs in
        // response to a cancel or an effect.
        val isInternalCardSelected = viewModel.uiState.value.isInternalCardSelected
        // Check-change listeners are removed first so the programmatic isChecked writes below are
        // not reported as user changes.
        viewBinding.switchInternalSim.setOnCheckedChangeListener(null)
        viewBinding.switchExternalSim.setOnCheckedChangeListener(null)
        // The two switches always take opposite values, for example true/false when the internal
        // card is selected.
        viewBinding.switchInternalSim.isChecked = isInternalCardSelected
        viewBinding.switchExternalSim.isChecked = !isInternalCardSelected
        setupSwitchListeners("a")
    }

    /**
     * 处理UI状态更新
     *
     * 当页面状态发生变化时,更新UI以反映最新的状态
     */
    override fun onCollectUiState() {
        // Each collector compares only one field, so it runs only when that field changes; the
        // first state is always emitted, so the initial loading flag is applied.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach { state ->
                if (state.isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isInternalCardSelected == new.isInternalCardSelected }
            .onEach { state ->
                viewBinding.switchInternalSim.isChecked = state.isInternalCardSelected
                viewBinding.switchExternalSim.isChecked = !state.isInternalCardSelected
                // post defers the block until after the current main-thread work, so the click
                // listeners are reinstalled and clicks re-enabled only after the new checked
                // values are applied.
                viewBinding.root.post {
                    setupSwitchListeners("b")
                    isInitializing = false
                }
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isSwitching == new.isSwitching }
            .onEach { state ->
                if (state.isSwitching) {
                    showSwitchingDialog()
                } else {
                    hideSwitchingDialog()
                }
                // Both switches are disabled during a switch, so a second request cannot start
                // while the progress dialog is up.
                viewBinding.switchInternalSim.isEnabled = !state.isSwitching
                viewBinding.switchExternalSim.isEnabled = !state.isSwitching
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.internalCardType == new.internalCardType }
            .onEach { state ->
                updateSimType(viewBinding.tvInternalSimType, state.internalCardType)
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.internalCardInfo == new.internalCardInfo }
            .onEach { state ->
                viewBinding.tvInternalSimNum.apply {
                    // A blank ICCID becomes null and takes the masked branch. A non-blank one is
                    // shown followed by the copy label, styled in blue and bold.
                    state.internalCardInfo.iccId.ifBlank { null }?.let {
                        text =
                            it.addSpan(
                                getString(com.welveto.custom.R.string.sim_card_num_copy),
                                listOf(ColorSpan("#6abcfc"), StyleSpan(Typeface.BOLD)),
                            )
                        isEnabled = true
                    } ?: run {
                        text = "******************"
                        // Disabling the view means it receives no clicks, so the copy handler in
                        // setupListener only runs for a non-blank ICCID.
                        isEnabled = false
                    }
                }

                // 更新运营商类型显示
                viewBinding.tvInternalSimType.apply {
                    // Writes the same TextView as the internalCardType collector, so whichever of
                    // the two emits last decides the shown carrier. A blank identifier shows the
                    // unknown label and icon.
                    state.internalCardInfo.carrierIdentifier.ifBlank { null }?.let {
                        updateSimType(this, it)
                    } ?: run {
                        text = getResStr(com.welveto.custom.R.string.text_unknown)
                        setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_sim_unknown,
                            0,
                            0,
                            0,
                        )
                    }
                }
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.externalCardType == new.externalCardType }
            .onEach { state ->
                updateSimType(viewBinding.tvExternalSimType, state.externalCardType)
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.externalCardInfo == new.externalCardInfo }
            .onEach { state ->
                viewBinding.tvExternalSimNum.apply {
                    // Follows the same masking and copy-label rules as the internal card.
                    state.externalCardInfo.iccId.ifBlank { null }?.let {
                        text =
                            it.addSpan(
                                getString(com.welveto.custom.R.string.sim_card_num_copy),
                                listOf(ColorSpan("#6abcfc"), StyleSpan(Typeface.BOLD)),
                            )
                        isEnabled = true
                    } ?: run {
                        text = "******************"
                        isEnabled = false
                    }
                }

                // 更新运营商类型显示
                viewBinding.tvExternalSimType.apply {
                    // Can overwrite what the externalCardType collector set, and falls back to
                    // unknown on a blank identifier.
                    state.externalCardInfo.carrierIdentifier.ifBlank { null }?.let {
                        updateSimType(this, it)
                    } ?: run {
                        text = getResStr(com.welveto.custom.R.string.text_unknown)
                        setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_sim_unknown,
                            0,
                            0,
                            0,
                        )
                    }
                }
            }.launchWithLifecycle(lifecycle)
    }

    /**
     * 更新运营商显示
     *
     * @param textView 要更新的TextView
     * @param carrier 运营商标识
     */
    private fun updateSimType(
        textView: TextView,
        carrier: String,
    ) {
        // Matching is exact and case-sensitive. For example, "China_Mobile" or an empty string
        // falls to the else branch and shows the unknown label and icon.
        when {
            carrier == "china_mobile" -> {
                textView.text = "中国移动"
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_sim_mobile,
                    0,
                    0,
                    0,
                )
            }

            carrier == "china_telecom" -> {
                textView.text = "中国电信"
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_sim_telecom,
                    0,
                    0,
                    0,
                )
            }

            carrier == "china_unicom" -> {
                textView.text = "中国联通"
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_sim_unicom,
                    0,
                    0,
                    0,
                )
            }

            else -> {
                textView.text = getResStr(com.welveto.custom.R.string.text_unknown)
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_sim_unknown,
                    0,
                    0,
                    0,
                )
            }
        }
    }

    /**
     * 处理UI效果
     *
     * 处理页面中的一次性事件，如Toast消息等
     */
    override fun onCollectUiEffect() {
        // Effects are one-shot events, each handled once as it arrives. Toast and BottomToast
        // differ only in which toast helper shows the message.
        viewModel.uiEffect
            .onEach { effect: SimSettingsEffect ->
                when (effect) {
                    is SimSettingsEffect.Toast -> showToast(effect.msg)
                    is SimSettingsEffect.BottomToast -> showCenterBlackToast(effect.msg)
                    is SimSettingsEffect.RestoreSwitchState -> restoreSwitchState()
                }
            }.launchWithLifecycle(lifecycle)
    }

    /**
     * 页面创建
     *
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelableExtra is used; older versions use the deprecated
        // untyped call, and the safe cast yields null if the extra is of another type.
        deviceItem =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>("arg_device_item") as? DeviceItem
            }
        setupHeader()
        setupListener()
        // Installs the click handlers right away and clears isInitializing; the selection
        // collector later installs them again after applying the checked state.
        setupSwitchListeners("")
    }

    /**
     * 设置页面头部
     */
    private fun setupHeader() {
        statusBarColor = Color.TRANSPARENT
        titleBar.visibility = View.GONE
        isSafeZoneMode = false
        // With the status bar transparent and the title bar hidden, the header is padded by the
        // status bar height so its content starts below the status bar.
        viewBinding.header.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
    }

    /**
     * 设置监听器
     *
     * 设置页面中的点击事件监听器
     */
    private fun setupListener() {
        viewBinding.apply {
            tvBack.setOnClickListener {
                finish()
            }
            tvInternalSimNum.setOnClickListener {
                // 复制内置卡ICCID
                val iccId = viewModel.uiState.value.internalCardInfo.iccId
                // Copies the ICCID from the current state rather than the view text, which also
                // carries the copy label.
                ClipboardUtils.copyToClipboard(this@SimSettingsActivity, iccId)
                showCenterBlackToast(com.welveto.custom.R.string.device_copy_iccid_success)
            }
            tvExternalSimNum.setOnClickListener {
                // 复制外置卡ICCID
                val iccId = viewModel.uiState.value.externalCardInfo.iccId
                ClipboardUtils.copyToClipboard(this@SimSettingsActivity, iccId)
                showCenterBlackToast(com.welveto.custom.R.string.device_copy_iccid_success)
            }
        }
    }

    /**
     * 设置开关监听器
     */
    private fun setupSwitchListeners(caller: String) {
        viewBinding.apply {
            // Both switches open the same dialog and differ only in the log tag. The dialog is
            // driven by the selection in the state, not by the switch's own checked value.
            switchInternalSim.setOnClickListener {
                if (isInitializing) {
                    return@setOnClickListener
                }
                val isInternalSelected = viewModel.uiState.value.isInternalCardSelected
                showReminderDialog(isInternalSelected, "3")
            }
            switchExternalSim.setOnClickListener {
                if (isInitializing) {
                    return@setOnClickListener
                }
                val isInternalSelected = viewModel.uiState.value.isInternalCardSelected
                showReminderDialog(isInternalSelected, "4")
            }
            // Setting this here means clicks work as soon as the listeners are installed from
            // onCreate.
            isInitializing = false
        }
    }

    /**
     * 显示提醒对话框
     *
     * @param isCheckedInternal 内置卡是否选中
     */
    private fun showReminderDialog(
        isCheckedInternal: Boolean,
        caller: String,
    ) {
        Log.d("TG_DeviceClient_SimSettingsViewModel", "showReminderDialog $isCheckedInternal $caller")
        // The title asks to move to the card that is not currently selected. For example,
        // isCheckedInternal true asks for confirmation to switch to the external card.
        val title =
            if (isCheckedInternal) {
                getResStr(com.welveto.custom.R.string.text_confirm_switch_to_external_card)
            } else {
                getResStr(com.welveto.custom.R.string.text_confirm_switch_to_internal_card)
            }
        TGAlertDialog(this)
            .builder(
                com.module.appcommon.R.layout.dialog_custom_style7,
                true,
                false,
                1.0f,
                1.0f,
            ).setCancelable(false)
            .setTitle(title)
            .setMessage(getResStr(com.welveto.custom.R.string.text_switch_card_friendly_reminder))
            .setPositiveButton(getResStr(com.welveto.custom.R.string.message_sure)) {
                // 发送切换意图
                viewModel.sendViewIntent(
                    SimSettingsViewIntent.SwitchSimCard(isCheckedInternal),
                )
            }.setNegativeButton(getResStr(com.welveto.custom.R.string.brirolin_cancel)) {
                // Cancelling resets both switches from the state, undoing any toggle the click
                // left on the view.
                restoreSwitchState()
            }.show()
    }
}
