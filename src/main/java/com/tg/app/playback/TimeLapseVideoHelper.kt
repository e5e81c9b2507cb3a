/*
 * Pairs a UTC timestamp with the relative timestamp of the first video frame that arrives after
 * it, then stamps that pair onto each later frame. onUtcTimestampUpdate stores the UTC value and
 * raises a flag; the next fixVideoFrame call takes that frame's timestamp as the matching relative
 * time and clears the flag. Both methods are synchronized, while initData resets the same state
 * without locking.
 */
package com.tg.app.playback

import com.brirolin.base.toolkit.DateUtil
import com.tg.app.bean.TimeLapseAVFrames
import com.tg.data.media.VideoDecoder
import com.tg.icam.appcommon.android.TGLog

class TimeLapseVideoHelper {

    private var standardUtcTime = 0L

    private var standardRelativeTime = 0L

    @Volatile
    private var requireUpdateStandardRelativeTime = false

    @Synchronized
    fun onUtcTimestampUpdate(standardUtcTime: Long) {
        requireUpdateStandardRelativeTime = false
        this.standardUtcTime = standardUtcTime
        requireUpdateStandardRelativeTime = true
    }

    @Synchronized
    fun fixVideoFrame(avFrames: TimeLapseAVFrames) {
        if (requireUpdateStandardRelativeTime) {
            standardRelativeTime = avFrames.timestamp
            requireUpdateStandardRelativeTime = false
        }
        TGLog.i(
            TAG,
            "[onPlayerUtcTimestampUpdate][UTC]2 it2.timestamp avFrames = $avFrames ${avFrames.timestamp}  istandardRelativeTime= $standardRelativeTime"
        )
        TGLog.i(TAG, "[fixVideoFrame][UTC] format ${DateUtil.getStrToTime(standardUtcTime)}")

        // Frames pass through unchanged until a positive UTC time has been recorded, so nothing is
        // stamped before the first update or after initData.
        if (standardUtcTime > 0) {
            avFrames.standardUtcTime = standardUtcTime
            avFrames.standardRelativeTime = standardRelativeTime
        }
    }

    fun initData() {
        standardUtcTime = 0L
        standardRelativeTime = 0L
        requireUpdateStandardRelativeTime = false
    }

    companion object {
        const val TAG = "_TimeLapseVideo_"
    }

    var videoDecoder: VideoDecoder? = null
}
