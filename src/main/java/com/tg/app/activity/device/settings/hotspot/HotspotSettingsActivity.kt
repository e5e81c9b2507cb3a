/*
 * Hosts the hotspot settings pages in one fragment container: the info page opens first, and the
 * change-password page slides in when the view model asks for it. The DeviceItem comes in as the
 * "arg_device_item" intent extra. Effects from the view model trigger navigation or toasts.
 * Changes of the state's loading flag show or hide the loading view. Back presses pop the fragment
 * back stack and close the activity only when the stack is empty.
 */
package com.tg.app.activity.device.settings.hotspot

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.tg.app.R
import com.tg.app.databinding.ActivityHotspotSettingsBinding
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class HotspotSettingsActivity : Hilt_HotspotSettingsActivity<ActivityHotspotSettingsBinding, HotspotSettingsViewModel>() {

    /**
     * Set in onCreate; stays null if the extra is missing or is not a DeviceItem.
     */
    private var deviceItem: DeviceItem? = null

    override val viewModel: HotspotSettingsViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityHotspotSettingsBinding =
        ActivityHotspotSettingsBinding::inflate

    companion object {
        /**
         * Lets Java callers use HotspotSettingsActivity.start without going through Companion.
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
        ) {
            // The key must match the one read in onCreate.
            with(Intent(context, HotspotSettingsActivity::class.java).putExtra("arg_device_item", deviceItem)) {
                context.startActivity(this)
            }
        }
    }

    /**
     * 打开子 Fragment（切换到 fragmentContainer）
     * 动效：进右出左
     */
    private fun openFragment(fragment: Fragment) {
        // The first two animations play when opening and the last two when the back stack is
        // popped; addToBackStack lets the back callback undo this replace.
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

    /**
     * 顶部留白（状态栏高度）
     */
    private fun setupHeader() {
        // Hides the title bar and pads the container by the status bar height, so fragment content
        // starts below the transparent status bar.
        statusBarColor = Color.TRANSPARENT

        titleBar.visibility = View.GONE
        isSafeZoneMode = false
        val top = BarUtils.getStatusBarHeight()
        viewBinding.fragmentContainer.setPadding(0, top, 0, 0)
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                HotspotSettingsEffect.NavOpenChangePassword -> {
                    // 打开修改密码页
                    openFragment(HotspotChangePasswordFragment.newInstance())
                }

                is HotspotSettingsEffect.Toast -> {
                    showToast(it.msg)
                }

                is HotspotSettingsEffect.CenterToast -> {
                    showCenterBlackToast(it.msg)
                }
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        // The comparator treats states with the same isLoading as equal, so loading is shown or
        // hidden only when the flag flips, not on password or count changes.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isLoading == new.isLoading
        }.onEach {
            if (it.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getter; older versions use the untyped one plus a safe
        // cast.
        deviceItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("arg_device_item") as? DeviceItem
        }
        setupHeader()
        // On recreation the fragment manager restores its fragments, so adding the info page again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // 默认打开信息页
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, HotspotInfoFragment.newInstance())
                .commit()
        }

        onBackPressedDispatcher.addCallback(this) {
            val fm = supportFragmentManager
            // A count of zero means the info page is showing, so the activity finishes.
            if (fm.backStackEntryCount == 0) finish() else fm.popBackStack()
        }
    }
}
