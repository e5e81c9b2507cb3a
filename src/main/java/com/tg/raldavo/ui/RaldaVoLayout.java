/*
 * Shows a reward-ad entry banner, inflating one of two layouts, preloading a rewarded ad through
 * the controller and playing it when tapped. A caller binds ids and texts with bindRewardAd, then
 * calls prepareRewardAdDisplay, which checks eligibility and a live Activity before preloading.
 * onPreloadResult shows the entry once the ad is ready, and a tap in onEntryClick plays it.
 * onRewardAdShown then either hands off to the flow helper or preloads again. Eligibility depends
 * on a claimed flag stored in shared preferences, reset by onSystemBannerRefreshed, and on
 * per-process close flags for each entry event; requestId drops late preload callbacks.
 */
package com.tg.raldavo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.PopupWindowEventReporter;
import com.tg.raldavo.RaldavoRewardAdController;
import com.tg.raldavo.RaldavoRewardFlowHelper;
import com.tg.raldavo.R;

public class RaldaVoLayout extends RelativeLayout {

    public static final String TAG = "BannerTag";
    public static final String PREF_NAME = "raldavo_reward_pref";
    public static final String PREF_KEY_REWARD_CLAIMED = "reward_claimed";

    /**
     * Kept only in static memory, so they reset when the process restarts; each is set only for
     * the event names "ad_home_entry_click" and "ad_message_entry_click".
     */
    public static volatile boolean sHomeEntryClosedInCurrentProcess;
    public static volatile boolean sMessageEntryClosedInCurrentProcess;

    public interface OnRaldaVoClickListener {
        void onClick();
    }

    /**
     * Owned by this view and destroyed when it is detached from the window.
     */
    public final RaldavoRewardAdController rewardAdController = new RaldavoRewardAdController();

    public View rootView;
    public ImageView closeBtn;
    public TextView tvRaldaVoTitle;
    public TextView tvRaldaVoDesc;

    public OnRaldaVoClickListener clickListener;

    /**
     * 0 selects view_fun_a and any other value selects view_fun_b; it also appears in every log
     * line.
     */
    public int type = 0;
    public String taskId;
    public String entryClickEvent;
    public String rewardJumpUrl = "https://www.baidu.com";
    public String adAppId;
    public String adSlotId;

    /**
     * True from the moment the ad is shown until its callback arrives; while set, taps are ignored
     * and the root is disabled.
     */
    public boolean loading;
    /**
     * Set to true only when the preload for the current requestId succeeds and the entry is still
     * allowed to show.
     */
    public boolean rewardReady;
    // Incremented per preload, per bind and on detach so that late preload callbacks are ignored.
    public int requestId;
    /**
     * Texts restored when loading ends; captured from the inflated layout and replaced by any
     * non-empty title or desc passed to bindRewardAd.
     */
    public CharSequence defaultTitle;
    public CharSequence defaultDesc;

    public RaldaVoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public RaldaVoLayout(Context context) {
        super(context);
        readAttributes(context, null);
        initView();
    }

