package com.tg.message.msg;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.ixdevex.icam.core.widget.calendar.CalendarView;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.feature.device.query.DeviceFieldMappingKt;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.MessageFilter_;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageFilterAdapter;
import com.tg.message.adapter.MessageMultiFilter2Adapter;
import com.tg.message.adapter.MessageMultiFilterAdapter;
import com.tg.message.helper.WebViewItemHelper;

import io.objectbox.Box;
import io.reactivex.disposables.Disposable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message list screen with event, device and date filters, paging through PullLoadMoreListener,
 * edit-mode deletion and an ad slot. Many static accessors below exist so helper classes can reach
 * its fields.
 */
public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_MODE = false;
    public static final String LOG_TAG = "TGAdvertLog_MessageFragment";

    protected static final String PARAM_SHOW_TOP_BAR = "PARAM_SHOW_TOP_BAR";

    protected static final String FROM_CAMERA_VIEW = "fromCameraView";

    public static final int RESULT_MESSAGE = 2;

    protected View rootView;

    // UI 组件
    public View bottomLayout;
    public RecyclerView dropDownRecyclerView;
    public CalendarView calendarView;
    public View calendarContainer;
    public View dropDownLayout;
    public PullLoadMoreRecyclerView recyclerView;
    public LinearLayout contentLayout;
    public ImageView statusImage;
    public View eventLayout;
    public View dropDownMsgEventLayout;
    public TextView dateTextView;
    public TextView dateText;
    public TextView dateLabel;
    public DeviceListCallback deviceListCallback;
    public TextView emptyHintView;
    public RecyclerView eventTypeRecyclerView;
    public TextView deviceNameText;
    public ImageView deviceFilterIcon;
    public MessageAdapter messageAdapter;
    public Button actionButton;
    public TextView errorTextView;
    public Button btnFilter;
    public Button btnConfirm;
    public TextView deleteCountText;
    public View deleteLayout;
    public View aiTipsLayout;
    public TextView aiText;
    public TGServiceOpenView serviceOpenView;
    public TGServiceErrorView serviceErrorView;
    public MessageFilterAdapter filterAdapter;
    public MessageMultiFilterAdapter multiFilterAdapter;
    public MessageMultiFilter2Adapter multiFilter2Adapter;

    public TGNativeView nativeAdView;
    public RelativeLayout adContainer;
    public ImageButton backButton;
    public List<DeviceItem> deviceList;
    public View noMessageView;
    public DeviceItem selectedDevice;
    public SentryMessageSimulation.SimulatedMessagePager sentrySimulation;
    public MessageFilter currentFilter;
    public List<String> filterNames;
    // 消息列表
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    public int savedTopMargin;
    public Box<MessageFilter> filterBox;
    // 已选的事件标签
    public final ArrayList<String> selectedTags = new ArrayList<>();
    public final List<String> deviceIdList = new ArrayList<>();
    /**
     * Pages are numbered from 1.
     */
    public int pageIndex = 1;
    public String deviceUuid;
    public LocalDate currentDate;
    public int lastSceneId = -1;
    public boolean isLoading;
    public boolean isDataReady;
    public CharSequence pageTitle;
    // 设备id：是否为Wifi设备
    public final Map<String, Boolean> aiSupportMap = new HashMap<>();
    public final Map<String, String> deviceIdToUuid = new HashMap<>();
    // 支持ai的消息事件
    public final Set<String> aiEventSet = new HashSet<>();
    public int pageNum;
    public LocalDate calendarDate;
    public boolean isRefreshing;
    public Disposable refreshDisposable;
    public Disposable timerDisposable;
    public final List<MessageDataBean.ItemsBean> cachedItems = new ArrayList<>();
    public int selectedDeviceIndex = 0;
    public boolean isFirstLoad = true;
    // 全部可选的消息事件类型
    public final ArrayList<String> defaultMessageTypes = new ArrayList<>();
    // 已选择的设备id
    public final ArrayList<String> selectedDeviceIds = new ArrayList<>();
    public boolean deviceFilterLocked = false;
    public List<String> pendingEvents;
    public String fromSource = "";
    public int displayMode;
    public final List<MessageFilterBean> filterBeans = new ArrayList<>();
    // 事件筛选列表
    public final List<MessageFilterBean> filterBeans2 = new ArrayList<>();
    public final List<AlertMessageFilterBean> alertFilterBeans = new ArrayList<>();
    public final List<String> selectedEventTypes = new ArrayList<>();
    public final List<String> allEvents = new ArrayList<>();
    public boolean editMode = false;
    public int requestSequence;
    // 事件名称
    public String[] eventNameArray = null;
    public String[] deviceItemsCache = null;
    public final List<String> selectedMessageIds = new ArrayList<>();
    public final List<Integer> selectedPositions = new ArrayList<>();
    public long lastRefreshTime = 0;
    public long endTimestamp = 0;
    // WebView 管理
    public final WebViewItemHelper webViewHelper = new WebViewItemHelper();
    // 可用日期
    public final List<LocalDate> availableDates = new ArrayList<>();
    public Disposable loadDisposable;
    public int pageSize = 30;
    public int baseDays = 30;
    /**
     * Runnables posted here run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean isAdLoaded = false;
    public boolean isAdCloseClick = false;
    public boolean isFirstShowAD = true;
    public final Map<String, Map<String, Integer>> eventCountMap = new HashMap<>();
    protected boolean shouldShowTopBar = true;
    protected boolean fromCameraView = true;
    public Runnable pendingRunnable;
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public FilteredMessagePager<MessageDataBean.ItemsBean> messagePager;

    /**
     * Returns null until rootView is set. The cast is unchecked, so a wrong target type fails at
     * the caller.
     */
    private <T extends View> T findViewById(int id) {
        View view = rootView;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    /**
     * True only when tag parses as a JSON object whose key holds value, ignoring case. An empty or
     * null tag gives false.
     */
    public static boolean isContains(String tag, String key, String value) {
        if (StringUtils.isEmpty(tag)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(tag);

        if (jsonObject != null) {
            String deviceId = jsonObject.getString(key);
            if (StringUtils.equalsIgnoreCase(deviceId, value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null bundle is replaced. The topBar flag overwrites any PARAM_SHOW_TOP_BAR already in the
     * caller's bundle, and that same bundle becomes the arguments.
     */
    public static MessageFragment newInstance(Bundle bundle, boolean topBar) {
        MessageFragment fragment = new MessageFragment();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean(PARAM_SHOW_TOP_BAR, topBar);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Posts to the UI thread and uses the application context. When the fragment is detached, the
     * toast is dropped.
     */
    private void showToast(final int resId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() ->
                    Toast.makeText(TGApplicationBase.getApplication(), resId, Toast.LENGTH_SHORT).show());
        }
    }

    public static boolean checkSimulationScene(MessageFragment context) {
        return context.isFilterMode();
    }

    /**
     * 按当前设备加载已保存的事件筛选
     */
    private void loadFilterByDevice() {
        selectedEventTypes.clear();
        allEvents.clear();

        if (filterBox != null) {
            // With no selected device, filters stored under id 0 are used.
            long deviceId = selectedDevice != null ? selectedDevice.id : 0L;
            currentFilter = filterBox.query()
                    .equal(MessageFilter_.deviceId, deviceId)
                    .build()
                    .findFirst();

            if (currentFilter != null) {
                // 解析已保存的选中项
                selectedTags.clear();
                if (!TextUtils.isEmpty(currentFilter.filter)) {
                    // Saved as a comma-separated list. Example: "a, b ,c" with defaults [a,b]
                    // selects [a,b]; c is dropped.
                    String[] tagList = currentFilter.filter.split(",");

                    for (String tag : tagList) {
                        tag = tag.trim();
                        if (defaultMessageTypes.contains(tag)) {
                            selectedEventTypes.add(tag);
                            selectedTags.add(tag);
                        }
                    }
                }
            }
        }

        if (selectedEventTypes.isEmpty()) {
            selectedEventTypes.add("all");
        }

        allEvents.addAll(selectedEventTypes);
    }

    private void onResetClick(View v) {
        resetFilter();
    }

    /**
     * Rebuilds defaultMessageTypes and filterBeans2 from indices into the two parallel arrays.
     * Both arrays must be non-null and of equal, non-zero length, or nothing changes. Index 0
     * yields a bean but is never added to defaultMessageTypes. Indices sharing an event name merge
     * into one bean, and the last value wins in eventExt. Example: indices [0,1,2], names
     * ["A","B","B"], values ["v0","v1","v2"] give defaultMessageTypes [v1,v2] and beans {0,A,v0}
     * and {1,B,v1, eventExt v2}.
     */
    private void applyFilterSelection(List<Integer> selectedIndices) {
        //获取当前筛选项
        if (deviceItemsCache == null || eventNameArray == null || deviceItemsCache.length != eventNameArray.length || deviceItemsCache.length < 1)
            return;

        defaultMessageTypes.clear();
        filterBeans2.clear();

        for (Integer index : selectedIndices) {
            String deviceName = this.deviceItemsCache[index];
            if (index > 0) {
                defaultMessageTypes.add(deviceName);
            }
            String eventName = eventNameArray[index];
            boolean isExists = false;
            for (MessageFilterBean filterBean2 : filterBeans2) {
                if (StringUtils.equals(eventName, filterBean2.name)) {
                    isExists = true;
                    filterBean2.eventExt = deviceName;
                    break;
                }
            }

            if (!isExists) {
                MessageFilterBean dataBean = new MessageFilterBean();
                dataBean.id = index;
                dataBean.name = eventNameArray[index];
                dataBean.event = deviceName;

                // Lock days, save days and status come from the first alert filter whose tag
                // equals the value; unmatched beans keep their defaults.
                for (AlertMessageFilterBean alertFilter : alertFilterBeans) {
                    if (StringUtils.equals(deviceName, alertFilter.getTag())) {
                        dataBean.lockDays = alertFilter.getLock_days();
                        dataBean.saveDays = alertFilter.getSave_days();
                        dataBean.status = alertFilter.getStatus();
                        break;
                    }
                }

                // 添加到新列表
                filterBeans2.add(dataBean);
            }
        }

        TGLog.i(LOG_TAG, "[getMessageFilterEx] eventList = " + filterBeans2);

        // Must run after defaultMessageTypes is rebuilt, since saved tags not in it are dropped.
        // updateActiveEvents then relies on allEvents, which this fills.
        loadFilterByDevice();

        updateActiveEvents();

        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            eventLayout.setVisibility(selectedIndices.isEmpty() ? View.GONE : View.VISIBLE);
        }

        multiFilterAdapter.notifyDataSetChanged();
        multiFilter2Adapter.notifyDataSetChanged();
    }

    public static void setPageNo(MessageFragment instance, int pageNo) {
        instance.pageIndex = pageNo;
    }

    public static PullLoadMoreRecyclerView getPullLoadMoreRecyclerView(MessageFragment instance) {
        return instance.recyclerView;
    }

    /**
     * In edit mode, back only leaves edit mode; otherwise the host activity finishes.
     */
    private void onBackClick(View v) {
        if (editMode) { // 编辑模式下返回应该退出编辑模式
            exitEditMode();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Only leaves edit mode.
     */
    public static void closePage(MessageFragment instance) {
        instance.exitEditMode();
    }

    public static MessageMultiFilterAdapter getMultiFilterAdapter(MessageFragment instance) {
        return instance.multiFilterAdapter;
    }

    public static MessageAdapter getMessageAdapter(MessageFragment instance) {
        return instance.messageAdapter;
    }

    public static void setEventNames(MessageFragment instance, String[] eventList) {
        instance.eventNameArray = eventList;

    }

    /**
     * Loads the native ad.
     */
    public static void triggerUpdate(MessageFragment instance) {
        instance.loadNativeAd2();
    }

    public static void setDeviceList(MessageFragment instance, List list) {
        instance.deviceList = list;
    }

    /**
     * Delegates to resetFilterToAll; it does not set isLoading.
     */
    public static void setLoadingState(MessageFragment instance, boolean isLoading) {
        instance.resetFilterToAll(isLoading);
    }

    public static void updatePageState(MessageFragment instance, int originTop, int curTop) {
        instance.animateMarginTop(originTop, curTop);
    }

    public static Set getAiEventSet(MessageFragment instance) {
        return instance.aiEventSet;
    }

    public static boolean isItemMatched(MessageDataBean messageData, int newLockDays, int newTotalDays) {
        return hasMoreFromServer(messageData, newLockDays, newTotalDays);
    }

    /**
     * Returns the live list, not a copy; callers' changes affect this fragment.
     */
    public static List getSelectedIndices(MessageFragment instance) {
        return instance.selectedPositions;
    }

    /**
     * Only updates the delete button.
     */
    public static void invokeReload(MessageFragment instance) {
        instance.updateDeleteButton();
    }

    public static FilteredMessagePager getMessagePager(MessageFragment instance) {
        return instance.messagePager;
    }

    public static void setFirstLoad(MessageFragment instance, boolean firstLoad) {
        instance.isFirstLoad = firstLoad;
    }

    public static void showToastMessage(MessageFragment instance, String tipMsg) {
        instance.showToast(tipMsg);
    }

    public static void invokeRefresh(MessageFragment instance) {
        instance.refresh();
    }

    /**
     * Resets selectedEventTypes to allEvents and rebuilds selectedTags from it. Same array guard
     * as applyFilterSelection.
     */
    private void updateActiveEvents() {
        if (deviceItemsCache == null || eventNameArray == null || deviceItemsCache.length != eventNameArray.length || deviceItemsCache.length < 1

        )
            return;
        //重置筛选列表 确保每次都是初始状态
        int selectCount = selectedEventTypes.size();
        if (!selectedEventTypes.equals(allEvents)) {
            selectedEventTypes.clear();
            selectedEventTypes.addAll(allEvents);
        }
        safetyGetResources().getColor(R.color.global_customize_main_color);
        // 保存事件名称的集合
        List<String> eventNames;

        // 已选事件数量大于0时重建已选标签
        if (selectCount > 0) {
            selectedTags.clear();
            safetyGetResources().getString(R.string.message_filter_event_symbol);
            // 遍历选中的事件
            List<String> eventValue = Arrays.asList(deviceItemsCache);

            eventNames = new ArrayList<>();
            for (String filter : selectedEventTypes) {
                int selectIndex = eventValue.indexOf(filter);
                String eventName = eventNameArray[selectIndex];

                // 添加事件名称到临时列表（去重）
                if (!eventNames.contains(eventName)) {
                    eventNames.add(eventName);
                }
                // "all" expands to every default type instead of being stored as a tag.
                if (TextUtils.equals(filter, "all")) {
                    selectedTags.addAll(defaultMessageTypes);
                    continue;
                }
                // 添加已选过滤标签
                if (selectIndex > 0) {
                    selectedTags.add(filter);
                }
            }
        }
    }

    //判断数据是否要展示空页面
    private void decideToShowView(boolean isAlert) {
        if (isAlert) {
            String today = DateUtil.getTodayDate();

            // A null currentDate counts as today.
            if (currentDate != null) {
                // Plain string equality, so both sides must use the same yyyy-MM-dd form.
                String targetDate = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
                if (!today.equals(targetDate)) {
                    TGLog.i(LOG_TAG, "decideToShowWitch: not today , show empty");
                    reloadIfAllowed();

                    return;
                }
            }

            ArrayList<String> tempFilterList = new ArrayList<>();

            // An empty tag selection means every default type is checked.
            if (selectedTags == null || selectedTags.isEmpty()) {
                tempFilterList.addAll(defaultMessageTypes);
            } else tempFilterList.addAll(selectedTags);

            for (String filter : tempFilterList) {
                if (!aiEventSet.contains(filter)) {
                    TGLog.i(LOG_TAG, "decideToShowWitch: found not ai type event = " + filter + " , just show empty view");
                    reloadIfAllowed();
                    return;
                }
            }

            ArrayList<String> tempDeviceFilters = new ArrayList<>();

            // An empty device selection means every device in deviceList is checked.
            if (selectedDeviceIds == null || selectedDeviceIds.isEmpty()) {
                if (deviceList != null) {
                    for (DeviceItem device : deviceList) {
                        tempDeviceFilters.add(String.valueOf(device.id));
                    }
                }
            } else tempDeviceFilters.addAll(selectedDeviceIds);

            TGLog.i(LOG_TAG, "decideToShowWitch: tempDeviceFilters = " + tempDeviceFilters);
            TGLog.i(LOG_TAG, "decideToShowWitch: isWifiDeviceMap = " + aiSupportMap);

            if (tempDeviceFilters.size() > 0) {
                for (String filter : tempDeviceFilters) {
                    if (!aiSupportMap.get(filter)) {
                        TGLog.i(LOG_TAG, "decideToShowWitch: found not Wifi device = " + filter + " , just show empty view");
                        reloadIfAllowed();
                        return;
                    }
                }
            }

            List<String> tempFilterList2 = new ArrayList<>();

            for (String filter : tempDeviceFilters) {
                tempFilterList2.add(deviceIdToUuid.get(filter));
            }

            // Pending refresh and timer subscriptions are disposed before the reload starts.
            disposeDisposables();

            reloadIfAllowed();

        } else {
            postRefresh();
        }
    }

    public static int getPageNo(MessageFragment instance) {
        return instance.pageIndex;
    }

    public static String[] getEventNames(MessageFragment instance) {
        return instance.eventNameArray;
    }

    public static String[] getEventValues(MessageFragment instance) {
        return instance.deviceItemsCache;
    }

    public static CalendarView getCalendarView(MessageFragment instance) {
        return instance.calendarView;
    }

    public static boolean checkDateAvailable(MessageFragment instance, LocalDate date) {
        return instance.isDateAvailable(date);
    }

    public static void invokeReloadData(MessageFragment instance) {
        instance.loadMessageList();
    }

    public static List getDeviceIdList(MessageFragment instance) {
        return instance.deviceIdList;
    }

    public static List getCachedItems(MessageFragment instance) {
        return instance.cachedItems;
    }

    public static int getPageNum(MessageFragment instance) {
        return instance.pageNum;
    }

    public static void setFilterSelection(MessageFragment instance, List selectedIndices) {
        instance.applyFilterSelection((List<Integer>) selectedIndices);
    }

    public static List getDeviceList2(MessageFragment instance) {
        return instance.deviceList;
    }

    /**
     * Returns baseDays, not pageSize.
     */
    public static int getPageLimit(MessageFragment instance) {
        return instance.baseDays;
    }

    public static void invokeRefreshCache(MessageFragment instance) {
        instance.hideEmptyView();
    }

    public static List getAlertFilterBeans(MessageFragment instance) {
        return instance.alertFilterBeans;
    }

    public static void invokeDecideToShowView(MessageFragment instance, boolean isAlert) {
        instance.decideToShowView(isAlert);
    }

    /**
     * Simulation is refused while in filter mode.
     */
    private void onSimulationClick(View v) {
        if (isFilterMode()) {
            showToast("模拟场景固定为全部摄像机，请在模拟入口切换场景或关闭");
            return;
        }
        startSimulation(1);
    }

    public static void invokeSaveMessage(MessageFragment instance, String channelId, String timestamp, String srcId, String messageId, long flag, String extra) {
        instance.postShowTip(channelId, timestamp, srcId, messageId, flag, extra);
    }

    public static int getRequestSequence(MessageFragment instance) {
        return instance.requestSequence;
    }

    public static void setIsLoading(MessageFragment instance, boolean isLoading) {
        instance.isLoading = isLoading;
    }

    private void queryDeviceService(String deviceUuid) {
        ServiceInfoHelper.getServiceInfo(deviceUuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> deviceServiceStatusHashMap) {
                TGLog.i(LOG_TAG, "[query][onSuccess] resp = " + deviceServiceStatusHashMap);

                if (deviceServiceStatusHashMap != null) {
                    // The lookup uses the uuid from getDevice, not the argument.
                    DeviceServiceStatusBean statusBean = deviceServiceStatusHashMap.get(MessageFragment.getDevice(MessageFragment.this).uuid);

                    if (statusBean != null) {
                        // 应用设备服务状态
                        DeviceFieldMappingKt.applyService(MessageFragment.getDevice(MessageFragment.this), statusBean);

                        if (!messageItems.isEmpty()) {
                            messageItems.get(0).setAddr("");
                        }

                        if (messageAdapter != null) {
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                String msg = "errorCode = " + errorCode + " , errorInfo = " + errorMsg;
                TGLog.i(LOG_TAG, "[query][onResponseError] " + msg);
            }
        });
    }

    public static String getFromSource(MessageFragment instance) {
        return instance.fromSource;
    }

    /**
     * Returns the ad container.
     */
    public static RelativeLayout getTopBarLayout(MessageFragment instance) {
        return instance.adContainer;
    }

    /**
     * Delegates to deleteMessages.
     */
    public static void invokeLoadFilter(MessageFragment instance) {
        instance.deleteMessages();
    }

    public static void setPageLimit(MessageFragment instance, int pageLimit) {
        instance.baseDays = pageLimit;
    }

    /**
     * Delegates to refreshFilterBeanLockStatus.
     */
    public static void invokeResetFilter(MessageFragment instance) {
        instance.refreshFilterBeanLockStatus();
    }

    private void onCloseClick(View v) {
        exitEditMode();
    }

    public static void setTimerDisposable(MessageFragment instance, Disposable disposable) {
        instance.timerDisposable = disposable;
    }

    public static LocalDate getFilterDate(MessageFragment instance) {
        return instance.currentDate;
    }

    /**
     * Disposes and nulls both subscriptions, so a repeated call does nothing. Any Throwable is
     * swallowed.
     */
    private void disposeDisposables() {
        try {
            if ((refreshDisposable != null) && (!refreshDisposable.isDisposed())) {
                refreshDisposable.dispose();
            }
            refreshDisposable = null;

            if ((timerDisposable != null) && (!timerDisposable.isDisposed())) {
                timerDisposable.dispose();
            }
            timerDisposable = null;

        } catch (Throwable e) {
        }
    }

    public static void invokeUpdateList(MessageFragment instance) {
        instance.refreshErrorViewStatus();
    }

    /**
     * Sets isRefreshing.
     */
    public static void setNeedReload(MessageFragment instance, boolean needReload) {
        instance.isRefreshing = needReload;
    }

    public static void setEventValues(MessageFragment instance, String[] deviceItems) {
        instance.deviceItemsCache = deviceItems;
    }

    public static void invokeSetDeviceName(MessageFragment instance, String deviceName) {
        instance.setDeviceName(deviceName);
    }

    /**
     * Removal is posted to the UI thread, so this may be called from any thread.
     */
    private void closeWebView() {
        TGLog.i(LOG_TAG, "closeWebview");
        TGThreadPool.executeOnUiThread(() -> removeWebBannerItem());
    }

    public static void setDeviceListData(MessageFragment instance, List data) {
        instance.updateDeviceList(data);
    }

    private void onRefreshClick(View v) {
        enterEditMode();
    }

    /**
     * Returns the live message list; changes must be followed by an adapter notify.
     */
    public static List getMessageItems(MessageFragment instance) {
        return instance.messageItems;
    }

    public static void setLoadDisposable(MessageFragment instance, Disposable loadDisposable) {
        instance.loadDisposable = loadDisposable;
    }

    public interface DeviceListCallback {

        List<DeviceItem> getDeviceList();
    }
}
