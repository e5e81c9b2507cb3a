/*
 * Runs a log upload the user can see from an Activity. upload shows a non-cancelable loading
 * dialog and asks RuntimeLogging to upload. handleUploadResult then receives the result, hides the
 * dialog and shows a success or failure alert. RuntimeLogging posts its results through a
 * main-looper Handler, so this dialog work runs on the main thread. uploadSilence runs the same
 * upload from the thread pool with no UI and only logs the outcome. The single loadingDialog field
 * is shared state, so a new showLoading replaces any dialog still open.
 */
package com.brirolin.module.log.collection;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.util.Consumer;

import com.zaldefen.view.LoadingDialog;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;

public class AppLogManager {

    public static final String TAG = "AppLogManager";

    /**
     * Volatile so that a thread which sees a non-null instance in getInstance also sees a fully
     * constructed object.
     */
    public static volatile AppLogManager instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static AppLogManager getInstance() {
        if (null == instance) {
            synchronized (AppLogManager.class) {
                if (null == instance) {
                    instance = new AppLogManager();
                }
            }
        }
        return instance;
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void upload(final Activity activity) {
        TGLog.i(TAG, "[upload] show loading");
        showLoading(activity);
        RuntimeLogging.upload(new Consumer<Resp<String>>() {
            @Override
            public void accept(Resp<String> resp) {
                handleUploadResult(activity, resp);
            }
        });
    }

    /**
     * from is only written to the log, to show which caller started the upload.
     */
    public void uploadSilence(final String from) {
        TGThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                RuntimeLogging.upload(new Consumer<Resp<String>>() {
                    @Override
                    public void accept(Resp<String> resp) {
                        TGLog.i(TAG, "[uploadSilence] from = " + from);
                        TGLog.i(TAG, "[uploadSilence] resp = " + resp);
                    }
                });
            }
        });
    }

    /**
     * Example: a rate-limited request arrives as code -1 with message "too frequently" and is
     * shown as "Failed: -1, too frequently".
     */
    public final void handleUploadResult(Activity activity, Resp<String> resp) {
        hideLoading();
        if (resp.isSuccess()) {
            String label = resp.getData();
            showUploadSuccessDialog(activity, label);
        } else {
            String msg = "Failed: " + resp.getCode() + ", " + resp.getMessage();
            showUploadFailedDialog(activity, msg);
        }
    }

    public LoadingDialog loadingDialog;

    public void showLoading(Activity activity) {
        // hideLoading always resets the field to null, so the block below builds a fresh dialog on
        // every call, tied to the activity passed in.
        hideLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMsg(com.welveto.custom.R.string.uploading);
            loadingDialog.setCancelable(false);
        }
        // Showing is skipped for a finishing or destroyed activity, but the dialog still stays in
        // the field so hideLoading can clear it.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            loadingDialog.show();
        }
    }

    public void showLoading(Activity activity, String msg) {
        hideLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMsg(msg);
            loadingDialog.setCancelable(false);
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            loadingDialog.show();
        }
    }

    /**
     * Cancels the dialog only if it is showing but always drops the reference, so repeated calls
     * are harmless.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    public final void showUploadSuccessDialog(final Activity activity, final String label) {
        final String prefix;
        // When the API host name contains "test", the message gets a prefix that marks a test
        // environment.
        if (CoreApiUrl.TG_HOST.contains("test")) {
            prefix = "<测试环境>\n\n";
        } else {
            prefix = "";
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Non-cancelable, so the user must press the button, which closes the activity as
                // well as the dialog.
                TGAlertDialog builder = new TGAlertDialog(activity).builder()
                        .setCancelable(false)
                        .setTitle(ResourcesUtil.getString(com.welveto.custom.R.string.uploading_ok))
                        .setMessage(prefix + ResourcesUtil.getString(com.welveto.custom.R.string.upload_application_log_tag) + "[" + label + "]\n\n "
                                + ResourcesUtil.getString(com.welveto.custom.R.string.provide_curren_page_screenshot_for_developer))
                        .setPositiveButton(ResourcesUtil.getString(com.welveto.custom.R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                builder.show();
            }
        });
    }

    public final void showUploadFailedDialog(final Activity activity, final String msg) {
        // Posted with runOnUiThread so the alert is built on the UI thread whichever thread calls
        // this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TGAlertDialog builder = new TGAlertDialog(activity).builder()
                        .setCancelable(false)
                        .setTitle(ResourcesUtil.getString(com.welveto.custom.R.string.uploading_failed))
                        .setMessage(msg)
                        .setPositiveButton(ResourcesUtil.getString(com.welveto.custom.R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                builder.show();
            }
        });
    }
}
