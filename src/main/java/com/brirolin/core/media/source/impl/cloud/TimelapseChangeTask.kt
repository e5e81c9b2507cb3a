/*
 * Deferred call that passes the raw timelapse flag and speed to the decode listener, which clamps
 * the speed itself.
 */
package com.brirolin.core.media.source.impl.cloud

internal class TimelapseChangeTask(
    private val source: CloudStorageMediaSource,
    private val isTimelapse: Boolean,
    private val timelapseSpeed: Int
) : () -> Unit {
    override fun invoke() {
        source.decodeListener.onCloudDecodeTimelapseInfoChanged(isTimelapse, timelapseSpeed)
    }
}
