/*
 * Decides when to ask the server for the latest app version and whether to show the upgrade dialog
 * for the reply. checkUpgrade gates checks on Wi-Fi and a per-day counter kept in preferences,
 * then calls getVersionData. getVersionData fetches the version through requestUpgrade on an IO
 * thread and handles the reply on the main thread. A newer remote version launches
 * UpgradeDialogActivity: always when the reply is forced, otherwise at most MAX_CHECK_COUNT times
 * per local/remote version pair, and the optional UpgradeCheckListener learns whether it was
 * shown. The static pendingInstallFilePath is shared with DownloadService, which fills it when a
 * verified APK arrives while the app is in the background, so checkPendingInstallFileIfNeeded can
 * install it later.
 */
package com.brirolin.module.upgrade;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.welveto.custom.base.AppVersionBean;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

public class AppUpgradeManager {

    public static final String TAG_PREFIX = "AppUpgrade#";

    public static final String TAG = TAG_PREFIX + "Manager";

    /**
     * Caps two counters: version requests per day in checkUpgrade, and dialogs per version pair
     * for non-forced upgrades in getVersionData.
     */
    public static final int MAX_CHECK_COUNT = 3;

    /**
     * Empty means nothing is waiting; set by DownloadService and cleared only after installApk
     * returns without throwing.
     */
    public static String pendingInstallFilePath = "";

    /**
     * Runs only on Wi-Fi; the checkCount <= MAX_CHECK_COUNT test lets counts 0, 1, 2 and 3
     * through, so up to four requests go out per day before the counter blocks further calls.
     */
    public static void checkUpgrade(Activity activity) {
        if (!isWifi(activity)) {
            TGLog.i(TAG, "[checkUpgrade] not wifi , skip");
            return;
        }
        // The date under this key is written only by getVersionData after a non-forced reply, so
        // after a forced reply the date stays old and each call resets the counter.
        String key = "pre_app_updated_at";
        String preAppDate = PreferenceUtil.getString(activity, key);
        String countK = "pre_app_updated_at_count";
        int checkCount = PreferenceUtil.getInt(activity, countK, 0);
        TGLog.i(TAG, "[checkUpgrade] today = " + DateUtil.getTodayDate());
        TGLog.i(TAG, "[checkUpgrade] lastCheckDay = " + preAppDate);
        TGLog.i(TAG, "[checkUpgrade] checkCount = " + checkCount);
        if (!TextUtils.equals(preAppDate, DateUtil.getTodayDate())) {
            TGLog.i(TAG, "[checkUpgrade] new day, reset counter");
            PreferenceUtil.setInt(activity, countK, 0);
            checkCount = 0;
        }
        if (checkCount <= MAX_CHECK_COUNT) {
            TGLog.i(TAG, "[checkUpgrade] checking ...");
            getVersionData(activity);
            // Incremented right after the asynchronous request starts, not when it answers, so a
            // failed request still uses up one of the day's checks.
            PreferenceUtil.setInt(activity, countK, checkCount + 1);
        } else {
            TGLog.i(TAG, "[checkUpgrade] not check, reached max check count for today: " + checkCount);
        }
    }

    public static void getVersionData(Activity activity) {
        getVersionData(activity, null);
    }

