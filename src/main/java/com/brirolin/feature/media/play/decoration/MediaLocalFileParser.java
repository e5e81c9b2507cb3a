/*
 * Decodes queued data on a background thread and feeds the resulting frames into a
 * MediaScreenRecord. The constructor wires the decoder's listeners, sets the key and starts the
 * thread at once. submit queues byte arrays. When the decoder reports it has run empty after a
 * submit, the recorder is finished and Callback.onFinish is called.
 */
package com.brirolin.feature.media.play.decoration;

import android.content.Context;

import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeListener;

import java.util.List;

/**
 * 解析本地文件数据，并交给录制器
 */
@Deprecated
public class MediaLocalFileParser {

    public final static String TAG = "MediaLocalFileParser";
    public final MediaScreenRecord recorder;
    public final CloudDecodeThread decodeThread;
    public final Thread thread;
    public Callback callback;

    /**
     * Stays false until the first submit, so an empty report before any data arrives does not
     * finish the recording.
     */
    public boolean submitted = false;

    public MediaLocalFileParser(Context context, String desKey) {
        this.recorder = new MediaScreenRecord(context);
        decodeThread = new CloudDecodeThread();
        decodeThread.setListener(new OnCloudDecodeListener() {
            @Override
            public void onCloudDecodeFileStart() {
                TGLog.i(TAG, "[onCloudDecodeFileStart] ");
            }

            @Override
            public void onCloudDecodeFileError() {
                TGLog.i(TAG, "[onCloudDecodeFileError] ");
            }

            @Override
            public void onCloudDecodeTimelapseInfoChanged(boolean isTimeLapse, int timeLapseInterval) {
                // not implements
            }

            @Override
            public void onCloudDecodeVideoData(AVFrames avFrames) {
                // Only main-channel video is recorded; parserInfo runs for each such frame, and
                // the recorder is started on the first one, before appending.
                if (avFrames != null && avFrames.isMainChannel()) {
                    recorder.parserInfo(avFrames);
                    if (!recorder.isStarted()) {
                        recorder.start();
                    }
                    recorder.appendVideo(avFrames);
                }
            }

            @Override
            public void onCloudDecodeAudioData(AVFrames avFrames) {
                if (avFrames != null) {
                    recorder.appendAudio(avFrames);
                }
            }
        });
        decodeThread.setEmptyListener(this::onCloudDecodeEmpty);
        decodeThread.setDesKey(desKey);
        // The thread starts during construction, after the listeners and key have been set on
        // decodeThread.
        thread = new Thread(decodeThread);
        thread.start();
    }

    public MediaScreenRecord screenRecord() {
        return recorder;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void submit(List<byte[]> dataListOfKey) {
        if (dataListOfKey == null) return;
        for (byte[] bytes : dataListOfKey) {
            // Each element must be non-null, since its length is logged before it is queued.
            TGLog.i(TAG, "[submit] size = " + bytes.length);
            decodeThread.addData(bytes);
        }
        submitted = true;
    }

    public final void onCloudDecodeEmpty() {
        if (submitted) {
            TGLog.i(TAG, "[onCloudDecodeEmpty] ");
            // Runs on every empty report after a submit, not only the first, since nothing resets
            // submitted.
            recorder.finish();

            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    public interface Callback {
        /**
         * 文件解析完成
         */
        void onFinish();
    }
}
