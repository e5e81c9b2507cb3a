package com.ixdevex.icam.feat.device_feed.simple

sealed interface SimpleFeederDetailsViewIntent {
    object ManualFeedingClick : SimpleFeederDetailsViewIntent
    object RecordsButtonClick : SimpleFeederDetailsViewIntent
    object TimingButtonClick : SimpleFeederDetailsViewIntent
    data class CopiesItemClick(val position: Int) : SimpleFeederDetailsViewIntent
}