    public void setOnRaldaVoClickListener(OnRaldaVoClickListener listener) {
        this.clickListener = listener;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setRewardJumpUrl(String rewardJumpUrl) {
        // A null or empty URL keeps the previous value.
        if (!TextUtils.isEmpty(rewardJumpUrl)) {
            this.rewardJumpUrl = rewardJumpUrl;
        }
    }

    public void setEntryClickEvent(String entryClickEvent) {
        this.entryClickEvent = entryClickEvent;
    }

    public void setRewardAdIds(String adAppId, String adSlotId) {
        this.adAppId = adAppId;
        this.adSlotId = adSlotId;
    }

    /**
     * Unlike the static overloads, this also checks the per-process close flag for this view's
     * entry event; a null context always yields false.
     */
    public boolean canShowRaldaVo() {
        Context context = getContext();
        boolean rewardClaimed = context != null && isRewardClaimed(context);
        boolean entryClosed = isEntryClosed(entryClickEvent);
        boolean canShow = context != null && !rewardClaimed && !entryClosed;
        logCanShow(canShow, buildBlockedReason(context, rewardClaimed, entryClosed), type);
        return canShow;
    }

    public static boolean canShowRaldaVo(Context context) {
        return canShowRaldaVo(context, 0);
    }

    /**
     * Checks only the persisted claimed flag; type is used only for logging.
     */
    public static boolean canShowRaldaVo(Context context, int type) {
        boolean rewardClaimed = context != null && isRewardClaimed(context);
        boolean canShow = context != null && !rewardClaimed;
        logCanShow(canShow, buildBlockedReason(context, rewardClaimed, false), type);
        return canShow;
    }

    public static void onSystemBannerRefreshed(Context context, boolean isRewardBanner) {
        if (context == null) {
            return;
        }
        // Only a refresh that reports a reward banner clears the claimed flag, so once claimed,
        // the entry stays hidden until such a refresh arrives.
        if (!isRewardBanner) {
            TGLog.i(TAG, "[rewardState] keep claimed state, reason=no valid reward banner");
            return;
        }
        setRewardClaimed(context, false);
        TGLog.i(TAG, "[rewardState] reset claimed state, reason=valid reward banner refreshed");
    }

    public void bindRewardAd(String taskId,
                             String jumpUrl,
                             String entryClickEvent) {
        bindRewardAd(taskId, jumpUrl, entryClickEvent, null, null);
    }

    public void bindRewardAd(String taskId,
                             String jumpUrl,
                             String entryClickEvent,
                             String title,
                             String desc) {
        bindRewardAd(taskId, jumpUrl, entryClickEvent, title, desc, null, null);
    }

    /**
     * Only stores values and resets state; it does not start a preload, so prepareRewardAdDisplay
     * must be called afterwards.
     */
    public void bindRewardAd(String taskId,
                             String jumpUrl,
                             String entryClickEvent,
                             String title,
                             String desc,
                             String adAppId,
                             String adSlotId) {
        setTaskId(taskId);
        setRewardJumpUrl(jumpUrl);
        setEntryClickEvent(entryClickEvent);
        setRewardAdIds(adAppId, adSlotId);
        // Invalidates any preload still in flight, so its result cannot mark this new binding as
        // ready.
        requestId++;
        rewardReady = false;
        // Restores the previous default texts first; the lines below then overwrite them only with
        // non-empty new ones.
        setRewardLoadingState(false);

        if (!TextUtils.isEmpty(title) && tvRaldaVoTitle != null) {
            tvRaldaVoTitle.setText(title);
            defaultTitle = title;
        }
        if (!TextUtils.isEmpty(desc) && tvRaldaVoDesc != null) {
            tvRaldaVoDesc.setText(desc);
            defaultDesc = desc;
        }
    }

    public void prepareRewardAdDisplay() {
        // The captured id travels with the callback. For example, a preload started as 3 is
        // ignored if a bind or detach has since moved requestId to 4.
        final int currentRequestId = ++requestId;
        rewardReady = false;
        setRewardLoadingState(false);

        // Hides the entry without requesting an ad when it is claimed, closed or has no context.
        if (!canShowRaldaVo()) {
            updateEntryVisibility(false, "canShowRaldaVo=false before preload");
            return;
        }

        Activity activity = findActivity(getContext());
        if (!isActivityAlive(activity)) {
            updateEntryVisibility(false, "activity unavailable before preload");
            return;
        }

        TGLog.i(TAG, "[rewardPreload] start, type=" + type
                + ", entryClickEvent=" + safeText(entryClickEvent)
                + ", taskId=" + safeText(taskId)
                + ", adAppId=" + safeText(adAppId)
                + ", adSlotId=" + safeText(adSlotId));

        // Visibility is decided only when the result reaches onPreloadResult; until then the entry
        // keeps its current visibility.
        rewardAdController.preload(activity, adAppId, adSlotId, (success, error) ->
                onPreloadResult(currentRequestId, success, error));
    }

    /**
     * Setting the same type does nothing. A different type discards the children and re-inflates,
     * so views, listeners and default texts come from the new layout.
     */
    public void setType(int type) {
        if (this.type == type) {
            return;
        }
        this.type = type;
        removeAllViews();
        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        // Bumping the id makes any pending preload result stale before the controller is released.
        requestId++;
        rewardReady = false;
        rewardAdController.destroy();
        super.onDetachedFromWindow();
    }

    /**
     * Without attributes, type stays at its default of 0; the TypedArray is recycled after the
     * single read.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RaldaVoLayout);
        type = arr.getInt(R.styleable.RaldaVoLayout_funType, 0);
        arr.recycle();
    }

    public final void initView() {
        int layoutId = type == 0 ? R.layout.view_fun_a : R.layout.view_fun_b;
        // With attachToRoot set to true, inflate returns the parent, so rootView is this layout
        // itself; its click listener and enabled state cover the whole banner.
        rootView = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        closeBtn = rootView.findViewById(R.id.closeBtn);
        tvRaldaVoTitle = rootView.findViewById(R.id.tvRaldaVoTitle);
        tvRaldaVoDesc = rootView.findViewById(R.id.tvRaldaVoDesc);
        if (tvRaldaVoTitle != null) {
            defaultTitle = tvRaldaVoTitle.getText();
        }
        if (tvRaldaVoDesc != null) {
            defaultDesc = tvRaldaVoDesc.getText();
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(this::onCloseClick);
        }
        rootView.setOnClickListener(this::onEntryClick);
    }

    /**
     * When an external listener is set, it replaces the whole reward flow: no loading check,
     * preload or ad show happens.
     */
    public final void onEntryClick(View view) {
        if (clickListener != null) {
            clickListener.onClick();
            return;
        }

        if (loading) {
            TGLog.i(TAG, "[rewardClick] ignored because loading");
            return;
        }
        // Both the local flag and the controller must report ready. Otherwise a new preload starts
        // and the entry stays visible while it runs.
        if (!rewardReady || !rewardAdController.isReady()) {
            TGLog.w(TAG, "[rewardClick] ignored because reward ad is not ready, trigger preload again");
            prepareRewardAdDisplay();
            return;
        }

        Activity activity = findActivity(getContext());
        if (!isActivityAlive(activity)) {
            updateEntryVisibility(false, "activity unavailable when clicking");
            return;
        }

        // Loading is set before show so repeated taps are ignored. rewardReady is cleared because
        // this loaded ad is now being used.
        setRewardLoadingState(true);
        rewardReady = false;
        RaldavoRewardFlowHelper.reportEvent(entryClickEvent);
        rewardAdController.show(activity, this::onRewardAdShown);
    }

    /**
     * The close flag is recorded only for the two known entry events; for any other event, the
     * view is hidden but canShowRaldaVo still passes later.
     */
    public final void onCloseClick(View view) {
        RaldavoRewardFlowHelper.reportEvent("ad_close");
        PopupWindowEventReporter.reportClose(getContext(), rewardJumpUrl);
        markEntryClosed(entryClickEvent);
        updateEntryVisibility(false, "manually closed by user");
    }

    public final void onRewardAdShown(boolean rewardFinished, String errorMessage) {
        TGLog.i(TAG, "[rewardClick] show callback rewarded=" + rewardFinished + ", errorMessage=" + safeText(errorMessage));
        // An unfinished reward, whether the ad was closed early or failed, is reported as a close
        // and triggers a fresh preload.
        if (!rewardFinished) {
            RaldavoRewardFlowHelper.reportEvent("ad_close");
            setRewardLoadingState(false);
            prepareRewardAdDisplay();
            return;
        }

        RaldavoRewardFlowHelper.reportEvent("ad_play_complete");
        // onRewardClaimed and retryRewardDisplay are passed to the helper as callbacks for it to
        // invoke.
        RaldavoRewardFlowHelper.completeRewardFlowAfterAd(getContext(),
                rewardJumpUrl,
                taskId,
                this::onRewardClaimed,
                this::retryRewardDisplay);
    }

    /**
     * Checks run in order: a stale id is dropped first, then a failure hides the entry.
     * Eligibility is rechecked because the claimed or closed state may have changed during the
     * preload.
     */
    public final void onPreloadResult(int currentRequestId, boolean success, String error) {
        if (currentRequestId != requestId) {
            TGLog.i(TAG, "[rewardPreload] ignore stale result, success=" + success + ", errorMessage=" + safeText(error));
            return;
        }

        if (!success) {
            rewardReady = false;
            updateEntryVisibility(false, "preload failed: " + safeText(error));
            return;
        }

        if (!canShowRaldaVo()) {
            rewardReady = false;
            updateEntryVisibility(false, "preload succeeded but canShowRaldaVo=false");
            return;
        }

        rewardReady = true;
        updateEntryVisibility(true, "preload succeeded and reward ad ready");
    }

    /**
     * Persisting the flag also hides every entry checked through canShowRaldaVo until
     * onSystemBannerRefreshed clears it.
     */
    public final void onRewardClaimed() {
        setRewardLoadingState(false);
        setRewardClaimed(getContext(), true);
        updateEntryVisibility(false, "reward claimed successfully");
    }

    public final void retryRewardDisplay() {
        setRewardLoadingState(false);
        if (canShowRaldaVo()) {
            prepareRewardAdDisplay();
            return;
        }
        updateEntryVisibility(false, "reward flow finished and entry cannot show");
    }

    /**
     * Visibility is changed only when it differs, but every call is logged with its reason.
     */
    public final void updateEntryVisibility(boolean visible, String reason) {
        int targetVisibility = visible ? VISIBLE : GONE;
        if (getVisibility() != targetVisibility) {
            setVisibility(targetVisibility);
        }
        TGLog.i(TAG, "[rewardEntryVisibility] show=" + visible
                + ", reason=" + reason
                + ", type=" + type
                + ", entryClickEvent=" + safeText(entryClickEvent)
                + ", taskId=" + safeText(taskId));
    }

    /**
     * Loading shows the loading string in the description and dims both texts to 0.8. Not loading
     * restores full alpha and the default texts, skipping either one when its default is empty.
     */
    private void setRewardLoadingState(boolean loading) {
        this.loading = loading;
        if (rootView != null) {
            rootView.setEnabled(!loading);
        }

        if (loading) {
            if (tvRaldaVoTitle != null) {
                tvRaldaVoTitle.setAlpha(0.8f);
            }
            if (tvRaldaVoDesc != null) {
                tvRaldaVoDesc.setText(R.string.raldavo_reward_loading);
                tvRaldaVoDesc.setAlpha(0.8f);
            }
            return;
        }

        if (tvRaldaVoTitle != null) {
            tvRaldaVoTitle.setAlpha(1f);
            if (!TextUtils.isEmpty(defaultTitle)) {
                tvRaldaVoTitle.setText(defaultTitle);
            }
        }
        if (tvRaldaVoDesc != null) {
            tvRaldaVoDesc.setAlpha(1f);
            if (!TextUtils.isEmpty(defaultDesc)) {
                tvRaldaVoDesc.setText(defaultDesc);
            }
        }
    }

    /**
     * Unwraps the ContextWrapper chain until it finds an Activity. It returns null for null or for
     * a chain that ends without one, such as the application context.
     */
    @Nullable
    public static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current instanceof Activity ? (Activity) current : null;
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The application context is used so every caller reads the same preferences file, with false
     * when the key is absent.
     */
    public static boolean isRewardClaimed(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_REWARD_CLAIMED, false);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk asynchronously.
     */
    public static void setRewardClaimed(Context context, boolean claimed) {
        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_KEY_REWARD_CLAIMED, claimed)
                .apply();
        TGLog.i(TAG, "[rewardState] set claimed=" + claimed);
    }

