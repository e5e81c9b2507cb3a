package com.ja.adx.qiming.biz.download.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ja.adx.qiming.biz.download.receiver.DownloadNoticeReceiver;
import com.ja.adx.qiming.internal.ApkCacheManager;
import com.ja.adx.qiming.internal.ApkDownloadInfo;
import com.ja.adx.qiming.internal.DownloadInfoManager;
import com.ja.adx.qiming.internal.DownloadTask;
import com.ja.adx.qiming.internal.ErrorLogger;

/**
 * Shows one notice per APK download, with its progress and pause, go on and stop buttons, and
 * carries the buttons out on the download's task. Download states reach it through its
 * {@link DownloadNoticeReceiver}, whose action names start with the app's package name.
 */
public class DownloadNoticeService extends Service {
    public static final String CHANNEL_ID = "qiming_download";

    public DownloadNoticeReceiver receiver;
    public NotificationManager notificationManager;

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, DownloadNoticeService.class));
        } catch (Exception e) {
            // A background app may not start services; the downloads then run without notices.
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        receiver = new DownloadNoticeReceiver(this, getPackageName(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        receiver.unregister();
        unregisterReceiver(receiver);
        receiver.service = null;
        super.onDestroy();
    }

    public ApkDownloadInfo info(String key) {
        DownloadInfoManager manager = DownloadInfoManager.getInstance();
        ApkDownloadInfo info = manager.getInfo(key);
        if (info == null) {
            info = ApkCacheManager.getInstance().getAppInfo(key);
            if (info == null) {
                info = new ApkDownloadInfo();
                info.setPackageName(key);
            }
            manager.putInfo(key, info);
        }
        return info;
    }

    public DownloadTask findTask(String key) {
        if (key == null) {
            return null;
        }
        for (DownloadTask task : ApkCacheManager.getInstance().getTaskMap().values()) {
            if (key.equals(task.getTaskKey()) || task.isOwnedBy(key)) {
                return task;
            }
        }
        return null;
    }

    public void onDownloadLoading(String key) {
        info(key).setDownloadStatus("loading");
        notice(key, "正在下载", true);
    }

    public void onDownloadStart(String key) {
        onDownloadLoading(key);
    }

    public void onProgressUpdate(String key, int progress) {
        DownloadInfoManager.getInstance().setProgress(key, progress);
        notice(key, "正在下载 " + progress + "%", true);
    }

    public void onDownloadPause(String key) {
        info(key).setDownloadStatus("paused");
        notice(key, "已暂停", false);
    }

    public void onDownloadSuccess(String key) {
        info(key).setDownloadStatus("downloaded");
        DownloadInfoManager.getInstance().setProgress(key, 100);
        notice(key, "下载完成", false);
    }

    public void onDownloadStopped(String key) {
        DownloadInfoManager.getInstance().removeInfo(key);
        notificationManager.cancel(noticeId(key));
    }

    public void onNoticePauseClick(String key) {
        DownloadTask task = findTask(key);
        if (task != null) {
            task.pause();
        }
    }

    public void onNoticeStartClick(String key) {
        DownloadTask task = findTask(key);
        if (task != null) {
            task.onStateChanged(task.getUrl(), true, task.getTaskKey());
        }
    }

    /**
     * Stops the download and deletes its part; the stop broadcast then takes the notice away.
     */
    public void onNoticeStopClick(String key) {
        DownloadTask task = findTask(key);
        if (task == null) {
            onDownloadStopped(key);
            return;
        }
        task.status = -2;
        ApkCacheManager.getInstance().getPendingApps().remove(task.getTaskKey());
        task.unregister();
        DownloadTask.broadcastStop(task.actionPrefix, task.getTaskKey(), task.getPackageName());
    }

    public int noticeId(String key) {
        return String.valueOf(key).hashCode();
    }

    public PendingIntent action(String action, String key) {
        Intent intent = new Intent(action).setPackage(getPackageName())
                .putExtra("extraCurrentAdKey", key).putExtra("extraAppPackageName", key);
        return PendingIntent.getBroadcast(this, (action + key).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void notice(String key, String text, boolean loading) {
        ApkDownloadInfo info = info(key);
        int progress = DownloadInfoManager.getInstance().getProgress(key);
        boolean done = "downloaded".equals(info.downloadStatus);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(info.appName == null || info.appName.isEmpty() ? key : info.appName)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(loading)
                .setContentIntent(action(receiver.actionNoticeClick, key));
        if (!done) {
            builder.setProgress(100, progress, false);
            if (loading) {
                builder.addAction(0, "暂停", action(receiver.actionNoticePauseClick, key));
            } else {
                builder.addAction(0, "继续", action(receiver.actionNoticeStartClick, key));
            }
            builder.addAction(0, "取消", action(receiver.actionNoticeStopClick, key));
        }
        Notification notification = builder.build();
        notificationManager.notify(noticeId(key), notification);
    }
}
