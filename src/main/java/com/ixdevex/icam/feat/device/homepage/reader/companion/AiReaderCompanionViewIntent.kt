/*
 * User actions the reader companion view emits; the sealed class lets a `when` over them be
 * exhaustive.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

sealed class AiReaderCompanionViewIntent {
    data class CalendarClick(val position: Int): AiReaderCompanionViewIntent()
    object LearningPickerClick : AiReaderCompanionViewIntent()
    object LearningPickerCancel : AiReaderCompanionViewIntent()
}
