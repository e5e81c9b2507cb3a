/*
 * Maps a playback timestamp to a record window with millisecond start and end times for device
 * cloud playback. findPlaybackRecord turns the timestamp into a second of the inherited day and
 * prefers the event found by findRecordEvent. For continuous playback, mergeRecordEvents first
 * widens that event. Failing that, it uses the inherited timeRuleList parts.
 * parseDeviceRecordTimeMs turns each second of day into epoch milliseconds in the optional
 * timeZone. The decode, OSS and lifecycle callbacks only log, except playbackRecord, which
 * delegates to the base implementation.
 */
package com.tg.app.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.app.camera.Camera;
import com.tg.app.playback.CloudPlayback;
import com.tg.app.playback.CloudPlaybackEventEndPolicy;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.EventMessageBean;

import java.text.DateFormat;
import java.util.Objects;
import java.util.TimeZone;

public class DeviceCloudPlayback extends CloudPlayback {
    public static final String TAG = "DeviceCloudPlayback";

    public DeviceCloudPlayback(Context context, DeviceItem deviceItem) {
        super(context, deviceItem);
    }

    public DeviceCloudPlayback(Context context, Camera camera) {
        super(context, camera);
    }

    @Override
    public void onCloudDecodeVideoData(AVFrames avFrames) {
    }

    @Override
    public DeviceMediaPlayer.IHomeRecord getRecord(long timeStampMs) {
        return findPlaybackRecord(timeStampMs, false);
    }

    /**
     * Continuous variant: the matched event is first widened by mergeRecordEvents, so playback
     * spans adjoining events with the same ossid.
     */
    public DeviceMediaPlayer.IHomeRecord getContinuousPlaybackRecord(long timeStampMs) {
        return findPlaybackRecord(timeStampMs, true);
    }

    public final DeviceMediaPlayer.IHomeRecord findPlaybackRecord(long timeStampMs, boolean enablePlan) {
        // No selected day: use the base lookup.
        if (TextUtils.isEmpty(day)) {
            return super.getRecord(timeStampMs);
        }

        // The second of day is computed in the device time zone when one is set, otherwise with
        // DateUtil's default, so it lines up with the event and time-part seconds.
        final int seconds = this.timeZone != null
                ? DateUtil.getSecondDay(timeStampMs, this.timeZone)
                : DateUtil.getSecondDay(timeStampMs);

        // Prefer exact event hit.
        EventMessageBean recordEvent = findRecordEvent(timeStampMs);
        if (enablePlan) {
            recordEvent = mergeRecordEvents(recordEvent, seconds);
        }
        if (recordEvent != null) {
            final int startSec = resolveRecordStartTimeSec(recordEvent);
            final int endSec = resolveRecordEndTimeSec(recordEvent);
            final long recordStartTime = parseDeviceRecordTimeMs(day, startSec, this.timeZone);
            final long recordEndTime = parseDeviceRecordTimeMs(day, endSec, this.timeZone);
            // True is passed only for a plain event: a non-empty tag other than timelapse, AD or
            // empty, no file list, and an end after its start; other events keep the parsed end
            // unchanged.
            final long adjustedEndTime = CloudPlaybackEventEndPolicy.toExclusiveEnd(
                    !TextUtils.isEmpty(recordEvent.getTag())
                            && !"timelapse".equals(recordEvent.getTag())
                            && !"AD".equals(recordEvent.getTag())
                            && !"empty".equals(recordEvent.getTag())
                            && (recordEvent.getFiles() == null || recordEvent.getFiles().isEmpty())
                            && recordEvent.getEndTimeSec() > recordEvent.getStartTimeSec(),
                    recordEndTime);
            TGLog.i(TAG, "[device-get-record] matched event, playTime=" + timeStampMs
                    + ", targetSecondOfDay=" + seconds
                    + ", start=" + recordEvent.getStart_time()
                    + ", end=" + recordEvent.getEnd_time()
                    + ", recordStartTime=" + recordStartTime
                    + ", recordEndTime=" + adjustedEndTime
                    + ", timezone=" + (this.timeZone == null ? "default" : this.timeZone.getID()));
            // The returned record keeps the requested timestamp as its play position, not the
            // window start.
            return new DeviceMediaPlayer.IHomeRecord(timeStampMs, recordStartTime, adjustedEndTime,
                    recordEvent.getOssid(), recordEvent.getTag(), recordEvent.getFiles());
        }

        // Fallback to timeRuleList.
        for (TimeRuleView.TimePart timePart : timeRuleList) {
            // true when seconds is in this time-part range [start, end).
            if (seconds >= timePart.startTime && seconds < timePart.endTime) {
                long recordStartTime = parseDeviceRecordTimeMs(day, timePart.startTime, this.timeZone);
                long recordEndTime = parseDeviceRecordTimeMs(day, timePart.endTime, this.timeZone);
                return new DeviceMediaPlayer.IHomeRecord(timeStampMs, recordStartTime, recordEndTime,
                        timePart.ossId, timePart.eventType, null);
            }
        }

        // Reached only when no time part contains the second; an empty list gives a record with
        // zero start and end and empty ids.
        if (timeRuleList.isEmpty()) {
            TGLog.w(TAG, "[device-get-record] no record data, return invalid record, playTime=" + timeStampMs + ", day=" + day);
            return new DeviceMediaPlayer.IHomeRecord(timeStampMs, 0L, 0L, "", "", null);
        }

        // Otherwise playback jumps to the first listed part, and its start replaces the requested
        // timestamp as the play position.
        TimeRuleView.TimePart timePart = timeRuleList.get(0);
        long recordStartTime = parseDeviceRecordTimeMs(day, timePart.startTime, this.timeZone);
        long recordEndTime = parseDeviceRecordTimeMs(day, timePart.endTime, this.timeZone);
        return new DeviceMediaPlayer.IHomeRecord(recordStartTime, recordStartTime, recordEndTime,
                timePart.ossId, timePart.eventType, null);
    }

