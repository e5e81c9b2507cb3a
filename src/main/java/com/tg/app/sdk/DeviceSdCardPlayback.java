/*
 * Loads a camera's SD card recording index for one day and turns it into timeline parts and event
 * entries. When the new view is enabled, it adds tags and images to those entries from platform
 * alarm messages. getRecordList first checks the per-day caches; otherwise doGetSdCardRecord
 * queries the device through a shared DeviceStoragePlayback and schedules a delayed timeout check.
 * onRecordResponse converts the index on a pool thread, starts queryPlatformEventsFor and blocks
 * in applyEventList on dayLatch until that query ends or is disposed. A volatile requestId plus
 * the current day let stale responses and timeouts be dropped, while lock guards the pending
 * platform items and both caches.
 */
package com.tg.app.sdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.playback.CameraPlayback;
import com.tg.app.playback.SdCardEventMerger;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.MessageDataBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class DeviceSdCardPlayback extends CameraPlayback {
    public static final String TAG = "DeviceSdCardPlayback";
    /**
     * Starting retry value passed by getSDCardRecord; it also appears as the denominator in the
     * retry log of onRecordTimeout.
     */
    public static final int INITIAL_RETRY_COUNT = 0;
    /**
     * Delay after each device query attempt before onRecordTimeout checks whether that same
     * attempt is still pending.
     */
    public static final long RECORD_TIMEOUT_MS = 10000L;
    /**
     * Seconds of slack added on both sides of an event's start–end window when findBestMatchItem
     * searches for the nearest platform item.
     */
    public static final int TIME_TOLERANCE_SEC = 15;

    /**
     * Delegates with no device item and isPlayback false.
     */
    public DeviceSdCardPlayback(Context context) {
        this(context, null, false);
    }
    public DeviceSdCardPlayback(Context context, Camera camera) {
        super(context, camera);
    }
    public DeviceSdCardPlayback(Context context, DeviceItem deviceItem) {
        this(context, deviceItem, false);
    }
    public DeviceSdCardPlayback(Context context, DeviceItem deviceItem, boolean isPlayback) {
        super(context, deviceItem, isPlayback);
    }

    /**
     * Subscription of the platform alarm query in flight; whenever it is disposed, dayLatch must
     * also be counted down, or a thread waiting in applyEventList would never be released.
     */
    private Disposable mDisposable = null; // 平台

    /**
     * Starts at one, so a single countDown releases it; onRecordResponse replaces it before each
     * platform query, and extra countDown calls on a released latch have no effect, so onNext
     * followed by onComplete is harmless.
     */
    private CountDownLatch dayLatch = new CountDownLatch(1);
    /**
     * Alarm items collected by onNext and handed out once by drainPendingItems; cleared at the
     * start of every getRecordList.
     */
    private final List<MessageDataBean.ItemsBean> pendingItems2 = new ArrayList<>();
    /**
     * Per-day results filled by cacheRecords only after a successful, non-empty load; existCached
     * requires the day in both maps.
     */
    private final HashMap<String, List<EventMessageBean>> eventCache2 = new HashMap<>();
    private final HashMap<String, List<TimeRuleView.TimePart>> timeRuleCache2 = new HashMap<>();
    private final Object lock = new Object();

    /**
     * Raised by every device query attempt and by cancelPendingRecordList; responses and timeouts
     * carrying an older value are ignored.
     */
    private volatile long requestId;

    private void queryPlatformEventsFor(String day, String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        String today = DateUtil.getTodayDate();
        long startTime;
        long endTime;
        // A null day or today's date covers local midnight to now; any other day covers 00:00:00
        // to 23:59:59, with both bounds in epoch seconds.
        if (day != null && !TimeUtils.isToday(day, TimeUtils.getSafeDateFormat("yyyy-MM-dd"))) {
            startTime = DateUtil.get2MillisYMDHHMMSS(day + " 00:00:00") / 1000;
            endTime = (DateUtil.get2MillisYMDHHMMSS(day + " 23:59:59") / 1000);
        } else {
            startTime = (DateUtil.get2MillisYMDHHMMSS(today + " 00:00:00") / 1000);
            endTime = System.currentTimeMillis() / 1000;
        }
        params.put("start_timestamp", String.valueOf(startTime));
        params.put("end_timestamp", String.valueOf(endTime));
        params.put("page", String.valueOf(1));
        // One page with the largest int limit, so every message in the range is requested at once.
        params.put("limit", String.valueOf(Integer.MAX_VALUE));
        // Round-trips the map through fastjson to build the JSONObject that queryMessages takes;
        // all values stay strings.
        JSONObject object = JSON.parseObject(JSON.toJSONString(params));
        TGLog.i(TAG, "[平台事件][" + day + "] 获取平台告警消息，params = " + object);
        DeviceMessageQuery.queryMessages(object).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<MessageDataBean>>() {
            @Override
            public void onComplete() {
                TGLog.i(TAG, "[平台事件][" + day + "] onComplete");
                // Releases applyEventList even when onNext never ran.
                dayLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                TGLog.i(TAG, "[平台事件][" + day + "] onError : " + throwable.getMessage());
                // Failure also releases the latch, so the record list is still delivered, only
                // without tags.
                dayLatch.countDown();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept so getRecordList and destroy can dispose the query.
                mDisposable = disposable;
            }

            @Override
            public void onNext(RxResponse<MessageDataBean> result) {
                if (result != null && result.isSuccess) {
                    if (result.content != null && result.content.getItems() != null) {
                        ArrayList<MessageDataBean.ItemsBean> itemsBeans = new ArrayList<>(result.content.getItems());
                        // Reversed before appending; findItemByStartTs returns the first match and
                        // the nearest-item search keeps the earlier one on ties, so this order
                        // decides between equally good items.
                        Collections.reverse(itemsBeans);
                        synchronized (lock) {
                            pendingItems2.addAll(itemsBeans);
                        }
                    }
                    TGLog.i(TAG, "[平台事件][" + day + "] onSuccess :" + getPendingItemCount());
                } else if (result != null) {
                    TGLog.i(TAG, "[平台事件][" + day + "] onFailed : " + result.errorMsg);
                } else {
                    TGLog.i(TAG, "[平台事件][" + day + "] onFailed : rxResult is null");
                }
                // Released on the first emission, so the waiting thread may proceed before
                // onComplete arrives.
                dayLatch.countDown();
            }
        });
    }

    /**
     * Bumping requestId makes any response or timeout already in flight fail its check, and
     * clearing isGettingRecording lets the next getRecordList start at once; the platform query
     * and dayLatch are left alone here.
     */
    public void cancelPendingRecordList(String reason) {
        long invalidatedRequestId = requestId += 1;
        boolean hadPendingRequest = isGettingRecording;
        isGettingRecording = false;
        TGLog.i(TAG, "[record-list] cancel pending request, reason=" + reason
                + ", wasGettingRecording=" + hadPendingRequest + ", invalidatedRequestId=" + invalidatedRequestId);
    }

    @Override
    public void getRecordList(String day) {
        // Calls are dropped while a load is pending, even for a different day, until completion,
        // timeout or cancelPendingRecordList clears the flag.
        if (isGettingRecording) {
            TGLog.i(TAG, "[getRecordList] isGettingRecording return day = " + day);
            return;
        }
        isGettingRecording = true;
        // Set first so isCurrentDay checks in callbacks still running for an older day see the
        // change.
        this.day = day;
        eventClear();
        synchronized (lock) {
            pendingItems2.clear();
        }
        // Disposing stops the observer's callbacks, so the latch is counted down here to free a
        // thread waiting in applyEventList; that thread then sees a different day and discards its
        // data.
        if (mDisposable != null) {
            mDisposable.dispose();
            dayLatch.countDown();
        }
        if (TextUtils.isEmpty(day)) {
            isGettingRecording = false;
            TGLog.i(TAG, "[getRecordList] empty day");
            return;
        }
        // Cache hit: restores both lists and notifies with the timeout flag false without
        // contacting the device.
        if (existCached(day)) {
            synchronized (lock) {
                timeRuleList.addAll(Objects.requireNonNull(timeRuleCache2.get(day)));
                eventList.addAll(Objects.requireNonNull(eventCache2.get(day)));
            }
            if (playbackMediaListener != null) {
                playbackMediaListener.onPlaybackRecordListResp(false, isSdcardListMode);
            }
            isGettingRecording = false;
            return;
        }
        getSDCardRecord(day);
    }

    @Override
    public boolean existCached(String day) {
        synchronized (lock) {
            return timeRuleCache2.containsKey(day) && eventCache2.containsKey(day);
        }
    }

    @Override
    public void getSDCardRecord(String day) {
        doGetSdCardRecord(day, INITIAL_RETRY_COUNT);
    }

    /**
     * Each attempt takes a fresh requestId; the query is sent only when the facade is connected,
     * but the timeout is scheduled either way, so an unconnected device ends through
     * onRecordTimeout after RECORD_TIMEOUT_MS.
     */
    private void doGetSdCardRecord(final String day, final int retryCount) {
        final long requestId = ++this.requestId;
        createDeviceFacade();
        TGLog.i(TAG, "getSDCardRecord: playbackQuery " + storagePlayback + ", day = " + day
                + ", retryCount = " + retryCount + ", useMe = " + deviceFacade.getCameraDoNotUseMe() + ", connected = " + deviceFacade.connected());
        if (null != deviceFacade && deviceFacade.connected()) {
            if (storagePlayback == null) {
                storagePlayback = new DeviceStoragePlayback(deviceFacade);
            }
            // The captured requestId ties this response to this attempt only.
            storagePlayback.query(day, resp -> onRecordResponse(day, requestId, resp));
        }
        TGThreadPool.executeDelay(() -> onRecordTimeout(day, requestId, retryCount), RECORD_TIMEOUT_MS);
    }

    /**
     * Work moves to a pool thread because applyEventList may block on dayLatch until the platform
     * query ends.
     */
    private void onRecordResponse(String day, long requestId, Resp<List<DeviceStoragePlayback.Index>> resp) {
        TGThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Drops responses for another day or superseded attempts without touching the flag
                // or the lists.
                if (!isCurrentDay(day) || requestId != DeviceSdCardPlayback.this.requestId) {
                    TGLog.i(TAG, "ignore stale SD card record response, responseDay = " + day
                            + ", currentDay = " + DeviceSdCardPlayback.this.day
                            + ", responseRequestId = " + requestId
                            + ", currentRequestId = " + DeviceSdCardPlayback.this.requestId);
                    return;
                }
                // Cleared here so the pending onRecordTimeout for this request returns without
                // reporting a timeout.
                isGettingRecording = false;
                TGLog.i(TAG, "isGettingRecording===== day = " + day);
                if (resp.getSuccess()) {
                    int recordSize = resp.getData() != null ? resp.getData().size(): 0;
                    TGLog.i(TAG, "获取SD卡事件成功: " + recordSize + " 条, day = " + day);
                    List<TimeRuleView.TimePart> timeRuleList = new ArrayList<>();
                    if (resp.getData() != null) {
                        // The latch is replaced before the query starts, so the later await waits
                        // for this query and not an earlier one.
                        if (recordSize > 0 && isNewViewEnabled()) { // 启用获取平台告警，验证设备是否支持
                            dayLatch = new CountDownLatch(1);
                            queryPlatformEventsFor(day, String.valueOf(deviceItem.id));
                        }

                        // Midnight of the day in milliseconds; each index becomes seconds since
                        // midnight, for example a start 3,725,000 ms after midnight gives
                        // startTime 3725.
                        long startTime = DateUtil.string2Millis(String.format("%s 00:00:00", day), "yyyy-MM-dd HH:mm:ss");
                        for (DeviceStoragePlayback.Index index : resp.getData()) {
                            long start = (index.getStart() - startTime) / 1000;
                            long end = (index.getEnd() - startTime) / 1000;
                            TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                            timePart.startTime = (int) start;
                            timePart.endTime = (int) end;
                            // eventTime keeps the raw timestamp with no midnight offset;
                            // findBestMatchItem later compares it directly with item start times.
                            timePart.eventTime = (int) index.getTimestamp();
                            TGLog.i(TAG, "event =" + index.getEvent());
                            // The event code is narrowed to a byte before its type is mapped onto
                            // the part.
                            mapPartEventType(timePart, (byte) index.getEvent());
                            timeRuleList.add(timePart);
                        }
                        if (!timeRuleList.isEmpty()) {
                            List<EventMessageBean> eventMessageBeans = mapPartForEventMessage(timeRuleList);
                            // applyEventList may wait for platform data; false means the day
                            // changed meanwhile, so nothing is shown, cached or reported.
                            if (!applyEventList(day, eventMessageBeans)) {
                                TGLog.i(TAG, "ignore stale SD card record data, responseDay = " + day
                                        + ", currentDay = " + DeviceSdCardPlayback.this.day);
                                return;
                            }
                            // Merging runs after tags are attached, so both the shown lists and
                            // the cache hold the merged entries.
                            SdCardEventMerger.mergeInPlace(eventMessageBeans);
                            DeviceSdCardPlayback.this.timeRuleList.clear();
                            DeviceSdCardPlayback.this.eventList.clear();
                            DeviceSdCardPlayback.this.timeRuleList.addAll(timeRuleList);
                            DeviceSdCardPlayback.this.eventList.addAll(eventMessageBeans);
                            cacheRecords(day, timeRuleList, eventMessageBeans);
                        }
                    }
                    // An empty or null index still notifies, but leaves the lists and cache
                    // unchanged, so the next request for that day queries the device again.
                    if (playbackMediaListener != null) {
                        playbackMediaListener.onPlaybackRecordListResp(false, isSdcardListMode);
                    }
                } else {
                    final String msg;
                    // Code -100 is only logged differently; both failure branches notify in the
                    // same way and cache nothing.
                    if (-100 == resp.getCode()) {
                        msg = "ERROR_NO_RECORD";
                        TGLog.i(TAG, "获取SD卡事件失败 " + msg);
                    } else {
                        msg = "错误：" + resp.getCode() + ", " + resp.getMessage();
                        TGLog.i(TAG, "获取SD卡事件失败: " + msg);
                    }
                    if (playbackMediaListener != null) {
                        playbackMediaListener.onPlaybackRecordListResp(false, isSdcardListMode);
                    }
                }
            }
        });
    }

    /**
     * 定位最佳匹配的图片
     */
    private MessageDataBean.ItemsBean findBestMatchItem(EventMessageBean eventMessageBean, List<MessageDataBean.ItemsBean> itemList) {
        // Tries, in order, an exact start_ts match on eventTime, then an exact match on the parsed
        // start time, then the item nearest the anchor inside the widened window; only items with
        // a non-empty image or thumbnail path can win.
        if (eventMessageBean == null) {
            return null;
        }
        MessageDataBean.ItemsBean matchedItem = findItemByStartTs(eventMessageBean.getEventTime(), itemList);
        if (matchedItem != null) {
            return matchedItem;
        }
        long startTs = getEventStartTs(eventMessageBean);
        matchedItem = findItemByStartTs(startTs, itemList);
        if (matchedItem != null) {
            return matchedItem;
        }
        long endTs = getEventEndTs(eventMessageBean);
        // Example: start 1000, end 1060, eventTime 0 gives window 985..1075 and anchor 1000; of
        // items at 980 and 1070, only 1070 fits and wins with distance 70.
        long anchorTs = eventMessageBean.getEventTime() > 0 ? eventMessageBean.getEventTime() : startTs;
        long minDistance = Long.MAX_VALUE;
        for (MessageDataBean.ItemsBean itemsBean : itemList) {
            if (itemsBean == null || TextUtils.isEmpty(getItemPath(itemsBean))) {
                continue;
            }
            long itemStartTs = itemsBean.getStartTs();
            if (itemStartTs <= 0) {
                continue;
            }
            if (itemStartTs >= startTs - TIME_TOLERANCE_SEC && itemStartTs <= endTs + TIME_TOLERANCE_SEC) {
                long distance = Math.abs(itemStartTs - anchorTs);
                if (distance < minDistance) {
                    minDistance = distance;
                    matchedItem = itemsBean;
                }
            }
        }
        return matchedItem;
    }

    /**
     * Non-positive timestamps never match, so a missing time falls through to the next pass.
     */
    private MessageDataBean.ItemsBean findItemByStartTs(long startTs, List<MessageDataBean.ItemsBean> itemList) {
        if (startTs <= 0) {
            return null;
        }
        for (MessageDataBean.ItemsBean itemsBean : itemList) {
            if (itemsBean == null) {
                continue;
            }
            if (itemsBean.getStartTs() == startTs && !TextUtils.isEmpty(getItemPath(itemsBean))) {
                return itemsBean;
            }
        }
        return null;
    }

    /**
     * Parses start_time to epoch seconds; returns 0 when it is missing.
     */
    private long getEventStartTs(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null || TextUtils.isEmpty(eventMessageBean.getStart_time())) {
            return 0;
        }
        return DateUtil.get2MillisYMDHHMMSS(eventMessageBean.getStart_time()) / 1000;
    }

    /**
     * A missing end falls back to the start, so the window shrinks to the start ±15 seconds.
     */
    private long getEventEndTs(EventMessageBean eventMessageBean) {
        if (eventMessageBean == null || TextUtils.isEmpty(eventMessageBean.getEnd_time())) {
            return getEventStartTs(eventMessageBean);
        }
        return DateUtil.get2MillisYMDHHMMSS(eventMessageBean.getEnd_time()) / 1000;
    }

    /**
     * Stores copies, so later clears of the shown lists cannot empty the cache.
     */
    private void cacheRecords(String day, List<TimeRuleView.TimePart> timeRuleList, List<EventMessageBean> eventList) {
        synchronized (lock) {
            timeRuleCache2.put(day, new ArrayList<>(timeRuleList));
            eventCache2.put(day, new ArrayList<>(eventList));
        }
    }

    /**
     * The image path wins over the thumbnail; a null item yields an empty string.
     */
    private String getItemPath(MessageDataBean.ItemsBean itemsBean) {
        if (itemsBean == null) {
            return "";
        }
        if (!TextUtils.isEmpty(itemsBean.getImage_path())) {
            return itemsBean.getImage_path();
        }
        return itemsBean.getThumbnail();
    }

    /**
     * Copy and clear under one lock, so items from one query are handed out once.
     */
    private List<MessageDataBean.ItemsBean> drainPendingItems() {
        synchronized (lock) {
            ArrayList<MessageDataBean.ItemsBean> result = new ArrayList<>(pendingItems2);
            pendingItems2.clear();
            return result;
        }
    }

    private boolean isNewViewEnabled() {
        return DeviceHelper.useNewView(deviceItem);
    }

    /**
     * Each event takes the tag, tag message, tag name and path of its best item; one item may
     * serve several events, and unmatched events keep their values.
     */
    private void attachItemTags(List<EventMessageBean> eventMessageBeans, List<MessageDataBean.ItemsBean> itemsBeans) {
        if (eventMessageBeans.isEmpty() || itemsBeans.isEmpty()) {
            return;
        }
        for (EventMessageBean eventMessageBean : eventMessageBeans) {
            MessageDataBean.ItemsBean itemsBean = findBestMatchItem(eventMessageBean, itemsBeans);
            if (itemsBean == null) {
                continue;
            }
            eventMessageBean.setTag(itemsBean.getTag());
            eventMessageBean.setTag_msg(itemsBean.getTagMsg());
            eventMessageBean.setTag_name(itemsBean.getTagName());
            eventMessageBean.setImage_path(getItemPath(itemsBean));
        }
    }

    private int getPendingItemCount() {
        synchronized (lock) {
            return pendingItems2.size();
        }
    }

    private void onRecordTimeout(String day, long requestId, int retryCount) {
        // Does nothing if the load already finished, the day changed, or a newer attempt exists.
        if (!isGettingRecording || !isCurrentDay(day) || requestId != this.requestId) {
            return;
        }
        if (retryCount < 0) {
            int nextRetryCount = retryCount + 1;
            TGLog.i(TAG, "[getSDCardRecord] timeout, retry, day = " + day + ", requestId = " + requestId
                    + ", retry = " + nextRetryCount + "/" + INITIAL_RETRY_COUNT);
            doGetSdCardRecord(day, nextRetryCount);
            return;
        }
        // Ends loading and notifies with the timeout flag true; the lists and cache are left as
        // they are.
        TGLog.i(TAG, "[getSDCardRecord] timeout, retries exhausted, finish loading, day = " + day
                + ", requestId = " + requestId + ", retryCount = " + retryCount);
        isGettingRecording = false;
        if (playbackMediaListener != null) {
            playbackMediaListener.onPlaybackRecordListResp(true, isSdcardListMode);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal.
     */
    private boolean isCurrentDay(String day) {
        return TextUtils.equals(day, this.day);
    }

    private boolean applyEventList(String day, List<EventMessageBean> eventMessageBeans) {
        // Waits only when there are events and the new view is enabled, which is exactly when
        // onRecordResponse started the platform query; the day is checked again after the wait,
        // which can be long.
        if (!eventMessageBeans.isEmpty() && isNewViewEnabled()) {
            try {
                dayLatch.await();
                if (!isCurrentDay(day)) {
                    return false;
                }
                attachItemTags(eventMessageBeans, drainPendingItems());
            } catch (InterruptedException e) {
                // An interrupt while waiting surfaces as a RuntimeException on the pool thread.
                throw new RuntimeException(e);
            }
        } else if (!isCurrentDay(day)) {
            return false;
        }
        return true;
    }

    /**
     * Created lazily from the current facade and shared by record-list and record-day queries.
     */
    private DeviceStoragePlayback storagePlayback;

    @Override
    public void destroy() {
        // Invalidates pending requests, then disposes the platform query and releases the latch so
        // a waiting pool thread can finish.
        TGLog.i(TAG, "destroy");
        cancelPendingRecordList("destroy");
        if (mDisposable != null) {
            mDisposable.dispose();
            dayLatch.countDown();
            mDisposable = null;
        }
    }

    @Override
    public void clear() {
        TGLog.i(TAG, "clear");
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        createDeviceFacade();
    }

    @Override
    public void playbackRecord(long time, boolean needMax, int channel) {
        TGLog.i("SdCardPlayBackFragment", "playbackRecord time = "+time+",singlePlayMode = "+needMax+",channel = "+channel);
        playbackRecordImpl(time, needMax, channel);
    }

    @Override
    public void receivePlaybackNext(long time) {
        TGLog.i(TAG, "receivePlaybackNext");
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

    @Override
    public void stopShow(int streamType) {
        TGLog.i(TAG, "stopShow");
    }

    /**
     * The consumer gets null when the device is not connected or the query fails, and a copied
     * list (empty when no data came back) on success, so null and empty mean different things.
     */
    public void queryRecordDays(Consumer<List<String>> receptor) {
        final Consumer<List<String>> day_receptor = receptor;

        createDeviceFacade();
        if (null == deviceFacade || !deviceFacade.connected()) {
            TGLog.i(TAG, "[record-days] skip because device is not connected");
            if (day_receptor != null) {
                day_receptor.accept(null);
            }
            return;
        }

        if (storagePlayback == null) {
            storagePlayback = new DeviceStoragePlayback(deviceFacade);
        }

        TGLog.i(TAG, "[record-days] query through shared DeviceStoragePlayback");
        storagePlayback.queryRecordDays(raw_resp -> {
            if (!raw_resp.getSuccess()) {
                TGLog.i(TAG, "[record-days] query failed, code=" + raw_resp.getCode()
                        + ", message=" + raw_resp.getMessage());
                if (null != day_receptor) {
                    day_receptor.accept(null);
                }
                return;
            }

            List<String> days = raw_resp.getData() == null ? Collections.emptyList() : new ArrayList<>(raw_resp.getData());
            TGLog.i(TAG, "[record-days] query success, count=" + days.size()
                    + ", days=" + days);
            if (null != day_receptor) {
                day_receptor.accept(days);
            }
        });
    }
}
