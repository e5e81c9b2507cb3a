/*
 * Shows the device hotspot's Wi-Fi name and default-password hint, and lets the user open the
 * password change flow or leave the screen. On view creation, click listeners are wired first,
 * then initUi reads the device from the host activity's intent and fills the texts. The view model
 * is scoped to the activity, so uiState loading changes drive the loading indicator here and taps
 * reach the same instance other screens of that activity use.
 */
package com.tg.app.activity.device.settings.hotspot

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.welveto.custom.R
import com.ixdevex.icam.core.base.app.AppFragment
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.tg.app.databinding.FragmentHotspotInfoBinding
import com.tg.appcommon.android.FontUtil
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class HotspotInfoFragment : Hilt_HotspotInfoFragment<FragmentHotspotInfoBinding, HotspotSettingsViewModel>() {
    companion object {
        fun newInstance() = HotspotInfoFragment()
    }

    /**
     * activityViewModels returns the host activity's instance, so any view intent sent here is
     * handled by that shared view model rather than one owned by this fragment.
     */
    override val viewModel: HotspotSettingsViewModel by activityViewModels()

    override val bindingInflater: (
        LayoutInflater,
        ViewGroup?,
        Boolean
    ) -> FragmentHotspotInfoBinding =
        FragmentHotspotInfoBinding::inflate

    @Suppress("DEPRECATION")
    private fun initUi() {
        // Reads the DeviceItem under "arg_device_item", using the typed overload from API 33 and a
        // safe cast before it; a missing or wrong-typed extra gives null and leaves the Wi-Fi name
        // view untouched.
        val deviceItem = requireActivity().intent?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableExtra("arg_device_item", DeviceItem::class.java)
            } else {
                it.getParcelableExtra<Parcelable>("arg_device_item") as? DeviceItem
            }
        }
        if (deviceItem != null) {
            val wifiNameAppend = "xxxx_${deviceItem.uuid}"
            val wifiNameText = getString(R.string.wifi_name)
            val fullText = "$wifiNameText: $wifiNameAppend"
            val spannable = SpannableString(fullText)
            val color = ContextCompat.getColor(requireContext(), R.color.black)
            // For a label "Name", fullText is "Name: xxxx_ab", so the span runs from index 5 to 13
            // and colors the space and suffix black while the label keeps its layout color.
            spannable.setSpan(
                ForegroundColorSpan(color),
                wifiNameText.length + 1, // 从冒号后的空格开始
                fullText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            viewBinding.tvWifiName.text = spannable
            viewBinding.tvWifiName.typeface = FontUtil.getDisplayBold()
        }
        val tip1 = getString(R.string.text_default_hotspot_password)
        val tip2 = getString(R.string.text_restoring_factory_settings_password)
        // The second hint goes on its own line after the fixed digits.
        val tip = "$tip1 1234567890 \n$tip2"
        viewBinding.tvBottomTip.text = tip

        // A clickable root takes taps on blank areas, so they do not fall through to views behind
        // this fragment.
        viewBinding.root.isClickable = true
        viewBinding.root.isFocusable = true
    }

    override fun onCollectUiState() {
        // The comparator treats states with equal isLoading as unchanged, so showLoading or
        // hideLoading runs once per flip rather than on every state update.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach {
                if (it.isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            .launchWithLifecycle(lifecycle)
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.password == new.password }
            .onEach {
                it.password.length
            }.launchWithLifecycle(lifecycle)


    }

    override fun onCollectUiEffect() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.tvChangeHotspot.setOnClickListener {
            viewModel.sendViewIntent(HotspotSettingsViewIntent.OpenChangePassword)
        }

        // 设置返回按钮点击事件
        viewBinding.btnBack.setOnClickListener {
            // Finishing the activity closes the whole screen, not only this fragment.
            requireActivity().finish()
        }
        initUi()
    }
}
