/*
 * Plays a device's cloud recordings for one chosen day. getRecordList loads that day's record
 * events, either from the in-memory cache or from the record-event and message services, and turns
 * them into timeline parts, a UI event list and a lookup list. playbackRecord picks a download
 * mode for the target time: 5-second time slices, or a list of explicit files from a matching
 * event. It then puts CloudDownloadTask objects on taskQueue. GetCloudFileThread takes each task,
 * makes it currentTask, resets the per-task seek and startup flags, and asks an OssMgr for the
 * data. OssMgr callbacks pass the bytes to the CloudDecodeThread, whose frame callbacks go through
 * a startup key-frame gate and a seek filter before reaching the listener. seekSeq tags each task
 * so trace logs can be tied back to one playback request.
 */
package com.tg.app.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.welveto.custom.oss.OnGetOssResultCallback;
import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.app.bean.TimeLapseAVFrames;
import com.tg.app.camera.Camera;
import com.tg.app.statistics.BrirolinVideoPlayStatistics;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.EventData;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeEmptyListener;
import com.tg.data.media.OnCloudDecodeListener;
import com.tg.network.socket.http.TGHttp;
import com.tg.oss.OssMgr;
import com.tg.oss.TimelapseFilesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

public class CloudPlayback extends TGPlayback implements OnCloudDecodeListener, OnCloudDecodeEmptyListener,OnGetOssResultCallback {
    public static final String TAG5 = "CloudPlayback";
    public static final String CLOUD_RECORD_LOG_TAG = "云录像数据";
    public static final String GAP_DEBUG_TAG = "[cloud-gap-debug]";
    /**
     * Subscription of the latest server-message query, stored in onSubscribe; getRecordList
     * disposes it before starting another day so a late answer does not refill serverItems.
     */
    public Disposable requestDisposable = null;
    /**
     * Also the id the current ossMgr was built for: the scheduler thread compares it with the id
     * for each slice's second of day and builds a new OssMgr when they differ.
     */
    public String ossId; // 云录像ossid
    /**
     * Thread that runs the CloudDecodeThread runnable; stopDecodeThread interrupts it after
     * stopping the decoder.
     */
    public Thread fetchThread;
    public CloudDecodeThread decodeThread;
    public static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    /**
     * Created by the scheduler thread whenever the oss id changes, with this object as its
     * callback target; it stays null until the first task is taken.
     */
    public OssMgr ossMgr;
    /**
     * Start in ms of the current 5-second slice; set by prepareDownloadState and again for each
     * time-slice task taken, and onCloudDecodeFileStart adds 5000 to it to plan the next slice.
     */
    public long playTime;
    /**
     * Event chosen by the caller through setCurrentPlayEvent; resolveDownloadEvent tries it before
     * searching the lookup list.
     */
    public EventMessageBean currentPlayEvent;
    /**
     * Task most recently taken by the scheduler thread, or null after resetPlaybackState; decoder
     * and OSS callbacks copy it into a local first, since another thread may replace it meanwhile.
     */
    public CloudDownloadTask currentTask;
    /**
     * Loop condition of GetCloudFileThread; stopFetchThread clears it and interrupts the blocked
     * take.
     */
    public boolean running;
    public Thread schedulerThread;
    /**
     * Messages returned by fetchServerMessages for the day being loaded; they are cleared again in
     * onRecordEventsFetched once their titles have been copied onto the events.
     */
    public final List<MessageDataBean.ItemsBean> serverItems = new ArrayList<>();
    /**
     * Lookup indexes over serverItems, keyed by start_time text and by startTs seconds;
     * indexServerItems fills them lazily and clearServerItemIndex empties them.
     */
    public final Map<String, MessageDataBean.ItemsBean> serverItemsByStartTime = new HashMap<>();
    public final Map<Long, MessageDataBean.ItemsBean> serverItemsByStartTs = new HashMap<>();
    /**
     * Unbounded queue shared by the request methods and the single scheduler thread; offer never
     * blocks, and take blocks the scheduler until a task arrives.
     */
    public final LinkedBlockingQueue<CloudDownloadTask> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Nothing in this class clears these two flags, so each first-download and first-decrypt
     * statistics report is sent at most once per instance.
     */
    public boolean firstDownloadReported = false;
    public boolean firstVideoFrameReported = false;

    /**
     * TIME_SLICE_5S requests one slice per playTime value; TIMELAPSE_FILES walks orderedFiles by
     * currentFileIndex. prepareDownloadState decides the mode again on every playbackRecord call.
     */
    public TimelapseFilesHelper.DownloadMode downloadMode = TimelapseFilesHelper.DownloadMode.TIME_SLICE_5S;
    /**
     * File paths of the matched explicit-files event in playback order, with the index of the file
     * requested last; -1 or an empty list means explicit mode has nothing to request.
     */
    public final ArrayList<String> orderedFiles = new ArrayList<>();
    public int currentFileIndex = -1;
    /**
     * Requested playback time in ms; it goes into the first explicit task only, as its seek time.
     */
    public long seekTimeMs = 0L;
    /**
     * While true, frames of an explicit-file task go through FrameSeekPolicy; the first frame's
     * relative timestamp and the task's file start form the fallback anchor used to compute UTC
     * times.
     */
    public boolean dropFramesBeforeSeek = false;
    public boolean firstFrameCaptured = false;
    public long firstFrameRelativeTs = 0L;
    public long firstFrameFileStartMs = 0L;
    /**
     * UTC time in ms of the last dispatched video frame that had a known time; written on the
     * decoder thread and read by getters and onCloudDecodeEmpty.
     */
    public volatile long playbackUtcMs = 0L;
    /**
     * seekSeqCounter hands out increasing numbers; seekSeq holds the one for the latest
     * playbackRecord and is copied into each task made afterwards.
     */
    public long seekSeqCounter = 0L;
    public volatile long seekSeq = 0L;
    /**
     * Set when no next explicit file is left; onCloudDecodeEmpty reports a drained playback only
     * after this is set.
     */
    public boolean explicitFilesReachedEnd = false;
    /**
     * Per-task seek results gathered from video frames; isSeekDataInvalid reads them, and the
     * handled and drained flags make each listener notice fire once per task.
     */
    public boolean sawBeforeSeekVideoFrame = false;
    public boolean sawSeekSatisfiedVideoFrame = false;
    public boolean invalidSeekHandled = false;
    public boolean explicitPlaybackDrained = false;
    /**
     * Startup hold for time-slice tasks: audio and non-key video frames are dropped until the
     * first key video frame; the counters and start time are used only for logging.
     */
    public boolean holdingStartupFrames = false;
    public int heldVideoFrames = 0;
    public int heldAudioFrames = 0;
    public long startupHoldStartMs = 0L;
    /**
     * Last OSS failure, cleared by onOssSuccess; all three are volatile because OSS callbacks
     * write them and the getters may read them on another thread.
     */
    public volatile int lastOssErrorCode = 0;
    public volatile String lastOssErrorMessage;
    public volatile long lastOssFailureTimeMs = 0L;

    /**
     * Per-day snapshots keyed by the date string, written only for days other than today;
     * existCached requires the key in all three maps.
     */
    public final HashMap<String, List<EventMessageBean>> cachedEventList = new HashMap<>();
    public final HashMap<String, List<EventMessageBean>> cachedLookupEvents = new HashMap<>();
    public final List<EventMessageBean> playbackLookupEventList = new ArrayList<>();
    public final HashMap<String, List<TimeRuleView.TimePart>> cachedTimeRules = new HashMap<>();

    public static final String ALARM_LIST_LOG_TAG = "告警消息列表数据";

    /**
     * Both constructors call init, so building an instance already starts the scheduler thread and
     * the decode thread.
     */
    public CloudPlayback(Context context, Camera camera) {
        super(context, camera);
        init();
    }

    public CloudPlayback(Context context, DeviceItem item) {
        super(context, item);
        init();
    }

    /**
     * A record event paired with its source list: explicitSource is true for items from the
     * response's normal list and false for those from its event list.
     */
    public static final class RecordEntry {
        public final EventMessageBean bean;
        public final boolean explicitSource;

        public RecordEntry(EventMessageBean bean, boolean explicitSource) {
            this.bean = bean;
            this.explicitSource = explicitSource;
        }
    }

    /**
     * Deep copy through a JSON round trip, so later edits to the source (such as
     * trimEventBoundaries) leave the copy alone; the second-of-day fields are set again from the
     * source so the copy carries them whatever the serializer does.
     */
    public static EventMessageBean copyPlaybackRecordEvent(EventMessageBean source) {
        EventMessageBean copy = JSON.parseObject(JSON.toJSONString(source), EventMessageBean.class, Feature.SupportNonPublicField);
        copy.setStartTimeSec(source.getStartTimeSec());
        copy.setEndTimeSec(source.getEndTimeSec());
        return copy;
    }

    
    /**
     * One-line dump of a server message for logging; a null data object prints an empty push title
     * rather than throwing.
     */
    private String describeServerItem(MessageDataBean.ItemsBean item) {
        return "startTs=" + item.getStartTs() + ", start_time=" + item.getStart_time() +
                ", end_time=" + item.getEnd_time() + ", tag=" + item.getTag() +
                ", tag_name=" + item.getTagName() + ", tag_msg=" + item.getTagMsg() +
                ", summaryTitle=" + item.getSummaryTitle() + ", pushTitle=" + item.getPushTitle() +
                ", data.pushTitle=" + (item.getData() == null ? "" : item.getData().getPushTitle()) +
                ", image_path=" + item.getImage_path();
    }

  
    /**
     * tag_msg wins over tag_name; a null event or two empty fields give an empty string.
     */
    private String getEventDisplayTag(EventMessageBean eventMessageBean) {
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
     * Matches only the event whose start_time equals one fixed literal string, so logFocusFill
     * writes its log lines for that single event only.
     */
    public final boolean isFocusEvent(EventMessageBean eventMessageBean) {
        return eventMessageBean != null && ("2026-05-19 08:10:45".equals(eventMessageBean.getStart_time())
                );
    }

    /**
     * Logs one stage of fillServerMessages for the focus event; a null server item prints as the
     * text null.
     */
    public final void logFocusFill(String stage,
                              EventMessageBean eventMessageBean,
                              MessageDataBean.ItemsBean serverItem,
                              String title) {
        if (!isFocusEvent(eventMessageBean)) {
            return;
        }
        String serverText = serverItem == null
                ? "null"
                : "startTs=" + serverItem.getStartTs()
                + ", start_time=" + serverItem.getStart_time()
                + ", tag=" + serverItem.getTag()
                + ", summaryTitle=" + serverItem.getSummaryTitle()
                + ", pushTitle=" + serverItem.getPushTitle();
        TGLog.d(ALARM_LIST_LOG_TAG, "[focus-fill][" + stage + "] eventStart=" + eventMessageBean.getStart_time()
                + ", eventTime=" + eventMessageBean.getEventTime()
                + ", tag=" + eventMessageBean.getTag()
                + ", tag_name=" + eventMessageBean.getTag_name()
                + ", tag_msg=" + eventMessageBean.getTag_msg()
                + ", matchedTitle=" + title
                + ", server=" + serverText);
    }


    /**
     * Writes the count and then each non-null item under both log tags; a null or empty list logs
     * only the count, printed as 0 for null.
     */
    private void logServerItems(String scene, String dateStr, List<MessageDataBean.ItemsBean> items) {
        TGLog.d(CLOUD_RECORD_LOG_TAG, "[消息接口返回][" + dateStr + "][" + scene + "] size=" + (items == null ? 0 : items.size()));
        TGLog.d(ALARM_LIST_LOG_TAG, "[" + dateStr + "][" + scene + "] size=" + (items == null ? 0 : items.size()));
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            MessageDataBean.ItemsBean item = items.get(i);
            if (item == null) {
                continue;
            }
            String serverText = describeServerItem(item);
            TGLog.d(CLOUD_RECORD_LOG_TAG, "[消息接口返回][" + dateStr + "][" + scene + "][" + i + "] " + serverText);
            TGLog.d(ALARM_LIST_LOG_TAG, "[" + dateStr + "][" + scene + "][" + i + "] " + serverText);
        }
    }

