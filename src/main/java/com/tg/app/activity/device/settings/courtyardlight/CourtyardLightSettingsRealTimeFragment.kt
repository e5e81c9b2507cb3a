/*
 * Shows a courtyard light's on/off switch and brightness slider. User changes go to the view model
 * as intents, and its uiState is mirrored back into the views. Turning the light on needs a
 * confirmation dialog, while brightness is sent only when a drag ends. Listeners are attached in
 * onViewCreated before the current switch state and brightness are requested.
 */
package com.tg.app.activity.device.settings.courtyardlight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.tg.app.databinding.FragmentCourtyardLightSettingsRealTimeBinding
import com.tg.appcommon.android.TGAlertDialog
import com.widget.OnRangeChangedListener
import com.widget.RangeSeekBar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

/**
 * 庭院灯Settings实时设置Fragment
 */
@AndroidEntryPoint
class CourtyardLightSettingsRealTimeFragment : Hilt_CourtyardLightSettingsRealTimeFragment<
        FragmentCourtyardLightSettingsRealTimeBinding,
        CourtyardLightViewModel
        >() {

    companion object {
        @JvmStatic
        fun newInstance() = CourtyardLightSettingsRealTimeFragment()
    }

    // The view model is scoped to this fragment by viewModels().
    override val viewModel: CourtyardLightViewModel by viewModels()

    /** 设置ViewBinding创建函数 */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCourtyardLightSettingsRealTimeBinding =
        FragmentCourtyardLightSettingsRealTimeBinding::inflate

    /** 设置监听 */
    private fun setupListener() {
        // By the time this runs the click has already toggled isChecked, so the view is compared
        // with the model state. Turning off is sent at once, turning on waits for the dialog, and
        // any other mismatch puts the view back to the model value.
        viewBinding.switchLight.setOnClickListener {
            val stateOpen = viewModel.uiState.value.isOpen
            val isChecked = viewBinding.switchLight.isChecked
            if (stateOpen && !isChecked) {
                viewModel.sendViewIntent(CourtyardLightViewIntent.SetLightOpenState(false))
            } else if (!stateOpen && isChecked) {
                // The switch stays checked while the dialog is open, and only the dialog's buttons
                // resolve it.
                showSwitchDialog(true)
            } else {
                viewBinding.switchLight.setChecked(stateOpen)
            }
        }

        // SeekBar
        viewBinding.sbBrightness.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Only user drags update the label, and the model is not told yet. Values below 1
                // show as 1, so 0.4 becomes 0 and then "1%".
                if (isFromUser && view != null) {
                    val progress = leftValue.toInt()
                    val percent = if (progress < 1) 1 else progress
                    viewBinding.tvBrightnessNum.text = "$percent%"
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                if (isLeft && view != null) {
                    // The left thumb's progress is sent once per drag, when the touch ends.
                    val progress = view.leftSeekBar.progress.toInt()
                    viewModel.sendViewIntent(CourtyardLightViewIntent.SetBrightness(progress))
                }
            }

            // Progress is returned unchanged, so the slider applies no snapping.
            override fun onModifyProgress(progress: Float): Float {
                return progress
            }

        })

        // 更多设置按钮
        viewBinding.layoutMoreSettings.setOnClickListener {
            // Both "more settings" views open the same activity, and neither does anything while
            // deviceItem is null.
            viewModel.deviceItem?.let {
                CourtyardLightActivity.start(requireContext(), it)
            }
        }

        viewBinding.btnMoreSettings.setOnClickListener {
            viewModel.deviceItem?.let {
                CourtyardLightActivity.start(requireContext(), it)
            }
        }
    }

    /** 显示切换对话框 */
    private fun showSwitchDialog(open: Boolean) {
        TGAlertDialog(requireActivity())
            .builder(com.module.appcommon.R.layout.dialog_custom_style7, true, false, 1f, 1f)
            .setCancelable(false)
            .setTitle(getResStr(com.welveto.custom.R.string.text_light_switch_mode_hint))
            .setPositiveButton(getResStr(com.welveto.custom.R.string.text_still_on)) {
                // The intent is sent only if the model still differs from the requested state, so
                // a change that arrived while the dialog was open is not sent again.
                if (open != viewModel.uiState.value.isOpen) {
                    viewModel.sendViewIntent(CourtyardLightViewIntent.SetLightOpenState(open))
                }
            }
            .setNegativeButton(getResStr(com.welveto.custom.R.string.brirolin_cancel)) {
                // Cancel puts the switch back to the model's current state.
                viewBinding.switchLight.isChecked = viewModel.uiState.value.isOpen
            }
            .show()
    }

    override fun onCollectUiEffect() {
        // Effects are collected under the fragment lifecycle, and only the two toast kinds are
        // handled here.
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is CourtyardLightEffect.Toast -> {
                    showToast(effect.msg)
                }

                is CourtyardLightEffect.BottomToast -> {
                    showBottomBlackToast(effect.msg)
                }

                // Page changes are the activity's.
                else -> {}
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        // Each field gets its own collector with distinctUntilChanged keyed on that field, so a
        // brightness update never rewrites the switch and the reverse.
        val state = viewModel.uiState

        // Light开关状态监听
        state.distinctUntilChanged { old, new -> old.isOpen == new.isOpen }
            .onEach { state ->
                viewBinding.switchLight.isChecked = state.isOpen
            }
            .launchWithLifecycle(lifecycle)

        // Brightness监听
        state.distinctUntilChanged { old, new -> old.brightness == new.brightness }
            .onEach { state ->
                val brightness = state.brightness.coerceIn(1, 100)
                // Brightness is clamped to 1..100 for both the label and the slider, so 0 shows
                // "1%" and 130 shows "100%".
                viewBinding.tvBrightnessNum.text = "$brightness%"
                viewBinding.sbBrightness.setProgress(brightness.toLong())
            }
            .launchWithLifecycle(lifecycle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forces the root to fill its parent, and builds new FrameLayout params if the view has
        // none.
        view.layoutParams = view.layoutParams?.apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        } ?: FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // Listeners are attached before the state requests below.
        setupListener()

        // Requests are sent only when a device is present. Their results reach the views through
        // the uiState collectors.
        viewModel.deviceItem?.let {
            viewModel.sendViewIntent(CourtyardLightViewIntent.GetLightOpenState)
            viewModel.sendViewIntent(CourtyardLightViewIntent.GetBrightness)
        }
    }
}
