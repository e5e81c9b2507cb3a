/*
 * Shows the detection-lighting on/off screen for one device, with the state held in
 * DetectorViewModel. Taps on the two rows send OnCheckStatus intents to the view model. The screen
 * redraws only from uiState (checked row and loading spinner), and it shows toasts from uiEffect.
 * onCreate sends OnInitialize with the uuid from the launch Intent after the header and listeners
 * are ready.
 */
package com.ixdevex.icam.feat.deviceyardlamp.detector

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.common.bundle.delegates.StringExtras
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.mapSingleWithChanged
import com.ixdevex.icam.feat.deviceyardlamp.databinding.ActivityLampDetectorBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filterIsInstance

@AndroidEntryPoint
class DetectorActivity : Hilt_DetectorActivity<ActivityLampDetectorBinding, DetectorViewModel>() {

    private val uuid by StringExtras(ARG_UUID)

    override val bindingInflater: (LayoutInflater) -> ActivityLampDetectorBinding =
        ActivityLampDetectorBinding::inflate

    override val viewModel by viewModels<DetectorViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        setupCheckBox()
        // Sent last, so the rows already have their listeners when the view model starts its work.
        viewModel.setIntent(DetectorViewIntent.OnInitialize(uuid = uuid))
    }

    private fun setupHeader() {
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.run {
            setBackgroundColor(statusBarColor)
            setTitle(getResStr(com.ixdevex.icam.feat.deviceyardlamp.R.string.detection_on_light_setting_title))
        }
    }

    private fun setupCheckBox() {
        viewBinding.open.run {
            // The inner checkbox cannot take touches, so a tap reaches the row's listener and the
            // checkmark only changes when uiState changes.
            mCheckBox.isClickable = false
            mCheckBox.isEnabled = false
            setOnClickListener {
                // Asks for the open state. Nothing changes on screen until the view model emits a
                // new isOpen value.
                viewModel.setIntent(DetectorViewIntent.OnCheckStatus(isOpen = true))
            }
        }

        viewBinding.close.run {
            mCheckBox.isClickable = false
            mCheckBox.isEnabled = false
            setOnClickListener {
                viewModel.setIntent(DetectorViewIntent.OnCheckStatus(isOpen = false))
            }
        }
    }

    override fun onCollectUiEffect() {
        // Only Toast effects are handled here. Any other DetectorUiEffect subtype is dropped by
        // filterIsInstance.
        viewModel.uiEffect.filterIsInstance<DetectorUiEffect.Toast>().launchIn(lifecycle) {
            showToast(it.msg)
        }
    }

    override fun onCollectUiState() {
        // isOpen is compared as a number: 1 checks the open row, 0 checks the close row, and any
        // other value leaves both unchecked.
        viewModel.uiState.mapSingleWithChanged { it.isOpen }.launchIn(lifecycle) {
            viewBinding.open.setChecked(it == 1)
            viewBinding.close.setChecked(it == 0)
        }

        viewModel.uiState.mapSingleWithChanged { it.isLoading }.launchIn(lifecycle) {
            // A delay of 1000 ms is passed to showLoading, while hideLoading is called with no
            // delay.
            if (it) showLoading(delayMillis = 1000) else hideLoading()
        }
    }

    companion object {

        /**
         * Must match the key used by starter below. It has the same string as
         * LampSettingActivity's key.
         */
        private const val ARG_UUID = "arg_device_uuid"

        /**
         * The default context is resolved per call to the current top activity.
         */
        fun starter(context: Context = ActivityUtils.getTopActivity(), uuid: String) {
            context.startActivity(Intent(context, DetectorActivity::class.java).apply {
                putExtra(ARG_UUID, uuid)
            })
        }
    }
}
