package com.brirolin.feature.media.play.decoration;

import android.content.Context;

import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.VideoFileBaseRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records one channel's frames into a cache MP4 file of its own: parserInfo learns the codec from
 * the frames, start opens the file, finish closes it, and export copies a finished recording to
 * the path asked for.
 */
@Deprecated
public class MediaScreenRecord {
    private static final String TAG = "MediaScreenRecord";

    private final File cacheFile;
    private final VideoFileBaseRecorder recorder = new VideoFileBaseRecorder();
    private int codecId;
    private volatile boolean started;
    private volatile boolean cacheReady;

    public MediaScreenRecord(Context context) {
        cacheFile = new File(context.getCacheDir(),
                "media_screen_record_" + Integer.toHexString(System.identityHashCode(this)) + ".mp4");
    }

    /**
     * Keeps the codec of the latest frame that names one.
     */
    public void parserInfo(AVFrames frames) {
        if (frames != null && frames.getMediaCodec() != 0) {
            codecId = frames.getMediaCodec();
        }
    }

    public void setWidth(int width) {
        recorder.setWidth(width);
    }

    public void setHeight(int height) {
        recorder.setHeight(height);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isCacheReady() {
        return cacheReady;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        cacheReady = false;
        started = recorder.begin(cacheFile.getAbsolutePath(), codecId) != 0L;
        TGLog.i(TAG, "[start] started = " + started + ", codec = " + codecId + ", file = " + cacheFile);
    }

    public void appendVideo(AVFrames frames) {
        if (started) {
            recorder.writeVideo(frames);
        }
    }

    public void appendAudio(AVFrames frames) {
        if (started) {
            recorder.writeAudio(frames);
        }
    }

    public synchronized void finish() {
        if (!started) {
            return;
        }
        started = false;
        cacheReady = recorder.end();
        TGLog.i(TAG, "[finish] cacheReady = " + cacheReady);
    }

    /**
     * Copies the finished recording to path; false while nothing is recorded.
     */
    public boolean export(String path) {
        if (!cacheReady || path == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(cacheFile); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            TGLog.i(TAG, "[export] " + e);
            return false;
        }
    }
}
