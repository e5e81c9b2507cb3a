/*
 * Tracks one APK download through a numeric status and turns each status change into a broadcast.
 * The broadcast action is the task's prefix plus a fixed suffix, sent through ReceiverManager with
 * the task key and package name. onStateChanged is the main entry: it records the key, promotes
 * the task to installed when the package is already present, then either reports the current state
 * or, when triggered, acts on it by starting the download, opening the app or failing. Per-key
 * DownloadCallback objects in callbacks are only found after setTaskKey has run. Once fail() has
 * cleared the TaskDispatcher built in the constructor, startDownload and dispatch set status -1
 * and isOwnedBy returns false.
 */
package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import com.ja.adx.qiming.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DownloadTask {
    /**
     * Sends the failed action without changing any status; fail() sets status itself and then
     * calls this instead of updateStatus(-1).
     */
    public static void broadcastFailed(String prefix, String key, String pkg) {
        ReceiverManager.send(buildAction(prefix, ".qiming.action.download.failed"), key, pkg);
    }

    public static void broadcastStop(String prefix, String key, String pkg) {
        ReceiverManager.send(buildAction(prefix, ".qiming.action.download.stop"), key, pkg);
    }

    /**
     * Lets the anonymous callback in startDownload read the dispatcher field at the moment the
     * result arrives.
     */
    public static TaskDispatcher dispatcherOf(DownloadTask task) {
        return task.dispatcher;
    }

    /**
     * Plain concatenation, e.g. prefix "com.x" with ".qiming.action.download.failed" gives
     * "com.x.qiming.action.download.failed".
     */
    public static String buildAction(String prefix, String suffix) {
        return prefix + suffix;
    }

    public String filePath;
    public String packageName;
    protected String taskKey;
    /**
     * Holds one of the codes listed above updateStatus.
     */
    public int status;
    public long totalBytes;
    public long downloadedBytes;
    public String resultPath;
    /**
     * onProgress broadcasts at most once per updateInterval milliseconds, measured from this time.
     */
    public long lastUpdateTime;
    public long updateInterval;
    public final String url;
    public final String actionPrefix;
    public TaskDispatcher dispatcher;
    public final String extraInfo;
    /**
     * Maps a task key to its DownloadCallback; setTaskKey fills it and fail() empties it.
     */
    public Map callbacks;

    public DownloadTask(String filePath, String url, String packageName, String actionPrefix, String extraInfo) {
        this.callbacks = new HashMap();
        this.downloadedBytes = 0L;
        this.totalBytes = 0L;
        this.lastUpdateTime = 0L;
        this.updateInterval = 1000L;
        // Starting idle means onStateChanged either starts the download on a trigger or broadcasts
        // the idel action.
        this.status = -2;
        this.filePath = filePath;
        this.url = url;
        this.packageName = packageName;
        this.actionPrefix = actionPrefix;
        this.extraInfo = extraInfo;
        this.dispatcher = new TaskDispatcher(this);
    }

    /**
     * Broadcasts loading even without a key; the key joins the shared pending list only once, so
     * onEnqueued fires only on the first add.
     */
    public void enqueue() {
        this.updateStatus(0);
        List pendingApps = ApkCacheManager.getInstance().getPendingApps();
        if (!TextUtils.isEmpty(this.taskKey) && !pendingApps.contains(this.taskKey)) {
            pendingApps.add(this.taskKey);
            DownloadCallback callback = this.findCallback();
            if (callback != null) {
                callback.onEnqueued();
            }
        }

    }

    /**
     * The runner reports a result size, or 0 on error, and that value is passed with this URL to
     * the dispatcher's reportProgress; without a dispatcher the task goes straight to failed.
     */
    public void startDownload(String downloadUrl) {
        if (this.dispatcher != null) {
            TaskRunner.getInstance().execute(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    onTaskResult((TaskResult) result);
                }

                public void onTaskResult(TaskResult result) {
                    DownloadTask.dispatcherOf(DownloadTask.this).reportProgress(downloadUrl, result.getSize());
                }

                @Override
                public void onError() {
                    DownloadTask.dispatcherOf(DownloadTask.this).reportProgress(downloadUrl, 0L);
                }
            }, this.packageName);
        } else {
            this.updateStatus(-1);
        }

    }

    public void finishDownload(String path) {
        // Set before updateStatus(1) so the success broadcast carries this path.
        this.resultPath = path;
        this.updateStatus(1);
        DownloadCallback callback = this.findCallback();
        if (callback != null) {
            callback.onFinished();
        }

    }

    /**
     * Opens by the downloaded file path when one is known, otherwise by package name; only a true
     * result fires onChecked and moves the task to 3, which broadcasts opened.
     */
    public void checkInstalled(String info) {
        boolean opened = false;
        if (!TextUtils.isEmpty(this.getResultPath())) {
            opened = ApkUtils.install(this.getResultPath(), info);
        } else {
            opened = ApkUtils.install(this.getPackageName(), info);
        }

        if (opened) {
            DownloadCallback callback = this.findCallback();
            if (callback != null) {
                callback.onChecked();
            }

            this.updateStatus(3);
        }

    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getTaskKey() {
        return this.taskKey;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getUrl() {
        return this.url;
    }

    public String getResultPath() {
        return this.resultPath;
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public void setDownloadedBytes(long bytes) {
        this.downloadedBytes = bytes;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * With interval 1000 and last update at 5000 ms, a call at 5800 sends nothing and one at 6001
     * sends and resets the time. A call with current >= total always sends, so it can send twice
     * when the throttle also passed.
     */
    public void onProgress(long current, long total) {
        if (System.currentTimeMillis() - this.lastUpdateTime > this.updateInterval) {
            ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.progress.update"), current, total, this.taskKey, this.packageName);
            this.lastUpdateTime = System.currentTimeMillis();
        }

        if (current >= total) {
            ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.progress.update"), current, total, this.taskKey, this.packageName);
        }

    }

    public void pause() {
        this.updateStatus(4);
    }

    /**
     * Every callback gets onFailed, then the map is cleared and the dispatcher dropped, so
     * findCallback returns null until setTaskKey runs again. With no callbacks the dispatcher is
     * kept.
     */
    public void fail() {
        this.status = -1;
        DownloadTask.broadcastFailed(this.actionPrefix, this.taskKey, this.packageName);
        if (this.callbacks != null && this.callbacks.size() > 0) {
            try {
                Iterator iterator = this.callbacks.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ((DownloadCallback) entry.getValue()).onFailed();
                }

                this.callbacks.clear();
                this.dispatcher = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The callback runs first; updateStatus(2) then also tries to open the app through
     * checkInstalled.
     */
    public void markInstalled() {
        DownloadCallback callback = this.findCallback();
        if (callback != null) {
            callback.onInstalled();
        }

        this.updateStatus(2);
    }

    /**
     * Matches the target against either the package name or the downloaded file path.
     */
    public boolean isOwnedBy(String target) {
        return this.dispatcher != null && (this.dispatcher.matches(target, this.getPackageName()) || this.dispatcher.matches(target, this.getResultPath()));
    }

    public void setTotalBytes(long bytes) {
        this.totalBytes = bytes;
    }

    /**
     * The triggered flag and key are ignored; only the URL reaches the dispatcher.
     */
    public void onComplete(String downloadUrl, boolean triggered, String key) {
        this.dispatch(downloadUrl);
    }

    public void onSuccess() {
        this.updateStatus(1);
    }

    public void notifyCallback() {
        DownloadCallback callback = this.findCallback();
        if (callback != null) {
            callback.onNotify();
        }

    }

    /**
     * Example: status -2, package not installed, triggered true leads to startDownload(url); with
     * triggered false it leads to the idel broadcast.
     */
    public void onStateChanged(String downloadUrl, boolean triggered, String key) {
        this.setTaskKey(key);
        // An already installed package moves the task to 2 unless it is already 2 or 3. The status
        // is set directly rather than through updateStatus, so the app is opened below only on a
        // trigger, and once.
        if (2 != this.getStatus() && 3 != this.getStatus() && !TextUtils.isEmpty(this.packageName) && ApkUtils.getInfo(this.packageName) != null) {
            this.status = 2;
        }

        // Read again because the block above may have changed it.
        int currentStatus = this.getStatus();
        // The "success" broadcast is sent unless a triggered file check fails and calls fail().
        if (1 == currentStatus) {
            if (triggered) {
                File apkFile = ApkUtils.getFile(this.filePath);
                if (apkFile != null && apkFile.exists()) {
                    this.notifyCallback();
                    // The file path goes to ApkUtils.remove only after the callback has been
                    // notified.
                    ApkUtils.remove(this.getFilePath(), true);
                } else {
                    ToastUtil.show("文件不存在或已被删除");
                    this.fail();
                    return;
                }
            }

            ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.success"), this.taskKey, this.packageName);
        } else if (2 == currentStatus && !TextUtils.isEmpty(this.getPackageName())) {
            if (triggered) {
                this.checkInstalled(this.extraInfo);
            }

            ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.installed"), this.taskKey, this.packageName, this.resultPath);
        } else if (3 == currentStatus) {
            if (triggered) {
                this.checkInstalled(this.extraInfo);
            }

            ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.installed"), this.taskKey, this.packageName, this.resultPath);
        } else if (-1 == currentStatus) {
            this.fail();
        } else if (-2 == currentStatus) {
            if (triggered) {
                this.startDownload(downloadUrl);
            } else {
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.idel"), this.taskKey, this.packageName);
            }
        } else if (currentStatus == 0) {
            if (triggered) {
                LogUtil.i("下载中...");
            }
        } else if (4 == currentStatus) {
            if (triggered) {
                this.startDownload(downloadUrl);
            } else {
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.idel"), this.taskKey, this.packageName);
            }
        }

    }

    public final DownloadCallback findCallback() {
        // Returns null whenever no key has been set.
        return this.taskKey != null && this.callbacks != null ? (DownloadCallback) this.callbacks.get(this.taskKey) : null;
    }

    public final void setTaskKey(String key) {
        this.taskKey = key;
        // An existing callback for the key is kept, so repeat calls with the same key reuse it.
        if (this.callbacks != null && key != null && this.callbacks.get(key) == null) {
            this.callbacks.put(key, new DownloadCallback(key));
        }

    }

    public final void dispatch(String downloadUrl) {
        if (this.dispatcher != null) {
            // The dispatcher decides what happens with the URL; without one the task is marked
            // failed.
            this.dispatcher.dispatch(downloadUrl);
        } else {
            this.updateStatus(-1);
        }

    }

    // Status codes: -2 idle, -1 failed, 0 loading, 1 downloaded, 2 installed, 3 opened, 4 paused
    public final void updateStatus(int newStatus) {
        // The status is stored before any broadcast, so the early return below still leaves it at
        // 1.
        this.status = newStatus;
        switch (newStatus) {
            case -1:
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.failed"), this.taskKey, this.packageName);
                return;
            case 0:
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.loading"), this.taskKey, this.packageName);
                return;
            case 1:
                // A null file returns with no broadcast; a missing file recurses into the failed
                // case.
                File apkFile = ApkUtils.getFile(this.getFilePath());
                if (apkFile == null) {
                    return;
                }

                if (!apkFile.exists()) {
                    this.updateStatus(-1);
                    return;
                }

                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.success"), this.taskKey, this.packageName, this.resultPath);
                return;
            case 2:
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.installed"), this.taskKey, this.packageName, this.resultPath);
                // Broadcasts installed, then tries to open, which on success recurses to 3 and
                // broadcasts opened.
                this.checkInstalled(this.extraInfo);
                return;
            case 3:
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.opened"), this.taskKey, this.packageName, this.resultPath);
                return;
            case 4:
                // Falls through to default, which does nothing more.
                ReceiverManager.send(buildAction(this.actionPrefix, ".qiming.action.download.pause"), this.taskKey, this.packageName);
            default:
        }
    }

    public void unregister() {
        ApkCacheManager cacheManager = ApkCacheManager.getInstance();
        String key = this.getTaskKey();
        // Passes the key and package name to the cache manager; status, callbacks and dispatcher
        // are left untouched.
        cacheManager.deleteApkFile(key, this.packageName);
    }
}
