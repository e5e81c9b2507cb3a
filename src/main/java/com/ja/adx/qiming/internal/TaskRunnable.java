package com.ja.adx.qiming.internal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a task's APK into its file, going on from the bytes already there when the server
 * takes a range. Stops, keeping the part, as soon as the task leaves the loading state (paused or
 * stopped). The end of the run is handed to the task on the main thread.
 */
public class TaskRunnable implements Runnable {
    public final DownloadTask task;
    public final String url;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TaskRunnable(DownloadTask task, String url) {
        this.task = task;
        this.url = url;
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            final File file = ApkUtils.getFile(task.getFilePath());
            long start = file.exists() ? Math.min(task.getDownloadedBytes(), file.length()) : 0L;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && start > 0) {
                // The part on disk is already the whole file.
                finish(file);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0L;
            }
            long length = connection.getContentLength();
            long total = length < 0 ? -1L : start + length;
            task.setTotalBytes(total);
            file.getParentFile().mkdirs();
            long done = start;
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    task.setDownloadedBytes(done);
                    if (total > 0) {
                        task.onProgress(done, total);
                    }
                    if (task.getStatus() != 0) {
                        return;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && done < total) {
                throw new java.io.IOException("short download " + done + "/" + total);
            }
            finish(file);
        } catch (Exception e) {
            ErrorLogger.log(e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.fail();
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final void finish(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.finishDownload(file.getPath());
            }
        });
    }
}
