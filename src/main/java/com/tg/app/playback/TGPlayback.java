/*
 * Abstract base for playing a device's recorded video. It holds one day's time-rule parts and
 * event list, resolves which record covers a requested UTC time, and turns player-relative
 * timestamps into UTC times. playbackRecordImpl resets the anchors and stores the seek position,
 * after which onPlayerTimestampUpdate and setUtcTimestampUpdate share those anchor fields to
 * compute UTC = anchor + (player timestamp − relative anchor) and pass it to a consumer. getRecord
 * tries matching events first, then rule parts, then the first part. Subclasses supply clearing,
 * audio, frame fixing and showing.
 */
package com.tg.app.playback;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.bean.TimeLapseAVFrames;
import com.tg.app.camera.Camera;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.sdk.DeviceMediaPlayer;
import com.tg.app.statistics.BrirolinVideoPlayStatistics;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.VideoDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TGPlayback {

    public static final String TAG = "TGPlayback";
    protected DeviceFacade deviceFacade;

    protected boolean isWifiDevice;

    protected Camera camera;

    /**
     * Copy-on-write list, so iteration never sees concurrent changes. getNextPartStartTime and
     * getPartOssId assume ascending startTime, and start and end are seconds of the day, which
     * getRecord scales by 1000.
     */
    public final List<TimeRuleView.TimePart> timeRuleList = new CopyOnWriteArrayList<>();

    protected int speed = 1;

    public DeviceItem deviceItem;

    public boolean stopped;
    public boolean isPauseAudio;
    public boolean paused;

    /**
     * Weak reference, so getContext can return null once the context is collected.
     */
    public WeakReference<Context> contextRef;

    public String day;

    public TimeZone timeZone;

    public final List<EventMessageBean> eventList = new ArrayList<>();

    protected boolean playbackRecordCalledBefore = false;

    public PlaybackMediaListener playbackMediaListener;

    /**
     * Timestamp-sync state: the seek anchor set by playbackRecordImpl, a bound pair (UTC anchor,
     * player timestamp), a UTC anchor waiting for its next player timestamp, and the last player
     * timestamp seen. Zero means unset.
     */
    protected long playbackSeekAnchorUtcMs = 0L;
    protected long playbackRelativeAnchorTs = 0L;
    protected long playbackUtcAnchorMs = 0L;
    protected long pendingPlaybackUtcAnchorMs = 0L;
    protected long lastPlaybackRelativeTs = 0L;
    protected Consumer<Long> onPlayerUtcTimestampUpdate;

    /**
     * Each constructor sets only one of deviceItem and camera, and the other stays null.
     */
    public TGPlayback(Context context, DeviceItem deviceItem){
        this.contextRef = new WeakReference<>(context);
        this.deviceItem = deviceItem;
    }

    public TGPlayback(Context context, Camera camera){
        this.contextRef = new WeakReference<>(context);
        this.camera = camera;
    }

    public abstract void clear();

    public void stopShow(int containerId)
    {

    }

    /**
     * Returns -1 for non-positive times and for times that are not whole seconds, e.g. 1500 ms
     * gives -1, which makes findRecordEvent return null. Otherwise it uses timeZone when set and
     * DateUtil's default conversion when not.
     */
    private int toSecondOfDay(long timeMs) {
        if (timeMs <= 0 || timeMs % 1000 != 0) {
            return -1;
        }
        return timeZone != null
                ? DateUtil.getSecondDay(timeMs, timeZone)
                : DateUtil.getSecondDay(timeMs);
    }

    public void destroy()
    {
        eventClear();
    }

    public void onResume()
    {
        paused = false;
    }

    public void onPause()
    {
        paused = true;
    }

    public void stop()
    {
        stopped = true;
    }

    public boolean isStop()
    {
        return stopped;
    }

    public boolean isPause()
    {
        return paused;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    public void getRecordList(String day)
    {
        // day is later read by getRecord to build the day's base time in milliseconds.
        this.day = day;
        // 重置
        eventClear();
    }

    /**
     *  播放录像
     * @param position 播放位置 (ms) 输入的是UTC时间戳
     * @param needMax 是否请求主码流
     * @param channel 镜头通道
     */
    public void playbackRecord(long position, boolean needMax, int channel)
    {
        // Delegates so subclasses can override the implementation while callers keep this entry
        // point.
        playbackRecordImpl(position, needMax, channel);
    }

    public void playbackRecordImpl(long position, boolean needMax, int channel){
        // Must run before the seek anchor is stored, because it zeroes that anchor along with the
        // others.
        initTimeLapseData();
        this.playbackSeekAnchorUtcMs = position;
        BrirolinVideoPlayStatistics.resetStartTimePlayBackTotal();
        this.playbackRecordCalledBefore = true;
        this.stopped = false;
        this.paused = false;
    }

    public void initTimeLapseData()
    {
        // Zeroing every anchor makes the next positive player timestamp become the new relative
        // anchor.
        this.playbackSeekAnchorUtcMs = 0;
        this.playbackRelativeAnchorTs = 0;
        this.playbackUtcAnchorMs = 0;
        this.pendingPlaybackUtcAnchorMs = 0;
        this.lastPlaybackRelativeTs = 0;
    }

    public boolean isReady()
    {
        TGLog.i(TAG, "isReady");

        // createDeviceFacade already starts a connect when needed, so a false result here may just
        // mean the connection is still in progress.
        createDeviceFacade();

        if (deviceFacade != null && deviceFacade.connected()) {
            return true;
        }
        if (deviceFacade != null) {
            deviceFacade.connect();
        }
        return false;
    }
    public List<TimeRuleView.TimePart> getTimeRuleList() {
        return timeRuleList;
    }
    public void setSpeed(int speed){
        this.speed = speed;
    }
    public int getSpeed()
    {
        return speed;
    }
    public abstract void startAudio();

    public abstract void stopAudio();

    public void setVideoDecoder(VideoDecoder videoDecoder) {
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void eventClear()
    {
        timeRuleList.clear();
        eventList.clear();
    }
    public List<EventMessageBean> getEventList() {
        return eventList;
    }

    /**
     * Expects timeRuleList sorted by ascending startTime and takes the first part starting at or
     * after time. Returns -1 when none exists, and also when that start is 0. If
     * DateUtil.getTimeFiveSec maps time and the found start to the same value t1, the result moves
     * to t1 + 5.
     */
    public int getNextPartStartTime(int time) {

        // A part whose startTime equals time is taken, because only strictly earlier parts are
        // skipped.
        int nextStart = -1; // 存储第一个不小于 time 的 PartList 的 startTime
        for (TimeRuleView.TimePart part : timeRuleList) {
            if (time > part.startTime) {
                continue; // 跳过起始时间早于 time 的 PartList
            }
            // PartList.startTime 不小于 time，取第一个
            nextStart = part.startTime;
            break;
        }
        if (nextStart > 0) {
            int t1 = DateUtil.getTimeFiveSec(nextStart);
            // When time equals nextStart, the five-second shift is not applied and nextStart is
            // returned unchanged.
            if (time < nextStart) {
                if (DateUtil.getTimeFiveSec(time) == t1) {
                    nextStart = t1 + 5;
                }
            }
            TGLog.d(TAG, "getNextPartStartTime  p:%s time:%s", DateUtil.formatTimeHHmmss(time), DateUtil.formatTimeHHmmss(nextStart));
        }
        return nextStart;
    }

    /**
     * 带 tag 事件的起始偏移（秒）
     */
    private static final int CLOUD_POSITION_OFFSET = 5;

    /**
     * Returns 0 for a null event or an empty start_time. Tagged events start five seconds earlier,
     * clamped at 0: a tagged start of 100 gives 95, and a tagged start of 3 gives 0.
     */
    public int resolveRecordStartTimeSec(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null || TextUtils.isEmpty(eventMessageBean.getStart_time())) {
            return 0;
        }

        int startTimeSec = eventMessageBean.getStartTimeSec();
        if (!TextUtils.isEmpty(eventMessageBean.getTag())) {
            startTimeSec -= CLOUD_POSITION_OFFSET;
        }
        return Math.max(startTimeSec, 0);
    }

    /**
     * Never earlier than the start: end 0 with start 50 gives 50, and end 40 with start 50 also
     * gives 50.
     */
    public int resolveRecordEndTimeSec(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null) {
            return 0;
        }

        int endTimeSec = eventMessageBean.getEndTimeSec();
        if (endTimeSec <= 0) {
            return eventMessageBean.getStartTimeSec();
        }
        return Math.max(endTimeSec, eventMessageBean.getStartTimeSec());
    }

    /**
     * Source list for findRecordEvent; the default returns the live eventList, and subclasses may
     * supply another.
     */
    public List<EventMessageBean> getRecordLookupEvents() {
        return eventList;
    }

    /**
     * Uses the resolved end but the raw start, so a non-null event never gives a negative
     * duration, and null gives -1.
     */
    public final int getEventDurationSec(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null) {
            return -1;
        }
        int endSec = resolveRecordEndTimeSec(eventMessageBean);
        int startSec = eventMessageBean.getStartTimeSec();
        return Math.max(0, endSec - startSec);
    }

    /**
     * Uses the tag-shifted start with the raw end over a half-open range. A tagged event with raw
     * start and end both 100 therefore spans 95 to 99.
     */
    public final boolean isTimeWithinEvent(EventMessageBean eventMessageBean, int timeSecond) {
        if (eventMessageBean == null || timeSecond < 0) {
            return false;
        }

        int startSec = resolveRecordStartTimeSec(eventMessageBean);
        int endSec = eventMessageBean.getEndTimeSec();
        if (endSec < 0) {
            return false;
        }
        if (startSec == endSec) {
            return timeSecond == startSec;
        }
        return timeSecond >= startSec && timeSecond < endSec;
    }

    /**
     * Raw start and end over a half-open range; with start 10 and end 20, second 20 is not
     * covered. A zero-length event matches only its own second.
     */
    public final boolean coversTimeSec(EventMessageBean eventMessageBean, int timeSecond) {
        if (eventMessageBean == null || timeSecond < 0) {
            return false;
        }
        int start = eventMessageBean.getStartTimeSec();
        int end = eventMessageBean.getEndTimeSec();
        if (start < 0 || end < 0) {
            return false;
        }
        if (start == end) {
            return timeSecond == start;
        }
        return timeSecond >= start && timeSecond < end;
    }

    public final boolean hasFiles(EventMessageBean eventMessageBean) {
        return eventMessageBean != null && eventMessageBean.getFiles() != null
                && !eventMessageBean.getFiles().isEmpty();
    }

    /**
     * Compares the raw start; isStartAt compares the tag-shifted start instead.
     */
    public final boolean startsAt(EventMessageBean eventMessageBean, int timeSecond) {
        return eventMessageBean != null && timeSecond >= 0
                && eventMessageBean.getStartTimeSec() == timeSecond;
    }

    /**
     * True when the end is missing, non-positive or not after the start, since
     * resolveRecordEndTimeSec then returns the start.
     */
    public final boolean isInstantEvent(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null) {
            return false;
        }
        return eventMessageBean.getStartTimeSec() == resolveRecordEndTimeSec(eventMessageBean);
    }

    public final boolean hasTag(EventMessageBean eventMessageBean) {
        return eventMessageBean != null && !TextUtils.isEmpty(eventMessageBean.getTag());
    }

    /**
     * Ranks in order: non-instant over instant, longer duration, having files, having a tag. On a
     * full tie it keeps current, so the earlier list item wins. For example, two 10 s events where
     * only the candidate has files returns the candidate.
     */
    public final EventMessageBean pickBetterEvent(EventMessageBean current,
                                                  EventMessageBean candidate) {
        if (candidate == null) {
            return current;
        }
        if (current == null) {
            return candidate;
        }

        boolean currentInstant = isInstantEvent(current);
        boolean candidateInstant = isInstantEvent(candidate);
        if (currentInstant != candidateInstant) {
            return candidateInstant ? current : candidate;
        }

        int currentDuration = getEventDurationSec(current);
        int candidateDuration = getEventDurationSec(candidate);
        if (currentDuration != candidateDuration) {
            return candidateDuration > currentDuration ? candidate : current;
        }

        boolean currentHasFiles = hasFiles(current);
        boolean candidateHasFiles = hasFiles(candidate);
        if (currentHasFiles != candidateHasFiles) {
            return candidateHasFiles ? candidate : current;
        }

        boolean currentHasTag = hasTag(current);
        boolean candidateHasTag = hasTag(candidate);
        if (currentHasTag != candidateHasTag) {
            return candidateHasTag ? candidate : current;
        }

        return current;
    }

    /**
     * 查找某一秒对应的录像事件.
     * 优先取从该秒开始的事件，其次取覆盖该秒的事件；同类中按 pickBetterEvent 择优。
     */
    public EventMessageBean findRecordEvent(long time) {
        List<EventMessageBean> eventMessageBeans = getRecordLookupEvents();
        if (eventMessageBeans == null || eventMessageBeans.isEmpty()) {
            return null;
        }

        // time must be a whole-second UTC millisecond value; any other value ends the lookup with
        // null.
        int secondOfDay = toSecondOfDay(time);
        if (secondOfDay < 0) {
            return null;
        }

        EventMessageBean candidate = null;
        // 兜底：区间覆盖、未命中起点。
        EventMessageBean candidateFallback = null;

        // An event starting exactly at the second only competes for candidate and never for the
        // fallback. For example, at second 300, an event 300–310 wins over an event 290–320 that
        // only covers it.
        for (EventMessageBean item : eventMessageBeans) {
            if (item == null) {
                continue;
            }
            if (startsAt(item, secondOfDay)) {
                candidate = pickBetterEvent(candidate, item);
            } else if (coversTimeSec(item, secondOfDay)) {
                candidateFallback = pickBetterEvent(candidateFallback, item);
            }
        }

        if (candidate != null) {
            return candidate;
        }
        if (candidateFallback != null) {
            return candidateFallback;
        }
        return null;
    }

    public DeviceMediaPlayer.IHomeRecord getRecord(long time) {
        // inTime is the day's base in milliseconds, and baseTime is the requested time in seconds
        // after it. For example, time = inTime + 3,600,000 gives baseTime 3600, which matches a
        // part from 3500 to 3700.
        long inTime = PlaybackTimeZoneHelper.buildPlaybackTimeMs(day, 0, timeZone);
        long baseTime = (time - inTime) / 1000;

        TGLog.d("CloudPlayBackFragmentTAG-", "getRecord: No record found for time:" + time + " inTime = " + inTime + " time = " + baseTime);
        // 遍历搜索当前的时间段
        List<TimeRuleView.TimePart> timePartList = timeRuleList;

        // A matched event's bounds come from its resolved start, which is tag-shifted, and its
        // resolved end, each converted to milliseconds after inTime.
        EventMessageBean matchedEvent = findRecordEvent(time);
        if (matchedEvent != null) {
            int start = resolveRecordStartTimeSec(matchedEvent);
            int end = resolveRecordEndTimeSec(matchedEvent);
            TGLog.d("CloudPlayBackFragmentTAG-", "getRecord: matched event for time:" + time
                    + ", start=" + matchedEvent.getStart_time()
                    + ", end=" + matchedEvent.getEnd_time()
                    + ", resolvedEnd=" + DateUtil.formatTimeHHmmss(end)
                    + ", tag=" + matchedEvent.getTag()
                    + ", files=" + matchedEvent.getFiles());
            return new DeviceMediaPlayer.IHomeRecord(
                    time,
                    inTime + (long) start * 1000,
                    inTime + (long) end * 1000,
                    matchedEvent.getOssid(),
                    matchedEvent.getTag(),
                    matchedEvent.getFiles()
            );
        }

        for (TimeRuleView.TimePart timePart : timePartList) {
            TGLog.d("CloudPlayBackFragmentTAG-", "getRecord: No record found for startTime:" + timePart.startTime
                    + " startTime:" + DateUtil.formatTimeHHmmss(timePart.startTime));
            TGLog.d("CloudPlayBackFragmentTAG-", "getRecord: No record found for endTime:" + timePart.endTime
                    + " endTime:" + DateUtil.formatTimeHHmmss(timePart.endTime)
            );

            // Half-open on the end, unlike isContainsTime, which includes endTime.
            if(baseTime >= timePart.startTime && baseTime < timePart.endTime){

                TGLog.d("CloudPlayBackFragmentTAG-", "getRecord2:  record found for time: " + DateUtil.formatTimeHHmmss((int) (baseTime)));
                TGLog.d("CloudPlayBackFragmentTAG-", "getRecord2:  record found for startTime: " + DateUtil.formatTimeHHmmss(timePart.startTime));
                TGLog.d("CloudPlayBackFragmentTAG-", "getRecord2:  record found for endTime: " + DateUtil.formatTimeHHmmss(timePart.endTime));
                return new DeviceMediaPlayer.IHomeRecord(time, inTime + (long) timePart.startTime * 1000,
                        inTime + (long) timePart.endTime * 1000, timePart.ossId, timePart.eventType, null);
            }
        }

        TGLog.d("CloudPlayBackFragmentTAG-", "getRecord: No record found for time: " + DateUtil.formatTimeHHmmss((int) (time)));
        TGLog.d("CloudPlayBackFragmentTAG-", "getRecord: No record found for time: " + DateUtil.formatTimeHHmmss((int) (baseTime)));
        // When nothing matched and timeRuleList is empty, null is returned. The returned
        // position is the first part's start, not the requested time.
        if (timePartList.isEmpty()) {
            return null;
        }
        TimeRuleView.TimePart timePart = timePartList.get(0);
        // The first part's start is used both as the requested time and as the record start.
        return new DeviceMediaPlayer.IHomeRecord(inTime + (long) timePart.startTime * 1000, inTime + (long) timePart.startTime * 1000,
                inTime + (long) timePart.endTime * 1000, timePart.ossId, timePart.eventType, null);
    }

    public boolean isPlaybackRecordCalledBefore() {
        return playbackRecordCalledBefore;
    }

    public void setPlaybackMediaListener(PlaybackMediaListener playbackMediaListener) {
        this.playbackMediaListener = playbackMediaListener;
    }

    /**
     * A part matches from its five-second start value minus 5 up to and including endTime. If
     * DateUtil.getTimeFiveSec(100) returns 100, a part from 100 to 200 matches times 95 to 200.
     */
    public String getPartOssId(int time){
        if(timeRuleList.size() == 0) return null;
        for (TimeRuleView.TimePart timePart : timeRuleList) {
            int fiveSecTime = DateUtil.getTimeFiveSec(timePart.startTime) - 5;
            if(fiveSecTime <= time && time <= timePart.endTime){
                return timePart.ossId;
            }
            // Runs after the window test, so a time inside a part's lead-in is still matched
            // before the scan stops at the first later part.
            if (time < timePart.startTime) {
                break;
            }
        }
        return null;
    }

    /**
     * Both ends are inclusive and every part is scanned, so no ordering is needed.
     */
    public boolean isContainsTime(int time){
        if(timeRuleList.isEmpty()){
            return false;
        }
        for (TimeRuleView.TimePart part: timeRuleList) {
            if (part.startTime <= time && time <= part.endTime){
                return true;
            }
        }
        return false;
    }

    /**
     * The base class never reports a cached entry; subclasses may override this.
     */
    public boolean existCached(String key) {
        return false;
    }

    public abstract void fixVideoFrame(TimeLapseAVFrames frames);

    public abstract void stopShow();

    public void setWifiDevice(boolean result) {
        isWifiDevice = result;
    }

    /**
     * deviceItem must be set. The facade is fetched once per instance by uuid and the local-AP
     * flag, and each call starts a connect if it is not connected.
     */
    public void createDeviceFacade() {
        if (deviceFacade == null) {
            deviceFacade = DeviceFacadeHub.getInstance().
                    getDeviceFacade(deviceItem.uuid, CameraHub.getInstance().isEnableLocalApConnect());
        }
        if (deviceFacade != null && !deviceFacade.connected()) {
            deviceFacade.connect();
        }
    }

    public final boolean isStartAt(EventMessageBean eventMessageBean, int time) {
        return eventMessageBean != null && time >= 0
                && resolveRecordStartTimeSec(eventMessageBean) == time;
    }


    public Context getContext() {
        return contextRef.get();
    }

    /**
     * A pending UTC anchor is bound to the first positive player timestamp after it; otherwise the
     * first positive timestamp becomes the relative anchor. For example, with a seek anchor of
     * 50,000 and a first timestamp of 2,000, the result is 50,000, and a later 3,500 gives 51,500.
     */
    public void onPlayerTimestampUpdate(long playerTimestamp) {
        /* 播放器时间戳 */
        if (playerTimestamp <= 0) {
            return;
        }

        if (pendingPlaybackUtcAnchorMs > 0) {
            playbackUtcAnchorMs = pendingPlaybackUtcAnchorMs;
            playbackRelativeAnchorTs = playerTimestamp;
            pendingPlaybackUtcAnchorMs = 0;
        } else if (playbackRelativeAnchorTs <= 0) {
            playbackRelativeAnchorTs = playerTimestamp;
        }
        lastPlaybackRelativeTs = playerTimestamp;

        // The anchor from setUtcTimestampUpdate takes priority over the seek position.
        long anchorUtcMs = playbackUtcAnchorMs > 0 ? playbackUtcAnchorMs : playbackSeekAnchorUtcMs;
        if (anchorUtcMs <= 0 || playbackRelativeAnchorTs <= 0) {
            return;
        }

        long syncUtcMs = anchorUtcMs + (playerTimestamp - playbackRelativeAnchorTs);
        dispatchPlayerUtcTimestamp(syncUtcMs);
    }

    /**
     * Zero or negative values are dropped, and nothing happens when no consumer is set.
     */
    public void dispatchPlayerUtcTimestamp(long utcMs) {
        /* 播放器UTC时间戳 */
        if (utcMs <= 0) {
            return;
        }
        if (onPlayerUtcTimestampUpdate != null) {
            onPlayerUtcTimestampUpdate.accept(utcMs);
        }
    }

    public void setPlayerUtcTimestampUpdate(Consumer<Long> onPlayerUtcTimestampUpdate) {
        this.onPlayerUtcTimestampUpdate = onPlayerUtcTimestampUpdate;
    }

    /**
     * If a player timestamp has already been seen, the anchor is bound to it at once and
     * dispatched. For example, with last 3,500 and UTC 80,000, a next timestamp of 4,000 gives
     * 80,500. Otherwise it stays pending for onPlayerTimestampUpdate.
     */
    public void setUtcTimestampUpdate(long utcTimestampMs) {
        if (utcTimestampMs <= 0) {
            return;
        }
        pendingPlaybackUtcAnchorMs = utcTimestampMs;
        if (lastPlaybackRelativeTs > 0) {
            playbackUtcAnchorMs = utcTimestampMs;
            playbackRelativeAnchorTs = lastPlaybackRelativeTs;
            pendingPlaybackUtcAnchorMs = 0;
            dispatchPlayerUtcTimestamp(utcTimestampMs);
        }
    }
}
