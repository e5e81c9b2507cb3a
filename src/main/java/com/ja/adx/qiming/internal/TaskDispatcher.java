package com.ja.adx.qiming.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.biz.download.service.DownloadNoticeService;

/**
 * Runs a task's download: puts the task in the loading state, starts the download notices and
 * hands the transfer to the download pool.
 */
public class TaskDispatcher {
    public final DownloadTask task;

    public TaskDispatcher(DownloadTask task) {
        this.task = task;
    }

    /**
     * Called once the bytes already on disk are known; the download goes on from there.
     */
    public void reportProgress(String downloadUrl, long size) {
        task.setDownloadedBytes(size);
        dispatch(downloadUrl);
    }

    public void dispatch(String downloadUrl) {
        if (task.getStatus() != 0) {
            task.enqueue();
        }
        Context context = QiMingADXSDK.getInstance().getContext();
        if (context != null) {
            DownloadNoticeService.start(context);
        }
        ThreadPoolHelper.getInstance().execute(new TaskRunnable(task, downloadUrl));
    }

    public boolean matches(String target, String value) {
        return !TextUtils.isEmpty(target) && target.equals(value);
    }
}
