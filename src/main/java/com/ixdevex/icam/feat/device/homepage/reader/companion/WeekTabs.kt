/*
 * Moves the week tab highlight: rebinds the old and new positions, stores the new one in the
 * shared IntRef for the next call, then scrolls to it.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

import kotlin.jvm.internal.Ref

internal fun updateWeekTabs(
    activity: AiReaderCompanionActivity,
    state: AiReaderCompanionUiState,
    previousWeekPosition: Ref.IntRef
) {
    activity.viewBinding.weekTabs.adapter?.notifyItemChanged(previousWeekPosition.element)
    activity.viewBinding.weekTabs.adapter?.notifyItemChanged(state.currentWeekPosition)
    previousWeekPosition.element = state.currentWeekPosition
    activity.viewBinding.weekTabs.scrollToPosition(state.currentWeekPosition)
}
