/*
 * Plays recorded cloud media by requesting files from an OssMgr, feeding the downloaded bytes to a
 * CloudDecodeThread and forwarding decoded frames and status codes to the media source listeners.
 * Requests wait in downloadTasks, a blocking queue drained by a download thread that starts only
 * after OssMgr reports init success; each submit first clears pending work, so older queued
 * requests are dropped. Decoding runs on decodeThread, which create starts; pause and resume pause
 * and resume the decoder, and resume also retries the current task after an OSS error. For
 * explicit file tasks with a seek time, frames judged to be before the seek point are dropped
 * until one passes. Downloads can also be kept in cachedData and decoded again later.
 */
package com.brirolin.feature.media.source.impl;

import android.content.Context;

import com.welveto.custom.oss.OnGetOssResultCallback;
import com.brirolin.feature.media.source.api.MediaSource;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeEmptyListener;
import com.tg.data.media.OnCloudDecodeListener;
import com.tg.oss.OssMgr;
import com.tg.oss.TimelapseFilesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

@Deprecated
public class CloudMediaSource extends MediaSource {

    public static final String TAG = "MediaSource#Cloud";
    /**
     * onOssFailed reports status 2004 for this code and 2003 for every other code.
     */
    public static final int OSS_NOT_FOUND_CODE = 404;

    public final Context context;

    @Deprecated
    public CloudMediaSource(Context context, String decryptKey, long deviceId, String ossId) {
        // createListeners must run before the decoder setup and the OssMgr construction, because
        // both take listener fields it assigns. The decode thread itself is started only in
        // create.
        this.context = context;
        this.decryptKey = decryptKey;
        this.deviceId = deviceId;
        this.ossId = ossId;
        TGLog.i(TAG, "[CloudRecordMediaSource][new-instance]");
        createListeners();
        cloudDecodeThread = new CloudDecodeThread();
        cloudDecodeThread.setListener(decodeListener);
        cloudDecodeThread.setEmptyListener(decodeEmptyListener);
        cloudDecodeThread.setDesKey(decryptKey);
        ossMgr = new OssMgr(context, String.valueOf(deviceId), ossId, ossCallback);
    }

    @Override
    public int playType() {
        // Always 1, whatever has been submitted.
        return 1;
    }

    // =============================================================================
    // 公开 API
    // =============================================================================
    @Deprecated
    public void enableCache(boolean on) {
        // Affects only later onOssSuccess calls; turning it off does not clear cachedData.
        cacheEnabled = on;
    }

    /**
     * 设置 ossId
     *
     * @param ossId oss id
     */
    @Deprecated
    public void setOssId(String ossId) {
        TGLog.i(TAG, "[setOssId] ossId = " + ossId);
        this.ossId = ossId;
    }

    /**
     * 设置云视频的解码 key
     *
     * @param decryptKey des key
     */
    @Deprecated
    public void setDecryptKey(String decryptKey) {
        TGLog.i(TAG, "[setDecryptKey] decryptKey = " + decryptKey);
        // The field and the decode thread both receive the new key.
        this.decryptKey = decryptKey;
        cloudDecodeThread.setDesKey(decryptKey);
    }

    /**
     * fetch cache data
     *
     * @return cache data
     */
    public List<byte[]> cache() {
        // Returns the list itself, not a copy, so callers see later additions and clearCache.
        return cachedData;
    }

    /**
     * 设置云媒体的时间，获取这个时间点的媒体文件
     *
     * @param currentDownloadTime 当前下载时间
     */
    @Deprecated
    public void submit(long currentDownloadTime) {
        TGLog.i(TAG, "[submit] eventTime = " + currentDownloadTime);
        // clear cancels the OSS request, resets seek state and empties the queue first, so the new
        // time replaces any pending request instead of waiting behind it.
        this.clear();
        this.downloadTasks.offer(DownloadTask.newEventTask(currentDownloadTime));
    }

    /**
     * Submit a relative cloud file path for Timelapse playback, using the default time zone.
     *
     * @param relativeFilePath Relative cloud file path.
     * @param filePathTaskId Task id of the file.
     * @param seekTimeMs Seek time in milliseconds within the target file.
     */
    public void submitFile(String relativeFilePath, long filePathTaskId, long seekTimeMs) {
        submitFile(relativeFilePath, filePathTaskId, seekTimeMs, TimeZone.getDefault());
    }

