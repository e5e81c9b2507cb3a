package com.ixdevex.icam.feat.device.homepage.reader.companion

import com.ixdevex.icam.feat.device.homepage.reader.companion.bean.WeekCalendar
import java.time.LocalDate

/**
 * What the reading-companion home page shows. weekDate holds the last seven days ending today;
 * currentWeekPosition is the selected day in it, and the day's counts and study time follow it.
 */
data class AiReaderCompanionUiState(
    val deviceName: String = "",
    val cover: String? = null,
    val isFromShare: Boolean = false,
    val aiCompanionServiceOpen: Boolean = false,
    val aiCompanionServiceStatus: String? = null,
    val aiCompanionServiceExpireDate: String? = null,
    val aiLearnServerOpened: Boolean = false,
    val showLearningArea: Boolean = false,
    val isShowHomeWork: Boolean = false,
    val lastCallDate: String = "",
    val lastCallTime: String = "",
    val lastLearnDate: String = "",
    val lastLearnTime: String = "",
    val learnDuration: String = "",
    val sitDownCount: Int = 0,
    val sitIncorrectlyCount: Int = 0,
    val todayDate: LocalDate = LocalDate.now(),
    val weekDate: List<WeekCalendar> = emptyList(),
    val currentWeekPosition: Int = 0,
    val weekIndex: Int? = null,
    val webUrl: String? = null,
    val learningPickerShowing: Boolean = false,
    val isLoading: Boolean = false,
)
