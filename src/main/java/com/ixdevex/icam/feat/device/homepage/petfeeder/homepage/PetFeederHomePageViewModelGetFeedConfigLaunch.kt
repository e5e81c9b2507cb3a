/*
 * Loads a feeder's feed configuration in up to three attempts, each limited to three seconds. Each
 * attempt builds a new request object. Timeouts and failures are logged and backed off before the
 * next try. A success stores the config in the view model, in FeedConfigCache and in a per-uuid
 * preference holding the maximum feed amount. A final log line records whether the cache holds a
 * config for the uuid.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.model.FeedConfigCache
import com.brirolin.base.toolkit.PreferenceUtil
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class PetFeederHomePageViewModelGetFeedConfigLaunch(
    private val uuid: String,
    private val model: PetFeederHomePageViewModel
) {
    suspend operator fun invoke() {
        val maxAttempts = 3
        var loaded = false
        try {
            // Retries with a growing back-off: failures wait attempt seconds, timeouts 800 ms per attempt.
            for (attempt in 1..maxAttempts) {
                // The loop stops only here, on the pass after a success sets loaded.
                if (loaded) break
                TGLog.i(PET_FEEDER_HOME_PAGE_VIEW_MODEL_LOG, "$FEED_CONFIG_LOG_PREFIX[homepage-request] uuid=$uuid, attempt=$attempt")
                // The inner try catches only the timeout and turns it into a skipped attempt.
                // Other exceptions, including cancellation of the caller, leave the loop, and the
                // finally block still runs.
                when (val result = try {
                    withTimeout(FEED_CONFIG_REQUEST_TIMEOUT) {
                        PetFeederHomePageViewModelFeedConfigRequest(model, uuid).fetch()
                    }
                } catch (e: TimeoutCancellationException) {
                    TGLog.e(PET_FEEDER_HOME_PAGE_VIEW_MODEL_LOG, "$FEED_CONFIG_LOG_PREFIX[homepage-timeout] uuid=$uuid, attempt=$attempt")
                    if (attempt < maxAttempts) {
                        // Example: timeouts on attempts 1 and 2 wait 800 ms and then 1600 ms; a
                        // third timeout waits nothing and the loop ends with no config loaded.
                        delay(FEED_CONFIG_RETRY_DELAY * attempt)
                    }
                    continue
                }) {
                    is Result.Failed -> {
                        TGLog.e(PET_FEEDER_HOME_PAGE_VIEW_MODEL_LOG, "$FEED_CONFIG_LOG_PREFIX[homepage-failed] uuid=$uuid, attempt=$attempt, code=${result.code}, msg=${result.msg}")
                        if (attempt < maxAttempts) {
                            delay(attempt.seconds)
                        }
                    }
                    is Result.Success -> {
                        loaded = true
                        // The view model field is set before the cache, and both get the same data
                        // object.
                        model._feedConfig = result.data
                        FeedConfigCache.put(uuid, result.data)
                        TGLog.i(PET_FEEDER_HOME_PAGE_VIEW_MODEL_LOG, "$FEED_CONFIG_LOG_PREFIX[homepage-success] uuid=$uuid, attempt=$attempt, maxTimingTask=${result.data.maxTimingTask}, maxFeedAmount=${result.data.maxFeedAmount}")
                        // The key is FEED_CONFIG_MAX_UUID followed by the uuid, so each device
                        // keeps its own saved maximum feed amount.
                        model._feedConfig?.let { config ->
                            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), FEED_CONFIG_MAX_UUID + uuid, config.maxFeedAmount)
                        }
                    }
                }
            }
        } finally {
            // Runs after success, after the attempts run out, or after an escaping exception.
            TGLog.i(PET_FEEDER_HOME_PAGE_VIEW_MODEL_LOG, "$FEED_CONFIG_LOG_PREFIX[homepage-finished] uuid=$uuid, cached=${FeedConfigCache.get(uuid) != null}")
        }
    }

    private companion object {
        const val PET_FEEDER_HOME_PAGE_VIEW_MODEL_LOG = "PetFeederHomePageViewModelLog"
        const val FEED_CONFIG_MAX_UUID = "FEED_CONFIG_MAX_UUID_"
        const val FEED_CONFIG_LOG_PREFIX = "[feed-config]"
        val FEED_CONFIG_REQUEST_TIMEOUT = 3.seconds
        val FEED_CONFIG_RETRY_DELAY = 800.milliseconds
    }
}

/** Loads the feeder's config for uuid into the view model, with the retries above. */
internal suspend fun loadFeedConfig(uuid: String, model: PetFeederHomePageViewModel) =
    PetFeederHomePageViewModelGetFeedConfigLaunch(uuid, model)()