    /**
     * Submit a relative cloud file path for Timelapse playback.
     *
     * @param relativeFilePath Relative cloud file path.
     * @param filePathTaskId Task id of the file.
     * @param seekTimeMs Seek time in milliseconds within the target file.
     * @param timeZone Device time zone, used to compute the file start time.
     */
    public void submitFile(String relativeFilePath, long filePathTaskId, long seekTimeMs, TimeZone timeZone) {
        // The file's start time is derived from its relative path and time zone; refreshSeekState
        // later copies it into currentFileStartTime.
        long fileStartTimeMs = TimelapseFilesHelper.buildExplicitTaskId(relativeFilePath, timeZone);
        TGLog.i(TAG, "[submitFile] relativeFilePath = " + relativeFilePath
                + ", taskId = " + filePathTaskId
                + ", seekTimeMs = " + seekTimeMs
                + ", fileStartTimeMs = " + fileStartTimeMs
                + ", timeZone = " + (timeZone == null ? "null" : timeZone.getID()));
        // Same replace-rather-than-append order as submit.
        this.clear();
        this.downloadTasks.offer(
                DownloadTask.newExplicitFileTask(
                        relativeFilePath,
                        filePathTaskId,
                        seekTimeMs,
                        fileStartTimeMs));
    }

    public void clearCache() {
        cachedData.clear();
    }

    public boolean hasCache() {
        return cachedData.size() > 0;
    }

    /**
     * Clears data already queued in the decoder, resumes it, then adds every cached buffer in list
     * order; unlike onOssSuccess, it does not check whether the component is activated.
     */
    public void decodeCache() {
        if (cachedData.size() > 0) {
            cloudDecodeThread.clearData();
            cloudDecodeThread.resume();
            for (byte[] bytes : cachedData) {
                TGLog.i(TAG, "decodeCache: start add data ... " + bytes.length);
                cloudDecodeThread.addData(bytes);
            }
        } else {
            TGLog.i(TAG, "decodeCache: no data !");
        }
    }

    /**
     * Set by onOssOtherError and cleared when the download thread takes a new task; resume uses it
     * to resubmit currentTask.
     */
    public boolean ossErrorPending = false;

    // 云媒体缓存
    public final List<byte[]> cachedData = new ArrayList<>();
    /**
     * Created once in the constructor, so setDecryptKey reaches the same instance that
     * decodeThread later runs.
     */
    public CloudDecodeThread cloudDecodeThread;
    public Thread decodeThread;
    public OnCloudDecodeListener decodeListener;
    public OnCloudDecodeEmptyListener decodeEmptyListener;
    public OssMgr ossMgr;
    public OnGetOssResultCallback ossCallback;

    // 云端下载任务队列
    public final LinkedBlockingQueue<DownloadTask> downloadTasks = new LinkedBlockingQueue<>();

    /**
     * Event tasks carry only an event time. Explicit file tasks carry a path, task id, seek time
     * and file start time, and have eventTime 0.
     */
    public static final class DownloadTask {
        public final long eventTime;
        public final String filePath;
        public final long taskId;
        public final long seekTimeMs;
        public final long fileStartTimeMs;
        public final boolean explicitFile;

        public DownloadTask(long eventTime, String filePath, long taskId, long seekTimeMs, long fileStartTimeMs, boolean explicitFile) {
            this.eventTime = eventTime;
            this.filePath = filePath;
            this.taskId = taskId;
            this.seekTimeMs = seekTimeMs;
            this.fileStartTimeMs = fileStartTimeMs;
            this.explicitFile = explicitFile;
        }

        private long eventTime() {
            return eventTime;
        }

        private String filePath() {
            return filePath;
        }

        private long taskId() {
            return taskId;
        }

        private long seekTimeMs() {
            return seekTimeMs;
        }

        private long fileStartTimeMs() {
            return fileStartTimeMs;
        }

        private boolean isExplicitFile() {
            return explicitFile;
        }

        /**
         * For example, newEventTask(5000) gives eventTime 5000, taskId 5000, no path and seek 0,
         * so refreshSeekState never sets seekPending for it.
         */
        public static DownloadTask newEventTask(long eventTime) {
            return new DownloadTask(eventTime, null, eventTime, 0L, 0L, false);
        }