    /**
     * When there is no active network getActiveNetworkInfo gives null, the call on it throws, and
     * the catch turns that into false.
     */
    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Throwable ignore) {

        }
        return false;
    }

    /**
     * A null listener is allowed; every callback checks it. Response errors are flattened into one
     * string for onFailed.
     */
    public static void requestUpgrade(AppUpgradeRequestListener requestListener) {
        ClientObserver<AppVersionBean> observer = new ClientObserver<AppVersionBean>() {
            @Override
            public void onSuccess(AppVersionBean content) {
                TGLog.i(TAG, "[requestUpgrade] onSuccess: content = " + content);
                if (requestListener != null) {
                    requestListener.onSuccess(content);
                }
            }

            @Override
            public void onOtherError(String error) {
                super.onOtherError(error);
                TGLog.i(TAG, "[requestUpgrade] onOtherError: error = " + error);
                if (requestListener != null) {
                    requestListener.onFailed(error);
                }
            }

            @Override
            public void onResponseError(int errorCode, String errorInfo) {
                super.onResponseError(errorCode, errorInfo);
                TGLog.i(TAG, "[requestUpgrade] onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                if (requestListener != null) {
                    requestListener.onFailed("errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                }
            }
        };
        // The request is sent with an empty parameter map; subscribeOn moves the network call to
        // the IO scheduler and observeOn delivers the callbacks on the main thread.
        TGHttp.getInstance().getAppVersion(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void setPendingInstallFilePath(String pendingInstallFilePath) {
        AppUpgradeManager.pendingInstallFilePath = pendingInstallFilePath;
    }

    /**
     * If the file is gone the path is left set; if installApk throws, the path is also kept, so a
     * later call tries the same file again.
     */
    public static void checkPendingInstallFileIfNeeded() {
        TGLog.i(TAG, "checkPendingInstallFileIfNeeded: pendingInstallFilePath = " + pendingInstallFilePath);
        if (!TextUtils.isEmpty(pendingInstallFilePath)) {
            File file = new File(pendingInstallFilePath);
            if (!file.exists()) {
                TGLog.i(TAG, "checkPendingInstallFileIfNeeded: apk not exist !");
                return;
            }
            TGLog.i(TAG, "checkPendingInstallFileIfNeeded: install pending apk");
            try {
                AppUtil.installApk(file, TGApplicationBase.getApplicationContext());
                pendingInstallFilePath = "";
            } catch (Throwable ignore) {

            }
        }
    }

    public static void showUpgradeDialog(Activity activity, AppVersionBean data) {
        UpgradeDialogActivity.startSelf(activity, data);
    }

    /**
     * An activity counts as usable only while it is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    public static boolean isActivityAvailable(Activity activity) {
        return isActivityAlive(activity);
    }

    /**
     * Every branch below ends by calling onComplete on a non-null listener, with true only when a
     * dialog was launched.
     */
    public static void getVersionData(Activity hostActivity, UpgradeCheckListener checkListener) {
        requestUpgrade(new AppUpgradeRequestListener() {
            @Override
            public void onSuccess(AppVersionBean content) {
                TGLog.i(TAG, "[getVersionData] onSuccess: content = " + content);

                if (!isActivityAvailable(hostActivity)) {
                    if (checkListener != null) {
                        checkListener.onComplete(false);
                    }
                    return;
                }
                // check upgrade lazy
                if (checkListener != null && !checkListener.canShowUpgrade()) {
                    checkListener.onComplete(false);
                    return;
                }

                // A null version object counts as nothing to show.
                if (content == null) {
                    TGLog.i(TAG, "[getVersionData] onSuccess: content = null");
                    if (checkListener != null) {
                        checkListener.onComplete(false);
                    }
                    return;
                }

                hostActivity.runOnUiThread(() -> {
                    Activity activity = hostActivity;
                    // Activity state and canShowUpgrade are checked again inside the posted block,
                    // right before the activity is used.
                    if (!isActivityAvailable(activity) || (checkListener != null && !checkListener.canShowUpgrade())) {
                        if (checkListener != null) {
                            checkListener.onComplete(false);
                        }
                        return;
                    }
                    // 只有非强制升级才会每天只提示1次
                    if (content.getForced_upgrade() == 0) {
                        TGLog.i(TAG, "[getVersionData] onSuccess: not forced, so will NOT check today !");
                        PreferenceUtil.setString(activity, "pre_app_updated_at", DateUtil.getTodayDate());
                    }

                    int version_no = AppUtil.getVersionCode(activity);
                    TGLog.i(TAG, "[getVersionData] onSuccess: local version code is " + version_no);
                    TGLog.i(TAG, "[getVersionData] onSuccess: remote version code is " + content.getVersion_no());
                    boolean shown = false;
                    // Only a strictly higher remote version code shows a dialog; an equal or lower
                    // one reports false.
                    if (content.getVersion_no() > version_no) {
                        if (content.getForced_upgrade() == 0) {// 非强制升级
                            // already show log
                            String tag = version_no + "---" + content.getVersion_no();
                            int count = PreferenceUtil.getInt(activity, tag, 0);
                            TGLog.i(TAG, "[getVersionData] onSuccess: already show dialog before for this remote version count = " + count);
                            if (count >= MAX_CHECK_COUNT) {
                                TGLog.i(TAG, "[getVersionData] onSuccess: already show for this remote version ");
                                shown = false;
                            } else {
                                TGLog.i(TAG, "[getVersionData] onSuccess: show dialog for not-forced upgrade");
                                shown = true;
                                showUpgradeDialog(activity, content);
                                PreferenceUtil.setInt(activity, tag, count + 1);
                            }
                        } else {// 强制升级
                            TGLog.i(TAG, "[getVersionData] onSuccess: directly show dialog for upgrade");
                            shown = true;
                            showUpgradeDialog(activity, content);
                        }
                    }
                    if (checkListener != null) {
                        checkListener.onComplete(shown);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                TGLog.i(TAG, "[getVersionData] onFailed: msg = " + msg);
                if (checkListener != null) {
                    checkListener.onComplete(false);
                }
            }
        });
    }

    /**
     * canShowUpgrade is asked twice per successful reply: once on receipt and again inside the
     * UI-thread block.
     */
    public interface UpgradeCheckListener {
        boolean canShowUpgrade();

        void onComplete(boolean show);
    }
}