    public static long parseDeviceRecordTimeMs(final String day, final int secondOfDay, final TimeZone timeZone) {
        // An empty day or a negative second yields 0, which findPlaybackRecord passes on as the
        // record time unchanged.
        if (TextUtils.isEmpty(day) || secondOfDay < 0) {
            return 0L;
        }
        final String dateTime = String.format("%s %s", day, DateUtil.formatTimeHHmmss(secondOfDay));
        // Cloned so that setTimeZone changes a private copy, not the format instance cached by
        // getSafeDateFormat.
        DateFormat dateFormat = (DateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }
        return TimeUtils.string2Millis(dateTime, dateFormat);
    }

    /**
     * Null in gives null out; an event with files, or tagged AD, empty or timelapse, is returned
     * as is. Otherwise a new copy is returned and the lookup events are left unchanged.
     */
    public final EventMessageBean mergeRecordEvents(final EventMessageBean selectedEvent, final int secondOfDay) {
        if (selectedEvent == null) {
            return null;
        }
        if (selectedEvent.getFiles() != null && !selectedEvent.getFiles().isEmpty()) {
            return selectedEvent;
        }
        if ("AD".equals(selectedEvent.getTag())
                || "empty".equals(selectedEvent.getTag())
                || "timelapse".equals(selectedEvent.getTag())) {
            return selectedEvent;
        }

        EventMessageBean mergeSource = null;
        // Only untagged, file-less events with the same ossid qualify, and each must cover
        // secondOfDay and contain the selected event's whole span.
        for (EventMessageBean bean : getRecordLookupEvents()) {
            if (bean == null || !TextUtils.isEmpty(bean.getTag())
                    || (bean.getFiles() != null && !bean.getFiles().isEmpty())
                    || !Objects.equals(bean.getOssid(), selectedEvent.getOssid())
                    || bean.getStartTimeSec() > secondOfDay
                    || bean.getEndTimeSec() <= secondOfDay
                    || bean.getStartTimeSec() > selectedEvent.getStartTimeSec()
                    || bean.getEndTimeSec() < selectedEvent.getEndTimeSec()) {
                continue;
            }
            if (mergeSource == null) {
                mergeSource = bean;
                continue;
            }
            // The longest candidate wins, and a tie keeps the one seen first; e.g. with selected
            // [200,300), candidates [100,400) and [50,500) last 300 and 450 seconds, so [50,500)
            // is chosen.
            final int currentDuration = bean.getEndTimeSec() - bean.getStartTimeSec();
            final int mergeDuration = mergeSource.getEndTimeSec() - mergeSource.getStartTimeSec();
            if (currentDuration > mergeDuration) {
                mergeSource = bean;
            }
        }

        // Working on a copy keeps the setters below from altering the shared lookup events.
        EventMessageBean mergedEvent = CloudPlayback.copyPlaybackRecordEvent(
                mergeSource != null ? mergeSource : selectedEvent);
        // Passes repeat until one adds nothing, because growing the window can bring in events
        // skipped earlier in the same pass. Bounds are inclusive, so touching spans join: merged
        // [100,200] takes [200,260] and becomes [100,260]. Unlike the first loop, tagged events
        // other than the three excluded tags can extend the window here. Bounds only grow, so the
        // loop stops once no event extends them.
        boolean expanded;
        do {
            expanded = false;
            for (EventMessageBean bean : getRecordLookupEvents()) {
                if (bean == null
                        || "timelapse".equals(bean.getTag())
                        || "AD".equals(bean.getTag())
                        || "empty".equals(bean.getTag())
                        || (bean.getFiles() != null && !bean.getFiles().isEmpty())
                        || !Objects.equals(bean.getOssid(), mergedEvent.getOssid())
                        || bean.getEndTimeSec() <= bean.getStartTimeSec()
                        || bean.getStartTimeSec() > mergedEvent.getEndTimeSec()
                        || bean.getEndTimeSec() < mergedEvent.getStartTimeSec()) {
                    continue;
                }
                if (bean.getStartTimeSec() < mergedEvent.getStartTimeSec()) {
                    mergedEvent.setStart_time(bean.getStart_time());
                    mergedEvent.setStartTimeSec(bean.getStartTimeSec());
                    expanded = true;
                }
                if (bean.getEndTimeSec() > mergedEvent.getEndTimeSec()) {
                    mergedEvent.setEnd_time(bean.getEnd_time());
                    mergedEvent.setEndTimeSec(bean.getEndTimeSec());
                    expanded = true;
                }
            }
        } while (expanded);
        return mergedEvent;
    }