        public static DownloadTask newExplicitFileTask(String filePath, long taskId, long seekTimeMs, long fileStartTimeMs) {
            return new DownloadTask(0L, filePath, taskId, seekTimeMs, fileStartTimeMs, true);
        }
    }

    // 依次从任务队列取出下载任务并提交给 ossMgr
    public class GetCloudFileRunnable implements Runnable {

        /**
         * Checked once per loop pass; stopDownloadThread clears it and then interrupts, which
         * wakes a thread blocked in take.
         */
        public boolean running = false;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            TGLog.i(TAG, "[GetCloudFileRunnable] start running ...");
            while (running) {
                try {
                    // Blocks until a task arrives. The task becomes currentTask and seek state is
                    // refreshed before getFile, so frames from this file are filtered against this
                    // task's seek time.
                    DownloadTask currentDownloadTask = downloadTasks.take();
                    currentTask = currentDownloadTask;
                    ossErrorPending = false;
                    refreshSeekState();
                    if (currentDownloadTask.isExplicitFile()) {
                        ossMgr.getFile(currentDownloadTask.filePath(), currentDownloadTask.taskId());
                        TGLog.i(TAG, "[GetCloudFileRunnable] task submit explicit file = " + currentDownloadTask.filePath()
                                + ", taskId = " + currentDownloadTask.taskId());
                    } else {
                        ossMgr.getFile(currentDownloadTask.eventTime());
                        TGLog.i(TAG, "[GetCloudFileRunnable] task submit, currentDownloadTime = " + currentDownloadTask.eventTime());
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the loop checks running again, so it exits only when
                    // running was cleared first.
                    e.printStackTrace();

                    TGLog.i(TAG, "[GetCloudFileRunnable] InterruptedException " + e);
                }
            }
            TGLog.i(TAG, "[GetCloudFileRunnable] stop.");
        }
    }

    public Thread downloadThread;
    public GetCloudFileRunnable downloadRunnable;

    public String decryptKey;
    public final long deviceId;
    public String ossId;

    public boolean cacheEnabled = false;
    public DownloadTask currentTask;
    public boolean seekPending = false;
    public boolean taskSubmitted = false;
    public long lastEventTime = 0;
    public long currentFileStartTime = 0;

    @Override
    public void create() {
        super.create();
        // Runs the decode runnable on its own thread; destroy stops it through stopDecodeThread.
        decodeThread = new Thread(cloudDecodeThread);
        decodeThread.start();
    }

