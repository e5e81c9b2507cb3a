/*
 * Snapshot of the trailcam homepage screen: device name, service entries, expiry and foreign
 * flags, address text, loading flag and count, messages and message tags, with defaults for the
 * empty screen.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

import com.ixdevex.icam.feat.device.model.MessageTagState
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.MessageDataBean

data class TrailcamHomepageUiState(
    val deviceName: String = "",
    val deviceServices: List<IconEntranceBean> = emptyList(),
    val isExpired: Boolean = false,
    val address: String = "---",
    val isForeign: Boolean = false,
    val isLoading: Boolean = false,
    val loadingCount: Int = 0,
    val message: List<MessageDataBean.ItemsBean> = emptyList(),
    val messageTag: List<MessageTagState> = emptyList()
)