    /**
     * Server items tagged ai_summary rank highest in isBetterServerItem.
     */
    public final boolean isAiSummary(MessageDataBean.ItemsBean item) {
        return item != null && TextUtils.equals("ai_summary", item.getTag());
    }

    /**
     * Title chosen in order summaryTitle, pushTitle, tagName, tagMsg, taking the first that is not
     * empty; an empty result makes fillServerMessages skip the title update.
     */
    private String getServerTitle(MessageDataBean.ItemsBean item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.getSummaryTitle())) {
            return item.getSummaryTitle();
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
     * 依次按 start_time、eventTime、startTs 匹配服务器消息。
     */
    public final MessageDataBean.ItemsBean findServerItem(EventMessageBean record) {
        // Each later key is tried only when the earlier one misses. eventTime and the parsed start
        // (epoch seconds from start_time in timeZone) are both looked up in the startTs index. An
        // event whose start_time text misses but whose eventTime equals some item's startTs still
        // matches.
        MessageDataBean.ItemsBean matched = null;
        if (record == null || serverItems.isEmpty()) {
            return null;
        }
        // Builds the indexes on the first lookup after serverItems was filled; later calls reuse
        // them until clearServerItemIndex runs.
        indexServerItems();
        String eventStartTime = record.getStart_time();
        long eventTime = record.getEventTime();
        long eventStartTs = getStartSeconds(record);
        if (!TextUtils.isEmpty(eventStartTime)) {
            matched = serverItemsByStartTime.get(eventStartTime);
            if (matched != null) {
                TGLog.d(CLOUD_RECORD_LOG_TAG, "[消息匹配命中][CloudPlayback][start_time] targetStartTime="
                        + eventStartTime
                        + ", matchedServerStartTs=" + matched.getStartTs()
                        + ", matchedServerSummaryTitle=" + matched.getSummaryTitle());
                return matched;
            }
        }
        if (eventTime > 0) {
            matched = serverItemsByStartTs.get(eventTime);
            if (matched != null) {
                TGLog.d(CLOUD_RECORD_LOG_TAG, "[消息匹配命中][CloudPlayback][eventTime] targetEventTime=" + eventTime
                        + ", targetStartTime=" + eventStartTime
                        + ", matchedServerStartTs=" + matched.getStartTs()
                        + ", matchedServerSummaryTitle=" + matched.getSummaryTitle());
                return matched;
            }
        }
        if (eventStartTs > 0) {
            matched = serverItemsByStartTs.get(eventStartTs);
        }
        if (matched != null) {
            TGLog.d(CLOUD_RECORD_LOG_TAG, "[消息匹配命中][CloudPlayback][startTs] targetEventTime=" + eventTime
                    + ", targetStartTs=" + eventStartTs
                    + ", targetStartTime=" + eventStartTime
                    + ", matchedServerStartTs=" + matched.getStartTs()
                    + ", matchedServerSummaryTitle=" + matched.getSummaryTitle());
            return matched;
        }
        TGLog.d(CLOUD_RECORD_LOG_TAG, "[消息匹配失败][CloudPlayback] targetEventTime=" + eventTime
                + ", targetStartTs=" + eventStartTs
                + ", targetStartTime=" + eventStartTime
                + ", serverSize=" + serverItems.size());
        return null;
    }

    /**
     * Queries every server message of one day and always calls onComplete exactly once, on
     * success, error or completion.
     */
    public final void fetchServerMessages(String dateStr, String deviceId, Runnable onComplete) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("device_id", deviceId);
        //设置开始结束时间
        long startTs, endTs;
        String todayDate = DateUtil.getTodayDate(timeZone);
        // Null or today's date gives a window from local midnight to now, so the request covers
        // only messages that can already exist; any other day runs from 00:00:00 to 23:59:59 in
        // timeZone, in epoch seconds.
        if (dateStr == null || TextUtils.equals(dateStr, todayDate)) {
            startTs = PlaybackTimeZoneHelper.parseLocalDateTimeMs(todayDate + " 00:00:00", timeZone) / 1000L;
            endTs = System.currentTimeMillis() / 1000;
        }else{
            startTs = PlaybackTimeZoneHelper.parseLocalDateTimeMs(dateStr+" 00:00:00", timeZone) / 1000L;
            endTs = PlaybackTimeZoneHelper.parseLocalDateTimeMs(dateStr+" 23:59:59", timeZone) / 1000L;
        }
        paramMap.put("start_timestamp", String.valueOf(startTs));
        paramMap.put("end_timestamp", String.valueOf(endTs));

        paramMap.put("page", String.valueOf(1));
        // One page with the largest int as limit, so the whole day arrives in a single response.
        paramMap.put("limit", String.valueOf(Integer.MAX_VALUE));
        // Round trip through JSON turns the string map into the JSONObject that queryMessages
        // takes.
        JSONObject param = JSON.parseObject(JSON.toJSONString(paramMap));
        TGLog.i(CLOUD_RECORD_LOG_TAG, "[消息回填][" + dateStr + "][request] " + param);
        DeviceMessageQuery.queryMessages(param).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<MessageDataBean>>() {
            // Guards finish, because onNext and onComplete both call it for a normal response and
            // onComplete must run only once.
            public boolean completed;

            @Override
            public void onSubscribe(Disposable d) {
                requestDisposable = d;
            }

            @Override
            public void onComplete() {
                finish(onComplete);
            }

            @Override
            public void onNext(RxResponse<MessageDataBean> rxResult) {
                // Cleared first, so a failed or empty response leaves no server items and
                // fillServerMessages then changes nothing.
                serverItems.clear();
                //处理服务器消息
                if (rxResult != null && rxResult.isSuccess) {
                    MessageDataBean messageDataBeanPageData = rxResult.content;
                    if (messageDataBeanPageData != null && messageDataBeanPageData.getItems() != null) {
                        // Reverses the response list in place before copying; because
                        // isBetterServerItem keeps the earlier item on a tie, this order decides
                        // which duplicate the indexes hold.
                        Collections.reverse(messageDataBeanPageData.getItems());
                        serverItems.addAll(messageDataBeanPageData.getItems());
                    }
                    TGLog.i(CLOUD_RECORD_LOG_TAG, "[消息回填][" + dateStr + "][success] size=" + serverItems.size());
                    logServerItems("cloud-fetch-success", dateStr, serverItems);
                } else if (rxResult != null) {
                    TGLog.i(CLOUD_RECORD_LOG_TAG, "[消息回填][" + dateStr + "][failed] " + rxResult.errorMsg);
                } else {
                    TGLog.i(CLOUD_RECORD_LOG_TAG, "[消息回填][" + dateStr + "][failed] rxResult is null");
                }
                finish(onComplete);
            }

            @Override
            public void onError(Throwable e) {
                TGLog.i(CLOUD_RECORD_LOG_TAG, "[消息回填][" + dateStr + "][error] " + e.getMessage());
                finish(onComplete);
            }

            public final void finish(Runnable onComplete) {
                if (completed) {
                    return;
                }
                completed = true;
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Starts playback at a time in ms: takes a new seekSeq for tracing, resets state and chooses
     * the mode in prepareDownloadState, then queues the first request.
     */
    @Override
    public void playbackRecord(long time, boolean needMax, int channel) {
        super.playbackRecord(time, needMax, channel);
        seekSeq = nextSeekSeq();
        Log.d(TAG5, "[playbackRecord][shouldDispatchFrame]onPlaybackUtcUpdated CloudDecodeThread time " + time + " " + DateUtil.getStrToTime(time));
        traceLog("playbackRecord", seekSeq,
                "playTimeMs=" + time + ", playTime=" + formatTimeString(time)
                        + ", singlePlayMode=" + needMax + ", channel=" + channel);
        prepareDownloadState(time);
        requestNextCloudFile();
    }


    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
    }

    /**
     * Clearing the listener also detaches this object from the decoder, so no frame callbacks
     * arrive here until a listener is set through other code.
     */
    @Override
    public void setPlaybackMediaListener(PlaybackMediaListener listener) {
        super.setPlaybackMediaListener(listener);
        if (listener == null && decodeThread != null) {
            decodeThread.setListener(null);
        }
    }

    /**
     * Logs the size and then one line per event through describeEvent, which prints a null entry
     * as null.
     */
    public final void logFetchedEvents(String dateStr, String scene, List<EventMessageBean> events) {
        Log.i(TAG5, "[fetchRecordEvents][" + dateStr + "][" + scene + "] size=" + (events == null ? 0 : events.size()));
        if (events == null || events.isEmpty()) {
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            EventMessageBean event = events.get(i);
            Log.i(TAG5, "[fetchRecordEvents][" + dateStr + "][" + scene + "][" + i + "] " + describeEvent(event));
        }
    }

    /**
     * Prints the local start and end text, the same times converted to UTC, the second-of-day
     * fields, tags, ossid and file list of one event.
     */
    public final String describeEvent(EventMessageBean event) {
        if (event == null) {
            return "null";
        }
        return "startLocal=" + event.getStart_time()
                + ", endLocal=" + event.getEnd_time()
                + ", startUtc=" + formatUtcTime(event, true)
                + ", endUtc=" + formatUtcTime(event, false)
                + ", startSecond=" + event.getStartTimeSec()
                + ", endSecond=" + event.getEndTimeSec()
                + ", tag=" + event.getTag()
                + ", tag_name=" + event.getTag_name()
                + ", tag_msg=" + event.getTag_msg()
                + ", ossid=" + event.getOssid()
                + ", files=" + event.getFiles();
    }

    /**
     * Reads the local time text in timeZone and prints the instant in UTC; for example a start of
     * 08:00:00 in a UTC+8 zone prints 00:00:00 UTC of that day. A missing or unparsed time prints
     * 0.
     */
    public final String formatUtcTime(EventMessageBean event, boolean startSide) {
        long timeMs = parseEventTimeMs(event, startSide);
        if (timeMs <= 0L) {
            return "0";
        }
        SimpleDateFormat format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
        format.setTimeZone(UTC_ZONE);
        return format.format(timeMs);
    }

    /**
     * Starts the scheduler thread, then the decoder. The decryption key comes from the camera and
     * otherwise from the device item, and it is set only when not empty. This object receives both
     * the frame callbacks and the empty-queue callback.
     */
    public void init() {
        startFetchThread();
        // 创建解码线程
        decodeThread = new CloudDecodeThread();
        String des_Key = camera != null ? camera.desKey : null;
        if (TextUtils.isEmpty(des_Key) && deviceItem != null) {
            des_Key = deviceItem.des_key;
        }
        if (!TextUtils.isEmpty(des_Key)) {
            decodeThread.setDesKey(des_Key);
        }
        decodeThread.setListener(this);
        decodeThread.setEmptyListener(this);

        // 启动解码线程
        fetchThread = new Thread(decodeThread);
        fetchThread.start();
    }

    /**
     * Loads one day's record events, at most 50 in one page. It builds the lookup list, timeline
     * and UI list, then fetches the server messages, and onRecordEventsFetched finishes the job.
     * Both error paths report the failure through onPlaybackRecordListResp(true, false).
     */
    public final void fetchRecordEvents(final String dateStr) {
        Log.d("event list timezone", this.timeZone.getDisplayName());
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", "1");
        paramsMap.put("limit", "50");
        paramsMap.put("device_id", String.valueOf(this.deviceItem.id));
        paramsMap.put("start_timestamp", DateUtil.getTimeStamp(dateStr + " 00:00:00", this.timeZone));
        paramsMap.put("end_timestamp", DateUtil.getTimeStamp(dateStr + " 23:59:59", this.timeZone));
        TGHttp.getInstance().getRecordEvent(paramsMap).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new ClientObserver<EventData>() {
            @Override
            public void onSuccess(EventData eventData) {
                // Empties the UI list and the lookup list before the new day's data is added.
                eventClear();
                List<EventMessageBean> normal = eventData.getNormal() == null ? new ArrayList<>() : new ArrayList<>(eventData.getNormal());
                List<EventMessageBean> events = eventData.getEvent() == null ? new ArrayList<EventMessageBean>() : new ArrayList<EventMessageBean>(eventData.getEvent());
                logEventList(dateStr, "response-normal", normal);
                logEventList(dateStr, "response-event", events);
                // Normal and event records are merged into one list and sorted by start time so
                // trimEventBoundaries can compare neighbours.
                List<RecordEntry> mergedRecords = new ArrayList<>();
                appendRecordEntries(mergedRecords, normal, true);
                appendRecordEntries(mergedRecords, events, false);
                sortRecords(mergedRecords);
                // Copies are taken before trimming, so the lookup list keeps the untrimmed
                // boundaries while mergedRecords and eventList see the trimmed ones.
                for (RecordEntry record : mergedRecords) {
                    if (record != null && record.bean != null) {
                        playbackLookupEventList.add(copyPlaybackRecordEvent(record.bean));
                    }
                }
                trimEventBoundaries(dateStr, mergedRecords);
                addTimeRuleParts(mergedRecords);
                // Only the event list goes into the UI list; these are the same bean objects as in
                // mergedRecords, so they carry any trimmed end times.
                if (eventData.getEvent() != null) {
                    eventList.addAll(eventData.getEvent());
                }

                String currentDevId = String.valueOf(deviceItem.id);
                 // The server query runs second; its callback adds titles to both lists and then
                 // signals the listener.
                 fetchServerMessages(dateStr, currentDevId,
                        () -> onRecordEventsFetched(dateStr, normal, events, mergedRecords));
            }

            @Override
            public void onResponseError(int code, String message) {
                if (playbackMediaListener != null) {
                    playbackMediaListener.onPlaybackRecordListResp(true, false);
                }
            }

            @Override
            public void onOtherError(String message) {
                if (playbackMediaListener != null) {
                    playbackMediaListener.onPlaybackRecordListResp(true, false);
                }
            }
        });
    }

    /**
     * Copies server titles onto both the UI list and the lookup list, caches the day unless it is
     * today, drops the server messages and their indexes, and signals the listener that the list
     * is ready.
     */
    public final void onRecordEventsFetched(String dateStr,
                                       List<EventMessageBean> normal,
                                       List<EventMessageBean> events,
                                       List<RecordEntry> mergedRecords) {
        fillServerMessages(eventList);
        fillServerMessages(playbackLookupEventList);
        logEventList(dateStr, "ui-eventList", eventList);
        logEventList(dateStr, "playbackLookupEventList", playbackLookupEventList);
        TimelapseFilesHelper.trace(TAG5, "[fetchRecordEvents] normalSize=" + normal.size()
                + ", eventSize=" + events.size()
                + ", mergedSize=" + mergedRecords.size()
                + ", eventListSize=" + eventList.size()
                + ", playbackLookupEventListSize=" + playbackLookupEventList.size());
        //回看界面回放缓存 当天的数据不做缓存，
            ArrayList<TimeRuleView.TimePart> tmpTimeRuleList = new ArrayList<>(timeRuleList);
            ArrayList<EventMessageBean> tmpEventMessageBeans = new ArrayList<>(eventList);
            ArrayList<EventMessageBean> playbackEvents = new ArrayList<>(playbackLookupEventList);

        // Snapshots are new lists, so later clearing of the live lists leaves the cache intact;
        // the beans inside are shared. Today is never cached because its recordings can still
        // grow.
        if (!isToday(dateStr)){
            cacheRecordEvents(dateStr,tmpTimeRuleList,tmpEventMessageBeans,playbackEvents);
        }
        serverItems.clear();
        clearServerItemIndex();
        if (playbackMediaListener != null) {
            playbackMediaListener.onPlaybackRecordListResp(false, false);
        }
    }

    /**
     * Stores all three lists under the same key; existCached needs all three before getRecordList
     * trusts the cache.
     */
    public final void cacheRecordEvents(String dateStr,
                                        List<TimeRuleView.TimePart> timeRules,
                                        List<EventMessageBean> events,
                                        List<EventMessageBean> lookupEvents) {
        cachedTimeRules.put(dateStr, timeRules);
        cachedEventList.put(dateStr, events);
        cachedLookupEvents.put(dateStr, lookupEvents);
    }

    /**
     * Wraps each non-null event with its source flag; a null or empty list adds nothing.
     */
    public final void appendRecordEntries(List<RecordEntry> output, List<EventMessageBean> events, boolean explicitSource) {
        if (events == null || events.isEmpty()) {
            return;
        }
        for (EventMessageBean event : events) {
            if (event != null) {
                output.add(new RecordEntry(event, explicitSource));
            }
        }
    }

    /**
     * List.sort is stable, so records whose start cannot be parsed, which compare equal to
     * everything, keep their relative order.
     */
    public final void sortRecords(List<RecordEntry> records) {
        records.sort(this::compareRecordStartTime);
    }

    /**
     * Ascending order of start time in ms; if either start is missing or unparsed the pair counts
     * as equal.
     */
    public final int compareRecordStartTime(RecordEntry left, RecordEntry right) {
        long leftStart = parseEventTimeMs(left.bean, true);
        long rightStart = parseEventTimeMs(right.bean, true);
        if (leftStart <= 0L || rightStart <= 0L) {
            return 0;
        }
        if (rightStart > leftStart) {
            return -1;
        }
        if (rightStart < leftStart) {
            return 1;
        }
        return 0;
    }

    /**
     * True when right starts within left's range widened by 5 seconds on each side; with left at
     * seconds 100 to 200, right starts 96 to 204 count as overlapping. A null on either side never
     * overlaps.
     */
    public final boolean isOverlapping(EventMessageBean left, EventMessageBean right) {
        if (left == null || right == null) {
            return false;
        }
        int interval = 5;
        return right.getStartTimeSec() > left.getStartTimeSec() - interval && right.getStartTimeSec() < left.getEndTimeSec() + interval;
    }

    /**
     * Each record is compared with the last record kept; an overlapping one is folded into that
     * kept record in place and dropped, and the input list is then replaced by the kept records.
     */
    public final void mergeOverlappingRecords(List<EventMessageBean> mergedRecords) {
        List<EventMessageBean> result = new ArrayList<>();
        EventMessageBean previous = null;
        for (EventMessageBean current : mergedRecords) {
            if (!isOverlapping(previous, current)) {
                result.add(current);
                previous = current;
                continue;
            }
            mergeRecord(previous, current);
            TGLog.i(TAG5, "[mergeRecords] 重叠录像 " + current);
        }
        mergedRecords.clear();
        mergedRecords.addAll(result);
    }

    /**
     * Widens previous to the union of both ranges and takes the tag, tag texts and summary from
     * current only when compareEventPriority ranks current higher.
     */
    public final void mergeRecord(EventMessageBean previous, EventMessageBean current) {
        boolean isStartUpdate = current.getStartTimeSec() < previous.getStartTimeSec();
        boolean isEndUpdate = current.getEndTimeSec() > previous.getEndTimeSec();
        boolean isTagUpdate = compareEventPriority(current, previous) == 1;
        if (isStartUpdate) {
            previous.setStart_time(current.getStart_time());
            previous.setStartTimeSec(current.getStartTimeSec());
        }
        if (isEndUpdate) {
            previous.setEnd_time(current.getEnd_time());
            previous.setEndTimeSec(current.getEndTimeSec());
        }
        if (isTagUpdate) {
            previous.setTag(current.getTag());
            previous.setTag_msg(current.getTag_msg());
            previous.setTag_name(current.getTag_name());
            previous.setSummary(current.getSummary());
        }
    }

    /**
     * Returns 1 when a ranks higher: equal tags are a tie, "missed" beats all, then "body", and
     * otherwise the later start second wins. For example, a motion tag at second 500 beats another
     * tag at 400, and any tag loses to "body".
     */
    public final int compareEventPriority(EventMessageBean a, EventMessageBean b) {
        String tagA = a.getTag();
        String tagB = b.getTag();
        if (Objects.equals(tagB, tagA)) {
            return 0;
        }
        String priorityTag = "missed";
        if (Objects.equals(tagA, priorityTag)) {
            return 1;
        }
        if (Objects.equals(tagB, priorityTag)) {
            return -1;
        }
        priorityTag = "body";
        if (Objects.equals(tagA, priorityTag)) {
            return 1;
        }
        if (Objects.equals(tagB, priorityTag)) {
            return -1;
        }
        if (a.getStartTimeSec() == b.getStartTimeSec()) {
            return 0;
        }
        return a.getStartTimeSec() > b.getStartTimeSec() ? 1 : -1;
    }

    /**
     * Where one record ends on the same second the next starts, the earlier record's end is moved
     * to one second before the next start. A next start of 10:00:05 gives an end of 10:00:04. The
     * pair is skipped when the next start cannot be parsed or the new end would fall before the
     * current start.
     */
    public final void trimEventBoundaries(String dateStr, List<RecordEntry> mergedRecords) {
        if (mergedRecords == null || mergedRecords.size() < 2) {
            return;
        }
        for (int i = 0; i < mergedRecords.size() - 1; i++) {
            RecordEntry current = mergedRecords.get(i);
            RecordEntry next = mergedRecords.get(i + 1);
            if (current == null || next == null || current.bean == null || next.bean == null) {
                continue;
            }
            EventMessageBean currentBean = current.bean;
            EventMessageBean nextBean = next.bean;
            if (currentBean.getEndTimeSec() != nextBean.getStartTimeSec()) {
                continue;
            }
            long nextStartMs = parseEventTimeMs(nextBean, true);
            if (nextStartMs <= 0L) {
                continue;
            }
            long trimmedEndMs = nextStartMs - 1000L;
            long currentStartMs = parseEventTimeMs(currentBean, true);
            if (trimmedEndMs < currentStartMs) {
                continue;
            }
            String oldEnd = currentBean.getEnd_time();
            currentBean.setEnd_time(formatLocalTime(trimmedEndMs));
            currentBean.setEndTimeSec(getSecondOfDay(trimmedEndMs));
            TGLog.i(TAG5, "[fetchRecordEvents][" + dateStr + "][boundary-trim][" + i + "] from=" + oldEnd
                    + ", to=" + currentBean.getEnd_time()
                    + ", current=" + describeEvent(currentBean)
                    + ", nextStartLocal=" + nextBean.getStart_time()
                    + ", nextStartUtc=" + formatUtcTime(nextBean, true));
        }
    }

    /**
     * Second of the day for a ms time, in timeZone when one is set and otherwise through the
     * DateUtil default.
     */
    public final int getSecondOfDay(long timeMs) {
        return timeZone != null ? DateUtil.getSecondDay(timeMs, timeZone) : DateUtil.getSecondDay(timeMs);
    }

    /**
     * Clone gives this call its own formatter, so setting the zone does not alter the shared
     * instance; a non-positive time prints 0.
     */
    public final String formatLocalTime(long timeMs) {
        if (timeMs <= 0L) {
            return "0";
        }
        SimpleDateFormat format = (SimpleDateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(timeMs);
    }

    /**
     * Turns each record with a start time into a timeline part: the start comes from
     * computeStartSecond, the end from the end second, and the type is "normal" for
     * explicit-source records and the tag otherwise. When the list already contains an equal part
     * and the type is not empty, the last part in the list is replaced by the new one.
     */
    public final void addTimeRuleParts(List<RecordEntry> mergedRecords) {
        for (RecordEntry recordEntry : mergedRecords) {
            EventMessageBean eventMessageBean = recordEntry.bean;
            if (TextUtils.isEmpty(eventMessageBean.getStart_time())) {
                continue;
            }
            int startTimeSec = computeStartSecond(eventMessageBean, recordEntry.explicitSource);
            int endTimeSec = eventMessageBean.getEndTimeSec();
            TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
            timePart.startTime = startTimeSec;
            timePart.endTime = endTimeSec;
            timePart.eventType = recordEntry.explicitSource ? "normal" : eventMessageBean.getTag();
            timePart.ossId = eventMessageBean.getOssid();
            try {
                if (!timeRuleList.contains(timePart)) {
                    timeRuleList.add(timePart);
                } else if (!TextUtils.isEmpty(timePart.eventType)) {
                    timeRuleList.remove(timeRuleList.size() - 1);
                    timeRuleList.add(timePart);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG5, "IndexOutOfBoundsException = " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Epoch ms of local midnight of the given date in timeZone; an empty date gives 0.
     */
    public final long parseDayStart(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return 0L;
        }
        SimpleDateFormat format = (SimpleDateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return TimeUtils.string2Millis(dateStr + " 00:00:00", format);
    }

    /**
     * Parses the start or end text in timeZone into epoch ms; a null event or empty text gives 0,
     * and callers treat any value at or below 0 as no time.
     */
    public final long parseEventTimeMs(EventMessageBean event, boolean startSide) {
        if (event == null) {
            return 0L;
        }
        String timeStr = startSide ? event.getStart_time() : event.getEnd_time();
        if (TextUtils.isEmpty(timeStr)) {
            return 0L;
        }
        SimpleDateFormat format = (SimpleDateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return TimeUtils.string2Millis(timeStr, format);
    }


    /**
     * Decoder callback when it starts a new file; it queues the next request ahead of time. In
     * explicit mode it requests the next file unless paused. In slice mode it queues playTime plus
     * 5000 ms, only when isContainsTime accepts that second and playback is not paused. The sleep
     * blocks the calling thread for 2000/speed ms, so 1000 ms at speed 2; speed must be non-zero.
     */
    @Override
    public void onCloudDecodeFileStart() {
        resetFirstFrameState();
        // Uses the task's own seekSeq so trace lines match the request that made the task.
        long seq = currentTask == null ? seekSeq : CloudDownloadTask.getSeekSeq(currentTask);
        traceLog("decoder_file_start", seq,
                "task=" + describeTask(currentTask)
                        + ", downloadMode=" + downloadMode
                        + ", playTime=" + playTime
                        + ", playTimeFmt=" + formatTimeString(playTime));
        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES) {
            // 暂停时不再获取下一个文件
            if (!isPause()) {
                requestNextCloudFile();
                SystemClock.sleep(2000 / speed);
            }
            return;
        }
        long nextTime = playTime + 5000L;
        Log.d(TAG5, "[onCloudDecodeFileStart] nextTime " + nextTime);
        if (!isContainsTime(getSecondOfDay(nextTime)) || isPause()) {
            return;
        }
        CloudDownloadTask task = CloudDownloadTask.newTimeSliceTask(nextTime, seq);
        traceLog("queue_offer", CloudDownloadTask.getSeekSeq(task),
                "from=decoder_file_start, mode=TIME_SLICE_5S, task=" + describeTask(task)
                        + ", queueSizeBefore=" + taskQueue.size());
        taskQueue.offer(task);
        SystemClock.sleep(2000 / speed);
    }

    /**
     * Audio passes the startup gate first, so that held frames are counted, and then the seek
     * filter; it reaches the listener only while audio is not paused.
     */
    @Override
    public void onCloudDecodeAudioData(AVFrames avFrames) {
        if (isStop() || !gateStartupFrame(avFrames, false) || !shouldDispatchFrame(avFrames, false)) {
            return;
        }
        CloudDownloadTask task = currentTask;
        long frameUtcMs = avFrames.starterUtcTimestamp;
        traceLog("decoder_out_audio", task == null ? seekSeq : CloudDownloadTask.getSeekSeq(task),
                "frameUtcMs=" + frameUtcMs
                        + ", frameUtc=" + formatTimeString(frameUtcMs)
                        + ", relativeTs=" + avFrames.getTimestamp()
                        + ", task=" + describeTask(task));
        if (playbackMediaListener != null && !this.isPauseAudio) {
            playbackMediaListener.onPlaybackAudioData(avFrames);
        }
    }

    /**
     * Decoder callback when it has run out of data; nothing happens without a current task. An
     * explicit seek whose data is judged invalid cancels the queue and the download and reports
     * the seek time once. Otherwise, an explicit playback that has reached its last file reports
     * the last frame time once.
     */
    @Override
    public void onCloudDecodeEmpty() {
        CloudDownloadTask task = currentTask;
        long seq = task == null ? seekSeq : CloudDownloadTask.getSeekSeq(task);
        boolean invalidSeekData = isSeekDataInvalid();
        traceLog("decoder_empty", seq,
                "task=" + describeTask(task)
                        + ", invalidSeekData=" + invalidSeekData
                        + ", dropFramesBeforeSeek=" + dropFramesBeforeSeek
                        + ", sawBeforeSeekVideoFrame=" + sawBeforeSeekVideoFrame
                        + ", sawSeekSatisfiedVideoFrame=" + sawSeekSatisfiedVideoFrame);
        if (task == null) {
            return;
        }
        if (invalidSeekData && !invalidSeekHandled) {
            invalidSeekHandled = true;
            taskQueue.clear();
            if (ossMgr != null) {
                ossMgr.onCancelTask();
            }
            TimelapseFilesHelper.trace(TAG5, "[onCloudDecodeEmpty] explicit seek data invalid, task=" + describeTask(task)
                    + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task));
            traceLog("seek_data_invalid", seq,
                    "task=" + describeTask(task)
                            + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task)
                            + ", seekTime=" + formatTimeString(CloudDownloadTask.getSeekTimeMs(task)));
            if (playbackMediaListener != null) {
                playbackMediaListener.onPlaybackSeekDataInvalid(CloudDownloadTask.getSeekTimeMs(task));
            }
        } else if (CloudDownloadTask.isExplicitFile(task) && explicitFilesReachedEnd && !explicitPlaybackDrained) {
            explicitPlaybackDrained = true;
            TimelapseFilesHelper.trace(TAG5, "[onCloudDecodeEmpty] explicit playback drained, task=" + describeTask(task)
                    + ", playbackUtcMs=" + playbackUtcMs);
            traceLog("explicit_playback_drained", seq,
                    "task=" + describeTask(task)
                            + ", playbackUtcMs=" + playbackUtcMs
                            + ", playbackUtc=" + formatTimeString(playbackUtcMs));
            if (playbackMediaListener != null) {
                playbackMediaListener.onPlaybackExplicitFilesDecodeEmpty(playbackUtcMs);
            }
        }
    }

    /**
     * Video frames pass the same two gates as audio. A frame with a known UTC time updates the
     * seek flags, playbackUtcMs and the player clock before it reaches the listener. The first
     * frame also sends the decrypt statistic once.
     */
    @Override
    public void onCloudDecodeVideoData(AVFrames avFrames) {
        if (isStop() || !gateStartupFrame(avFrames, true) || !shouldDispatchFrame(avFrames, true)) {
            return;
        }
        CloudDownloadTask task = currentTask;
        long frameUtcMs = resolveFrameUtcMs(avFrames);
        checkSeekReached(frameUtcMs);
        if (frameUtcMs > 0L) {
            playbackUtcMs = frameUtcMs;
            dispatchPlayerUtcTimestamp(frameUtcMs);
        }
        traceLog("decoder_out_video", task == null ? seekSeq : CloudDownloadTask.getSeekSeq(task),
                "frameUtcMs=" + frameUtcMs
                        + ", frameUtc=" + formatTimeString(frameUtcMs)
                        + ", relativeTs=" + avFrames.getTimestamp()
                        + ", task=" + describeTask(task));
        if (!firstVideoFrameReported) {
            BrirolinVideoPlayStatistics.reportPlaybackFirstFrameDecrypt(this.isWifiDevice,true);
            //重置开始时间
            BrirolinVideoPlayStatistics.resetStartTimePlayBackDecode();
            firstVideoFrameReported = true;
        }
        if (playbackMediaListener != null) {
            playbackMediaListener.onPlaybackVideoData(avFrames);
        }
    }

    @Override
    public void onCloudDecodeTimelapseInfoChanged(boolean running, int speed) {

    }

    @Override
    public void onCloudDecodeFileError() {}

    /**
     * Readable local time for logs, or 0 for a non-positive value.
     */
    public final String formatTimeString(long timeMs) {
        return timeMs > 0 ? DateUtil.getStrToTime(timeMs) : "0";
    }

    /**
     * 是否当前天
     */
    public final boolean isToday(String day) {
        return TextUtils.equals(day,DateUtil.getTodayDate(timeZone));
    }

    /**
     * Delegates to TimelapseFilesHelper with the event's tag and file list; a null event is never
     * an explicit-files event.
     */
    public final boolean isExplicitFilesEvent(EventMessageBean event) {
        return event != null && TimelapseFilesHelper.isExplicitFilesEvent(event.getTag(), event.getFiles());
    }

    /**
     * Resets all per-request state before choosing a mode, so no file list, index or frame flag
     * from an earlier request carries over.
     */
    public final void prepareDownloadState(long playTimeMs) {
        seekTimeMs = playTimeMs;
        playTime = playTimeMs;
        explicitFilesReachedEnd = false;
        orderedFiles.clear();
        currentFileIndex = -1;
        resetPlaybackState();

        // With no matching event, slice mode is used; otherwise TimelapseFilesHelper picks the
        // mode from the event's tag and files.
        EventMessageBean matchedEvent = resolveDownloadEvent(playTimeMs);
        downloadMode = matchedEvent == null
                ? TimelapseFilesHelper.DownloadMode.TIME_SLICE_5S
                : TimelapseFilesHelper.resolveDownloadMode(matchedEvent.getTag(), matchedEvent.getFiles());
        TimelapseFilesHelper.trace(TAG5, "[prepareDownloadState] targetTimeMs=" + playTimeMs
                + ", matchedEvent=" + matchedEvent + ", downloadMode=" + downloadMode);

        // Explicit mode keeps the files in the helper's order with the index of the file that
        // covers the target time, and takes the oss id from the event; slice mode leaves ossId for
        // the scheduler thread to set.
        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES && matchedEvent != null) {
            TimelapseFilesHelper.MatchResult matchResult = TimelapseFilesHelper.findMatchedFile(
                    playTimeMs,
                    matchedEvent.getFiles(),
                    timeZone,
                    parseEventTimeMs(matchedEvent, true),
                    parseEventTimeMs(matchedEvent, false)
            );
            orderedFiles.addAll(matchResult.getOrderedFiles());
            currentFileIndex = matchResult.getMatchedIndex();
            ossId = matchedEvent.getOssid();
            TimelapseFilesHelper.trace(TAG5, "[prepareDownloadState] explicit mode matched=" + matchResult.isMatched()
                    + ", matchedFile=" + matchResult.getMatchedFilePath()
                    + ", index=" + currentFileIndex + ", ossId=" + ossId
                    + ", orderedFiles=" + orderedFiles);
        } else {
            TimelapseFilesHelper.trace(TAG5, "[prepareDownloadState] 5s mode playTime=" + playTime
                    + ", currentPlayEvent=" + currentPlayEvent);
        }
    }

    /**
     * Finds the event that decides the download mode. The current event is tried first through its
     * file list, then through its time window. Otherwise the lookup list is searched through
     * findMatchedEvent, and null means slice mode.
     */
    public final EventMessageBean resolveDownloadEvent(long targetTimeMs) {
        TimelapseFilesHelper.trace(TAG5, "[resolveDownloadEvent] targetTimeMs=" + targetTimeMs
                + ", currentPlayEvent=" + currentPlayEvent);
        EventMessageBean playEvent = currentPlayEvent;
        if (playEvent != null && TimelapseFilesHelper.isExplicitFilesEvent(playEvent.getTag(), currentPlayEvent.getFiles())) {
            TimelapseFilesHelper.MatchResult matchResult = TimelapseFilesHelper.findMatchedFile(
                    targetTimeMs,
                    currentPlayEvent.getFiles(),
                    timeZone,
                    parseEventTimeMs(currentPlayEvent, true),
                    parseEventTimeMs(currentPlayEvent, false)
            );
            if (matchResult.isMatched()) {
                TimelapseFilesHelper.trace(TAG5, "[resolveDownloadEvent] source=currentPlayEventFiles, matchedFile="
                        + matchResult.getMatchedFilePath());
                return currentPlayEvent;
            }
            TimelapseFilesHelper.trace(TAG5, "[resolveDownloadEvent] currentPlayEvent files not matched, reason="
                    + matchResult.getReason());
        }
        if (isWithinWindow(currentPlayEvent, targetTimeMs)) {
            TimelapseFilesHelper.trace(TAG5, "[resolveDownloadEvent] source=currentPlayEventWindow-shortcut");
            return currentPlayEvent;
        }
        EventMessageBean fallbackEvent = findMatchedEvent(targetTimeMs);
        if (fallbackEvent != null) {
            TimelapseFilesHelper.trace(TAG5, "[resolveDownloadEvent] source=playbackLookupFallback, event=" + fallbackEvent);
            return fallbackEvent;
        }
        TimelapseFilesHelper.trace(TAG5, "[resolveDownloadEvent] source=currentPlayEventWindow, event=null");
        return null;
    }

    /**
     * Download callback: wakes the decoder, clears the error counters and the last error, sends
     * the first-download statistic once, then hands the bytes to the decoder.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onOssSuccess(byte[] decode_buf, long time) {
        if (decodeThread != null) {
            decodeThread.resume();
        }
        ossMgr.initErrorCount();
        lastOssErrorCode = 0;
        lastOssErrorMessage = null;
        lastOssFailureTimeMs = 0L;
        Log.d(TAG5, "[onOssSuccess] time " + time);
        if (!firstDownloadReported) {
            BrirolinVideoPlayStatistics.reportPlaybackFirstFrameDownload(this.isWifiDevice,true);
            //重置开始时间
            BrirolinVideoPlayStatistics.resetStartTimePlayBackDecrypt();
            if (decodeThread != null){
                decodeThread.setWifiDevice(this.isWifiDevice);
            }
            firstDownloadReported = true;
        }
        CloudDownloadTask task = currentTask;
        long seq = task == null ? seekSeq : CloudDownloadTask.getSeekSeq(task);
        traceLog("oss_callback", seq,
                "callbackTime=" + time
                        + ", callbackTimeFmt=" + formatTimeString(time)
                        + ", bufSize=" + (decode_buf == null ? 0 : decode_buf.length)
                        + ", currentTask=" + describeTask(currentTask)
                        + ", playTime=" + playTime
                        + ", playTimeFmt=" + formatTimeString(playTime));
        TimelapseFilesHelper.trace(TAG5, "[onOssSuccess] "
                + " callbackTime=" + time
                + ", currentTask=" + describeTask(currentTask)
                + ", playTime=" + playTime);
        if (decodeThread != null) {
            traceLog("decoder_feed", seq,
                    "callbackTime=" + time
                            + ", callbackTimeFmt=" + formatTimeString(time)
                            + ", bufSize=" + (decode_buf == null ? 0 : decode_buf.length)
                            + ", currentTask=" + describeTask(currentTask));
            decodeThread.addData(decode_buf);
        }

    }

    /**
     * Records the failure and raises the OssMgr error count. A 403 code stops before the listener;
     * any other code reports the failure time and count. Once the count reaches its maximum it is
     * reset after being reported, so counting starts again from zero.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onOssFailed(String errorMessage, int errorCode) {
        Log.d(TAG5, "[onOssFailed] error " + errorMessage + ",code " + errorCode);
        CloudDownloadTask task = currentTask;
        long failureTimeMs = resolveFailureTimeMs(task);
        lastOssErrorCode = errorCode;
        lastOssErrorMessage = errorMessage;
        lastOssFailureTimeMs = failureTimeMs;
        TimelapseFilesHelper.trace(TAG5, GAP_DEBUG_TAG + " stage=playback-oss-failed"
                + ", error=" + errorMessage
                + ", code=" + errorCode
                + ", failureTimeMs=" + failureTimeMs
                + ", failureTime=" + formatTimeString(failureTimeMs)
                + ", currentTask=" + describeTask(task)
                + ", ossMgrDownloadTime=" + (ossMgr == null ? 0L : ossMgr.getDownloadTime())
                + ", ossMgrDownloadTimeFmt=" + formatTimeString(ossMgr == null ? 0L : ossMgr.getDownloadTime()));
        ossMgr.addErrorCount();
        if (errorCode == 403) {
            return;
        }
        if (playbackMediaListener != null) {
            playbackMediaListener.onPlaybackOssFailed(failureTimeMs, ossMgr.getErrorCount());
            if (ossMgr.isMaxErrorCount()) {
                ossMgr.initErrorCount();
            }
        }
    }

    /**
     * For an explicit task the seek time is preferred and then the file start; a time-slice task
     * or missing values fall back to the OssMgr download time, or 0 without an OssMgr.
     */
    public final long resolveFailureTimeMs(CloudDownloadTask task) {
        if (task != null && CloudDownloadTask.isExplicitFile(task)) {
            if (CloudDownloadTask.getSeekTimeMs(task) > 0L) {
                return CloudDownloadTask.getSeekTimeMs(task);
            }
            if (CloudDownloadTask.getFileStartTimeMs(task) > 0L) {
                return CloudDownloadTask.getFileStartTimeMs(task);
            }
        }
        return ossMgr == null ? 0L : ossMgr.getDownloadTime();
    }

    /**
     * Logs the size and each entry; a null list logs size 0 only.
     */
    public final void logEventList(String dateStr, String scene, List<EventMessageBean> list) {
        Log.d(CLOUD_RECORD_LOG_TAG, "[" + dateStr + "][" + scene + "] size=" + (list == null ? 0 : list.size()));
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Log.d(CLOUD_RECORD_LOG_TAG,
                    "[" + dateStr + "][" + scene + "][" + i + "] " + describeEvent(list.get(i)));
        }
    }

    /**
     * Sets running before starting the thread so the loop does not exit at once.
     */
    public final void startFetchThread() {
        running = true;
        schedulerThread = new Thread(new GetCloudFileThread());
        schedulerThread.start();
    }

    /**
     * Only the dispatch of decoded audio is muted; decoding goes on.
     */
    @Override
    public void stopAudio() {
        this.isPauseAudio = true;
    }

    @Override
    public void startAudio() {
        this.isPauseAudio = false;
    }

    /**
     * Cancels the running download, drops queued tasks, resets frame state and pauses and empties
     * the decoder. Cancelling first keeps a finishing download from feeding data into the emptied
     * decoder.
     */
    @Override
    public void clear() {
        Log.d(TAG5, "[clear]");
        traceLog("clear", seekSeq,
                "currentTask=" + describeTask(currentTask) + ", queueSize=" + taskQueue.size());
        if (ossMgr != null) {
            ossMgr.onCancelTask();
        }
        taskQueue.clear();
        resetPlaybackState();
        if (decodeThread != null) {
            decodeThread.pause();
            decodeThread.clearData();
        }
    }

    /**
     * Queues the next request from a new thread after the base resume; the mode and position come
     * from the existing state.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Thread(this::requestNextCloudFile).start();
    }

    /**
     * Same as clear, except the current OSS download is not cancelled.
     */
    @Override
    public void stopShow() {
        taskQueue.clear();
        resetPlaybackState();
        if (decodeThread != null) {
            decodeThread.pause();
            decodeThread.clearData();
        }
    }

    /**
     * Stops the decoder, releases OssMgr, then stops the scheduler thread; the instance is not
     * usable afterwards.
     */
    @Override
    public void destroy() {
        stopDecodeThread();
        if (ossMgr != null) {
            ossMgr.onDestroy();
        }
        stopFetchThread();
    }

    /**
     * Also empties the lookup list, which the base class does not hold.
     */
    @Override
    public void eventClear() {
        super.eventClear();
        playbackLookupEventList.clear();
    }

    public void setCurrentPlayEvent(EventMessageBean eventMessageBean) {
        this.currentPlayEvent = eventMessageBean;
    }

    /**
     * True only when all three caches hold the day.
     */
    @Override
    public boolean existCached(String day) {
        return cachedTimeRules.containsKey(day) && cachedEventList.containsKey(day) && cachedLookupEvents.containsKey(day);
    }

    @Override
    public List<EventMessageBean> getRecordLookupEvents() {
        // Falls back to the UI list while the lookup list is empty, for example before any day has
        // been loaded.
        return playbackLookupEventList.isEmpty() ? eventList : playbackLookupEventList;
    }

    public final List<EventMessageBean> getLookupEvents() {
        return playbackLookupEventList.isEmpty() ? eventList : playbackLookupEventList;
    }

    public List<EventMessageBean> getPlaybackLookupEventList() {
        return playbackLookupEventList;
    }

    /**
     * Cancels a pending server-message request and drops old server items. A past day with a full
     * cache is filled from the snapshots and reported at once; today or an uncached day is
     * fetched. The cache check reads the day field while the fetch uses the date argument.
     */
    @Override
    public void getRecordList(String date) {
        super.getRecordList(date);
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        serverItems.clear();

        /**
         * 优先使用缓存
         */
        if (!isToday(day) && existCached(day)) {
            timeRuleList.addAll(cachedTimeRules.get(day));
            eventList.addAll(cachedEventList.get(day));
            playbackLookupEventList.addAll(cachedLookupEvents.get(day));
            TGLog.i(TAG5, "[" + day + "] 获取到缓存 timeRuleList size" + timeRuleList.size() + ", eventList size" + eventList.size()
                    + ", playbackLookupEventList size" + playbackLookupEventList.size());
            logEventList(day, "cache-ui-eventList", eventList);
            logEventList(day, "cache-playbackLookupEventList", playbackLookupEventList);
            if (playbackMediaListener != null) {
                playbackMediaListener.onPlaybackRecordListResp(false, false);
            }
            return;
        }
        fetchRecordEvents(date);
    }

    /**
     * Only explicit tasks with a seek time are checked: a frame inside the window around the seek
     * time marks the data as still before the seek, and one outside it marks the seek as reached.
     */
    public final void checkSeekReached(long frameTimestamp) {
        CloudDownloadTask task = currentTask;
        if (task != null && CloudDownloadTask.isExplicitFile(task) && CloudDownloadTask.getSeekTimeMs(task) > 0L) {
            if (PlaybackWindowUtils.isInsideWindow(frameTimestamp, CloudDownloadTask.getSeekTimeMs(task))) {
                sawBeforeSeekVideoFrame = true;
                return;
            }
            if (PlaybackWindowUtils.isOutsideWindow(frameTimestamp, CloudDownloadTask.getSeekTimeMs(task))) {
                sawSeekSatisfiedVideoFrame = true;
            }
        }
    }

    /**
     * Frames pass unchanged unless an explicit task is filtering frames before its seek. The first
     * filtered frame's relative timestamp is saved as the fallback anchor. Each decision's
     * shouldHold becomes the new filter state, so once FrameSeekPolicy stops holding, later frames
     * skip the policy.
     */
    public final boolean shouldDispatchFrame(AVFrames avFrames, boolean video) {
        CloudDownloadTask task = currentTask;
        if (task == null || !CloudDownloadTask.isExplicitFile(task) || !dropFramesBeforeSeek) {
            return true;
        } else {
            if (!firstFrameCaptured) {
                firstFrameRelativeTs = avFrames.getTimestamp();
                firstFrameCaptured = true;
            }
            long frameUtcMs = resolveFrameUtcMs(avFrames);
            FrameSeekPolicy.PlaybackDecision decision = FrameSeekPolicy.decideFrameDispatch(dropFramesBeforeSeek,
                    frameUtcMs, CloudDownloadTask.getSeekTimeMs(task), avFrames.isKeyFrame());
            if (frameUtcMs <= 0L) {
                TGLog.i(TAG5, "[shouldDispatchFrame] unresolved frame utc, reason=" + decision.reason
                        + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task));
            }
            if (!decision.shouldDispatch) {
                if (video) {
                    sawBeforeSeekVideoFrame = true;
                }
                traceLog("frame_filter_hold", CloudDownloadTask.getSeekSeq(task),
                        "type=" + (video ? "video" : "audio")
                                + ", reason=" + decision.reason
                                + ", keyFrame=" + avFrames.isKeyFrame()
                                + ", frameUtcMs=" + frameUtcMs
                                + ", frameUtc=" + formatTimeString(frameUtcMs)
                                + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task)
                                + ", seekTime=" + formatTimeString(CloudDownloadTask.getSeekTimeMs(task)));
                TGLog.i(TAG5, "[shouldDispatchFrame] hold " + (video ? "video" : "audio")
                        + " reason=" + decision.reason
                        + ", frameUtcMs=" + frameUtcMs
                        + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task));
                dropFramesBeforeSeek = decision.shouldHold;
                return false;
            } else {
                traceLog("frame_filter_pass", CloudDownloadTask.getSeekSeq(task),
                        "type=" + (video ? "video" : "audio")
                                + ", reason=" + decision.reason
                                + ", frameUtcMs=" + frameUtcMs
                                + ", frameUtc=" + formatTimeString(frameUtcMs)
                                + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task)
                                + ", seekTime=" + formatTimeString(CloudDownloadTask.getSeekTimeMs(task)));
                TGLog.i(TAG5, "[shouldDispatchFrame]  " + (video ? "video" : "audio")
                        + " frameUtcMs=" + frameUtcMs
                        + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task));
                dropFramesBeforeSeek = decision.shouldHold;
                return true;
            }
        }
    }

    /**
     * The frame's own UTC time is used when positive. Otherwise it is computed from an anchor
     * pair: the time-lapse frame's own pair when both values are positive, or else the first
     * frame's relative timestamp with the task's file start. With no anchor time the result is -1.
     */
    public final long resolveFrameUtcMs(AVFrames avFrames) {
        if (avFrames == null) {
            return -1L;
        }
        if (avFrames.starterUtcTimestamp > 0L) {
            return avFrames.starterUtcTimestamp;
        }
        long standardRelativeTime = firstFrameRelativeTs;
        long standardUtcTime = firstFrameFileStartMs;
        if (avFrames instanceof TimeLapseAVFrames) {
            TimeLapseAVFrames timeLapseAVFrames = (TimeLapseAVFrames) avFrames;
            if (timeLapseAVFrames.standardRelativeTime > 0L && timeLapseAVFrames.standardUtcTime > 0L) {
                standardRelativeTime = timeLapseAVFrames.standardRelativeTime;
                standardUtcTime = timeLapseAVFrames.standardUtcTime;
            }
        }
        if (standardUtcTime <= 0L) {
            return -1L;
        }
        long frameUtcMs = TimelapseFilesHelper.computeFrameUtcMs(avFrames.getTimestamp(), standardRelativeTime, standardUtcTime);
        if (frameUtcMs > 0L) {
            TGLog.i(TAG5, "[shouldDispatchFrame] fallback computed frameUtcMs=" + frameUtcMs
                    + ", standardRelativeTime=" + standardRelativeTime
                    + ", standardUtcTime=" + standardUtcTime);
        }
        return frameUtcMs;
    }

    @Override
    public void fixVideoFrame(TimeLapseAVFrames timeLapseAVFrames) {}

    /**
     * Does nothing while paused. Explicit mode submits the next file or marks the file list as
     * finished; slice mode queues a task for the current playTime.
     */
    public final void requestNextCloudFile() {
        if (isPause()) {
            TimelapseFilesHelper.trace(TAG5, "[requestNextCloudFile] paused, skip");
            return;
        }
        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES) {
            int nextFileIndex = nextFileIndex();
            TimelapseFilesHelper.trace(TAG5, "[requestNextCloudFile] mode=TIMELAPSE_FILES"
                    + ", currentFileIndex=" + currentFileIndex
                    + ", nextFileIndex=" + nextFileIndex
                    + ", orderedFiles=" + orderedFiles);
            if (nextFileIndex < 0) {
                TimelapseFilesHelper.trace(TAG5, "[requestNextCloudFile] mode=TIMELAPSE_FILES, no pending next file.");
                explicitFilesReachedEnd = true;
                return;
            }
            requestExplicitFile(nextFileIndex);
            return;
        }
        TimelapseFilesHelper.trace(TAG5, "[requestNextCloudFile] mode=TIME_SLICE_5S, playTime=" + playTime);
        CloudDownloadTask task = CloudDownloadTask.newTimeSliceTask(playTime, seekSeq);
        traceLog("queue_offer", CloudDownloadTask.getSeekSeq(task),
                "mode=TIME_SLICE_5S, task=" + describeTask(task) + ", queueSizeBefore=" + taskQueue.size());
        taskQueue.offer(task);
    }

    /**
     * Before any task has been taken, the matched file itself comes next; after that
     * TimelapseFilesHelper picks the one after currentFileIndex. Returns -1 when no file was
     * matched.
     */
    public final int nextFileIndex() {
        if (currentFileIndex < 0 || orderedFiles.isEmpty()) {
            return -1;
        }
        if (currentTask == null) {
            return currentFileIndex;
        }
        return TimelapseFilesHelper.getNextFileIndex(currentFileIndex, orderedFiles);
    }

    public final void requestNextExplicitFile() {
        requestExplicitFile(nextFileIndex());
    }

    /**
     * Queues one explicit file and makes it current. The seek time goes only into a task built
     * while currentTask is null, which is right after a reset, so only the first file is filtered
     * up to the seek. Later files get seek 0 and play from their start. An out-of-range index or a
     * missing match queues nothing.
     */
    public final void requestExplicitFile(int nextIndex) {
        if (currentFileIndex < 0 || orderedFiles.isEmpty()) {
            TimelapseFilesHelper.trace(TAG5, "[requestExplicitCloudFile] no matched file, stop.");
            return;
        }
        if (nextIndex < 0 || nextIndex >= orderedFiles.size()) {
            TimelapseFilesHelper.trace(TAG5, "[requestExplicitCloudFile] no next file.");
            return;
        }
        currentFileIndex = nextIndex;
        String relativeFilePath = orderedFiles.get(nextIndex);
        long taskId = TimelapseFilesHelper.buildExplicitTaskId(relativeFilePath, timeZone);
        long currentSeek = currentTask == null
                ? seekTimeMs
                : 0L;
        // File start and task id both come from the path through buildExplicitTaskId; the file
        // start anchors UTC times for frames that lack their own.
        long fileStartTime = TimelapseFilesHelper.buildExplicitTaskId(relativeFilePath, timeZone);
        TimelapseFilesHelper.trace(TAG5, "[requestExplicitCloudFile] submitIndex=" + nextIndex
                + ", relativeFilePath=" + relativeFilePath
                + ", taskId=" + taskId
                + ", currentSeek=" + currentSeek);
        CloudDownloadTask task = CloudDownloadTask.newExplicitTask(relativeFilePath, taskId, currentSeek, fileStartTime, seekSeq);
        traceLog("queue_offer", CloudDownloadTask.getSeekSeq(task),
                "mode=TIMELAPSE_FILES, task=" + describeTask(task)
                        + ", queueSizeBefore=" + taskQueue.size());
        taskQueue.offer(task);
    }

    /**
     * Single-line task dump used in every trace line.
     */
    public final String describeTask(CloudDownloadTask task) {
        if (task == null) {
            return "null";
        }
        return "GetCloudFileThread_CloudDownloadTask{explicitFile=" + CloudDownloadTask.isExplicitFile(task)
                + ", eventTime=" + CloudDownloadTask.getEventTime(task)
                + ", relativeFilePath='" + CloudDownloadTask.getRelativeFilePath(task)
                + "', taskId=" + CloudDownloadTask.getTaskId(task)
                + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task)
                + ", fileStartTimeMs=" + CloudDownloadTask.getFileStartTimeMs(task) + "}";
    }

    /**
     * The seekSeq parameter hides the field, so each line shows the value the caller passes,
     * usually the task's own number.
     */
    public final void traceLog(String stage, long seekSeq, String message) {
        Log.d(TAG5, "[trace][" + stage + "][seekSeq=" + seekSeq + "] " + message);
    }

    public long getActiveDebugSeekSeq() {
        return seekSeq;
    }

    /**
     * Pre-increment, so the first request gets 1 and 0 means no request has been made yet.
     */
    public final long nextSeekSeq() {
        return ++seekSeqCounter;
    }

    /**
     * currentTask is cleared first, so resetFirstFrameState sets the file start to 0 and
     * beginStartupHold(null) turns the hold off.
     */
    public final void resetPlaybackState() {
        currentTask = null;
        dropFramesBeforeSeek = false;
        resetFirstFrameState();
        playbackUtcMs = 0L;
        beginStartupHold(null);
        clearSeekFlags();
    }

    /**
     * The fallback anchor starts from the current task's file start, or 0 without a task.
     */
    public final void resetFirstFrameState() {
        firstFrameCaptured = false;
        firstFrameRelativeTs = 0L;
        firstFrameFileStartMs = currentTask == null ? 0L : CloudDownloadTask.getFileStartTimeMs(currentTask);
    }

    // 显式文件任务带 seek 时间时，先丢弃 seek 之前的帧
    public final void prepareSeekFrameFilter() {
        // Anchors are reset before the filter is armed; only explicit tasks with a positive seek
        // time drop frames.
        resetFirstFrameState();
        CloudDownloadTask task = currentTask;
        dropFramesBeforeSeek = task != null && CloudDownloadTask.isExplicitFile(task)
                && CloudDownloadTask.getSeekTimeMs(task) > 0L;
    }

    /**
     * Called for each new task so the invalid-seek and drained notices can fire again for it.
     */
    public final void clearSeekFlags() {
        sawBeforeSeekVideoFrame = false;
        sawSeekSatisfiedVideoFrame = false;
        invalidSeekHandled = false;
        explicitPlaybackDrained = false;
    }

    /**
     * Only time-slice tasks hold frames; a null or explicit task leaves the hold off with a zero
     * start time.
     */
    public final void beginStartupHold(CloudDownloadTask task) {
        holdingStartupFrames = task != null && !CloudDownloadTask.isExplicitFile(task);
        heldVideoFrames = 0;
        heldAudioFrames = 0;
        startupHoldStartMs = holdingStartupFrames ? SystemClock.elapsedRealtime() : 0L;
    }

    /**
     * During a time-slice hold, audio and non-key video are counted and dropped. The first key
     * video frame ends the hold, is let through and is logged with the counts and wait time.
     * Explicit tasks and released holds pass everything.
     */
    public final boolean gateStartupFrame(AVFrames avFrames, boolean video) {
        CloudDownloadTask task = currentTask;
        if (task == null || CloudDownloadTask.isExplicitFile(task) || !holdingStartupFrames) {
            return true;
        }
        if (!video) {
            heldAudioFrames++;
            return false;
        }
        if (!avFrames.isKeyFrame()) {
            heldVideoFrames++;
            return false;
        }
        holdingStartupFrames = false;
        long elapsedMs = startupHoldStartMs <= 0L ? -1L : SystemClock.elapsedRealtime() - startupHoldStartMs;
        traceLog("startup_keyframe_release", CloudDownloadTask.getSeekSeq(task),
                "task=" + describeTask(task)
                        + ", keyFrameTs=" + avFrames.getTimestamp()
                        + ", heldVideoFrames=" + heldVideoFrames
                        + ", heldAudioFrames=" + heldAudioFrames
                        + ", elapsedMs=" + elapsedMs);
        TGLog.i(TAG5, "[startupKeyFrameRelease] task=" + describeTask(task)
                + ", keyFrameTs=" + avFrames.getTimestamp()
                + ", heldVideoFrames=" + heldVideoFrames
                + ", heldAudioFrames=" + heldAudioFrames
                + ", elapsedMs=" + elapsedMs);
        return true;
    }

    /**
     * Once handled, a task is not judged again; PlaybackWindowUtils decides from the explicit
     * flag, seek time and the two frame flags whether the seek data is invalid.
     */
    public final boolean isSeekDataInvalid() {
        CloudDownloadTask task = currentTask;
        return !invalidSeekHandled && PlaybackWindowUtils.isReadyToAnchor(
                task != null && CloudDownloadTask.isExplicitFile(task),
                task == null ? 0L : CloudDownloadTask.getSeekTimeMs(task),
                sawBeforeSeekVideoFrame,
                sawSeekSatisfiedVideoFrame
        );
    }

    public boolean isCurrentPlaybackExplicitFiles() {
        return downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES;
    }

    public boolean isExplicitFilesReachedPlaybackEnd() {
        return explicitFilesReachedEnd;
    }

    public String getCurrentExplicitFilePath() {
        CloudDownloadTask task = currentTask;
        return task != null && CloudDownloadTask.isExplicitFile(task)
                ? CloudDownloadTask.getRelativeFilePath(task)
                : null;
    }

    /**
     * Last known frame time in ms; 0 after a reset until a video frame with a known time is
     * dispatched.
     */
    public long getCurrentPlaybackUtcMs() {
        return playbackUtcMs;
    }

    public int getLastOssErrorCode() {
        return lastOssErrorCode;
    }

    public String getLastOssErrorMessage() {
        return lastOssErrorMessage;
    }

    public long getLastOssFailureTimeMs() {
        return lastOssFailureTimeMs;
    }

    @Override
    public void onOssOtherError(String message) {}

    /**
     * When OssMgr is ready, the error count and time zone are set again and the current task's
     * download is started. An explicit file already waiting or downloading is not requested twice.
     * A time-slice task is requested by its event time.
     */
    @Override
    public void onOssInitSuccess() {
        Log.d(TAG5, "[onOssInitSuccess]");
        if (ossMgr != null) {
            ossMgr.initErrorCount();
            ossMgr.setTimeZone(timeZone);
        }
        CloudDownloadTask task = currentTask;
        if (ossMgr == null || task == null) {
            return;
        }
        TimelapseFilesHelper.trace(TAG5, "[onOssInitSuccess] dispatch task=" + describeTask(task));
        if (CloudDownloadTask.isExplicitFile(task)) {
            // 同一显式文件请求已在等待或下载中时不重复发起
            if (ossMgr.isExplicitRequestOngoing(CloudDownloadTask.getRelativeFilePath(task),
                    CloudDownloadTask.getTaskId(task))) {
                TimelapseFilesHelper.trace(TAG5, "[onOssInitSuccess] skip explicit re-dispatch, task already pending/in-flight."
                        + " task=" + describeTask(task));
                return;
            }
            ossMgr.getFile(CloudDownloadTask.getRelativeFilePath(task), CloudDownloadTask.getTaskId(task));
            return;
        }
        ossMgr.getFile(CloudDownloadTask.getEventTime(task));
    }

    /**
     * Clearing running and interrupting wakes the scheduler from take; the loop catches the
     * interrupt, sees running is false and exits.
     */
    public final void stopFetchThread() {
        running = false;
        if (schedulerThread != null) {
            if (!schedulerThread.isInterrupted()) {
                schedulerThread.interrupt();
            }
            schedulerThread = null;
        }
    }

    /**
     * Stops the decoder runnable, then interrupts its thread in case it is blocked.
     */
    public final void stopDecodeThread() {
        if (decodeThread != null) {
            decodeThread.stop();
            if (!fetchThread.isInterrupted()) {
                fetchThread.interrupt();
            }
        }
    }

    /**
     * Copies server message data onto each event that matches. The summary is always copied, even
     * when the item has no title. With a title, the tag and image come from the server. The
     * event's old display tag moves to tag_msg when not empty, and the server title becomes
     * tag_name. Nothing changes when either list is empty.
     */
    public final void fillServerMessages(List<EventMessageBean> eventList) {
        if (eventList == null || eventList.isEmpty() || serverItems.isEmpty()) {
            return;
        }
        for (EventMessageBean eventMessageBean : eventList) {
            if (eventMessageBean == null) {
                continue;
            }
            logFocusFill("before", eventMessageBean, null, null);
            MessageDataBean.ItemsBean matchedItem = findServerItem(eventMessageBean);
            if (matchedItem == null) {
                logFocusFill("no-match", eventMessageBean, null, null);
                continue;
            }
            // Read before the event is overwritten, so the earlier tag_msg, or else tag_name, is
            // what ends up in tag_msg.
            String tag = getEventDisplayTag(eventMessageBean);
            eventMessageBean.setSummary(matchedItem.getSummary());

            String title = getServerTitle(matchedItem);
            if (TextUtils.isEmpty(title)) {
                logFocusFill("empty-title", eventMessageBean, matchedItem, null);
                continue;
            }
            eventMessageBean.setTag(matchedItem.getTag());
            eventMessageBean.setImage_path(matchedItem.getImage_path());
            if (!TextUtils.isEmpty(tag)) {
                eventMessageBean.setTag_msg(tag);
            }
            eventMessageBean.setTag_name(title);
            logFocusFill("after", eventMessageBean, matchedItem, title);
        }
    }

    /**
     * Start second used for a timeline part. An event that begins before midnight of the loaded
     * day starts at 0. Explicit-source or untagged events use their own start second. Tagged
     * events start 5 seconds earlier, clamped at 0: 100 becomes 95 and 3 becomes 0.
     */
    public final int computeStartSecond(EventMessageBean eventMessageBean, boolean explicitSource) {
        long dayStart = parseDayStart(day);
        long start_sec;
        if (parseEventTimeMs(eventMessageBean, true) >= dayStart) {
            start_sec = eventMessageBean.getStartTimeSec();
            if (explicitSource || TextUtils.isEmpty(eventMessageBean.getTag())) {
                return (int) start_sec;
            }
            long offSet = 5;
            if (start_sec - offSet < 0) {
                start_sec = 0;
            } else {
                start_sec = start_sec - offSet;
            }
        } else {
            start_sec = 0;
        }
        return (int) start_sec;
    }

    /**
     * Each index keeps, per key, the item that isBetterServerItem prefers; an empty item list
     * empties both indexes, and filled indexes are not rebuilt.
     */
    public final void indexServerItems() {
        if (serverItems.isEmpty()) {
            clearServerItemIndex();
            return;
        }
        if (!serverItemsByStartTime.isEmpty() || !serverItemsByStartTs.isEmpty()) {
            return;
        }
        for (MessageDataBean.ItemsBean item : serverItems) {
            if (item == null) {
                continue;
            }
            if (!TextUtils.isEmpty(item.getStart_time())
                    && isBetterServerItem(serverItemsByStartTime.get(item.getStart_time()), item)) {
                serverItemsByStartTime.put(item.getStart_time(), item);
            }
            if (item.getStartTs() > 0L && isBetterServerItem(serverItemsByStartTs.get(item.getStartTs()), item)) {
                serverItemsByStartTs.put(item.getStartTs(), item);
            }
        }
    }

    public final void clearServerItemIndex() {
        serverItemsByStartTime.clear();
        serverItemsByStartTs.clear();
    }

    /**
     * Ranks server items by ai_summary tag, then a non-empty summary title, then a non-empty push
     * title; a tie keeps the current item, and a null candidate never wins.
     */
    public final boolean isBetterServerItem(MessageDataBean.ItemsBean current, MessageDataBean.ItemsBean candidate) {
        if (candidate == null) {
            return false;
        }
        if (current == null) {
            return true;
        }

        boolean currentAi = isAiSummary(current);
        boolean candidateAi = isAiSummary(candidate);
        if (currentAi != candidateAi) {
            return candidateAi;
        }

        boolean currentSummary = !TextUtils.isEmpty(current.getSummaryTitle());
        boolean candidateSummary = !TextUtils.isEmpty(candidate.getSummaryTitle());
        if (currentSummary != candidateSummary) {
            return candidateSummary;
        }

        boolean currentPush = !TextUtils.isEmpty(current.getPushTitle());
        boolean candidatePush = !TextUtils.isEmpty(candidate.getPushTitle());
        if (currentPush != candidatePush) {
            return candidatePush;
        }
        return false;
    }

    /**
     * Half-open range check in ms from the event's local time text; a zero-length event matches
     * only its exact start, and missing or unparsed times never match.
     */
    public final boolean isTimeInRange(EventMessageBean eventMessageBean, long timeMillis) {
        if (eventMessageBean == null) {
            return false;
        }

        if (TextUtils.isEmpty(eventMessageBean.getStart_time()) || TextUtils.isEmpty(eventMessageBean.getEnd_time())) {
            return false;
        }

        SimpleDateFormat sdf = (SimpleDateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }

        long startTime = TimeUtils.string2Millis(eventMessageBean.getStart_time(), sdf);
        long endTime = TimeUtils.string2Millis(eventMessageBean.getEnd_time(), sdf);

        if (startTime <= 0 || endTime <= 0) {
            return false;
        }

        if (startTime == endTime) {
            return timeMillis == startTime;
        }

        return timeMillis >= startTime && timeMillis < endTime;
    }

    /**
     * Exact start match, at second-of-day level when the time is a whole second.
     */
    public final boolean isEventAtTime(EventMessageBean event, long timeMs) {
        return matchesExactStart(event, timeMs, toSecondOfDay(timeMs));
    }

    /**
     * Epoch seconds of the event start, or 0 when the start text is missing.
     */
    public final long getStartSeconds(EventMessageBean event) {
        if (event == null || TextUtils.isEmpty(event.getStart_time())) {
            return 0L;
        }
        return parseEventTimeMs(event, true) / 1000L;
    }

    /**
     * A whole-second time compares second-of-day values; otherwise the full ms start is compared.
     * A null event, non-positive time or empty start never matches.
     */
    public final boolean matchesExactStart(EventMessageBean event, long timeMs, int secondOfDay) {
        if (event == null || timeMs <= 0 || TextUtils.isEmpty(event.getStart_time())) {
            return false;
        }
        if (secondOfDay >= 0) {
            return event.getStartTimeSec() == secondOfDay;
        }
        return matchesStartMs(event, timeMs);
    }

    /**
     * Second-of-day range check with the same half-open and zero-length rules as isTimeInRange;
     * negative stored seconds fail, and without a second of day the ms range check is used.
     */
    public final boolean matchesEventAt(EventMessageBean event, long timeMs, int secondOfDay) {
        if (event == null) {
            return false;
        }
        if (secondOfDay >= 0) {
            int startSecond = event.getStartTimeSec();
            int endSecond = event.getEndTimeSec();
            if (startSecond < 0 || endSecond < 0) {
                return false;
            }
            if (startSecond == endSecond) {
                return secondOfDay == startSecond;
            }
            return secondOfDay >= startSecond && secondOfDay < endSecond;
        }
        return isTimeInRange(event, timeMs);
    }

    /**
     * Returns -1 for a non-positive time or one that is not a whole second, such as 10:00:00.500,
     * which sends callers to the ms comparisons instead.
     */
    public final int toSecondOfDay(long timeMs) {
        if (timeMs <= 0 || timeMs % 1000L != 0L) {
            return -1;
        }
        return timeZone != null
                ? DateUtil.getSecondDay(timeMs, timeZone)
                : DateUtil.getSecondDay(timeMs);
    }

    /**
     * True only for a parsed start that equals the given ms exactly.
     */
    public final boolean matchesStartMs(EventMessageBean event, long timeMs) {
        if (event == null || timeMs <= 0 || TextUtils.isEmpty(event.getStart_time())) {
            return false;
        }
        SimpleDateFormat sdf = (SimpleDateFormat) TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").clone();
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        long startTime = TimeUtils.string2Millis(event.getStart_time(), sdf);
        return startTime > 0 && startTime == timeMs;
    }

    /**
     * True when the event is an explicit-files event and one of its files covers the time.
     */
    public final boolean matchesExplicitFile(EventMessageBean event, long timeMs) {
        if (event == null) {
            return false;
        }
        if (!TimelapseFilesHelper.isExplicitFilesEvent(event.getTag(), event.getFiles())) {
            return false;
        }
        TimelapseFilesHelper.MatchResult matchResult = TimelapseFilesHelper.findMatchedFile(
                timeMs,
                event.getFiles(),
                timeZone,
                parseEventTimeMs(event, true),
                parseEventTimeMs(event, false)
        );
        return matchResult.isMatched();
    }

    /**
     * Searches the lookup list for the event at a playback time. The order of preference is an
     * explicit event starting exactly then with a covering file, then any other event starting
     * exactly then, then an explicit event spanning the time with a covering file, then any other
     * spanning event. An explicit file match stops the scan, so later entries are not looked at.
     */
    public final EventMessageBean findMatchedEvent(long playTimeMs) {
        List<EventMessageBean> targetList = getLookupEvents();
        int secondOfDay = toSecondOfDay(playTimeMs);
        EventMessageBean matched = null;
        EventMessageBean directEvent = null;
        EventMessageBean exactStartEvent = null;
        EventMessageBean explicitMatchedEvent = null;
        EventMessageBean normalMatchedEvent = null;
        for (EventMessageBean eventMessageBean : targetList) {
            boolean explicitFilesEvent = isExplicitFilesEvent(eventMessageBean);
            if (matchesExactStart(eventMessageBean, playTimeMs, secondOfDay)) {
                if (!explicitFilesEvent && exactStartEvent == null) {
                    exactStartEvent = eventMessageBean;
                }
                if (explicitFilesEvent && matchesExplicitFile(eventMessageBean, playTimeMs)) {
                    explicitMatchedEvent = eventMessageBean;
                    break;
                }
                continue;
            }
            if (matchesEventAt(eventMessageBean, playTimeMs, secondOfDay)) {
                if (!explicitFilesEvent && normalMatchedEvent == null) {
                    normalMatchedEvent = eventMessageBean;
                }
                if (explicitFilesEvent && matchesExplicitFile(eventMessageBean, playTimeMs)) {
                    directEvent = eventMessageBean;
                    break;
                }
            }
        }
        if (explicitMatchedEvent != null) {
            matched = explicitMatchedEvent;
        } else if (exactStartEvent != null) {
            matched = exactStartEvent;
        } else if (directEvent != null) {
            matched = directEvent;
        } else if (normalMatchedEvent != null) {
            matched = normalMatchedEvent;
        }
        TimelapseFilesHelper.trace(TAG5, "[findMatchedEvent] matchedEvent=" + matched
                + ", explicitMatch=" + (explicitMatchedEvent != null || directEvent != null)
                + ", exactStartMatch=" + (exactStartEvent != null)
                + ", lookupSize=" + targetList.size());
        return matched;
    }

    /**
     * True when the event's range holds the time; a null event is never within.
     */
    public final boolean isWithinWindow(EventMessageBean eventMessageBean, long playTimeMs) {
        int secondOfDay = toSecondOfDay(playTimeMs);
        return matchesEventAt(eventMessageBean, playTimeMs, secondOfDay);
    }

    /**
     * Immutable download request. A time-slice task carries the slice time as both event time and
     * task id; an explicit task carries a file path, id, seek time and file start. Both carry the
     * seekSeq of the request that made them.
     */
    public static final class CloudDownloadTask {
        public final long eventTime;
        public final String relativeFilePath;
        public final long taskId;
        public final long seekTimeMs;
        public final long fileStartTimeMs;
        public final long seekSeq;
        public final boolean explicitFile;

        public CloudDownloadTask(long eventTime, String relativeFilePath, long taskId, long seekTimeMs,
                                  long fileStartTimeMs, long seekSeq, boolean explicitFile) {
            this.eventTime = eventTime;
            this.relativeFilePath = relativeFilePath;
            this.taskId = taskId;
            this.seekTimeMs = seekTimeMs;
            this.fileStartTimeMs = fileStartTimeMs;
            this.seekSeq = seekSeq;
            this.explicitFile = explicitFile;
        }

        public static CloudDownloadTask newTimeSliceTask(long eventTime, long seekSeq) {
            return new CloudDownloadTask(eventTime, null, eventTime, 0L, 0L, seekSeq, false);
        }

        public static CloudDownloadTask newExplicitTask(String relativeFilePath, long taskId, long seekTimeMs,
                                                         long fileStartTimeMs, long seekSeq) {
            return new CloudDownloadTask(0L, relativeFilePath, taskId, seekTimeMs, fileStartTimeMs, seekSeq, true);
        }

        public static boolean isExplicitFile(CloudDownloadTask task) {
            return task.explicitFile;
        }

        public static String getRelativeFilePath(CloudDownloadTask task) {
            return task.relativeFilePath;
        }

        public static long getTaskId(CloudDownloadTask task) {
            return task.taskId;
        }

        public static long getEventTime(CloudDownloadTask task) {
            return task.eventTime;
        }

        public static long getSeekSeq(CloudDownloadTask task) {
            return task.seekSeq;
        }

        public static long getSeekTimeMs(CloudDownloadTask task) {
            return task.seekTimeMs;
        }

        public static long getFileStartTimeMs(CloudDownloadTask task) {
            return task.fileStartTimeMs;
        }
    }

    /**
     * Scheduler loop on its own thread: takes one task at a time, makes it current and starts its
     * download.
     */
    public class GetCloudFileThread implements Runnable {

        @Override
        public void run() {
            //循环一直在取文件
            while (running) {
                try {
                    // Blocks until a task arrives; an interrupt is caught below and the loop
                    // checks running again.
                    CloudDownloadTask task = taskQueue.take();
                    traceLog("queue_take", CloudDownloadTask.getSeekSeq(task),
                            "task=" + describeTask(task) + ", queueSizeAfterTake=" + taskQueue.size());
                    // Order matters: currentTask must be set before the seek filter and startup
                    // hold are armed, since both read it.
                    currentTask = task;
                    clearSeekFlags();
                    prepareSeekFrameFilter();
                    beginStartupHold(task);

                    if (CloudDownloadTask.isExplicitFile(task)) {
                        TimelapseFilesHelper.trace(TAG5, "[GetCloudFileThread] explicit task relativeFilePath="
                                + CloudDownloadTask.getRelativeFilePath(task)
                                + ", taskId=" + CloudDownloadTask.getTaskId(task)
                                + ", ossId=" + ossId
                                + ", seekTimeMs=" + CloudDownloadTask.getSeekTimeMs(task)
                                + ", task=" + describeTask(task));
                        // A new OssMgr is built when none exists or its id differs from the
                        // event's oss id; the request is sent at once and again from
                        // onOssInitSuccess, which skips it while it is already pending.
                        if (ossMgr == null
                                || !TextUtils.equals(ossMgr.getOssID(), ossId)) {
                            ossMgr = new OssMgr(getContext(), String.valueOf(deviceItem.id), ossId, CloudPlayback.this);
                        }
                        if (ossMgr != null) {
                            ossMgr.setTimeZone(timeZone);
                            traceLog("download_request", CloudDownloadTask.getSeekSeq(task),
                                    "mode=TIMELAPSE_FILES"
                                            + ", task=" + describeTask(task)
                                            + ", ossId=" + ossId);
                            ossMgr.getFile(
                                    CloudDownloadTask.getRelativeFilePath(task),
                                    CloudDownloadTask.getTaskId(task));
                        }
                        continue;
                    }

                    // Slice tasks move playTime forward so onCloudDecodeFileStart plans the slice
                    // after this one.
                    playTime = CloudDownloadTask.getEventTime(task);
                    int second = getSecondOfDay(playTime);
                    // A missing part id becomes an empty string, so the comparison below works on
                    // text only.
                    String partOssId = getPartOssId(second);
                    if (TextUtils.isEmpty(partOssId)) {
                        partOssId = "";
                    }
                    TimelapseFilesHelper.trace(TAG5, "[GetCloudFileThread] 5s task playTime=" + playTime
                            + ", ossId=" + ossId + ", curOssId=" + partOssId
                            + ", task=" + describeTask(task));
                    // Same oss id: the slice is requested directly. A new id replaces ossId and
                    // OssMgr without requesting; onOssInitSuccess later requests currentTask's
                    // event time.
                    if (TextUtils.equals(ossId, partOssId)) {
                        if (ossMgr != null) {
                            ossMgr.setTimeZone(timeZone);
                            traceLog("download_request", CloudDownloadTask.getSeekSeq(task),
                                    "mode=TIME_SLICE_5S"
                                            + ", task=" + describeTask(task)
                                            + ", ossId=" + ossId);
                            ossMgr.getFile(playTime);
                        }
                    } else {
                        ossId = partOssId;
                        ossMgr = new OssMgr(getContext(), String.valueOf(deviceItem.id), ossId, CloudPlayback.this);
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached only after running is cleared.
            Log.d(TAG5, "[GetCloudFileThread] exit");
        }
    }
}
