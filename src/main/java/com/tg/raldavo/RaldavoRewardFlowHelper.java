/*
 * Runs a rewarded-ad flow from any Context. It finds the hosting Activity, configures and plays a
 * reward video, and after a rewarded callback claims the task over HTTP, then shows a result
 * dialog whose button opens a jump URL. Control goes from a launchFrom overload to
 * launchRewardFlow, then through the video callback to completeRewardFlowAfterAd and
 * claimRewardTask2, which builds RewardDialogData from the response and shows it. Each exit path
 * in this class runs onFlowFinished, so callers can release their own state whether the flow
 * succeeds, is cancelled or fails. The class keeps no state of its own: only constants, and ad
 * credentials are handed to RaldavoRewardVideo before each launch.
 */
package com.tg.raldavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldavo.reward.RaldavoLog;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.ClaimRewardTaskBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 精简的 public SDK 入口，只负责：
 * 1. 接收外部参数
 * 2. 播放激励广告
 * 3. 广告回调成功后调用 claimRewardTask
 * 4. 请求成功后弹窗，点击按钮跳转
 */
public final class RaldavoRewardFlowHelper {

    /**
     * Click ids passed to reportEvent at the flow's milestones: the entry points, a completed or
     * abandoned ad, and a tap on the reward dialog button.
     */
    public static final String CLICK_HOME_ENTRY = "ad_home_entry_click";
    public static final String CLICK_MESSAGE_ENTRY = "ad_message_entry_click";
    public static final String CLICK_PLAY_COMPLETE = "ad_play_complete";
    public static final String CLICK_AD_CLOSE = "ad_close";
    public static final String CLICK_REWARD_POPUP = "reward_popup_click";

    /**
     * Source id sent with every click event that reportEvent reports.
     */
    public static final String REPORT_SOURCE_ID = "ad-impel-service";
    /**
     * Last-resort jump target, used unchanged by buildRewardJumpUrl when neither the claim
     * response nor the caller supplies a URL.
     */
    public static final String DEFAULT_REWARD_JUMP_URL = "https://www.baidu.com";

    /**
     * 外部最小接入方式：
     * 1. 配置 adAppId / adSlotId
     * 2. 调用本方法
     * 3. SDK 内部自动播放广告，并在广告回调成功后发起 claim 请求
     */
    public static void launchFrom(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl
    ) {
        // With taskId null, the ad still plays, but claimRewardTask2 returns before any request,
        // so no dialog appears.
        launchRewardFlow(context, fallbackJumpUrl, null, null, null, null, null, null);
    }

    public static void launchFrom(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl,
            @Nullable Runnable onLoadingStart
    ) {
        // Passes null ad credentials, so RaldavoRewardVideo.configure receives nulls before the
        // launch.
        launchRewardFlow(context, fallbackJumpUrl, null, null, null, null, onLoadingStart, null);
    }

    public static void launchFrom(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl,
            @Nullable String taskId,
            @Nullable String entryEventId,
            @Nullable Runnable onLoadingStart
    ) {
        // The entry event is reported once the Activity is found, before the ad plays.
        launchRewardFlow(context, fallbackJumpUrl, taskId, entryEventId, null, null, onLoadingStart, null);
    }

    public static void launchFrom(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl,
            @Nullable String taskId,
            @Nullable String entryEventId,
            @Nullable String adAppId,
            @Nullable String adSlotId,
            @Nullable Runnable onLoadingStart,
            @Nullable Runnable onFlowFinished
    ) {
        // Full form: every other overload ends in launchRewardFlow, with null for what it omits.
        launchRewardFlow(
                context,
                fallbackJumpUrl,
                taskId,
                entryEventId,
                adAppId,
                adSlotId,
                onLoadingStart,
                onFlowFinished
        );
    }

    public static void launchFrom(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl,
            @Nullable String taskId,
            @Nullable String entryEventId,
            @Nullable String adAppId,
            @Nullable String adSlotId,
            @Nullable Runnable onLoadingStart
    ) {
        // Like the full form but without a completion callback, so a cancelled or failed flow ends
        // without telling the caller.
        launchRewardFlow(
                context,
                fallbackJumpUrl,
                taskId,
                entryEventId,
                adAppId,
                adSlotId,
                onLoadingStart,
                null
        );
    }

