/*
 * Drives a paged install guide for one device. On construction it reads the device and a next-type
 * flag from the saved state. It then fills the state with two guide pages for AOV devices or six
 * for all others. The view reports swipes as ScrollTo and button presses as NextClick. The view
 * model keeps currentPosition in step with the pager and, depending on the flag, either advances
 * one page or emits NavSignalDetection carrying the same device.
 */
package com.ixdevex.icam.feat.device_setting.guide

import androidx.lifecycle.SavedStateHandle
import com.welveto.custom.R as AppbaseR
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.feat.device_setting.R
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class InstallGuideViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle
) : MviViewModel<InstallGuideViewIntent, InstallGuideUiState, InstallGuideUiEffect>({ InstallGuideUiState() }) {


    // Required navigation argument. The !! makes construction throw if it is absent, so every
    // later use treats it as present.
    private val deviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    // Accepted as any Number and narrowed to Int. With 1, NextClick goes straight to signal
    // detection from any page. With 0, NextClick pages through the guide first. Any other value
    // makes NextClick do nothing.
    private val nextType = savedStateHandle.get<Number>("arg_nex_type")!!.toInt()

    init {
        // AOV devices see only pages 1 and 2. Every other device sees pages 1 to 6, and list order
        // is the order the pager shows them.
        if (deviceItem != null && DeviceItemHelper.isAovDevice(deviceItem)) {
            setState(
                state.copy(
                    guidePages = mutableListOf<GuidePage>().apply {
                        add(
                            GuidePage(
                                R.drawable.install_guide_page1,
                                getResStr(AppbaseR.string.device_install_guide_page_desc1)
                            )
                        )
                        add(
                            GuidePage(
                                R.drawable.install_guide_page2,
                                getResStr(AppbaseR.string.device_install_guide_page_desc2)
                            )
                        )
                    }
                )
            )
        } else {
            setState(
                state.copy(
                    guidePages = mutableListOf<GuidePage>().apply {
                        add(
                            GuidePage(
                                R.drawable.install_guide_page1,
                                getResStr(AppbaseR.string.device_install_guide_page_desc1)
                            )
                        )
                        add(
                            GuidePage(
                                R.drawable.install_guide_page2,
                                getResStr(AppbaseR.string.device_install_guide_page_desc2)
                            )
                        )
                        add(
                            GuidePage(
                                R.drawable.install_guide_page3,
                                getResStr(AppbaseR.string.device_install_guide_page_desc3)
                            )
                        )
                        add(
                            GuidePage(
                                R.drawable.install_guide_page4,
                                getResStr(AppbaseR.string.device_install_guide_page_desc4)
                            )
                        )
                        add(
                            GuidePage(
                                R.drawable.install_guide_page5,
                                getResStr(AppbaseR.string.device_install_guide_page_desc5)
                            )
                        )
                        add(
                            GuidePage(
                                R.drawable.install_guide_page6,
                                getResStr(AppbaseR.string.device_install_guide_page_desc6)
                            )
                        )
                    }
                )
            )
        }
    }

    // ScrollTo only mirrors the pager's position. NextClick either moves the position itself or
    // hands off to signal detection.
    override fun onViewIntent(viewIntent: InstallGuideViewIntent) {
        when (viewIntent) {
            is InstallGuideViewIntent.ScrollTo -> {
                // A swipe that lands on the page already shown emits no new state.
                if (viewIntent.position != state.currentPosition) {
                    setState(
                        state.copy(
                            currentPosition = viewIntent.position
                        )
                    )
                }
            }

            InstallGuideViewIntent.NextClick -> {
                if (nextType == 1) {
                    sendUiEffect(InstallGuideUiEffect.NavSignalDetection(deviceItem))
                } else if (nextType == 0) {
                    // The last index is size - 1. With six pages, a click on position 5 navigates,
                    // while on positions 0 through 4 it moves one page on.
                    if (state.currentPosition >= state.guidePages.size - 1) {
                        //ui到最后一页，则进入信号检测
                        sendUiEffect(InstallGuideUiEffect.NavSignalDetection(deviceItem))
                    } else {
                        // The view must follow this new position to keep the pager in step. For
                        // example, position 2 becomes 3.
                        setState(state.copy(currentPosition = state.currentPosition + 1))
                    }
                }
            }
        }
    }
}