    @Override
    public void pause() {
        super.pause();

        if (cloudDecodeThread != null) {
            // Undecoded queued data is discarded on pause, so after resume only newly added data
            // is decoded.
            cloudDecodeThread.clearData();
            cloudDecodeThread.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();

        if (ossErrorPending) {
            // currentTask is copied to a local first because clear sets it to null. An explicit
            // task is rebuilt with the same fields after clear, and an event task goes through
            // submit, which clears as well.
            DownloadTask task = currentTask;
            if (task != null) {
                if (task.isExplicitFile()) {
                    clear();
                    downloadTasks.offer(DownloadTask.newExplicitFileTask(
                            task.filePath(),
                            task.taskId(),
                            task.seekTimeMs(),
                            task.fileStartTimeMs()));
                } else {
                    submit(task.eventTime());
                }
            }
        }

        if (cloudDecodeThread != null) {
            cloudDecodeThread.resume();
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Both threads are stopped before clear and ossMgr.onDestroy, and the queue is emptied
        // once more at the end.
        stopDecodeThread();
        stopDownloadThread();
        clear();

        if (ossMgr != null) {
            ossMgr.onDestroy();
        }

        downloadTasks.clear();
    }

    /**
     * Used by submit, submitFile, resume and destroy. It cancels the OSS request, forgets
     * currentTask and seek state, and drops queued tasks, but does not touch the decoder or
     * cachedData.
     */
    public void clear() {
        TGLog.i(TAG, "[clear] ");
        if (ossMgr != null) {
            ossMgr.onCancelTask();
        }
        resetTaskState();
        downloadTasks.clear();
    }

    // =============================================================================
    // 监听
    // =============================================================================
    public final void createListeners() {
        decodeListener = new OnCloudDecodeListener() {
            @Override
            public void onCloudDecodeVideoData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                // Frames before a pending seek are skipped before the first-frame notification, so
                // that notification comes from the first frame that passes.
                if (!shouldDispatchFrame(avFrames, true)) {
                    return;
                }
                notifyFirstFrameReceived();
                if (mediaSourceDataListener != null) {
                    mediaSourceDataListener.onReceiveVideoFrames(avFrames);
                }
            }

            @Override
            public void onCloudDecodeAudioData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                if (!shouldDispatchFrame(avFrames, false)) {
                    return;
                }
                if (mediaSourceDataListener != null) {
                    mediaSourceDataListener.onReceiveAudioFrames(avFrames);
                }
            }

            @Override
            public void onCloudDecodeFileError() {
                TGLog.i(TAG, "[onCloudDecodeFileError] ");
                if (mediaSourceStateListener != null) {
                    mediaSourceStateListener.onStatus(2005);
                }
            }

            @Override
            public void onCloudDecodeFileStart() {
                TGLog.i(TAG, "[onCloudDecodeFileStart] ");
                // Each new file restores seek state from currentTask, so a seeking explicit task
                // filters again even if an earlier file had cleared seekPending.
                refreshSeekState();
                if (mediaSourceStateListener != null) {
                    mediaSourceStateListener.onStatus(2007);
                }
            }

            @Override
            public void onCloudDecodeTimelapseInfoChanged(boolean isIFrame, int srcFps) {
            }
        };
        // Method reference, so empty-decoder events reach onCloudDecodeEmpty on this instance.
        decodeEmptyListener = this::onCloudDecodeEmpty;
        ossCallback = new OnGetOssResultCallback() {
            @Override
            public void onOssSuccess(byte[] bytes, long currentDownloadTime) {
                TGLog.i(TAG, "[onOssSuccess] get data size = " + bytes.length);

                if (isDestroyed()) {
                    TGLog.i(TAG, "[onOssSuccess] destroyed , ignore.");
                    return;
                }

                // A successful download resets OssMgr's error count before anything else.
                ossMgr.initErrorCount();

                // =============================================================================
                // 当前组件的生命周期是活跃状态时，需要进行数据解码
                // =============================================================================
                if (isActivated()) {
                    // Data that arrives while the component is not activated is not decoded, but
                    // it is still cached when caching is on, and status 2002 is still reported.
                    TGLog.i(TAG, "[onOssSuccess] component activated, start decrypt ...");
                    cloudDecodeThread.resume();
                    cloudDecodeThread.addData(bytes);
                } else {
                    TGLog.i(TAG, "[onOssSuccess] component not activated, should not decrypt ...");
                }

                // =============================================================================
                // 缓存
                // =============================================================================
                if (cacheEnabled) {
                    TGLog.i(TAG, "[onOssSuccess] add to cache , size = " + bytes.length);
                    cachedData.add(bytes);
                }

                if (mediaSourceStateListener != null) {
                    mediaSourceStateListener.onStatus(2002);
                }
            }

            @Override
            public void onOssFailed(String errorStr, int statusCode) {
                TGLog.i(TAG, "[onOssFailed] error = " + errorStr + " , code = " + statusCode);

                // Failures after destroy, or with no state listener, are only logged; code 404
                // maps to 2004, and any other code, for example 500, maps to 2003.
                if (isDestroyed() || (mediaSourceStateListener == null)) {
                    return;
                }

                if (OSS_NOT_FOUND_CODE == statusCode) {
                    mediaSourceStateListener.onStatus(2004);
                } else {
                    mediaSourceStateListener.onStatus(2003);
                }
            }

            @Override
            public void onOssInitSuccess() {
                TGLog.i(TAG, "[onOssInitSuccess] ");

                if (isDestroyed()) {
                    return;
                }

                // clear error count
                if (ossMgr != null) {
                    ossMgr.initErrorCount();
                }

                // The download thread is started only here, so queued tasks wait until OSS init
                // succeeds.
                startDownloadThread();
            }

            @Override
            public void onOssOtherError(String errorStr) {
                TGLog.i(TAG, "[onOssOtherError] error = " + errorStr);
                TGLog.i(TAG, "[onOssOtherError] currentDownloadTask = " + currentTask);

                if (isDestroyed()) {
                    TGLog.i(TAG, "[onOssOtherError] destroyed , ignore.");
                    return;
                }

                // Unlike onOssFailed, this marks the current task for a retry on the next resume.
                ossErrorPending = true;
                if (mediaSourceStateListener != null) {
                    mediaSourceStateListener.onStatus(2003);
                }
            }
        };
    }