    /**
     * 广告播放完成后领取奖励并弹窗。
     */
    public static void completeRewardFlowAfterAd(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl,
            @Nullable String taskId,
            @Nullable Runnable onLoadingStart,
            @Nullable Runnable onFlowFinished
    ) {
        // The context may wrap the Activity, and both the dialog and the page opened from it need
        // the Activity itself.
        final Activity activity = unwrapActivity(context);
        // The ad can outlive its host screen, so liveness is checked again here even though
        // launchRewardFlow checked it before playing.
        if (!isActivityAlive(activity)) {
            RaldavoLog.logWarn("complete reward flow aborted: activity unavailable");
            if (onFlowFinished != null) {
                onFlowFinished.run();
            }
            return;
        }

        claimRewardTask2(activity, fallbackJumpUrl, taskId, onLoadingStart, onFlowFinished);
    }

    /**
     * 调用外部 claim 接口。
     */
    public static void claimRewardTask2(
            @NonNull Activity activity,
            @Nullable String fallbackJumpUrl,
            @Nullable String taskId,
            @Nullable Runnable onLoadingStart,
            @Nullable Runnable onFlowFinished
    ) {
        // The claim is keyed only by task id, so a null or empty id ends the flow with no request
        // and no dialog.
        if (TextUtils.isEmpty(taskId)) {
            RaldavoLog.logWarn("claim reward aborted: taskId empty");
            if (onFlowFinished != null) {
                onFlowFinished.run();
            }
            return;
        }

        // Request body for claimRewardTask; "task_id" is its only key.
        HashMap requestParams = new HashMap<>();
        requestParams.put("task_id", taskId);

        // Mock path: it runs synchronously on the calling thread and shows a dialog built from
        // fixed data without any network call. RewardAdDebugConfig holds the switch.
        if (RewardAdDebugConfig.isClaimMockEnabled()) {
            RaldavoLog.logInfo("claim reward mock success, params=" + requestParams);
            if (onLoadingStart != null) {
                onLoadingStart.run();
            }
            showRewardDialog(activity, buildRewardDialogData(activity, createMockClaimResponse(), fallbackJumpUrl));
            if (onFlowFinished != null) {
                onFlowFinished.run();
            }
            return;
        }

        // The request runs on an IO thread, and results arrive on the main thread, where the
        // dialog views below must be created.
        TGHttp.getInstance()
                .claimRewardTask(requestParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ClaimRewardTaskBean>() {
                    @Override
                    public void onSuccess(ClaimRewardTaskBean claimRewardTaskBean) {
                        // onLoadingStart runs before the dialog is built, and onFlowFinished runs
                        // after the dialog has been shown.
                        RaldavoLog.logInfo("claim reward success");
                        if (onLoadingStart != null) {
                            onLoadingStart.run();
                        }
                        // Null or empty display fields in the response fall back to string
                        // resources, so every dialog field has text.
                        RewardDialogData dialogData = buildRewardDialog(
                                activity,
                                claimRewardTaskBean,
                                fallbackJumpUrl
                        );
                        // presentRewardDialog checks the Activity again, since it may have
                        // finished while the request was in flight.
                        presentRewardDialog(activity, dialogData);
                        if (onFlowFinished != null) {
                            onFlowFinished.run();
                        }
                    }

                    // Both failure kinds only log and finish the flow; the user sees no dialog.
                    @Override
                    public void onOtherError(String error) {
                        RaldavoLog.logWarn("claim reward request error: " + error);
                        if (onFlowFinished != null) {
                            onFlowFinished.run();
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String codeInfo) {
                        RaldavoLog.logWarn("claim reward response error: code="
                                + errorCode + ", info=" + codeInfo);
                        if (onFlowFinished != null) {
                            onFlowFinished.run();
                        }
                    }
                });
    }

    /**
     * 弹窗入口。
     */
    public static void showRewardDialog(@NonNull Activity activity, @NonNull RewardDialogData dialogData) {
        // A finishing or destroyed Activity makes this a no-op. The claim paths still run
        // onFlowFinished afterwards.
        if (!isActivityAlive(activity)) {
            RaldavoLog.logWarn("show reward dialog aborted: activity unavailable");
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so the root's layout size attributes are dropped; the window
        // size is set explicitly after show().
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_raldavo_reward_success, null, false);
        dialog.setContentView(view);
        // Back press or a tap outside closes the dialog without reporting an event or opening the
        // page.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvDuration = view.findViewById(R.id.tvDuration);
        TextView tvServiceName = view.findViewById(R.id.tvServiceName);
        TextView tvServiceContent = view.findViewById(R.id.serviceContent);
        TextView tvPositive = view.findViewById(R.id.tvPositive);

        tvTitle.setText(dialogData.getTitle());
        tvDuration.setText(dialogData.getDuration());
        tvServiceName.setText(dialogData.getServiceName());
        tvServiceContent.setText(dialogData.getContent());
        tvPositive.setText(dialogData.getButtonText());

        // The tap is reported and the dialog dismissed before the page opens. The Activity is
        // checked again because it may have ended while the dialog was up.
        tvPositive.setOnClickListener(v -> {
            reportEvent(CLICK_REWARD_POPUP);
            dialog.dismiss();
            if (!isActivityAlive(activity)) {
                RaldavoLog.logWarn("open reward page aborted: activity unavailable");
                return;
            }
            TGBusiness.getAppModule().openPopupTrackedCloudServicePage(
                    activity,
                    dialogData.getJumpUrl(),
                    null,
                    null
            );
        });

        // Window attributes are changed after show(), once the dialog window exists with its
        // content.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Width is 84% of the screen width, truncated: a 1080 px wide screen gives 907 px.
            // Height wraps the content.
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.84f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Alias of showRewardDialog, used by the network success path.
     */
    public static void presentRewardDialog(@NonNull Activity activity, @NonNull RewardDialogData dialogData) {
        showRewardDialog(activity, dialogData);
    }

    /**
     * 构建弹窗专用数据。
     * 优先解析 claim 响应里的 reward_display。
     */
    @NonNull
    public static RewardDialogData buildRewardDialogData(
            @NonNull Context context,
            @Nullable ClaimRewardTaskBean response,
            @Nullable String fallbackJumpUrl
    ) {
        // A null response, or one without reward_display, makes every field below take its
        // fallback.
        ClaimRewardTaskBean.RewardDisplayBean rewardDisplay = response == null
                ? null
                : response.reward_display;

        String title = firstNonEmpty(
                rewardDisplay == null ? null : rewardDisplay.title,
                context.getString(R.string.raldavo_reward_dialog_title)
        );
        String serviceName = firstNonEmpty(
                rewardDisplay == null ? null : rewardDisplay.service_name,
                context.getString(R.string.raldavo_reward_dialog_service_name)
        );
        String duration = firstNonEmpty(
                rewardDisplay == null ? null : rewardDisplay.duration_text,
                context.getString(R.string.raldavo_reward_dialog_duration_value)
        );
        String content = firstNonEmpty(
                rewardDisplay == null ? null : rewardDisplay.content,
                context.getString(R.string.raldavo_reward_dialog_service_desc)
        );
        String buttonText = firstNonEmpty(
                rewardDisplay == null ? null : rewardDisplay.button_text,
                context.getString(R.string.raldavo_reward_dialog_action)
        );
        // device_id is turned into text with String.valueOf. A result of "0" is treated as absent
        // by appendIdentityParams.
        String jumpUrl = buildRewardJumpUrl(
                rewardDisplay == null ? null : rewardDisplay.button_jump_url,
                response == null ? null : response.device_uuid,
                response == null ? null : String.valueOf(response.device_id),
                rewardDisplay == null ? null : rewardDisplay.uuid,
                fallbackJumpUrl
        );

        return new RewardDialogData(title, serviceName, duration, content, buttonText, jumpUrl);
    }

    @NonNull
    public static RewardDialogData buildRewardDialog(
            @NonNull Context context,
            @Nullable ClaimRewardTaskBean response,
            @Nullable String fallbackJumpUrl
    ) {
        // Alias of buildRewardDialogData, used by the network success path.
        return buildRewardDialogData(context, response, fallbackJumpUrl);
    }

    @NonNull
    public static String firstNonEmpty(@Nullable String primary, @NonNull String fallback) {
        // Null and empty values both pick the fallback: ("", "Go") gives "Go", but (" ", "Go")
        // gives " ", because whitespace counts as non-empty.
        return TextUtils.isEmpty(primary) ? fallback : primary;
    }

    /**
     * 跳转 URL 优先级：
     * 1. claim 响应里的 button_jump_url
     * 2. 外部兜底 URL
     * 3. 正式默认 URL
     */
    @NonNull
    public static String buildRewardJumpUrl(
            @Nullable String rawJumpUrl,
            @Nullable String deviceUuid,
            @Nullable String deviceId,
            @Nullable String responseUuid,
            @Nullable String fallbackJumpUrl
    ) {
        String resolvedJumpUrl;
        // Only the two supplied URLs pass through resolveStaticUrl; the default is used as is.
        // Identity parameters are added in all three cases.
        if (!TextUtils.isEmpty(rawJumpUrl)) {
            resolvedJumpUrl = resolveStaticUrl(rawJumpUrl);
        } else if (!TextUtils.isEmpty(fallbackJumpUrl)) {
            resolvedJumpUrl = resolveStaticUrl(fallbackJumpUrl);
        } else {
            resolvedJumpUrl = DEFAULT_REWARD_JUMP_URL;
        }

        return appendIdentityParams(resolvedJumpUrl, deviceUuid, deviceId, responseUuid);
    }

    @NonNull
    public static String resolveStaticUrl(@NonNull String path) {
        // Anything StringUtils.isUrl accepts is returned unchanged; anything else is treated as a
        // path under CoreApiUrl.TG_STATIC.
        if (TextUtils.isEmpty(path) || StringUtils.isUrl(path)) {
            return path;
        }
        String staticBase = CoreApiUrl.TG_STATIC;
        // 避免拼接出 "host//path"
        if (staticBase.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return staticBase + path;
    }

    /**
     * 用给定的 device_id / uuid 替换 URL 中的同名参数，未给定时保留原值。
     */
    @NonNull
    public static String appendIdentityParams(
            @NonNull String url,
            @Nullable String deviceUuid,
            @Nullable String deviceId,
            @Nullable String responseUuid
    ) {
        // The response's device_uuid wins; the reward_display uuid is used only when device_uuid
        // is null or empty.
        String resolvedUuid = deviceUuid;
        if (TextUtils.isEmpty(resolvedUuid)) {
            resolvedUuid = responseUuid;
        }

        try {
            Uri uri = Uri.parse(url);
            // Existing values are read before the query is cleared, so they can be kept when no
            // new value is given.
            final String existingUuid = uri.getQueryParameter("uuid");
            final String existingDeviceId = uri.getQueryParameter("device_id");

            // Rebuilds the query without uuid and device_id, keeping every other parameter and its
            // repeated values in order. Each identity key then appears at most once, after all the
            // others.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : uri.getQueryParameterNames()) {
                if ("uuid".equals(name) || "device_id".equals(name)) {
                    continue;
                }
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }

            // "0" counts as no device id. For example, "p?a=1&uuid=x&device_id=7" with deviceId
            // "0", deviceUuid null and responseUuid "r" gives "p?a=1&device_id=7&uuid=r".
            if (!TextUtils.isEmpty(deviceId) && !"0".equals(deviceId)) {
                builder.appendQueryParameter("device_id", deviceId);
            } else if (!TextUtils.isEmpty(existingDeviceId)) {
                builder.appendQueryParameter("device_id", existingDeviceId);
            }

            if (!TextUtils.isEmpty(resolvedUuid)) {
                builder.appendQueryParameter("uuid", resolvedUuid);
            } else if (!TextUtils.isEmpty(existingUuid)) {
                builder.appendQueryParameter("uuid", existingUuid);
            }

            return builder.build().toString();
        } catch (Exception ignored) {
            // Used if Uri handling throws. New values are appended to the raw string as given, and
            // existing uuid or device_id parameters stay where they are.
            String merged = url;
            if (!TextUtils.isEmpty(deviceId) && !"0".equals(deviceId)) {
                merged += (merged.contains("?") ? "&" : "?") + "device_id" + "=" + deviceId;
            }
            if (!TextUtils.isEmpty(resolvedUuid)) {
                merged += (merged.contains("?") ? "&" : "?") + "uuid" + "=" + resolvedUuid;
            }
            return merged;
        }
    }

    @NonNull
    public static ClaimRewardTaskBean createMockClaimResponse() {
        // Fixed response used by the mock claim path. Both identity fields and every display field
        // are set, so dialog text and URL building follow the same steps as for a real response.
        ClaimRewardTaskBean response = new ClaimRewardTaskBean();
        response.device_id = 14610260L;
        response.device_uuid = "75JZ4HARXW3E";

        ClaimRewardTaskBean.RewardDisplayBean rewardDisplay = new ClaimRewardTaskBean.RewardDisplayBean();
        rewardDisplay.title = "恭喜您获得AI哨兵服务";
        rewardDisplay.service_name = "AI哨兵服务";
        rewardDisplay.duration_text = "24小时";
        rewardDisplay.content = "异常行为识别、智能报警推送";
        rewardDisplay.button_text = "立即体验";
        rewardDisplay.button_jump_url = "https://static-test.vendor.example/webview/ai/intro";
        rewardDisplay.uuid = "mock-reward-uuid";
        response.reward_display = rewardDisplay;
        return response;
    }

    @Nullable
    public static Activity unwrapActivity(@Nullable Context context) {
        Context current = context;
        // Walks the chain of base contexts and returns the first Activity found. A chain that ends
        // in null or in a non-wrapper context without reaching an Activity yields null.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (current instanceof Activity) {
            return (Activity) current;
        }
        return null;
    }

    public static void reportEvent(@Nullable String clickId) {
        // Null or empty ids are skipped, so overloads that pass no entry event report nothing at
        // launch.
        if (TextUtils.isEmpty(clickId)) {
            return;
        }
        UmengEventReporter.getInstance().reportClickEvent(REPORT_SOURCE_ID, clickId);
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        // Null, finishing and destroyed all count as unavailable.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void launchRewardFlow(
            @Nullable Context context,
            @Nullable String fallbackJumpUrl,
            @Nullable String taskId,
            @Nullable String entryEventId,
            @Nullable String adAppId,
            @Nullable String adSlotId,
            @Nullable Runnable onLoadingStart,
            @Nullable Runnable onFlowFinished
    ) {
        Activity activity = unwrapActivity(context);
        if (!isActivityAlive(activity)) {
            RaldavoLog.logWarn("launch reward flow aborted: activity unavailable");
            if (onFlowFinished != null) {
                onFlowFinished.run();
            }
            return;
        }

        reportEvent(entryEventId);
        RaldavoLog.logInfo("launch reward flow, adAppId="
                + RaldavoLog.maskSecret(adAppId) + ", adSlotId=" + RaldavoLog.maskSecret(adSlotId));
        // Credentials are set on every launch, including nulls from the shorter overloads, before
        // the video activity starts.
        RaldavoRewardVideo.configure(adAppId, adSlotId);

        final Activity rewardActivity = activity;
        // The callback reports whether the reward was earned, plus a message. False ends the flow
        // as a close; true moves on to the claim.
        RaldavoRewardVideo.launch(rewardActivity, (rewarded, message) -> {
            RaldavoLog.logInfo("reward callback, rewarded=" + rewarded + ", error=" + message);
            if (!rewarded) {
                reportEvent(CLICK_AD_CLOSE);
                if (onFlowFinished != null) {
                    onFlowFinished.run();
                }
                return;
            }

            reportEvent(CLICK_PLAY_COMPLETE);
            // Passes rewardActivity rather than the original context, so the claim step works on
            // the Activity that hosted the ad.
            completeRewardFlowAfterAd(rewardActivity, fallbackJumpUrl, taskId, onLoadingStart, onFlowFinished);
        });
    }

    /**
     * 弹窗展示数据。
     */
    public static final class RewardDialogData {
        @NonNull
        private final String title;
        @NonNull
        private final String serviceName;
        @NonNull
        private final String durationText;
        @NonNull
        private final String content;
        @NonNull
        private final String buttonText;
        @NonNull
        private final String jumpUrl;

        /**
         * Private, so instances come only from buildRewardDialogData. Every field is final and set
         * once here.
         */
        private RewardDialogData(
                @NonNull String title,
                @NonNull String serviceName,
                @NonNull String durationText,
                @NonNull String content,
                @NonNull String buttonText,
                @NonNull String jumpUrl
        ) {
            this.title = title;
            this.serviceName = serviceName;
            this.durationText = durationText;
            this.content = content;
            this.buttonText = buttonText;
            this.jumpUrl = jumpUrl;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public String getServiceName() {
            return serviceName;
        }

        /**
         * Returns the durationText field; the name differs from the field's.
         */
        @NonNull
        public String getDuration() {
            return durationText;
        }

        @NonNull
        public String getContent() {
            return content;
        }

        @NonNull
        public String getButtonText() {
            return buttonText;
        }

        @NonNull
        public String getJumpUrl() {
            return jumpUrl;
        }
    }

}
