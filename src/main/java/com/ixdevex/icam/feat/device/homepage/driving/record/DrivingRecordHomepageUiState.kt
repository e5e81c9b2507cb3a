/*
 * Immutable state for the driving-record homepage; every field has a default, so the empty
 * constructor builds the initial state.
 */
package com.ixdevex.icam.feat.device.homepage.driving.record

import com.tg.data.http.entity.DriveRecord
import com.tg.data.http.entity.IconEntranceBean

data class DrivingRecordHomepageUiState(
    val deviceName: String = "",
    val deviceServices: List<IconEntranceBean> = emptyList(),
    val isExpired: Boolean = false,
    val address: String = "---",
    val speedData: SpeedData = SpeedData(),
    val isForeign: Boolean = false,
    val isForeignPro: Boolean = false,
    val driveRecords: List<DriveRecord> = emptyList(),
    val isLoading: Boolean = false,
    val loadingCount: Int = 0,
)
