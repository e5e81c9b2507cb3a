package com.tg.message.msg;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.u1300;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.welveto.custom.base.MessageFilterBean;
import com.welveto.custom.constant.TrackingConstants;
import com.base.BaseFragment;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.ixdevex.icam.core.widget.calendar.CalendarView;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGNativeAdBean;
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageFilterAdapter;
import com.tg.message.adapter.MessageMultiFilter2Adapter;
import com.tg.message.adapter.MessageMultiFilterAdapter;
import com.tg.message.helper.AdCloseHelper;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.MessageAdHelper;
import com.tg.message.helper.MessageHelper;
import com.tg.message.helper.NativeAdHelper;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表页
 */
public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    // --- 基础 UI ---
    public PullLoadMoreRecyclerView recyclerView;
    public View noMessageView;
    public TextView emptyHintView;
    public CalendarView calendarView;
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public TextView dateLabel;
    public LinearLayout contentLayout;
    public View aiTipsLayout;
    public View deleteLayout;
    public TextView deleteCountText;
    public ImageButton backButton;
    public Button actionButton;
    public Button btnFilter;
    public MessageFilterAdapter filterAdapter;
    public MessageAdapter messageAdapter;
    public TGServiceErrorView serviceErrorView;
    public TGServiceOpenView serviceOpenView;
    public FilteredMessagePager<MessageDataBean.ItemsBean> messagePager;

    // --- 筛选状态(当前选中条件) ---
    protected boolean shouldShowTopBar = true;
    public boolean isLoading, isRefreshing;
    public boolean hasSavedState;
    /**
     * Pages are 1-based, and every reset puts this back to 1.
     */
    public int pageIndex = 1;//page从第一页开始
    /**
     * Stays -1 until a scenario has been loaded.
     */
    public int lastSceneId = -1; // 跟踪上次加载数据时的场景 ID，用于检测场景变化
    public LocalDate currentDate;
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    public DeviceItem selectedDevice;
    public int selectedDeviceIndex = 0;
    public final ArrayList<String> selectedTags = new ArrayList<>(); // 选中标签集合
    public final ArrayList<String> selectedDeviceIds = new ArrayList<>(); // 选中设备列表集合
    public final Map<String, Boolean> aiSupportMap = new HashMap<>();
    public final Map<String, String> deviceIdToUuid = new HashMap<>();
    public RecyclerView eventTypeRecyclerView;
    public ImageView deviceFilterIcon;
    public TextView errorTextView;
    public ImageView expandEventIcon;
    public TextView deviceNameText;
    public View bottomLayout;
    // --- 筛选数据 ---
    public final List<MessageFilterBean> filterBeans = new ArrayList<>();
    public final List<MessageFilterBean> filterBeans2 = new ArrayList<>(); // 数据源
    public final List<String> selectedEventTypes = new ArrayList<>(); // 选中的事件类型 ID 集合
    public MessageMultiFilterAdapter multiFilterAdapter;
    public MessageMultiFilter2Adapter multiFilter2Adapter;
    // --- 设备与缓存 ---
    public List<DeviceItem> deviceList;
    // 暂存当前页数据
    public final List<MessageDataBean.ItemsBean> cachedItems = new ArrayList<>();
    // --- 编辑模式与删除 ---
    public boolean editMode = false;
    public final List<String> selectedMessageIds = new ArrayList<>();
    // --- 广告 --
    public RelativeLayout adContainer;
    public TGNativeView nativeAdView;
    public int baseDays = 30;
    public boolean isAdCloseClick = false; //是否广告关闭按钮点击过
    public boolean isFirstShowAD = true; //是否初次展现广告
    public String fromSource = "";
    public boolean isAdLoaded = false;// 是否已经展示广告

    // ---------- 基础设置 ----------
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spaceSize;

        public SpaceItemDecoration(int space) {
            this.spaceSize = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spaceSize;
            outRect.right = spaceSize;
            outRect.bottom = spaceSize;
            outRect.top = spaceSize;
        }
    }
    public final void buildDeviceFilters() {
        filterBeans.clear();

        MessageFilterBean allDevice = new MessageFilterBean();
        allDevice.id = 0L;
        allDevice.name = safetyGetResources().getString(R.string.device_all);
        filterBeans.add(allDevice);

        aiSupportMap.clear();
        deviceIdToUuid.clear();
        selectedDeviceIndex = 0;

        if (deviceList != null) {   // 设备列表
            // Position 0 is the "all devices" entry with id 0. Skipped items (null or itemType 16)
            // do not advance position, so selectedDeviceIndex stays equal to the bean's index in
            // filterBeans.
            int position = 1;
            for (DeviceItem item : deviceList) {
                if (item == null || item.itemType == 16) continue;
                aiSupportMap.put(String.valueOf(item.id), isSupportShowAIEntry(item));
                deviceIdToUuid.put(String.valueOf(item.id), item.uuid);

                MessageFilterBean bean = new MessageFilterBean();
                bean.id = item.id;
                bean.name = item.name;
                filterBeans.add(bean);

                if (selectedDevice != null && TextUtils.equals(item.uuid, selectedDevice.uuid)) {
                    selectedDeviceIndex = position;
                    // Swaps the selected device for the fresh list object with the same uuid.
                    selectedDevice = item;
                }
                position++;
            }

            // Narrows selectedDeviceIds to just the selected device. If its uuid was not found in
            // the list, the old object's id is still used. When deviceList is null,
            // selectedDeviceIds is left unchanged.
            if (selectedDevice != null) {
                selectedDeviceIds.clear();
                selectedDeviceIds.add(String.valueOf(selectedDevice.id));
                if (deviceNameText != null) {
                    deviceNameText.setText(selectedDevice.name);
                    deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
                }
            }

            // 刷新
            if (filterAdapter != null && filterAdapter.getFilterType() == 1) {
                filterAdapter.notifyDataSetChanged();
            }
        }
    }
    public final void toggleEventFilter(int allTypeId, int position) {
        MessageFilterBean messageFilterBean = multiFilterAdapter.getItemById(allTypeId);
        // Tapping "all" while "all" is already selected does nothing.
        if (messageFilterBean != null && messageFilterBean.event.equals("all") && selectedEventTypes.contains("all")) {
            return;
        }
        if(messageFilterBean != null && messageFilterBean.event.equals("ai_summary")){
            BadgeHelper.getInstance().reportSpm("message.alert_eventtype");
        }
        selectedTags.clear();

        // "all" is dropped before any toggle, so picking a specific type replaces it.
        if (selectedEventTypes.contains("all")) {
            selectedEventTypes.remove("all");
        }
        if (selectedEventTypes.contains(messageFilterBean.event)) {
            selectedEventTypes.remove(messageFilterBean.event);
            if (!StringUtils.isEmpty(messageFilterBean.eventExt) && selectedEventTypes.contains(messageFilterBean.eventExt)) {
                selectedEventTypes.remove(messageFilterBean.eventExt);
            }
        } else {
            // allTypeId 0 clears the selection, and the empty-list rule below then puts "all"
            // back.
            if (allTypeId == 0) {
                selectedEventTypes.clear();
            } else {
                selectedEventTypes.add(messageFilterBean.event);
                // eventExt is added and removed together with its event, and is never added twice.
                if (!StringUtils.isEmpty(messageFilterBean.eventExt) && !selectedEventTypes.contains(messageFilterBean.eventExt)) {
                    selectedEventTypes.add(messageFilterBean.eventExt);
                }
            }
        }

        // The selection is never left empty; it falls back to ["all"].
        if (selectedEventTypes.isEmpty()) {
            selectedEventTypes.add("all");
        }
        // allTypeId is also passed as the adapter position. Row 0 is refreshed too because the
        // "all" chip may have changed state.
        if (allTypeId == 0) {
            multiFilterAdapter.notifyDataSetChanged();
            multiFilter2Adapter.notifyDataSetChanged();
        } else {
            multiFilterAdapter.notifyItemChanged(allTypeId);
            multiFilter2Adapter.notifyItemChanged(allTypeId);
            multiFilterAdapter.notifyItemChanged(0);
            multiFilter2Adapter.notifyItemChanged(0);
        }
        applyEventTypeFilter();
    }


    public final void updateStatsButton() {
        if (btnFilter == null) return;
        if (!isFilterMode()) {
            // Without a pager only the hint is shown. Otherwise this lists received, accepted and
            // filtered totals, the request count and the buffered count.
            String stats = messagePager == null ? "\n点击查看统计"
                    : "\n返回" + messagePager.getTotalReceived() + " / 合格" + messagePager.getTotalAccepted()
                    + " / 过滤" + messagePager.getTotalFiltered()
                    + "\n已请求" + messagePager.getRequestCount() + "次 / 缓存" + messagePager.getBufferedCount() + "条";
            btnFilter.setText("真实数据 · 请求统计" + stats);
        } else {
            String stats = messagePager == null ? ""
                    : "\n已取" + messagePager.getFetchedPages() + "批 / 缓存" + messagePager.getBufferedCount()
                    + "条 / 已显示" + messageItems.size() + "条";
            // The saved scenario is shown plus one, so a saved 0 reads as 场景1.
            btnFilter.setText("哨兵模拟：场景" + (SentryMessageSimulation.getSavedScenario(requireContext()) + 1) + stats);
        }
    }
    public final void onToolbarClick(View view) {
        toggleFilterPanel();
    }
    public final void initRecyclerViews() {
        eventTypeRecyclerView = findViewById(com.tg.message.R.id.event_type_recycler_view);
        RecyclerView eventMultiSelectRecyclerView = findViewById(com.tg.message.R.id.dropDownMsgEventRecyclerView);
        expandEventIcon = findViewById(com.tg.message.R.id.expandEventIcon);
        errorTextView = findViewById(com.tg.message.R.id.messageEventHide);
        // Any drag that starts is stopped at once, and the touch listener consumes touches that
        // reach the list itself, so the event strip cannot be scrolled by hand.
        eventTypeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    recyclerView.stopScroll();
                }
            }
        });
        eventTypeRecyclerView.setOnTouchListener((v, event) -> true);

        // Each chip gets 5dp on every side, so neighbouring chips end up 10dp apart.
        eventTypeRecyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(5)));
        eventMultiSelectRecyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(5)));
        // 设置 FlexboxLayoutManager
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mActivity);
        layoutManager.setFlexWrap(FlexWrap.WRAP); // 换行
        layoutManager.setFlexDirection(FlexDirection.ROW); // 行方向
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        eventTypeRecyclerView.setLayoutManager(layoutManager);

        FlexboxLayoutManager layoutManager2 = new FlexboxLayoutManager(mActivity);
        layoutManager2.setFlexWrap(FlexWrap.WRAP); // 换行
        layoutManager2.setFlexDirection(FlexDirection.ROW); // 行方向
        layoutManager2.setAlignItems(AlignItems.FLEX_START);
        layoutManager2.setJustifyContent(JustifyContent.FLEX_START);
        eventMultiSelectRecyclerView.setLayoutManager(layoutManager2);

        multiFilterAdapter = new MessageMultiFilterAdapter(filterBeans2);
        multiFilter2Adapter = new MessageMultiFilter2Adapter(filterBeans2);
        // Both adapters are handed the same filterBeans2 and selectedEventTypes objects, which is
        // why toggleEventFilter notifies both of them.
        multiFilterAdapter.setSelectList(selectedEventTypes);
        multiFilter2Adapter.setSelectList(selectedEventTypes);
        multiFilterAdapter.setFilterType(2);
        multiFilter2Adapter.setFilterType(2);
        eventTypeRecyclerView.setAdapter(multiFilterAdapter);

        eventMultiSelectRecyclerView.setAdapter(multiFilter2Adapter);

        // Without an item animator, notifyItemChanged redraws chips without the change crossfade.
        eventMultiSelectRecyclerView.setItemAnimator(null);
        expandEventIcon.setVisibility(View.VISIBLE);
        expandEventIcon.setOnClickListener(v -> onExpandClick(v));
        errorTextView.setOnClickListener(v -> onTipCloseClick(v));
    }
    public final void loadMessageList() {
        final boolean isFilterMode = isFilterMode();

        // 场景变化检测：如果场景 ID 变化，重置数据和状态
        if (hasSavedState != isFilterMode || isFilterMode && lastSceneId != SentryMessageSimulation.getSavedScenario(requireContext())) {
            pageIndex = 1;
            resetState();
        }
        if (isFilterMode) {
            enterSimulationMode();
            loadMessagesByType(Collections.emptyList());
            return;
        }
        // Read before restoreSavedState runs, so the branch below uses the value from before the
        // restore.
        boolean needFetchFilters = hasSavedState;
        restoreSavedState();
        if (needFetchFilters) {
            fetchFilters();
            return;
        }

        // The permission check comes before the lock-date check, so a blocked user never reaches
        // the locked-date view.
        if (blockIfNoPermission("loadMessage")) return;
        if (isBeforeLockDate(currentDate)) {
            handleLockedDate();
            return;
        }

        // 每次加载消息前重置界面
        serviceOpenView.setVisibility(View.GONE);

        // This is true when no device id is selected, not when the device list is empty.
        boolean isNoDevice = selectedDeviceIds.isEmpty();

        // 最高优先级：仅AI摘要设备，直接加载AI摘要类型消息
        boolean isOnlyAiSummaryDevice = StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview");
        // The preview source takes priority over the selected event types and always returns here.
        // Without the AI summary lock it loads only that type; with the lock it shows view "6",
        // and only when a device id is selected.
        if (isOnlyAiSummaryDevice) {
            // 1. 无锁：拉取AI摘要进行展示
            if (!DeviceItemHelper.isAiSummaryServiceLocked(selectedDevice)) {
                loadMessagesByType(u1300.ᅮ("ai_summary"));
            } else {
                //无AI摘要云服务权限
                if (!isNoDevice) {
                    updateServiceExpiredView(true, "6");
                }
            }
            return;
        }

        boolean isAllEventMode = selectedEventTypes.contains("all");
        // 有不受支持的事件类型或非AI事件时才加载消息
        boolean shouldLoad = true;

        if (!isAllEventMode && !isNoDevice) {
            // 遍历选中的事件类型，判断权限
            boolean isActiveMessageTypes = false;
            boolean isAiEvent = false;

            // Loading is skipped only when every selected type is one of the four AI types and
            // isEventSupported returns true for it on selectedDevice. Any other type, or a null
            // selectedDevice, sets shouldLoad back to true. For example, ["ai_summary"] with
            // support gives no load, while ["ai_summary", "person"] still loads.
            for (String eventType : selectedEventTypes) {
                if (TrackingConstants.INSTANCE.getMessageAiTags().contains(eventType)) {
                    isAiEvent = true;
                    break;
                }
            }

            if (isAiEvent) {
                shouldLoad = false;
                for (String eventType : selectedEventTypes) {
                    if (selectedDevice != null) {
                        boolean supported;
                        switch (eventType) {
                            case "animal_recognition":
                            case "outdoor_security":
                            case "ai-scene":
                            case "ai_summary":
                                supported = isEventSupported(selectedDevice, eventType);
                                break;
                            default:
                                supported = false;
                                break;
                        }
                        if (supported) {
                            isActiveMessageTypes = true;
                            continue;
                        }
                    }
                    shouldLoad = true;
                }
            }

            // This shows the service view "7" as soon as one selected AI type is supported, even
            // when a load still follows for the other types.
            if (!isNoDevice && isAiEvent && isActiveMessageTypes) {
                updateServiceExpiredView(true, "7");
            }
        }

        // 加载消息
        if (shouldLoad) {
            loadMessagesByType(getActiveMessageTypes());
        }
    }
    public final void initAdViews(){
        adContainer = findViewById(com.tg.message.R.id.rl_adview_container);
        nativeAdView = findViewById(com.tg.message.R.id.native_ad_view);
        noMessageView = findViewById(com.tg.message.R.id.self_render_view);
    }
    public final void updateDeleteButton() {
        // With a selection the button deletes the selected messages and shows their count. With no
        // selection it deletes all.
        if (!selectedMessageIds.isEmpty()) {
            actionButton.setText(R.string.message_delete_selected);
            deleteCountText.setVisibility(View.VISIBLE);
            String deleteCount = safetyGetResources().getString(R.string.message_delete_selected_count, selectedMessageIds.size());
            deleteCountText.setText(deleteCount);
        } else {
            actionButton.setText(R.string.message_delete_all);
            deleteCountText.setVisibility(View.GONE);
        }
    }
    public final void bindErrorRetryButton() {
        serviceErrorView.getButton().setOnClickListener(v -> onRetryButtonClick(v));
    }
    public final void showEmptyState() {
        editMode = false;
        backButton.setVisibility(View.GONE);
        dateLabel.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        aiTipsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // 通过FROM_SOURCE判断是否是仅AI摘要设备
        boolean isAiSummaryEvent = StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")
                || selectedEventTypes.size() == 1 && "ai_summary".equals(selectedEventTypes.get(0));
        // The empty state can show the ad only for AI summary messages, meaning the preview source
        // or a sole "ai_summary" selection, and only when that service is available.
        boolean canShowAD = isAiSummaryEvent && isAiSummaryAvailable();
        updateEmptyView(canShowAD);
        // A specific hint is used only when exactly one type is selected. Otherwise the generic
        // empty text is shown.
        if (selectedEventTypes.size() == 1) {
            String singleType = selectedEventTypes.get(0);
            if ("animal_recognition".equals(singleType)) {
                emptyHintView.setText(R.string.text_no_animal_message);
            } else if ("ai-scene".equals(singleType)) {
                emptyHintView.setText(R.string.text_no_ai_scene_message);
            } else {
                emptyHintView.setText(R.string.message_empty);
            }
        } else {
            emptyHintView.setText(R.string.message_empty);
        }
        updateServiceExpiredView(false, "8");
    }
    public final void loadNativeAd2() {
        if (getActivity() == null) {
            return;
        }
        // Once the interval check fails, the container stays hidden. isAdLoaded stops a second
        // render after one ad is shown.
        if(!NativeAdHelper.showAdItemFromInterval(requireActivity(), "YOUR_TOPON_PLACEMENT_ID")) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        if (isAdLoaded){
            return;
        }
        TGNativeAdBean messageNativeAd = MessageAdHelper.getInstance().getMessageNativeAd();
        // No ad means isAdLoaded stays false, so a later call tries again.
        if (messageNativeAd == null||messageNativeAd.getTitle().isEmpty()) {
            TGLog.i("TGAdvertLog_NativeAdHelper", "message native ad " + (messageNativeAd == null ? "nativeAd is null" : "title is empty"));
            return;
        }

        //设置广告监听回调
        messageNativeAd.setAdDislikeListener(new TGNativeAdDislikeListener("setting_native_ad") {
            @Override
            public void onAdCloseButtonClick(@NonNull String uuid, AdInfo adInfo) {
                TGLog.i("TGAdvertLog_NativeAdHelper", "native ad start to render ad-uuid " + uuid);
                MessageFragment fragment = MessageFragment.this;
                // Saving the removal time makes the interval check in loadNativeAd2 hide the ad on
                // later loads.
                fragment.isAdCloseClick = true;
                NativeAdHelper.saveRemoveItemTime(fragment.requireActivity(), "YOUR_TOPON_PLACEMENT_ID");
                getTopBarLayout(MessageFragment.this).setVisibility(View.GONE);
                setAdClosed(MessageFragment.this, true);
                AdCloseHelper.getInstance().showAdCloseFeedbackDialog(MessageFragment.this.getActivity(), adInfo,() -> {
                });
            }
        });

        adContainer.setVisibility(View.VISIBLE);
        isAdLoaded = true;
        isFirstShowAD = false;
        MessageAdHelper.getInstance().showMessageNativeAd(requireActivity(), messageNativeAd, nativeAdView, noMessageView);
        NoAdTextView openAdFreeTv = noMessageView.findViewById(com.ixdevex.icam.feat.advert_topon.R.id.noAdText);
        if(openAdFreeTv != null) {
            openAdFreeTv.setOnNoAdClickListener(() -> BadgeHelper.getInstance().reportSpm("AlertMessage_Ad_Free"));
            UmengEventReporter.getInstance().reportUserIdEvent("ad-free-service", "AlertMessage_Ad_Free",
                String.valueOf(com.tg.icam.appcommon.android.PreferenceUtil.getInt(requireContext(), "pre_user_id")));
        }
    }
    public final void onDeleteConfirmed(int[] identifier, DialogInterface dialog, int which) {
        SentryMessageSimulation.saveSimulationState(requireContext(), false, identifier[0]);
        // Both lists are cleared and the adapter is notified before the reload, so no stale rows
        // show under the refresh spinner, and the stats show the empty counts.
        pageIndex = 1;
        resetState();
        messageItems.clear();
        cachedItems.clear();
        messageAdapter.notifyDataSetChanged();
        updateStatsButton();
        recyclerView.setRefreshing(true);
        loadMessageList();
    }
    public final void hideLoadingView() {
        contentLayout.setVisibility(View.GONE);
        updateServiceExpiredView(false, "9");
    }
    public final void onNegativeClick(DialogInterface dialog, int which) {
        showRequestStats();
    }
    public final void initCalendarView() {
        calendarView = findViewById(com.tg.message.R.id.calendar_view);
        if (calendarView == null) {
            return;
        }
        calendarView.setFromMessagePage(true);//来源消息页面
        calendarDialog.setFromMessagePage(true);

        // Dates before baseDays days ago (30 by default) are marked as locked.
        calendarView.setLastLockDate(MessageHelper.getPreviousDate(baseDays));
        calendarView.setPreLockDate(getStartDate());
        calendarView.setOnCalendarDayClickListener(this::onDateSelected2);
        calendarDialog.setOnCalendarDayClickListener(this::onDateSelected);
    }
    /**
     * Maps an AI event tag to its cloud service key. Any other tag returns null.
     */
    public final String getCloudServiceName(String serviceName) {
        switch (serviceName) {
            case "animal_recognition":
                return "CLOUD_SERVICE_ANIMAL_RECOGNITION";
            case "outdoor_security":
                return "CLOUD_SERVICE_OUTDOOR_SECURITY";
            case "ai-scene":
                return "CLOUD_SERVICE_AI_MARKET";
            case "ai_summary":
                return "CLOUD_SERVICE_AI_SUMMARY";
            default:
                return null;
        }
    }
    public final void updateDeviceFilterVisibility() {
        // Counts raw deviceList entries, including ones that buildDeviceFilters skips. One device
        // or fewer disables the filter and hides its icon.
        boolean hasDevice = deviceList != null && deviceList.size() > 1;

        View deviceFilterLayout = findViewById(com.tg.message.R.id.device_type_filter_layout);
        if (deviceFilterLayout != null) deviceFilterLayout.setClickable(hasDevice);
        if (deviceFilterIcon != null)
            deviceFilterIcon.setVisibility(hasDevice ? View.VISIBLE : View.GONE);

    }
    @SuppressLint("NotifyDataSetChanged")
    public final void exitEditMode() {
        editMode = false;
        messageAdapter.setEdit(false);
        dateLabel.setVisibility(View.INVISIBLE);
        hideEmptyView();
        deleteLayout.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        bottomLayout.setVisibility(View.VISIBLE);
        // Without the top bar the list has no top margin.
        if (!shouldShowTopBar) {
            // 不显示顶部栏时去掉列表上边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.topMargin = 0;
            recyclerView.setLayoutParams(params);
        }
    }
    public final void onRetryClick(DialogInterface dialog, int which) {
        // Only acts while isRefreshing is set and no load is running.
        if (!isRefreshing || isLoading) {
            return;
        }
        recyclerView.setRefreshing(true);
        loadMessageList();
    }

}
