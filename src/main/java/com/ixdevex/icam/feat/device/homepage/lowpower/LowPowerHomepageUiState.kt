/*
 * Holds the whole low-power homepage screen state in one data class, whose defaults describe an
 * online page that has not loaded yet, with empty lists and an UNKNOWN work mode.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.MessageDataBean

/**
 * Most fields are val, so changes go through copy(); startProtect, lastProtectStrategy and
 * showBufang are var and can also change in place, and equals still compares them.
 */
data class LowPowerHomepageUiState(
    val deviceName: String = "",
    val deviceType: String = "",
    val cardProvider: String? = null,
    val cardNumber: String? = null,
    val online: Boolean = true,
    val signal: Int = 0,
    val batteryLevel: Int = 0,
    val workMode: WorkMode = WorkMode.UNKNOWN,
    var startProtect: Int = 1,//保护设备开启关闭，默认开启
    var lastProtectStrategy: WorkMode = WorkMode.PERFORMANCE_FIRST,
    var showBufang :Boolean =false,
    val deviceServices: List<IconEntranceBean> = emptyList(),

    val events: List<MessageDataBean.ItemsBean> = emptyList(),
    val isLoading: Boolean = false,
    val deviceInfoDialogShowing :Boolean =false,
    val changeBufangEnd:Boolean =false,
    val qoe: Int = 0,
    val loaded: Boolean = false,
)
