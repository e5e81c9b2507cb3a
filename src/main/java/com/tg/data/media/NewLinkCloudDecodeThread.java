/*
 * Cloud playback decode thread that may switch a file's frames to an estimated storage timeline
 * before playback and coarsens positive input timestamps before queuing them.
 */
package com.tg.data.media;

import com.brirolin.base.toolkit.DateUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.util.List;

public final class NewLinkCloudDecodeThread extends CloudDecodeThread {
    @Override
    public void preparePlaybackFrames(long fileStartMs, List<AVFrames> frames) {
        // Logs only when the fallback reports that it applied an estimated timeline.
        if (CloudPlaybackFileUtcFallback.apply(fileStartMs, frames)) {
            TGLog.i("CloudDecodeThreadTAG", "[file-utc-fallback] estimated storage timeline, fileStartMs="
                    + fileStartMs + ", frames=" + frames.size());
        }
    }

    // Positive timestamps are bucketed into five-second windows before being passed on.
    @Override
    public void addData(byte[] data, long ts) {
        super.addData(data, ts > 0L ? DateUtil.getTimestampFiveSec(ts) : ts);
    }
}