    /**
     * Null or any other event name returns false, so such entries are never treated as closed.
     */
    public static boolean isEntryClosed(String entryClickEvent) {
        if ("ad_home_entry_click".equals(entryClickEvent)) {
            return sHomeEntryClosedInCurrentProcess;
        }
        if ("ad_message_entry_click".equals(entryClickEvent)) {
            return sMessageEntryClosedInCurrentProcess;
        }
        return false;
    }

    public static void markEntryClosed(String entryClickEvent) {
        if ("ad_home_entry_click".equals(entryClickEvent)) {
            sHomeEntryClosedInCurrentProcess = true;
            TGLog.i(TAG, "[manualClose] home entry closed in current app session");
        } else if ("ad_message_entry_click".equals(entryClickEvent)) {
            sMessageEntryClosedInCurrentProcess = true;
            TGLog.i(TAG, "[manualClose] message entry closed in current app session");
        }
    }

    /**
     * Reasons take precedence in this order: null context, then claimed, then closed; "pass" means
     * none applied.
     */
    private static String buildBlockedReason(Context context,
                                             boolean rewardClaimed,
                                             boolean entryClosed) {
        if (context == null) {
            return "context is null";
        }
        if (rewardClaimed) {
            return "reward already claimed, wait next banner refresh";
        }
        if (entryClosed) {
            return "manually closed in current app session";
        }
        return "pass";
    }

    public static void logCanShow(boolean canShow, String reason, int type) {
        TGLog.i(TAG, "[canShowRaldaVo] show=" + canShow
                + ", reason=" + reason
                + ", type=" + type);
    }

    /**
     * Null or empty becomes "null"; anything else is trimmed. For example, " 12 " becomes "12",
     * and "  " becomes "".
     */
    public static String safeText(@Nullable String value) {
        return TextUtils.isEmpty(value) ? "null" : value.trim();
    }
}
