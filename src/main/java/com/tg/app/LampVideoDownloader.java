package com.tg.app;

import android.content.Context;

import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.DateUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeEmptyListener;
import com.tg.data.media.OnCloudDecodeListener;
import com.tg.oss.OssMgr;
import com.welveto.custom.oss.OnGetOssResultCallback;

/**
 * Plays back a yard lamp's event clip from cloud storage: downloads the clip's five-second files
 * from the event's start (five seconds early) or from its startTime up to its end, in order, and
 * hands their decoded frames to the listener.
 */
public class LampVideoDownloader implements OnGetOssResultCallback, OnCloudDecodeListener, OnCloudDecodeEmptyListener {
    private static final String TAG = "LampVideoDownloader";
    private static final long FILE_SPAN_MS = 5000L;

    public interface StatusListener {
        void onAudioDataDecoded(AVFrames avFrames);

        void onVideoDataDecoded(AVFrames avFrames);

        /** Every downloaded file is decoded. */
        void onDecodeFinished();

        /** The first file arrived (called on the UI thread: the listener shows the player). */
        void onStart();

        /** The last file of the clip is downloaded (or could not be). */
        void onDownloadFinished();
    }

    private final String desKey;
    private final long deviceId;
    private final LampEventMessageBean event;
    private final Context context;
    private final StatusListener listener;
    private final CloudDecodeThread decodeThread = new CloudDecodeThread();
    private OssMgr ossMgr;
    private Thread thread;
    private long nextFileTime;
    private boolean started;
    private volatile boolean downloadFinished;
    private volatile boolean decodeFinished;
    private volatile boolean destroyed;

    public LampVideoDownloader(String desKey, long deviceId, LampEventMessageBean event, Context context, StatusListener listener) {
        this.desKey = desKey;
        this.deviceId = deviceId;
        this.event = event;
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        long from = event.startTime > 0 ? event.startTime : event.start_ts - FILE_SPAN_MS;
        nextFileTime = DateUtil.getTimestampFiveSec(from);
        if (desKey != null && !desKey.isEmpty()) {
            decodeThread.setDesKey(desKey);
        }
        decodeThread.setListener(this);
        decodeThread.setEmptyListener(this);
        thread = new Thread(decodeThread);
        thread.start();
        ossMgr = new OssMgr(context, String.valueOf(deviceId), event.ossid, this);
    }

    private void requestNext() {
        if (destroyed) {
            return;
        }
        if (nextFileTime > event.end_ts) {
            downloadFinished = true;
            listener.onDownloadFinished();
            return;
        }
        ossMgr.getFile(nextFileTime);
    }

    @Override
    public void onOssInitSuccess() {
        requestNext();
    }

    @Override
    public void onOssSuccess(byte[] data, long time) {
        if (destroyed) {
            return;
        }
        ossMgr.initErrorCount();
        decodeThread.addData(data, time);
        if (!started) {
            started = true;
            TGThreadPool.executeOnUiThread(listener::onStart);
        }
        nextFileTime += FILE_SPAN_MS;
        requestNext();
    }

    @Override
    public void onOssFailed(String message, int errorCode) {
        if (destroyed) {
            return;
        }
        TGLog.d(TAG, "file " + nextFileTime + " failed: " + errorCode + " " + message);
        ossMgr.addErrorCount();
        if (ossMgr.isMaxErrorCount()) {
            downloadFinished = true;
            listener.onDownloadFinished();
            return;
        }
        nextFileTime += FILE_SPAN_MS;
        requestNext();
    }

    @Override
    public void onCloudDecodeFileStart() {
    }

    @Override
    public void onCloudDecodeFileError() {
        TGLog.d(TAG, "a downloaded file could not be decoded");
    }

    @Override
    public void onCloudDecodeVideoData(AVFrames avFrames) {
        if (!destroyed) {
            listener.onVideoDataDecoded(avFrames);
        }
    }

    @Override
    public void onCloudDecodeAudioData(AVFrames avFrames) {
        if (!destroyed) {
            listener.onAudioDataDecoded(avFrames);
        }
    }

    @Override
    public void onCloudDecodeEmpty() {
        if (downloadFinished && !decodeFinished && !destroyed) {
            decodeFinished = true;
            listener.onDecodeFinished();
        }
    }

    /** Drops the files that wait to be decoded. */
    public void clear() {
        decodeThread.clearData();
    }

    public void destroy() {
        destroyed = true;
        if (ossMgr != null) {
            ossMgr.onCancelTask();
            ossMgr.onDestroy();
        }
        decodeThread.stop();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