    @Override
    public void onCloudDecodeAudioData(AVFrames avFrames) {
        TGLog.d(TAG, "[onCloudDecodeAudioData] ");
    }

    @Override
    public void onCloudDecodeFileError() {
        TGLog.d(TAG, "[onCloudDecodeFileError] ");
    }

    @Override
    public void onCloudDecodeFileStart() {
        TGLog.d(TAG, "[onCloudDecodeFileStart] ");
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onOssFailed(String error, int requestId) {
        TGLog.d(TAG, "[onOssFailed] error " + error + ",code " + requestId);
    }

    @Override
    public void onOssInitSuccess() {
        TGLog.d(TAG, "[onOssInitSuccess]");
    }

    @Override
    public void onOssOtherError(String error) {
        TGLog.d(TAG, "[onOssOtherError]");
    }

    @Override
    public void onOssSuccess(byte[] bytes, long requestId) {
        TGLog.d(TAG, "[onOssSuccess] time " + requestId + " " + DateUtil.getStrToTime(requestId));
    }

    @Override
    public void init() {
        TGLog.i(TAG, "init");
    }

    @Override
    public void clear() {
        TGLog.i(TAG, "clear");
    }

    @Override
    public void playbackRecord(long time, boolean needMax, int channel) {
        // Record selection and playback run in the base class; this override only adds a log line
        // afterwards.
        super.playbackRecordImpl(time, needMax, channel);
        TGLog.d(TAG, "[playbackRecord] time " + time);
    }

    @Override
    public void startAudio() {
        TGLog.i(TAG, "startAudio");
    }

    @Override
    public void stopAudio() {
        TGLog.i(TAG, "stopAudio");
    }

    @Override
    public void stopShow() {
        TGLog.i(TAG, "stopShow");
    }
}
