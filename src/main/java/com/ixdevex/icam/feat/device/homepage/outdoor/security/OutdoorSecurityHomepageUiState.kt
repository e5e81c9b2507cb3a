/*
 * Holds the whole state of an outdoor security device homepage in one immutable value; every field
 * has a default, so a bare constructor call gives an empty screen that is not fetched, not loading
 * and has no popup or error view.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

import com.ixdevex.icam.feat.device.model.MessageTagState
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.http.entity.PopWindowBean

/**
 * As a data class, a new state is made with copy(), which keeps every field that is not named.
 */
data class OutdoorSecurityHomepageUiState(
    val deviceName: String = "",
    val cover: String? = null,
    val serviceShow: Boolean = false,
    val title: String = "",
    val content: String = "",
    val buttonText: String = "",
    val messageTags: List<MessageTagState> = emptyList(),
    val deviceServices: List<IconEntranceBean> = emptyList(),
    val message: List<MessageDataBean.ItemsBean> = emptyList(),
    val isFetched: Boolean = false,
    val isLoading: Boolean = false,
    val loadingCount: Int = 0,
    val popUpAd: PopWindowBean? = null,
    val isShowErrorView: Boolean = false,
)
