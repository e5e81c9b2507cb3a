package com.tg.data.media;

import android.app.Application;
import android.os.Environment;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.data.http.entity.AVFrames;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The player's own screen recording: init opens an MP4 file for the stream's codec, start marks
 * the first key frame, and the decoders hand it their frames until end. A recording shorter than
 * MIN_DURATION_MS is thrown away. Files go to the app's Movies folder.
 */
public class VideoFileRecorder {
    public static final long MIN_DURATION_MS = 1000L;
    private static final VideoFileRecorder INSTANCE = new VideoFileRecorder();

    private VideoFileBaseRecorder recorder;
    private File file;
    private boolean scaleVideo;
    private int width;
    private int height;
    private int scaleWidth;
    private int scaleHeight;
    private volatile boolean startedByDecoder;

    public static VideoFileRecorder getInstance() {
        return INSTANCE;
    }

    public void setScaleVideo(boolean scaleVideo) {
        this.scaleVideo = scaleVideo;
    }

    public void setScaleWidth(int scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public File getFile() {
        return file;
    }

    private static File newFile() {
        Application application = GlobalApplicationContext.application();
        File dir = application == null ? null : application.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null && application != null) {
            dir = new File(application.getFilesDir(), "movies");
        }
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date()) + ".mp4";
        return new File(dir, name);
    }

    /** Opens a new recording for this codec; false when no file can be opened. */
    public synchronized boolean init(int codecId) {
        if (recorder != null) {
            recorder.end();
            recorder = null;
            if (file != null) {
                file.delete();
            }
        }
        startedByDecoder = false;
        file = newFile();
        if (file == null) {
            return false;
        }
        VideoFileBaseRecorder next;
        if (codecId == AVFrames.MEDIA_CODEC_VIDEO_MJPEG || codecId == AVFrames.MEDIA_CODEC_VIDEO_IJPG) {
            next = new VideoFileScaleJpgRecorder();
            next.setWidth(scaleVideo && scaleWidth > 0 ? scaleWidth : width);
            next.setHeight(scaleVideo && scaleHeight > 0 ? scaleHeight : height);
        } else if (scaleVideo && scaleWidth > 0 && scaleHeight > 0) {
            next = new VideoFileScaleRecorder();
            next.setWidth(scaleWidth);
            next.setHeight(scaleHeight);
        } else if (width > 0 && height > 0) {
            next = new VideoFileBaseRecorder();
            next.setWidth(width);
            next.setHeight(height);
        } else {
            next = new VideoFileMp4WriterRecorder();
        }
        if (next.begin(file.getAbsolutePath(), codecId) == 0L) {
            file.delete();
            file = null;
            return false;
        }
        recorder = next;
        return true;
    }

    /** The first key frame has come; frames are written from now on. */
    public synchronized void start() {
        startedByDecoder = recorder != null;
    }

    public boolean isStartedByDecoder() {
        return startedByDecoder;
    }

    public synchronized void writeVideo(AVFrames frame) {
        if (recorder != null) {
            recorder.writeVideo(frame);
        }
    }

    public synchronized int writeAudio(AVFrames frame) {
        return recorder == null ? -1 : recorder.writeAudio(frame);
    }

    /**
     * Closes the recording. It is kept when it holds video, lasted at least MIN_DURATION_MS and
     * save is asked for; otherwise the file is deleted. Answers whether it was kept.
     */
    public synchronized boolean end(long durationMs, boolean save) {
        startedByDecoder = false;
        if (recorder == null) {
            return false;
        }
        boolean written = recorder.end();
        recorder = null;
        boolean kept = written && save && durationMs >= MIN_DURATION_MS;
        if (!kept && file != null) {
            file.delete();
            file = null;
        }
        return kept;
    }
}
