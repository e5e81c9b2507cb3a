/*
 * When a debug switch is on, claims the reward task attached to a rewarded-ad banner by posting
 * its task id. Each step and outcome is logged under the caller's source label. The claim result
 * is only logged and returned to no one.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.SystemBanner;
import com.tg.data.http.entity.ClaimRewardTaskBean;
import com.tg.raldavo.RewardAdDebugConfig;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RewardAdAutoClaimTestHelper {
    public static final String TAG = "BannerTag";

    public static final Set<String> claimingTasks = Collections.synchronizedSet(new HashSet<>());

    public static void tryAutoClaimFromBanner(SystemBanner banner, String source) {
        // With the debug switch off, nothing is checked or logged.
        if (!RewardAdDebugConfig.isAutoClaimOnBannerEnabled()) {
            return;
        }

        // Only banners marked shown and carrying an ad flag of 1 go on. A null flag or any other
        // value is skipped.
        if (banner == null || banner.getShow() != Boolean.TRUE || banner.getAdBanner() == null || banner.getAdBanner() != 1) {
            TGLog.i(TAG, "[autoClaim][" + source + "] skip: banner invalid or not rewarded ad");
            return;
        }

        String taskId = banner.getTaskId();
        // A null or empty task id stops before any request.
        if (TextUtils.isEmpty(taskId)) {
            TGLog.i(TAG, "[autoClaim][" + source + "] skip: taskId empty");
            return;
        }

        // The request body carries the single task_id parameter.
        HashMap map = new HashMap<>();
        map.put("task_id", taskId);
        TGLog.i(TAG, "[autoClaim][" + source + "][start] path=/app/task/claim");
        TGLog.i(TAG, "[autoClaim][" + source + "][params] " + map);
        // The request runs on the io scheduler and its callbacks on the main thread.
        TGHttp.getInstance().claimRewardTask(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ClaimRewardTaskBean>() {
                    // Outcomes are only logged; no retry or state change follows.
                    @Override
                    public void onSuccess(ClaimRewardTaskBean claimRewardTaskBean) {
                        TGLog.i(TAG, "[autoClaim][" + source + "][success] " + claimRewardTaskBean);
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.e(TAG, "[autoClaim][" + source + "][otherError] " + error);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.e(TAG, "[autoClaim][" + source + "][responseError] code=" + errorCode + ", info=" + errorInfo);
                    }
                });
    }
}
