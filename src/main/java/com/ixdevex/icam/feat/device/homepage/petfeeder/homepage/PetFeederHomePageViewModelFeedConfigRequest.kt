/*
 * Makes one feed-config request for a uuid through the view model's feedRepository and returns its
 * Result unchanged for the caller.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.model.FeedConfig

internal class PetFeederHomePageViewModelFeedConfigRequest(
    private val model: PetFeederHomePageViewModel,
    private val uuid: String
) {
    suspend fun fetch(): Result<FeedConfig> {
        return model.feedRepository.getFeedConfig(uuid)
    }
}