    // OSS 初始化成功后启动下载线程
    public final void startDownloadThread() {
        TGLog.i(TAG, "[startDownloadThread] ");
        // Each call creates a new runnable and thread, and the fields keep only the latest pair
        // for stopDownloadThread.
        downloadRunnable = new GetCloudFileRunnable();
        downloadRunnable.setRunning(true);
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    public final void onCloudDecodeEmpty() {
        TGLog.i(TAG, "[onCloudDecodeEmpty] ");
        if (mediaSourceStateListener != null) {
            mediaSourceStateListener.onStatus(2006);
        }
    }

    /**
     * Full reset used by clear; unlike refreshSeekState it also forgets currentTask, so a later
     * resume has nothing to retry.
     */
    public final void resetTaskState() {
        currentTask = null;
        seekPending = false;
        taskSubmitted = false;
        lastEventTime = 0;
        currentFileStartTime = 0;
    }

    /**
     * Keeps currentTask but re-derives the per-file state. Example: an explicit task with
     * seekTimeMs 12000 and fileStartTimeMs 9000 gives currentFileStartTime 9000 and seekPending
     * true; seekTimeMs 0, or an event task, gives false.
     */
    public final void refreshSeekState() {
        taskSubmitted = false;
        lastEventTime = 0;
        DownloadTask task = currentTask;
        currentFileStartTime = task == null ? 0 : task.fileStartTimeMs();
        seekPending = task != null && task.isExplicitFile() && task.seekTimeMs() > 0;
    }

    // seek 未完成时，丢弃 seek 点之前的帧
    public final boolean shouldDispatchFrame(AVFrames avFrames, boolean isVideo) {
        DownloadTask task = currentTask;
        // Frames pass unchecked unless the current task is an explicit file whose seek is still
        // pending.
        if (task == null || !task.isExplicitFile() || !seekPending) {
            return true;
        }

        long frameUtcTimeMs = avFrames.starterUtcTimestamp;
        // A frame without a positive UTC timestamp cannot be compared, so it passes and
        // seekPending stays set.
        if (frameUtcTimeMs <= 0) {
            return true;
        }

        // TimelapseFilesHelper decides whether a frame lies before the seek point; dropped frames
        // leave seekPending set.
        if (TimelapseFilesHelper.shouldDropFrameBeforeSeek(
                frameUtcTimeMs,
                task.seekTimeMs())) {
            TGLog.i(TAG, "[shouldDispatchFrame] drop "
                    + (isVideo ? "video" : "audio")
                    + " frameUtcMs=" + frameUtcTimeMs
                    + ", seekTimeMs=" + task.seekTimeMs());
            return false;
        }

        // The first frame that passes ends the seek, so later audio and video frames skip the
        // check until refreshSeekState runs again.
        seekPending = false;
        return true;
    }

    // =============================================================================
    // 停止线程
    // =============================================================================
    public final void stopDownloadThread() {
        // running is cleared before the interrupt, so the loop exits once take is woken.
        if (downloadRunnable != null) {
            downloadRunnable.setRunning(false);
        }
        if (downloadThread != null) {
            try {
                if (!downloadThread.isInterrupted()) {
                    downloadThread.interrupt();
                }
            } catch (Throwable throwable) {
                TGLog.w(TAG, "[stopDownloadThread] " + throwable.getMessage());
            }
            // The field is cleared without joining, so the old thread may still be finishing when
            // this method returns.
            downloadThread = null;
        }
    }

    public final void stopDecodeThread() {
        TGLog.i(TAG, "[stopDecodeThread] ");
        if (cloudDecodeThread != null) {
            // Queued data is cleared before stop, and then the thread running the decoder is
            // interrupted.
            cloudDecodeThread.clearData();
            cloudDecodeThread.stop();
        }
        if (decodeThread != null && !decodeThread.isInterrupted()) {
            decodeThread.interrupt();
        }
    }
}
