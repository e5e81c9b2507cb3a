/*
 * Hosts the pet feeder's dispense-food voice settings screens in one fragment container. It reads
 * a DeviceItem from the launching intent and shows the entry fragment on first creation. When the
 * view model emits NavOpenAddRecord, it swaps in the record fragment on the back stack. The view
 * model's uiEffect flow drives toasts and navigation, while uiState only toggles the loading
 * indicator. The camera listener is registered in onResume and unregistered in onPause and
 * onDestroy.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.databinding.ActivityDispenseFoodVoiceSettingsBinding
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class DispenseFoodVoiceSettingsActivity :
    Hilt_DispenseFoodVoiceSettingsActivity<ActivityDispenseFoodVoiceSettingsBinding, DispenseFoodVoiceSettingsViewModel>() {

    /**
     * Filled in onCreate from the intent extra; it stays null when the extra is missing or is not
     * a DeviceItem.
     */
    private var deviceItem: DeviceItem? = null

    override val viewModel: DispenseFoodVoiceSettingsViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityDispenseFoodVoiceSettingsBinding =
        ActivityDispenseFoodVoiceSettingsBinding::inflate

    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            context.startActivity(
                Intent(context, DispenseFoodVoiceSettingsActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33 and later use the typed overload. Older versions use the untyped call with a safe
        // cast, so a wrong type gives null instead of throwing.
        deviceItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("arg_device_item") as? DeviceItem
        }

        setupHeader()

        // On recreation the fragment manager restores the shown fragment itself, so replacing it
        // again would reset navigation to the entry screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, DispenseFoodVoiceEntryFragment.newInstance())
                .commit()
        }

        // Each back press pops one opened fragment. The entry fragment is not on the back stack,
        // so with an empty stack the activity finishes.
        onBackPressedDispatcher.addCallback(this) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is active only while the screen is resumed.
        viewModel.registerCameraListener()
    }

    override fun onPause() {
        super.onPause()
        viewModel.unregisterCameraListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This repeats the onPause unregister, so unregisterCameraListener is called twice on a
        // normal teardown.
        viewModel.unregisterCameraListener()
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect
            .onEach { effect ->
                when (effect) {
                    is DispenseFoodVoiceSettingsEffect.Toast -> showToast(effect.msg)
                    is DispenseFoodVoiceSettingsEffect.BottomToast -> showCenterBlackToast(effect.msg)
                    is DispenseFoodVoiceSettingsEffect.NavOpenAddRecord -> {
                        openFragment(DispenseFoodVoiceRecordFragment.newInstance())
                    }
                    is DispenseFoodVoiceSettingsEffect.RecordingPlaybackReady,
                    is DispenseFoodVoiceSettingsEffect.RecordingSaved -> Unit
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.isLoading == new.isLoading
            }
            .onEach { state ->
                if (state.isLoading) showLoading() else hideLoading()
            }
            .launchWithLifecycle(lifecycle)
    }

    private fun setupHeader() {
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = View.GONE
        // The title bar is hidden and the status bar is transparent, so content would draw under
        // the status bar without the padding below.
        setSafeZoneMode(false)

        val statusBarHeight = BarUtils.getStatusBarHeight()
        viewBinding.fragmentContainer.setPadding(0, statusBarHeight, 0, 0)
    }

    private fun openFragment(fragment: Fragment) {
        // The animations are enter, exit, popEnter and popExit in that order. addToBackStack lets
        // the back callback pop this fragment with the reverse slide.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                com.module.commonui.R.anim.slide_in_right,
                com.module.commonui.R.anim.slide_out_left,
                com.module.commonui.R.anim.slide_in_left,
                com.module.commonui.R.anim.slide_out_right,
            )
            .replace(R.id.fragmentContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

}
