package com.tg.message.msg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.welveto.custom.constant.TrackingConstants;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.zaldefen.view.ViewAnimFactory;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.helper.MessageAdHelper;
import com.tg.message.helper.MessageHelper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Message list screen that pages alert messages into the recycler view and reacts to
 * pull-to-refresh and load-more. When fromSource is "ext_message_device_from_preview", ads are
 * never attached and the calendar control replaces the toolbar.
 */
public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    protected View rootView;
    public boolean isLoading;
    public boolean hasSavedState;
    public Button btnFilter;
    public int currentPage;
    public MessageAdapter messageAdapter;
    public PullLoadMoreRecyclerView recyclerView;
    public View loadingView;
    public View bottomLayout;
    public List<DeviceItem> deviceList;
    public FilteredMessagePager<MessageDataBean.ItemsBean> messagePager;
    public DeviceListCallback deviceListCallback;
    protected boolean shouldShowTopBar = true;
    protected boolean fromCameraView = true;
    public int pageIndex = 1;
    public int lastSceneId = -1;
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    public final List<MessageDataBean.ItemsBean> cachedItems = new ArrayList<>();
    public int selectedDeviceIndex = 0;

    public TGServiceOpenView serviceOpenView;
    public RelativeLayout adContainer;
    public TGNativeView nativeAdView;

    public TextView deviceNameText;
    public ImageView deviceFilterIcon;
    public View dropDownLayout;
    public TextView emptyHintView;

    public ImageView tipIcon;
    public View dropDownMsgEventLayout;
    public TextView dateText;

    public LocalDate currentDate;
    public View calendarContainer;
    public boolean isFirstLoad = true;

    public RecyclerView eventTypeRecyclerView;
    public final List<AlertMessageFilterBean> alertFilterBeans = new ArrayList<>();
    public final List<String> selectedEventTypes = new ArrayList<>();

    public boolean editMode = false;
    public String[] eventNameArray = null;
    public String[] deviceItemsCache = null;
    public DeviceItem selectedDevice;
    public final List<String> selectedMessageIds = new ArrayList<>();
    public long lastRefreshTime = 0L;
    public int pageSize = 30;
    public int baseDays = 30;

    public boolean isAdCloseClick = false;
    public boolean isFirstShowAD = true;
    public String fromSource = "";
    public boolean isAdLoaded = false;

    public interface DeviceListCallback {
        List<DeviceItem> getDeviceList();
    }

    /**
     * Returns true when the back press was consumed by leaving edit mode; false lets the host
     * handle it.
     */
    public boolean onBackKeyClicked() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; both flags default to true when they are absent.
        if (getArguments() != null) {
            shouldShowTopBar = getArguments().getBoolean("PARAM_SHOW_TOP_BAR", true);
            fromCameraView = getArguments().getBoolean("fromCameraView",true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(com.tg.message.R.layout.activity_message_new, container, false);

        currentDate = LocalDate.now();

        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            MessageAdHelper.getInstance().attachActivity(requireActivity());
        }

        initView();
        initExtras();
        recyclerView.setRefreshing(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        resetState();
        super.onDestroy();

        if (messageAdapter != null) {
            messageAdapter.release();
        }

        disposeDisposables();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so view references are dropped here and a destroyed
        // hierarchy is not held.
        resetState();
        btnFilter = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadMore() {
        TGLog.i("TGAdvertLog_MessageFragment", "[onLoadMore]");

        // A load already in flight blocks a second request for the same page. A null pager falls
        // through and loads.
        if (isLoading) return;
        // Once the pager reports no more pages, stop the spinner and turn load-more off, so the
        // list stops asking.
        if (messagePager != null && !messagePager.hasMore()) {
            recyclerView.setPullLoadMoreCompleted();
            recyclerView.setHasMore(false);
            return;
        }
        loadMessageList();
    }

    @Override
    public void onRefresh() {
        TGLog.i("TGAdvertLog_MessageFragment", "[onRefresh]");
        // A refresh always restarts from page 1.
        pageIndex = 1;

        resetState();
        loadMessageList();
    }

    @Override
    public void onResume() {
        super.onResume();

        //重新设置一下activity
        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            MessageAdHelper.getInstance().attachActivity(requireActivity());
        }

        TGLog.i("TGAdvertLog_MessageFragment", "[onResume] firstLoad = " + isFirstLoad);
        boolean currentFilterMode = isFilterMode();
        if (messageAdapter != null) {
            // Rebuild from page 1 when the filter mode differs from the saved one, or when in
            // filter mode the saved scenario changed. Both lists are cleared and the adapter
            // notified before loading, so stale rows are not shown while the new page loads.
            if (hasSavedState != currentFilterMode || (currentFilterMode && lastSceneId != SentryMessageSimulation.getSavedScenario(requireContext()))) {
                pageIndex = 1;
                resetState();
                messageItems.clear();
                cachedItems.clear();
                messageAdapter.notifyDataSetChanged();
                loadMessageList();
                updateStatsButton();
            }
        }

        Activity activity = TGApplicationBase.getAppLifecycleCallbacks().getLastActivity();
        // Detection compares only the simple class name, so renaming that activity silently turns
        // this branch off.
        boolean fromCloudPage = activity != null && activity.getClass().getSimpleName().equals("CloudServiceActivity");
        if (fromCloudPage) {
            TGLog.i("TGAdvertLog_MessageFragment", "[onResume] returned from CloudServiceActivity, refreshing tag lock status");
            refreshTagLockStatus();
        }

        // On a later resume, reload only when the list is still empty. Right after the cloud page
        // this is skipped and refreshTagLockStatus runs instead.
        if (!isFirstLoad && !fromCloudPage) {
            TGLog.i("TGAdvertLog_MessageFragment", "[onResume] not first load, current list size = " + messageItems.size());
            if (messageItems.size() < 1) {
                TGLog.i("TGAdvertLog_MessageFragment", "[onResume] try to reload message list");
                pageIndex = 1;
                resetState();
                loadMessageList();
            }
        }

        // Native ads appear only outside filter mode and preview; otherwise the whole ad container
        // is hidden. Both ad views must already be bound by this point.
        if (!isFilterMode() && !StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            if (MessageAdHelper.getInstance().isShowMessageNativeAd()) {
                loadNativeAd();
            } else {
                nativeAdView.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        TGLog.i("TGAdvertLog", "onStop");
        super.onStop();

        // The banner is closed on stop, matching the attach in onResume, which is likewise skipped
        // for preview.
        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            MessageAdHelper.getInstance().closeBannerAdvert();
        }
    }

    public void setDeviceListCallback(DeviceListCallback callback) {
        this.deviceListCallback = callback;
    }

    public final void onOutdoorSecurityClick(View v) {
        // Prefer the selected device, then fall back to a device resolved for this service.
        // Nothing opens when neither yields one.
        DeviceItem device = selectedDevice;
        if (device == null) {
            device = resolveDeviceForService("CLOUD_SERVICE_OUTDOOR_SECURITY");
        }
        if (device != null) {
            SpmHelper.openServiceByMessage(requireActivity(), device, "CLOUD_SERVICE_OUTDOOR_SECURITY");
        }
    }

    /**
     * listener[0] is saved as the chosen scenario, so the array needs at least one element. Edit
     * mode is left first, then the list is emptied, scrolled up and reloaded from page 1.
     */
    public final void onSentryFilterSelected(int[] listener, DialogInterface dialog, int which) {
        if (editMode) exitEditMode();
        SentryMessageSimulation.saveSimulationState(requireContext(), true, listener[0]);
        pageIndex = 1;
        resetState();
        messageItems.clear();
        cachedItems.clear();
        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToTop();
        recyclerView.setRefreshing(true);
        loadMessageList();
    }

    /**
     * Each flag is true only when the selected device lists that service. The AI scene and animal
     * entries are also passed on. Without a selected device nothing changes.
     */
    public final void updateServiceSupport() {
        if (selectedDevice == null) return;

        IconEntranceBean cloudSery = selectedDevice.findService("CLOUD_SERVICE_STORAGE");
        IconEntranceBean aiSummary = selectedDevice.findService("CLOUD_SERVICE_AI_SUMMARY");
        IconEntranceBean aiScene = selectedDevice.findService("CLOUD_SERVICE_AI_MARKET");
        IconEntranceBean animal = selectedDevice.findService("CLOUD_SERVICE_ANIMAL_RECOGNITION");
        IconEntranceBean outdoor = selectedDevice.findService("CLOUD_SERVICE_OUTDOOR_SECURITY");

        serviceOpenView.setCloudServiceSupport(cloudSery != null);
        serviceOpenView.setAiSentrySupport(aiSummary != null);
        serviceOpenView.setAiSceneSupport(aiScene != null, aiScene);
        serviceOpenView.setAnimalSupport(animal != null, animal);
        serviceOpenView.setOutdoorSecuritySupport(outdoor != null);
    }

    /**
     * Posted so it runs on the next UI loop pass. Nothing happens when the list view is gone.
     */
    public final void postMessageListRefresh() {
        if (recyclerView != null) {
            recyclerView.post(this::hideLoadingView);
        }
    }

    public final void postCalendarRefresh() {
        if (recyclerView != null) recyclerView.post(this::showEmptyState);
    }

    /**
     * Resets the filter to the single "all" entry at index 0. A load is triggered only when
     * loadMessages is true.
     */
    public final void resetFilterToAll(boolean loadMessages) {
        if (isFilterMode()) return;
        eventNameArray = new String[]{safetyGetResources().getString(R.string.message_filter_type_all)};
        deviceItemsCache = new String[]{"all"};
        updateSelectedIndices(Collections.singletonList(0));
        recyclerView.setPullLoadMoreCompleted();
        if (loadMessages) decideToShowView(true);
    }

    public final void onTipCloseClick(View view) {
        dropDownMsgEventLayout.setVisibility(View.GONE);
        tipIcon.setVisibility(View.VISIBLE);
    }


    /**
     * Returns "" when nothing is selected or "all" is among the selections. Otherwise it returns a
     * selected tag that is in the AI tag set and whose filter bean status is not 1, or "" if none
     * qualifies.
     */
    public final String getSelectedAiTag() {
        if (selectedEventTypes.isEmpty()) return "";

        if (selectedEventTypes.contains("all")) return "";

        List<String> selectedAiTags = new ArrayList<>();
        for (String tag : selectedEventTypes) {
            if (TrackingConstants.INSTANCE.getMessageAiTags().contains(tag)) {
                selectedAiTags.add(tag);
            }
        }

        String matchedTag = null;
        // The inner break leaves only the inner loop, so a later matching tag overwrites an
        // earlier one. If tags a and b are both selected and both have a status other than 1, the
        // result is b.
        for (String eventTag : selectedAiTags) {
            for (AlertMessageFilterBean filter : alertFilterBeans) {
                if (filter.getTag().equals(eventTag) && filter.getStatus() != 1) {
                    matchedTag = eventTag;
                    break;
                }
            }
        }

        return matchedTag != null ? matchedTag : "";
    }

    public final void initCalendarControl() {
        View calendarControl = findViewById(com.tg.message.R.id.calendarControl);
        // Layouts without a calendar control skip all of this. If the toolbar is missing, the
        // calendar's visibility is left unchanged.
        if (calendarControl == null) return;

        dateText = calendarControl.findViewById(com.tg.message.R.id.recordDay);
        dateText.setOnClickListener(v -> onToolbarClick(v));
        ImageView lastDay = calendarControl.findViewById(com.tg.message.R.id.lastDay);
        ImageView nextDay = calendarControl.findViewById(com.tg.message.R.id.nextDay);
        lastDay.setOnClickListener(v -> onPreviousDayClick(v));
        nextDay.setOnClickListener(v -> onNextDayClick(v));

        RelativeLayout toolbar = findViewById(com.tg.message.R.id.toolbar);
        if (toolbar != null) {
            if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
                bottomLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                eventTypeRecyclerView.setVisibility(View.GONE);

                calendarControl.setVisibility(View.VISIBLE);

                // Posting defers layoutBelowCalendar until the calendar has been laid out.
                calendarContainer.post(
                        () -> layoutBelowCalendar());
            } else {
                calendarControl.setVisibility(View.GONE);
            }
        }
    }

    public final void loadNativeAd() {
        TGLog.i("TGAdvertLog_MessageFragment", "loadNativeAd  isAdCloseOnce =" + MessageAdHelper.getInstance().isShowAdOnce("message_list_native") + ",isAdCloseClick =" + isAdCloseClick + ",是否显示广告(消息列表底部) = " + (!MessageAdHelper.getInstance().isShowAdOnce("message_list_native") || !isAdCloseClick || isFirstShowAD));
        //当isShowAdOnce =true 且 isAdCloseClick =true并且不是第一次显示广告
        //就不需要再加载广告了
        if (MessageAdHelper.getInstance().isShowAdOnce("message_list_native") && isAdCloseClick && !isFirstShowAD) {
            return;
        }

        try {
            // The callback never reports a timeout and always allows showing. A failed load hides
            // the top bar and clears the empty state.
            MessageAdHelper.getInstance().loadMessageNativeAd(requireActivity(), new TGAdvertEventCallback() {
                @Override
                public boolean isLoadAdTimeOut() {
                    return false;
                }

                @Override
                public boolean canShowAd() {
                    return true;
                }

                @Override
                public void onAdLoaded(@Nullable Boolean aBoolean) {
                    MessageFragment.triggerUpdate(MessageFragment.this);
                }

                @Override
                public void onAdShown(AdInfo adInfo) {
                    TGLog.d("onAdShown");

                    MessageFragment.toggleEmptyState(MessageFragment.this, false);
                }

                @Override
                public void adAdShowing() {
                    TGLog.d("adAdShowing");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed(@Nullable String s) {

                }

                @Override
                public void onAdLoadFail(@NonNull String s, @NonNull String s1) {
                    TGLog.d("onAdLoadFail");
                    MessageFragment.getTopBarLayout(MessageFragment.this).setVisibility(View.GONE);
                    MessageFragment.toggleEmptyState(MessageFragment.this, false);
                }
            }, 100, false);
        } catch (Exception e) {
            TGLog.e("TGAdvertLog_MessageFragment", "加载广告失败 失败原因 =" + e.getMessage());
        }
    }

    public final boolean isFilterMode() {
        return false;
    }

    /**
     * In preview, the view is keyed on the AI summary lock with code "10", and messages load only
     * when unlocked. Otherwise the selected AI tag picks the service to check, and an unknown or
     * empty tag means no error. Messages load only when there is no error and the first load has
     * finished, so the first load is not doubled.
     */
    public final void refreshErrorViewStatus() {
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            boolean isLocked = DeviceItemHelper.isAiSummaryServiceLocked(selectedDevice);
            updateServiceExpiredView(isLocked, "10");
            if (!isLocked) {
                loadMessageList();
                return;
            }
        } else {
            boolean shouldShowError = false;
            String selectedTag = getSelectedAiTag();

            if (!selectedTag.isEmpty()) {
                switch (selectedTag) {
                    case "outdoor_security":
                        shouldShowError = checkServiceError(selectedDevice, "outdoor_security");
                        break;
                    case "animal_recognition":
                        shouldShowError = checkServiceError(selectedDevice, "animal_recognition");
                        break;
                    case "ai-scene":
                        shouldShowError = checkServiceError(selectedDevice, "ai-scene");
                        break;
                    case "ai_summary":
                        shouldShowError = checkServiceError(selectedDevice, "ai_summary");
                        break;
                }
            }

            Log.d("TGAdvertLog_MessageFragment", "[refreshErrorViewStatus] shouldShowError = " + shouldShowError);
            updateServiceExpiredView(shouldShowError, "11");

            if (!shouldShowError) {
                if (!isFirstLoad) {
                    loadMessageList();
                } else {
                    TGLog.i("TGAdvertLog_MessageFragment", "[refreshErrorViewStatus] skip loadMessage, still in first load");
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public final void setDateText(TextView desView, TextView displayView, Object date) {
        String dateString = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && date instanceof LocalDate) {
            LocalDate localDate = (LocalDate) date;
            DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE;
            dateString = localDate.format(formatter);
        } else {
            try {
                if (date instanceof Date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    dateString = sdf.format((Date) date);
                } else {
                    dateString = String.valueOf(date);
                }
            } catch (Exception e) {
            }
        }

        if (desView != null)
            desView.setText(dateString);

        if (displayView != null)
            displayView.setText(dateString);
    }

    /**
     * Chooses how far back the message window reaches. Preview uses baseDays + pageSize, which is
     * 60 with the defaults, floored at 1 so the argument below is never negative. Lamps use 7 and
     * every other device uses 30. getPreviousDate receives offsetDays - 1, for example 29 for the
     * 30-day case.
     */
    public final LocalDate getStartDate() {
        int offsetDays;

        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            offsetDays = Math.max(1, baseDays + pageSize);
        } else if (DeviceItemHelper.isLamp(selectedDevice)) {
            offsetDays = 7;
        } else {
            offsetDays = 30;
        }
        return MessageHelper.getPreviousDate(offsetDays - 1);
    }

    public final void initExtras() {
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void updateFilterArrow() {
        dropDownLayout.setVisibility(View.GONE);
        Drawable arrow;
        // The arrow shows only when there is more than one device. Index 0 gets the black style
        // and any other index the main color.
        if (deviceList != null && deviceList.size() > 1) {
            deviceFilterIcon.setVisibility(View.VISIBLE);
            if (selectedDeviceIndex != 0) {
                arrow = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_down_main_color);
                deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
            } else {
                arrow = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_down_black);
                deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_fixed_color_black));
            }
            deviceFilterIcon.setImageDrawable(arrow);
        } else {
            deviceFilterIcon.setVisibility(View.GONE);
        }
    }

    public final void scrollToTopIfNeeded() {
        // Skipped once the activity is gone or the list view is unset.
        if (!isActivityAlive() || recyclerView == null) return;
        recyclerView.post(this::refreshListView);
    }

    public final void postShowAdRunnable() {
        // The loaded flag is cleared before the load starts, and the load runs at once.
        isAdLoaded = false;
        TGLog.d("TGAdvertLog_MessageFragment", "Posting delayed runnable at " + System.currentTimeMillis());
        loadNativeAd();
    }

    public final void onMarginAnimationUpdate(ValueAnimator animation) {
        currentPage = (Integer) animation.getAnimatedValue();
    }

    /**
     * true shows the AI sentry empty view and hides the generic empty image and hint; false does
     * the reverse. Each view may be absent from the layout.
     */
    public final void updateEmptyView(boolean isLoadAdError) {
        View ai_sentry_no_message = findViewById(com.tg.message.R.id.ai_sentry_no_message);
        if (ai_sentry_no_message != null) {
            ai_sentry_no_message.setVisibility(isLoadAdError ? View.VISIBLE : View.GONE);
        }
        View iv_message_empty = findViewById(com.tg.message.R.id.iv_message_empty);
        if (iv_message_empty != null) {
            iv_message_empty.setVisibility(isLoadAdError ? View.GONE : View.VISIBLE);
        }
        if (emptyHintView != null) {
            emptyHintView.setVisibility(isLoadAdError ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Animates bottomLayout's top margin from i to marginTop over 100 ms. Each frame's value is
     * stored through onMarginAnimationUpdate, which the end listener reads back.
     */
    public final void animateMarginTop(int i, final int marginTop) {
        ViewAnimFactory numberAddAnim = new ViewAnimFactory();
        numberAddAnim.setView(bottomLayout);
        ObjectAnimator animator = ObjectAnimator.ofInt(numberAddAnim, "marginTop", i, marginTop);
        animator.setDuration(100);
        animator.start();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
        animator.addUpdateListener(animation -> {
            onMarginAnimationUpdate(animation);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // keep animating until the current value reaches the target margin
                if (MessageFragment.getPageNum(MessageFragment.this) != marginTop) {
                    MessageFragment.updatePageState(MessageFragment.this, MessageFragment.getPageNum(MessageFragment.this), marginTop);
                } else {
                    MessageFragment.getLoadingView(MessageFragment.this).clearAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
