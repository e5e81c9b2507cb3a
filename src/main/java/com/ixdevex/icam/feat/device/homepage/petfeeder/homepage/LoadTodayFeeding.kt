/*
 * Loads today's feeding summary for one device in the view model's coroutine scope and writes the
 * outcome into the screen state.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import androidx.lifecycle.viewModelScope
import com.ixdevex.icam.data.common.result.Result
import kotlinx.coroutines.launch

/**
 * Returns the launched Job, so the caller can cancel or join the load.
 */
internal fun PetFeederHomePageViewModel.loadTodayFeeding(uuid: String) = viewModelScope.launch {
    val ret = feedRepository.getTodayFeeding(uuid)
    // The state is replaced with a copy, so fields not named below keep their previous values.
    state = when (ret) {
        is Result.Success -> {
            // today_feed is stored as its string form, and isFetched marks that data has arrived
            // at least once.
            state.copy(
                totalFeedAmount = ret.data.today_feed.toString(),
                lastLeftOver = ret.data.last_leftover,
                isFetched = true, isLoading = false,
            )
        }

        is Result.Failed -> {
            // On failure only the loading flag is cleared; previous values stay
            state.copy(
                isLoading = false,
            )
        }
    }
}
