/*
 * CameraPlayback builds one day's SD-card recording timeline from camera control responses and
 * drives SD-card playback, speed and audio through the camera. getRecordList either serves the day
 * from the per-day caches or starts a RecordFetcher and sends the record-list command. For devices
 * where isNewAppSupported holds, it also queries server alarm messages. Responses on channel 32769
 * reach the fetcher, which decodes packets with parseRecordParts, merges overlapping parts and
 * turns typed parts into event messages. At the day's last packet it may retry, waits on
 * countDownLatch for the message query, back-fills event text from pendingItems, caches copies and
 * notifies the listener.
 */
package com.tg.app.playback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.constant.TrackingConstants;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.view.TimeRuleView;
import com.zaldefen.view.TimeRuleView.TimePart;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.app.bean.TimeLapseAVFrames;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.media.OnICameraPlaybackListener;
import com.tg.data.media.VideoDecoder;
import com.tg.icam.appcommon.android.TGThreadPool;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class CameraPlayback extends TGPlayback implements OnICameraPlaybackListener {

    /**
     * Registers this object as the camera's playback listener, so receivePlaybackNext and the
     * other callbacks reach it.
     */
    public CameraPlayback(Context context, Camera camera) {
        super(context, camera);
        isSdcardListMode = false;
        camera.setPlaybackListener(this);
    }

    /**
     * Builds from a device item only and registers no playback listener, unlike the camera
     * constructor.
     */
    public CameraPlayback(Context context, DeviceItem deviceItem, boolean isSdcardListMode) {
        super(context, deviceItem);
        this.isSdcardListMode = isSdcardListMode;
    }

    /**
     * One fetch session for a single day. cancel() only sets a flag, which onDataReceived checks
     * after its retry sleep and around the latch wait so a superseded fetch returns without
     * caching. endFlag keeps the esType byte of the latest packet, and mRetryCode counts the
     * resend attempts left.
     */
    public class RecordFetcher {
        public final String day;
        public boolean isCancel;
        public int endFlag;//esType
        public int mRetryCode = 5;

        public RecordFetcher(String day) {
            this.day = day;
        }

        public void cancel() {
            isCancel = true;
        }

        /**
         * Packet layout: byte 9 is the end flag, where 0 means more packets follow for this day.
         * Byte 10 is the entry count and byte 11 is esType, where 1 selects 20-byte entries
         * instead of 16-byte ones. Parts accumulate in timeRuleList and eventList across packets,
         * and the finishing work below runs once, on the packet whose end flag is non-zero.
         */
        public void onDataReceived(byte[] data) {
            logSdCardEvent(day, "原始数据到达");
            byte endFlag = data[9];
            int count = data[10];
            byte esType = data[11];
            this.endFlag = esType;
            // The count byte is signed in Java, so a raw -56 becomes 200 here, giving an unsigned
            // range of 0 to 255.
            if (count < 0) count += 256;
            logSdCardEvent(day, "endFlag " + endFlag + ",count " + count + ",data size " + data.length);
            if (count > 0) {
                List<TimeRuleView.TimePart> partList = parseRecordParts(data, count, esType);
                // A null list means the first entry belongs to neither this day nor a
                // midnight-spanning part from the day before. On the last packet the listener is
                // told the list is done, but nothing is cached.
                if (partList == null) {
                    // 当前这一天的无录像回来
                    if (endFlag != 0) {
                        lastNonEventPart = null;
                        lastEventPart = null;
                        if (playbackMediaListener != null) {
                            playbackMediaListener.onPlaybackRecordListResp(false, esType > 0);
                        }
                    }
                    return;
                } else {
                    logSdCardEvent(day, "解码数据 parts size " + partList.size());
                    if (!partList.isEmpty()) {
                        List<EventMessageBean> eventList = mapPartForEventMessage(partList);
                        timeRuleList.addAll(partList);
                        CameraPlayback.this.eventList.addAll(eventList);
                    }
                    if (endFlag == 0) {
                        // 当天的录像还有后续数据包
                        return;
                    }
                }
            }
            // Resets the merge anchors so parts of the next fetch are never merged into this day's
            // parts.
            lastNonEventPart = null;
            lastEventPart = null;
            logSdCardEvent(day, "timeRuleList size " + timeRuleList.size() + ",eventList size " + eventList.size());
            // The sleep runs on the thread that delivered the packet. The resend reuses this
            // fetcher, because recordFetcher is unchanged, so the next response decrements the
            // same mRetryCode: at most 5 retries, about 7.5 s in total.
            if (shouldRetry()) {
                try {
                    Thread.sleep(1_500);
                    if (isCancel) return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mRetryCode--;
                logSdCardEvent(day, "获取数据重试，线程名 " + Thread.currentThread().getName());
                getSDCardRecord(day);
                return;
            }
            //当有事件消息时，须等待接口返回
            if (!eventList.isEmpty() && isNewAppSupported()) {
                try {
                    if (isCancel) return;
                    countDownLatch.await();
                    if (isCancel) return;
                    correctEventData();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Merges events, then caches copies so that later changes to the live timeRuleList and
            // eventList do not alter the cached lists.
            SdCardEventMerger.mergeInPlace(eventList);
            List<TimeRuleView.TimePart> timeRuleListBak = new ArrayList<>(timeRuleList);
            List<EventMessageBean> eventListBak = new ArrayList<>(eventList);
            logSdCardEvent(day, "进行缓存，partsBak size " + timeRuleListBak.size() + "，eventsBak size " + eventListBak.size());
            cacheRecords(day, timeRuleListBak, eventListBak);

            if (playbackMediaListener != null) {
                playbackMediaListener.onPlaybackRecordListResp(false, esType > 0);
            }
            onFinished();
        }

        /**
         * Retries only when the whole day produced no parts, the device is low-power, battery or
         * solar, and attempts remain. A null deviceItem never retries.
         */
        public boolean shouldRetry() {
            boolean canRetry = deviceItem != null && (DeviceItemHelper.isLowPowerDevice(deviceItem)
                    || DeviceTypeHelper.isBattery(deviceItem.attrs)
                    || DeviceTypeHelper.isSolar(deviceItem.attrs));
            return timeRuleList.isEmpty() && canRetry && mRetryCode > 0;
        }
    }

    /**
     * Last kept event part and non-event part. They survive across packets of one day so a part
     * repeated at a packet boundary is merged rather than duplicated.
     */
    public TimePart lastNonEventPart = null;
    public TimePart lastEventPart = null;

    public final String logTag = "PlayBackFragment";

    public final TimeLapseVideoHelper timeLapseHelper = new TimeLapseVideoHelper();

    // 允许有5秒的时间误差
    public final boolean isOverlapping(TimePart last, TimePart cur) {
        if (last == null || cur == null) return false;
        return cur.startTime > last.startTime - 5 && cur.startTime < last.endTime + 5;
    }

    /**
     * Types match when both eventType values are empty or both are equal non-empty strings. On a
     * match the target widens in place to the union: 100–200 plus 203–260 becomes 100–260. The
     * caller then drops newPart.
     */
    public final boolean mergeIfSameType(TimePart target, TimePart newPart) {
        if (target == null || newPart == null) return false;
        boolean sameType =
                TextUtils.isEmpty(target.eventType) && TextUtils.isEmpty(newPart.eventType)
                        || !TextUtils.isEmpty(target.eventType) && !TextUtils.isEmpty(newPart.eventType) && target.eventType.equals(newPart.eventType);
        if (sameType) {
            target.startTime = Math.min(newPart.startTime, target.startTime);
            target.endTime = Math.max(newPart.endTime, target.endTime);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {

    }

    @Override
    public void destroy() {
        // Detaches from the camera so no playback callbacks arrive after destruction.
        camera.setPlaybackListener(null);
    }

    /**
     * Handle of the in-flight message query, disposed when a new day is requested.
     */
    public Disposable messageDisposable = null;
    /**
     * One-shot gate between the message query and the fetcher. getRecordList replaces it before
     * each query, since a counted-down latch cannot be reset.
     */
    public CountDownLatch countDownLatch = new CountDownLatch(1);
    /**
     * Server message items for the day, appended in reversed response order and cleared after each
     * back-fill.
     */
    public final List<MessageDataBean.ItemsBean> pendingItems = new ArrayList<>();

    @Override
    public boolean existCached(String day) {
        return timeRuleCache.containsKey(day) && eventCache.containsKey(day);
    }

    @Override
    public void fixVideoFrame(TimeLapseAVFrames avFrame) {
        timeLapseHelper.fixVideoFrame(avFrame);
    }

    public RecordFetcher recordFetcher = null;
    /**
     * Blocks overlapping getRecordList calls. It is cleared on invalid input, on a cache hit, or
     * as soon as a record-list response arrives, not when the fetch finishes.
     */
    public boolean isGettingRecording = false;
    /**
     * Copy of the fetcher's esType. The listener receives it as the flag sdcardEndFlag > 0.
     */
    public int sdcardEndFlag = -1;
    public boolean isSdcardListMode = false;
    // 事件消息缓存：日期 -> 事件消息列表
    public static final String ALARM_LOG_TAG = "告警消息列表数据";
    public static final String CLOUD_LOG_TAG = "云录像列表展示数据";
    /**
     * Day string to that day's merged event messages, filled by cacheRecords.
     */
    public final HashMap<String, List<EventMessageBean>> eventCache = new HashMap<>();

    // 时间分片缓存：日期 -> 时间分片列表
    public final HashMap<String, List<TimePart>> timeRuleCache = new HashMap<>();

    @Override
    public void getRecordList(String day) {
        if (isGettingRecording) {
            logSdCardEvent(day, "isGettingRecording return ");
            return;
        }

        isGettingRecording = true;

        super.getRecordList(day);

        if (recordFetcher != null) {
            recordFetcher.cancel();
        }

        if (messageDisposable != null) {
            messageDisposable.dispose();
            countDownLatch.countDown();
        }

        if (TextUtils.isEmpty(day) || (camera == null && deviceFacade == null)) {
            isGettingRecording = false;
            Log.i(logTag, "getRecordList return day = " + day + ",camera = " + camera);
            return;
        } else if (existCached(day)) {
            timeRuleList.addAll(Objects.requireNonNull(timeRuleCache.get(day)));
            eventList.addAll(Objects.requireNonNull(eventCache.get(day)));
            logSdCardEvent(day, "获取到缓存 timeRuleList size " + timeRuleList.size() + ",eventList size " + eventList.size());
            if (playbackMediaListener != null)
                playbackMediaListener.onPlaybackRecordListResp(false, sdcardEndFlag > 0);
            isGettingRecording = false;
            return;
        }

        if (isNewAppSupported()) {
            countDownLatch = new CountDownLatch(1);
            queryEventMessages(day, String.valueOf(deviceItem.id));
        }
        recordFetcher = new RecordFetcher(day);
        getSDCardRecord(day);
    }

    // 缓存回来的数据需要跟事件消息列表进行匹配，给事件消息加上 name 和 image_path
    public final void correctEventData() {
        logSdCardEvent(day, "数据修正开始时间" + System.currentTimeMillis());
        List<EventMessageBean> eventList = getEventList();
        if (eventList == null || eventList.isEmpty() || pendingItems.isEmpty()) {
            pendingItems.clear();
            return;
        }
        for (int i = 0; i < eventList.size() && !pendingItems.isEmpty(); i++) {
            EventMessageBean eventMessageBean = eventList.get(i);
            MessageDataBean.ItemsBean matchedItem = findMatchingItem(eventMessageBean.getEventTime());
            if (matchedItem == null) {
                TGLog.i(CLOUD_LOG_TAG, "[消息回填未命中]"
                        + " start_time=" + eventMessageBean.getStart_time()
                        + ", end_time=" + eventMessageBean.getEnd_time()
                        + ", eventTime=" + eventMessageBean.getEventTime()
                        + ", tag=" + eventMessageBean.getTag()
                        + ", tag_name=" + eventMessageBean.getTag_name()
                        + ", tag_msg=" + eventMessageBean.getTag_msg());
                continue;
            }
            logEventInfo("printFetchSDCardEventLogInfo-1",
                    eventMessageBean.getTag(),
                    eventMessageBean.getTag_msg(),
                    eventMessageBean.getTag_name());
            String displayTag = pickDisplayTag(eventMessageBean);
            String matchedTitle = pickTitle(matchedItem);

            TGLog.i(CLOUD_LOG_TAG, "[消息回填命中]"
                + " eventStart=" + eventMessageBean.getStart_time()
                    + ", eventEnd=" + eventMessageBean.getEnd_time()
                    + ", eventTime=" + eventMessageBean.getEventTime()
                    + ", serverStartTs=" + matchedItem.getStartTs()
                    + ", serverStartTime=" + matchedItem.getStart_time()
                    + ", serverEndTime=" + matchedItem.getEnd_time()
                    + ", serverTag=" + matchedItem.getTag()
                    + ", serverTagName=" + matchedItem.getTagName()
                    + ", serverTagMsg=" + matchedItem.getTagMsg()
                    + ", serverSummaryTitle=" + matchedItem.getSummaryTitle()
                    + ", matchedTitle=" + matchedTitle);
            eventMessageBean.setTag(matchedItem.getTag());
            eventMessageBean.setImage_path(matchedItem.getImage_path());
            if (!TextUtils.isEmpty(displayTag)) {
                eventMessageBean.setTag_msg(displayTag);
            } else {
                eventMessageBean.setTag_msg(matchedItem.getTagMsg());
            }
            if (!TextUtils.isEmpty(matchedTitle)) {
                eventMessageBean.setTag_name(matchedTitle);
            } else {
                eventMessageBean.setTag_name(matchedItem.getTagName());
            }
            logEventInfo("printFetchSDCardEventLogInfo-2",
                    eventMessageBean.getTag(),
                    eventMessageBean.getTag_msg(),
                    eventMessageBean.getTag_name());
        }
        // Clears the items so the next day's query starts from an empty list.
        pendingItems.clear();
        logSdCardEvent(day, "数据修正结束时间" + System.currentTimeMillis());
        // Reports with sdcardEndFlag, which receiveIOCtrlData only updates after onDataReceived
        // returns, so this call sees the value from the previous packet.
        if (playbackMediaListener != null)
            playbackMediaListener.onPlaybackRecordListResp(false, sdcardEndFlag > 0);
    }

    private void cacheRecords(String day, List<TimePart> parts, List<EventMessageBean> events) {
        timeRuleCache.put(day, parts);
        eventCache.put(day, events);
    }

    public void getSDCardRecord(String day) {
        logSdCardEvent(day, "发送GetSD卡事件指令");
        // Only sends the request; the answer arrives asynchronously through receiveIOCtrlData. It
        // is also the resend path for retries.
        camera.playback_GetRecordList(day);
    }

    @Override
    public void initTimeLapseData() {
        timeLapseHelper.initData();
    }

    public final void onFinished() {
    }

    /**
     * The byte is read unsigned: 1 motion, 2 body, 3 sound, 11 g-sensor, 128 trip_end, 200
     * car_found, and any other value above 3 becomes other. A code of 0 leaves eventType
     * untouched, so such a part yields no event message.
     */
    public void mapPartEventType(TimePart part, byte eventFlagCode) {
        int source = eventFlagCode & 255;
        Log.d("eventType source = ", source + "");
        if (source == 2) {
            part.eventType = "body";
        } else if (source == 1) {
            part.eventType = "motion";
        } else if (source == 3) {
            part.eventType = "sound";
        } else if (source == 11) {
            part.eventType = "g-sensor";
        } else if (source == 128) {
            part.eventType = "trip_end";
        } else if (source == 200) {
            part.eventType = "car_found";
        } else if (source > 3) {
            part.eventType = "other";
        }
    }

    /**
     * Only parts with a non-empty eventType become event messages. Plain recording parts stay only
     * on the timeline.
     */
    public List<EventMessageBean> mapPartForEventMessage(List<TimePart> parts) {
        List<EventMessageBean> eventList = new ArrayList<>();
        for (TimePart timePart : parts) {
            if (TextUtils.isEmpty(timePart.eventType)) {
                continue;
            }
            eventList.add(toEventMessage(timePart));
        }
        return eventList;
    }

    @Override
    public void playbackRecord(long startUtcTimestamp, boolean needMax, int channel) {
        TGLog.i("SdCardPlayBackFragment", "playbackRecord time = " + startUtcTimestamp + ",singlePlayMode = " + needMax + ",channel = " + channel);
        super.playbackRecord(startUtcTimestamp, needMax, channel);
        // Requests with no camera or a non-positive timestamp stop here, after the base class has
        // already been called.
        if (camera == null || startUtcTimestamp <= 0) return;
        camera.playback_PlayRecord(startUtcTimestamp, needMax, channel);
        // Sends the stored speed again 1.5 s later on the UI thread, so the speed chosen before
        // this call is re-sent to the newly started playback.
        TGThreadPool.executeOnUiThreadDelayed(this::reapplySpeed, 1_500);
    }

    /**
     * Entry i starts at byte 12 + i × size, with size 20 when isExtFormat is 1 and 16 otherwise.
     * Each entry holds an 8-byte STimeDay, a little-endian duration at +8 and the event-type byte
     * at +12. In the 20-byte form an event time follows at +16. Parsing stops at the first entry
     * not wholly inside data, so the part count can be lower than count.
     */
    public final List<TimePart> parseRecordParts(byte[] data, int count, byte isExtFormat) {
        List<TimePart> partList = new ArrayList<>();
        int day = DateUtil.getCalendarDayOfMonth(this.day);
        Calendar previous = Calendar.getInstance();
        previous.setTimeInMillis(DateUtil.get2MillisYMDHHMMSS(this.day + " 00:00:00"));
        previous.add(Calendar.DAY_OF_MONTH, -1);
        int previousDay = previous.get(Calendar.DAY_OF_MONTH);
        int i = 0;
        while (i < count) {
            int offset = i * (isExtFormat == 1 ? 20 : 16);
            int startOffset = offset + 12;
            if (data.length < startOffset + (isExtFormat == 1 ? 20 : 16)) {
                break;
            } else {
                TimePart part = new TimePart();
                byte[] timeBytes = new byte[8];
                System.arraycopy(data, startOffset, timeBytes, 0, 8);
                AVIOCTRLDEFs.STimeDay startDay = new AVIOCTRLDEFs.STimeDay(timeBytes);
                part.startTime = (startDay.hour * 60 * 60) + (startDay.minute * 60) + startDay.second;
                int duration = Packet.byteArrayToInt_Little(data, startOffset + 8);
                // Only the first entry is checked for its day. A part from the previous day that
                // crosses midnight is clipped: a start of 85800 s (23:50:00) with duration 1200
                // gives 87000 > 86400, so the duration becomes 600, the start 0 and the end 600.
                // Any other day, including a previous-day part that ends before midnight, returns
                // null for the whole packet.
                if (i == 0) {
                    if (startDay.day == previousDay && part.startTime + duration > 86_400) {   // 86,400 == day calculated in sec
                        duration -= 86_400 - part.startTime;
                        part.startTime = 0;
                    } else if (startDay.day != day) {
                        return null;
                    }
                }
                if (part.startTime < 0) part.startTime = 0;
                part.endTime = part.startTime + duration;
                int index = offset + 24;
                byte eventTypeByte = data[index];
                if (isExtFormat == 1) {
                    part.eventTime = Packet.byteArrayToInt_Little(data, index + 4);
                }
                mapPartEventType(part, eventTypeByte);
                // The test uses the signed byte, so codes 128 and 200, which are negative here, go
                // to the non-event branch and are merged against lastNonEventPart.
                if (eventTypeByte > 0) {
                    boolean overlapping = isOverlapping(lastEventPart, part);
                    // A merged part only widened lastEventPart, which is already in a list, so it
                    // is not added again.
                    if (overlapping && mergeIfSameType(lastEventPart, part)) {
                        logSdCardEvent(this.day, "重叠事件 " + part);
                    } else {
                        lastEventPart = part;
                        partList.add(part);
                    }
                } else {
                    boolean overlapping = isOverlapping(lastNonEventPart, part);
                    if (overlapping && mergeIfSameType(lastNonEventPart, part)) {
                        logSdCardEvent(this.day, "重叠非事件 " + part);
                    } else {
                        lastNonEventPart = part;
                        partList.add(lastNonEventPart);
                    }
                }
                i++;
            }
        }
        return partList;
    }

    public final void logSdCardEvent(String day, String msg) {
        TGLog.i(logTag, "[SD卡事件] [" + day + "] " + msg + ",time " + System.currentTimeMillis());
    }

    /**
     * Channel 32769 carries the record-list response. The flag is cleared before parsing, so a new
     * getRecordList may start while this fetcher is still sleeping or waiting on the latch.
     * Parsing runs synchronously on the calling thread.
     */
    public void receiveIOCtrlData(int avChannel, byte[] data) {
        // 录像列表响应
        if (avChannel == 32769) {
            isGettingRecording = false;
            if (recordFetcher != null) {
                recordFetcher.onDataReceived(data);
                sdcardEndFlag = recordFetcher.endFlag; // mEsType
                TGLog.i(logTag, "[SD卡事件] mEsType = [" + sdcardEndFlag + "] ,time " + System.currentTimeMillis());
            }
        }
    }

    @Override
    public void receivePlaybackNext(long startTime) {
        // Next-part notices are dropped once playback has stopped.
        if (isStop()) return;
        if (playbackMediaListener != null) {
            playbackMediaListener.onPlaybackSDNextTimePart(startTime);
        }
    }

    @Override
    public void setPlayerUtcTimestampUpdate(Consumer<Long> echoTime) {
        super.setPlayerUtcTimestampUpdate(echoTime);
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        if (camera != null && !camera.isRunningLiveVideo()) {
            camera.playback_speed(speed);
        }
    }

    public final void reapplySpeed() {
        setSpeed(speed);
    }

    @Override
    public void setUtcTimestampUpdate(long utcTimestamp) {
        timeLapseHelper.onUtcTimestampUpdate(utcTimestamp);
    }

    @Override
    public void setVideoDecoder(VideoDecoder videoDecoder) {
        timeLapseHelper.setVideoDecoder(videoDecoder);
    }

    @Override
    public void startAudio() {
        camera.startAudio();
    }

    @Override
    public void stopAudio() {
        camera.stopAudio();
    }

    @Override
    public void stopShow() {
        camera.playback_stopShow();
    }

    @Override
    public void stopShow(int playIndex) {
        camera.playback_stopShow(playIndex);
    }

    /**
     * Converts a part's seconds-of-day into the day-prefixed start and end strings and also keeps
     * the raw seconds. eventTime is what findMatchingItem later compares with the server start
     * timestamps.
     */
    public final EventMessageBean toEventMessage(TimePart part) {
        EventMessageBean bean = new EventMessageBean();
        bean.setTag(part.eventType);
        bean.setTag_name(getEventName(part.eventType));
        bean.setStart_time(String.format("%s %s", day, DateUtil.formatTimeHHmmss(part.startTime)));
        bean.setStartTimeSec(part.startTime);
        bean.setEnd_time(String.format("%s %s", day, DateUtil.formatTimeHHmmss(part.endTime)));
        bean.setEndTimeSec(part.endTime);
        bean.setEventTime(part.eventTime);
        return bean;
    }

    public final boolean isNewAppSupported() {
        // Gates both the server message query and the fetcher's wait on the latch.
        return DeviceItemHelper.isSupportNewApp(deviceItem, true);
    }

    public final void logPlatformEvent(String day, String msg) {
        TGLog.i(logTag, "[平台事件] [" + day + "] " + msg + ",time " + System.currentTimeMillis());
    }

    /**
     * Builds an epoch-seconds window: a past day covers 00:00:00 to 23:59:59, while today or a
     * null day covers today's midnight up to now. One page with limit Integer.MAX_VALUE asks for
     * all messages at once. The map goes through a JSON round trip to become the JSONObject the
     * query takes.
     */
    private void queryEventMessages(String day, String devID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(devID));
        String todayDate = DateUtil.getTodayDate();
        long start;
        long end;
        if (day != null && !TimeUtils.isToday(day, TimeUtils.getSafeDateFormat("yyyy-MM-dd"))) {
            start = DateUtil.get2MillisYMDHHMMSS(day + " 00:00:00") / 1000;
            end = DateUtil.get2MillisYMDHHMMSS(day + " 23:59:59") / 1000;
        } else {
            start = DateUtil.get2MillisYMDHHMMSS(todayDate + " 00:00:00") / 1000;
            end = System.currentTimeMillis() / 1000;
        }
        params.put("start_timestamp", String.valueOf(start));
        params.put("end_timestamp", String.valueOf(end));
        params.put("page", String.valueOf(1));
        params.put("limit", String.valueOf(Integer.MAX_VALUE));
        JSONObject jsonWrapper = JSON.parseObject(JSON.toJSONString(params));
        logPlatformEvent(day, "获取平台告警消息，params = " + jsonWrapper);
        DeviceMessageQuery.queryMessages(jsonWrapper)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<MessageDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so getRecordList can dispose this query when another day is
                        // requested.
                        messageDisposable = d;
                    }

                    @Override
                    public void onNext(RxResponse<MessageDataBean> rxResult) {
                        if (rxResult != null && rxResult.isSuccess) {
                            MessageDataBean result = rxResult.content;
                            if (result != null && result.getItems() != null) {
                                List<MessageDataBean.ItemsBean> items = result.getItems();
                                // Reverses the list in place before appending, which sets the
                                // order findMatchingItem scans for its AI-tag fallback.
                                Collections.reverse(items);
                                pendingItems.addAll(items);
                            }
                            logPlatformEvent(day, "onSuccess :" + pendingItems.size());
                            logMessageResponse(day, "camera-fetch-success", pendingItems);
                        } else {
                            if (rxResult != null) {
                                logPlatformEvent(day, "onFailed : " + rxResult.errorMsg);
                            } else {
                                logPlatformEvent(day, "onFailed : rxResult is null");
                            }
                        }
                        // Counting down on every path, including failure, lets a waiting fetcher
                        // go on without server data. Counting down a latch already at zero does
                        // nothing, so onNext followed by onComplete is harmless.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        logPlatformEvent(day, "onError : " + e.getMessage());
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onComplete() {
                        logPlatformEvent(day, "onComplete");
                        countDownLatch.countDown();
                    }
                });
    }

    /**
     * Returns the first non-empty value of summary title, data push title, push title, tag name
     * and tag message, or an empty string if all are empty or item is null.
     */
    public final String pickTitle(MessageDataBean.ItemsBean item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.getSummaryTitle())) {
            return item.getSummaryTitle();
        }
        if (item.getData() != null && !TextUtils.isEmpty(item.getData().getPushTitle())) {
            return item.getData().getPushTitle();
        }
        if (!TextUtils.isEmpty(item.getPushTitle())) {
            return item.getPushTitle();
        }
        if (!TextUtils.isEmpty(item.getTagName())) {
            return item.getTagName();
        }
        if (!TextUtils.isEmpty(item.getTagMsg())) {
            return item.getTagMsg();
        }
        return "";
    }

    /**
     * Prefers the local tag_msg, then tag_name. For beans from toEventMessage, tag_name already
     * holds the localized text from getEventName.
     */
    public final String pickDisplayTag(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null) {
            return "";
        }
        if (!TextUtils.isEmpty(eventMessageBean.getTag_msg())) {
            return eventMessageBean.getTag_msg();
        }
        if (!TextUtils.isEmpty(eventMessageBean.getTag_name())) {
            return eventMessageBean.getTag_name();
        }
        return "";
    }

    /**
     * The first item whose start timestamp equals eventTime wins. Otherwise it returns the first
     * item, in pendingItems order, whose tag is one of the AI tags, or else null. For eventTime
     * 5000 and items (4990, AI tag) then (5000), the second item is returned; without the 5000
     * item, the first is.
     */
    public final MessageDataBean.ItemsBean findMatchingItem(int eventTime) {
        MessageDataBean.ItemsBean preItem = null;
        for (MessageDataBean.ItemsBean each : pendingItems) {
            long serverStartTs = each.getStartTs();
            TGLog.i(CLOUD_LOG_TAG, "[消息匹配比较][CameraPlayback]"
                    + " targetEventTime=" + eventTime
                    + ", serverStartTs=" + serverStartTs
                    + ", serverStartTime=" + each.getStart_time()
                    + ", serverEndTime=" + each.getEnd_time()
                    + ", serverTag=" + each.getTag()
                    + ", serverTagName=" + each.getTagName()
                    + ", serverTagMsg=" + each.getTagMsg()
                    + ", serverSummaryTitle=" + each.getSummaryTitle()
                    + ", serverPushTitle=" + each.getPushTitle()
                    + ", serverDataPushTitle=" + (each.getData() == null ? "" : each.getData().getPushTitle()));
            if (serverStartTs == eventTime) {
                TGLog.i(CLOUD_LOG_TAG, "[消息匹配命中][CameraPlayback]"
                        + " targetEventTime=" + eventTime
                        + ", matchedServerStartTs=" + serverStartTs
                        + ", matchedServerStartTime=" + each.getStart_time()
                        + ", matchedServerSummaryTitle=" + each.getSummaryTitle());
                return each;
            }
            // 记录第一条 AI 标签的消息，作为未精确命中时的回退
            if (preItem == null && TrackingConstants.INSTANCE.getAiTags().contains(each.getTag())) {
                preItem = each;
            }
        }
        if (preItem != null) {
            TGLog.i(CLOUD_LOG_TAG, "[消息匹配回退][CameraPlayback]"
                    + " targetEventTime=" + eventTime
                    + ", fallbackServerStartTs=" + preItem.getStartTs()
                    + ", fallbackServerStartTime=" + preItem.getStart_time()
                    + ", fallbackServerTag=" + preItem.getTag()
                    + ", fallbackServerSummaryTitle=" + preItem.getSummaryTitle());
            return preItem;
        }
        TGLog.i(CLOUD_LOG_TAG, "[消息匹配失败][CameraPlayback]"
                + " targetEventTime=" + eventTime
                + ", serverSize=" + pendingItems.size());
        return preItem;
    }

    /**
     * Expects a non-null item; logMessageResponse skips null entries before calling it.
     */
    public final String describeItem(MessageDataBean.ItemsBean item) {
        return "startTs=" + item.getStartTs()
                + ", start_time=" + item.getStart_time()
                + ", end_time=" + item.getEnd_time()
                + ", tag=" + item.getTag()
                + ", tag_name=" + item.getTagName()
                + ", tag_msg=" + item.getTagMsg()
                + ", summaryTitle=" + item.getSummaryTitle()
                + ", pushTitle=" + item.getPushTitle()
                + ", data.pushTitle=" + (item.getData() == null ? "" : item.getData().getPushTitle())
                + ", image_path=" + item.getImage_path();
    }

    /**
     * Writes the size and then every item under both log tags. A null list logs size 0 and nothing
     * else.
     */
    public final void logMessageResponse(String session, String tagPrefix, List<MessageDataBean.ItemsBean> itemList) {
        TGLog.i(CLOUD_LOG_TAG, "[消息接口返回][" + tagPrefix + "][" + session + "] size="
                + (itemList == null ? 0 : itemList.size()));
        TGLog.i(ALARM_LOG_TAG, "[" + tagPrefix + "][" + session + "] size="
                + (itemList == null ? 0 : itemList.size()));
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            MessageDataBean.ItemsBean item = itemList.get(i);
            if (item == null) {
                continue;
            }
            String itemDesc = describeItem(item);
            TGLog.i(CLOUD_LOG_TAG, "[消息接口返回][" + tagPrefix + "][" + session + "][" + i + "] " + itemDesc);
            TGLog.i(ALARM_LOG_TAG, "[" + tagPrefix + "][" + session + "][" + i + "] " + itemDesc);
        }
    }

    public final void logEventInfo(String tagPrefix, String tag, String tagMsg, String tagName) {
        TGLog.i(tagPrefix, tagPrefix + "tag = " + tag +
                ",tag_msg " + tagMsg +
                ",tag_name " + tagName);
    }

    /**
     * The same strings mapPartEventType writes into eventType, so getEventName can switch on them.
     */
    private static final String EVENT_TAG_MOTION = "motion";
    private static final String EVENT_TAG_BODY = "body";
    private static final String EVENT_TAG_SOUND = "sound";
    private static final String EVENT_TAG_TRIP_END = "trip_end";
    private static final String EVENT_TAG_CAR_FOUND = "car_found";
    private static final String EVENT_TAG_G_SENSOR = "g-sensor";
    private static final String EVENT_TAG_OTHER = "other";

    /**
     * Maps an event tag to its localized label. An empty or unlisted tag gets the unknown-event
     * text, "pir" shares the motion text and "other" shows the regular-recording text.
     */
    public final String getEventName(String eventTag) {
        TGLog.d(logTag, "eventType= " + eventTag);
        if (TextUtils.isEmpty(eventTag)) return StringUtils.getString(R.string.message_event_unknown);
        switch (eventTag) {
            case EVENT_TAG_BODY:
                return StringUtils.getString(R.string.message_event_body);
            case EVENT_TAG_MOTION:
                return StringUtils.getString(R.string.message_event_move);
            case EVENT_TAG_SOUND:
                return StringUtils.getString(R.string.event_sound);
            case EVENT_TAG_TRIP_END:
                return StringUtils.getString(R.string.message_filter_event_park);
            case EVENT_TAG_G_SENSOR:
                return StringUtils.getString(R.string.event_gsensor);
            case EVENT_TAG_CAR_FOUND:
                return StringUtils.getString(R.string.message_event_car);
            case EVENT_TAG_OTHER:
                return StringUtils.getString(R.string.text_regular_recording);

            case "tempH":
                return StringUtils.getString(R.string.txt_high_temp_tip);
            case "tempL":
                return StringUtils.getString(R.string.txt_low_temp_tip);
            case "humidH":
                return StringUtils.getString(R.string.txt_high_humid_tip);
            case "humidL":
                return StringUtils.getString(R.string.txt_low_humid_tip);
            case "lowbattery":
                return StringUtils.getString(R.string.message_filter_event_lowbattery);
            case "power-on":
                return StringUtils.getString(R.string.message_filter_event_power_on);

            case "pir":
                return StringUtils.getString(R.string.message_event_move);
            case "short-linger":
                return StringUtils.getString(R.string.message_filter_event_stop);
            case "efence-in":
                return StringUtils.getString(R.string.message_filter_event_geofence_enter);
            case "efence-out":
                return StringUtils.getString(R.string.message_filter_event_geofence_exit);
            case "speed-up":
                return StringUtils.getString(R.string.message_filter_event_speed_up);
            case "speed-down":
                return StringUtils.getString(R.string.message_filter_event_speed_down);
            case "trip_start":
                return StringUtils.getString(R.string.message_filter_event_setoff);

            case "set-off":
                return StringUtils.getString(R.string.message_filter_event_start);

            case "stay":
                return StringUtils.getString(R.string.message_filter_event_doorbell_stay);
            case "missed":
                return StringUtils.getString(R.string.message_filter_event_doorbell_call_missed);
            case "answered":
                return StringUtils.getString(R.string.message_filter_event_doorbell_call_answered);
            case "passby":
                return StringUtils.getString(R.string.message_filter_event_doorbell_passby);
            default:
                return StringUtils.getString(R.string.message_event_unknown);
        }
    }
}
