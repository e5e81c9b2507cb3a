/*
 * Shows a device's alarm messages as a paged list, with a device filter, event-type chips, a date
 * bar and calendar, edit-and-delete mode, ads and inserted popup items. onCreateView calls
 * initView, which reads the arguments, builds the device list from devices with alarm-push
 * permission, wires the adapters and starts ensureDeviceListThenLoadEvents. That leads to
 * fetchFilters, which asks the server for the event tags of the devices in scope, rebuilds the
 * chip lists and then calls loadMessageList. loadMessageList chooses between a locked view, a
 * service-expired view and getMessage, and getMessage pages through loadMessages either directly
 * or through a client-side FilteredMessagePager. The selection state (selectedEventTypes,
 * allEvents, selectedTags, defaultMessageTypes, selectedDeviceIndex and selectedDeviceIds) is
 * shared by every path. resetState must run before any reload from page 1, because it bumps
 * requestSequence so late responses are dropped and clears the isLoading guard.
 */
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import android.util.Log;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.helper.UmengEventReporter;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.MessageHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.Collections;
import java.util.Objects;
import android.annotation.SuppressLint;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.router.TGBusiness;
import com.zaldefen.view.RecyclerViewSpaceItemDecoration;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.welveto.custom.constant.TrackingConstants;
import com.zaldefen.view.ViewAnimFactory;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.message.helper.MessageAdHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Rect;
import androidx.camera.core.u1300;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ixdevex.icam.feat.advert.TGNativeAdBean;
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener;
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView;
import com.tg.message.helper.AdCloseHelper;
import com.tg.message.helper.NativeAdHelper;
import android.graphics.Typeface;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.statistics.BrirolinBizEventReport;
import com.brirolin.module.statistics.BrirolinBizStatisticsConstants;
import com.tg.appcommon.android.ImageUtils;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.network.socket.http.TGHttp;
import io.reactivex.schedulers.Schedulers;
import android.app.AlertDialog;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.module.message.query.ExpiredSentryMessageFilter;
import io.reactivex.Observable;
import java.util.concurrent.TimeUnit;
import com.kizitonwose.calendar.core.CalendarDay;
import com.brirolin.feature.device.query.DevicePaginationResp;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.data.http.entity.MessageTipDataBean;
import com.ixdevex.icam.core.widget.calendar.CalendarExtKt;

public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_MODE = false;
    public static final String LOG_TAG = "TGAdvertLog_MessageFragment";

    /**
     * Argument key read in onCreate to decide whether the top toolbar is shown; onCreate and the
     * three-argument newInstance use the same text as a literal.
     */
    protected static final String PARAM_SHOW_TOP_BAR = "PARAM_SHOW_TOP_BAR";

    /**
     * Argument key read in onCreate into fromCameraView, defaulting to true when absent.
     */
    protected static final String FROM_CAMERA_VIEW = "fromCameraView";

    public static final int RESULT_MESSAGE = 2;

    /**
     * Set in onCreateView and set back to null in onDestroyView. findViewById returns null while
     * it is null, and the async callbacks test it to drop results that arrive after the view is
     * gone.
     */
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
    /**
     * Asked for devices only by initView, and only when no global "ext_event_devices" list exists,
     * so it must be set before onCreateView runs.
     */
    public DeviceListCallback deviceListCallback;
    public TextView emptyHintView;
    public RecyclerView eventTypeRecyclerView;
    public TextView deviceNameText;
    public ImageView deviceFilterIcon;
    /**
     * Built in initView over messageItems itself, so any change to messageItems must be followed
     * by a notify call on this adapter.
     */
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
    /**
     * Device drop-down adapter, created anew by showFilterDropDown for type 1 over filterBeans; it
     * stays null until the drop-down is first opened.
     */
    public MessageFilterAdapter filterAdapter;
    /**
     * Single-row chip adapter. It shares filterBeans2 and selectedEventTypes with
     * multiFilter2Adapter, so both lists are changed in place and both adapters are notified.
     */
    public MessageMultiFilterAdapter multiFilterAdapter;
    /**
     * Expanded multi-select chip adapter over the same lists as multiFilterAdapter; taps on it go
     * to selectFilter.
     */
    public MessageMultiFilter2Adapter multiFilter2Adapter;

    public TGNativeView nativeAdView;
    public RelativeLayout adContainer;
    public ImageButton backButton;
    /**
     * Devices allowed alarm push, minus item types 2, 4, 9 and 16. Device filter position n maps
     * to deviceList.get(n - 1), because position 0 is the "all devices" entry.
     */
    public List<DeviceItem> deviceList;
    public View noMessageView;
    /**
     * The device the page is scoped to, or null for all devices; fetchFilters and
     * showFilterDropDown recompute it from selectedDeviceIndex.
     */
    public DeviceItem selectedDevice;
    /**
     * Simulated page source. loadMessages creates it together with the pager, and resetState
     * clears it.
     */
    public SentryMessageSimulation.SimulatedMessagePager sentrySimulation;
    /**
     * ObjectBox row holding the saved event filter for one device id, where id 0 stands for all
     * devices.
     */
    public MessageFilter currentFilter;
    /**
     * Copy of selectedTags taken on entering simulation, put back by restoreSavedState.
     */
    public List<String> filterNames;
    // 消息列表
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    /**
     * Status bar height in pixels. It is applied as the toolbar or filter bar top margin in
     * initView, and as the list's top margin in edit mode without the top bar.
     */
    public int savedTopMargin;
    /**
     * ObjectBox box of saved filters, taken from the message module in initView.
     */
    public Box<MessageFilter> filterBox;
    // 已选的事件标签
    public final ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Joined with commas as the device-id argument of the day-count query in loadMessageEvents.
     */
    public final List<String> deviceIdList = new ArrayList<>();
    /**
     * One-based number of the next page to request. A successful getMessage sets it to the
     * requested page plus one, and each reload sets it back to 1 before calling resetState.
     */
    public int pageIndex = 1;
    /**
     * Holds the "ext_message_type" argument. When present, initView writes it as the only saved
     * filter row.
     */
    public String deviceUuid;
    /**
     * Day whose messages are listed. It starts as today and is replaced by the "ext_message_date"
     * argument, the calendar or the day arrows.
     */
    public LocalDate currentDate;
    /**
     * Scenario id last entered in simulation, compared in onResume and loadMessageList to detect a
     * changed scenario.
     */
    public int lastSceneId = -1;
    /**
     * True while a getMessage request is in flight. getMessage and onLoadMore return early while
     * it is set, and only resetState or the response clears it.
     */
    public boolean isLoading;
    public boolean isDataReady;
    /**
     * Title text saved on entering simulation and restored on leaving it.
     */
    public CharSequence pageTitle;
    // 设备id：是否为Wifi设备
    public final Map<String, Boolean> aiSupportMap = new HashMap<>();
    /**
     * Device id string to uuid, rebuilt together with aiSupportMap.
     */
    public final Map<String, String> deviceIdToUuid = new HashMap<>();
    // 支持ai的消息事件
    public final Set<String> aiEventSet = new HashSet<>();
    /**
     * Latest frame value of animateMarginTop, read by its end listener to decide whether to go on.
     */
    public int animatedMarginTop;
    /**
     * currentDate saved on entering simulation; restoreSavedState falls back to today when it is
     * null.
     */
    public LocalDate calendarDate;
    /**
     * Set to true when a message request fails and to false on success or reset. onRetryClick acts
     * only while it is true, and the simulation dialog labels its neutral button by it.
     */
    public boolean isRefreshing;
    /**
     * Disposed and cleared by disposeDisposables together with timerDisposable.
     */
    public Disposable refreshDisposable;
    /**
     * Holds the subscription of the full device-list query in ensureDeviceListThenLoadEvents, so
     * disposeDisposables also cancels that query.
     */
    public Disposable timerDisposable;
    /**
     * ai_summary items of the loaded pages. Clicking one moves it to index 0, and it is cleared
     * whenever page 1 is loaded again.
     */
    public final List<MessageDataBean.ItemsBean> cachedItems = new ArrayList<>();
    /**
     * 0 means all devices; n selects deviceList.get(n - 1).
     */
    public int selectedDeviceIndex = 0;
    /**
     * True until the first getMessage response. While it holds, refreshErrorViewStatus does not
     * load, and onResume does not reload an empty list.
     */
    public boolean isFirstLoad = true;
    // 全部可选的消息事件类型
    public final ArrayList<String> defaultMessageTypes = new ArrayList<>();
    // 已选择的设备id
    public final ArrayList<String> selectedDeviceIds = new ArrayList<>();
    /**
     * Set to true when the full device list must be fetched before the filters.
     */
    public boolean deviceFilterLocked = false;
    /**
     * Copy of selectedEventTypes taken on entering simulation.
     */
    public List<String> pendingEvents;
    /**
     * The "ext_message_device_from" argument. The value "ext_message_device_from_preview" switches
     * the page to a single device that shows AI summary messages only.
     */
    public String fromSource = "";
    /**
     * Set to 0 in initView; it selects the toolbar layout there.
     */
    public int displayMode;
    /**
     * Device drop-down entries; entry 0 is "all devices" with id 0.
     */
    public final List<MessageFilterBean> filterBeans = new ArrayList<>();
    // 事件筛选列表
    public final List<MessageFilterBean> filterBeans2 = new ArrayList<>();
    /**
     * Server tag descriptors. After a non-empty fetch, index 0 is a synthetic "all" entry with
     * status 1. A status of 1 means the tag is unlocked and may be requested.
     */
    public final List<AlertMessageFilterBean> alertFilterBeans = new ArrayList<>();
    /**
     * Chip selection as shown. It holds "all" whenever nothing else is picked, and may run ahead
     * of allEvents until the change is applied.
     */
    public final List<String> selectedEventTypes = new ArrayList<>();
    /**
     * The last applied chip selection. updateActiveEvents copies it back into selectedEventTypes,
     * which drops choices that were never applied.
     */
    public final List<String> allEvents = new ArrayList<>();
    /**
     * True between enterEditMode and exitEditMode. showEmptyState and setTips also set it to
     * false.
     */
    public boolean editMode = false;
    /**
     * Bumped by resetState. Each getMessage captures it, so a response whose captured value
     * differs is ignored.
     */
    public int requestSequence;
    // 事件名称
    public String[] eventNameArray = null;
    /**
     * Slot 0 is always "all"; the other slots hold the server tags in server order.
     */
    public String[] eventTagArray = null;
    /**
     * Ids of the checked messages. Ids with the "TGAdvertLog:" prefix are left out of the server
     * delete request.
     */
    public final List<String> selectedMessageIds = new ArrayList<>();
    /**
     * Adapter positions of the checked messages, kept beside selectedMessageIds; deleteMessages
     * removes items by these positions.
     */
    public final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Start of the queried time window in seconds: midnight of the selected day.
     * buildRequestParams reuses it for deleting everything.
     */
    public long lastRefreshTime = 0;
    /**
     * End of the queried window in seconds: now for today, or the last second of a past day.
     */
    public long endTimestamp = 0;
    // WebView 管理
    public final WebViewItemHelper webViewHelper = new WebViewItemHelper();
    // 可用日期
    public final List<LocalDate> availableDates = new ArrayList<>();
    /**
     * Subscription of the running message request; resetState disposes it.
     */
    public Disposable loadDisposable;
    /**
     * Starts at 30, but fetchFilters overwrites it with the lock days of the winning tag.
     * getStartDate uses it as an extra day offset, while getMessage always sends a limit of 30.
     */
    public int pageSize = 30;
    /**
     * Retention days from the tag with the largest save_days. It bounds the calendar marks,
     * isDateAvailable and the day-count query window.
     */
    public int baseDays = 30;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once loadNativeAd2 has rendered the ad; postShowAdRunnable clears it so a refresh can
     * render again.
     */
    public boolean isAdLoaded = false;
    /**
     * Set when the user closes the native ad; with the once-only rule it stops loadNativeAd.
     */
    public boolean isAdCloseClick = false;
    /**
     * True until an ad has been rendered; onActivityRestart sets it back to true.
     */
    public boolean isFirstShowAD = true;
    /**
     * Tag, then date string, to message count, filled by loadMessageEvents and read by
     * showCalendarDialog.
     */
    public final Map<String, Map<String, Integer>> eventCountMap = new HashMap<>();
    /**
     * Read from the arguments in onCreate; it picks the toolbar layout and the list margin in edit
     * mode.
     */
    protected boolean shouldShowTopBar = true;
    protected boolean fromCameraView = true;
    /**
     * The one pending ad-refresh task; schedulePopupRefresh removes it before posting a new one.
     */
    public Runnable pendingRunnable;
    /**
     * Shared by the preview page's calendar and by onDateSelected, which dismisses it after a
     * pick.
     */
    public final CalendarDialog calendarDialog = new CalendarDialog();
    /**
     * Client-side filtered pager for batched requests. It is created lazily by loadMessages, set
     * to null by resetState and by the direct request path, and getMessage and onLoadMore ask it
     * for hasMore.
     */
    public FilteredMessagePager<MessageDataBean.ItemsBean> messagePager;

    /**
     * Looks views up under rootView with an unchecked cast to the caller's type, so a wrong target
     * type fails at the assignment, not here.
     */
    private <T extends View> T findViewById(int id) {
        View view = rootView;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    /**
     * Parses tag as a JSON object and compares the value at key case-insensitively; for example
     * tag {"uuid":"AB"}, key "uuid" and value "ab" give true. Empty tags give false.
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
     * Reuses the caller's bundle, or a new one, and stores the top-bar flag in it before attaching
     * it as the arguments.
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
     * Posts to the UI thread and uses the application context; nothing happens once the fragment
     * is detached.
     */
    private void showToast(final int resId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() ->
                    Toast.makeText(TGApplicationBase.getApplication(), resId, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Static form of isFilterMode, used by the anonymous callbacks to bail out in simulation.
     */
    public static boolean checkSimulationScene(MessageFragment context) {
        return context.isFilterMode();
    }

    /**
     * 按当前设备加载已保存的事件筛选
     */
    private void loadFilterByDevice() {
        // Starts from empty lists so the outcome depends only on the saved row and
        // defaultMessageTypes.
        selectedEventTypes.clear();
        allEvents.clear();

        if (filterBox != null) {
            // Device id 0 is the key for the "all devices" filter row.
            long deviceId = selectedDevice != null ? selectedDevice.id : 0L;
            currentFilter = filterBox.query()
                    .equal(MessageFilter_.deviceId, deviceId)
                    .build()
                    .findFirst();

            if (currentFilter != null) {
                // 解析已保存的选中项
                selectedTags.clear();
                if (!TextUtils.isEmpty(currentFilter.filter)) {
                    // Saved rows may hold ", " separators, as applyEventTypeFilter writes them, so
                    // each part is trimmed before matching.
                    String[] tagList = currentFilter.filter.split(",");

                    for (String tag : tagList) {
                        tag = tag.trim();
                        // Saved tags the server no longer offers are dropped. For example, saved
                        // "body, sound" with offered [body, motion] leaves [body].
                        if (defaultMessageTypes.contains(tag)) {
                            selectedEventTypes.add(tag);
                            selectedTags.add(tag);
                        }
                    }
                }
            }
        }

        // An empty selection always becomes "all", so the chips never show nothing selected.
        if (selectedEventTypes.isEmpty()) {
            selectedEventTypes.add("all");
        }

        // From here allEvents equals selectedEventTypes, which marks this selection as applied.
        allEvents.addAll(selectedEventTypes);
    }

    /**
     * Drops chip choices that were not applied, by copying allEvents back into the selection.
     */
    private void onResetClick(View v) {
        updateActiveEvents();
    }

    /**
     * Rebuilds the chips and the offered tags from indices into eventTagArray and eventNameArray,
     * then restores the saved selection. Nothing happens unless both arrays exist with equal,
     * non-zero lengths. The order matters: filterBeans2 and defaultMessageTypes must be rebuilt
     * before loadFilterByDevice checks saved tags against defaultMessageTypes.
     */
    private void applyFilterSelection(List<Integer> selectedIndices) {
        //获取当前筛选项
        if (eventTagArray == null || eventNameArray == null || eventTagArray.length != eventNameArray.length || eventTagArray.length < 1)
            return;

        // Both lists are cleared before the loop, so the outcome depends only on selectedIndices.
        defaultMessageTypes.clear();
        filterBeans2.clear();

        // An index outside the arrays throws here; fetchFilters passes indices from
        // mapTagsToIndices, which are always in range.
        for (Integer index : selectedIndices) {
            String eventTag = this.eventTagArray[index];
            // Index 0 is "all" and is never added to the offered tags.
            if (index > 0) {
                defaultMessageTypes.add(eventTag);
            }
            String eventName = eventNameArray[index];
            boolean isExists = false;
            // A second tag with an existing name is merged into the first chip as its eventExt.
            // With names [All, Person, Person] and tags [all, body, human], one "Person" chip
            // carries event body and eventExt human.
            for (MessageFilterBean filterBean2 : filterBeans2) {
                if (StringUtils.equals(eventName, filterBean2.name)) {
                    isExists = true;
                    filterBean2.eventExt = eventTag;
                    break;
                }
            }

            // New chips take their lock days, save days and status from the alertFilterBeans entry
            // with the same tag; a tag with no such entry keeps the bean's defaults.
            if (!isExists) {
                MessageFilterBean dataBean = new MessageFilterBean();
                dataBean.id = index;
                dataBean.name = eventNameArray[index];
                dataBean.event = eventTag;

                for (AlertMessageFilterBean alertFilter : alertFilterBeans) {
                    if (StringUtils.equals(eventTag, alertFilter.getTag())) {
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

        // Brings back this device's saved selection, now checked against the rebuilt
        // defaultMessageTypes.
        loadFilterByDevice();

        // Turns the restored selection into selectedTags for the next request.
        updateActiveEvents();

        // In preview mode the event bar's visibility is left alone.
        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            eventLayout.setVisibility(selectedIndices.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // Both chip adapters read filterBeans2, so each needs a full redraw after the rebuild.
        multiFilterAdapter.notifyDataSetChanged();
        multiFilter2Adapter.notifyDataSetChanged();
    }

    /**
     * This and the many static helpers below each read or set one member of the given instance, or
     * forward to one of its methods, for use by the anonymous callbacks.
     */
    public static void setPageNo(MessageFragment instance, int pageNo) {
        instance.pageIndex = pageNo;
    }

    public static PullLoadMoreRecyclerView getRecyclerView(MessageFragment instance) {
        return instance.recyclerView;
    }

    /**
     * In edit mode, back leaves edit mode instead of closing the screen.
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

    public static void exitEditModeOf(MessageFragment instance) {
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

    public static void invokeLoadNativeAd2(MessageFragment instance) {
        instance.loadNativeAd2();
    }

    public static void setDevices(MessageFragment instance, List list) {
        instance.deviceList = list;
    }

    public static void invokeResetFilterToAll(MessageFragment instance, boolean loadMessages) {
        instance.resetFilterToAll(loadMessages);
    }

    public static void invokeAnimateMarginTop(MessageFragment instance, int originTop, int curTop) {
        instance.animateMarginTop(originTop, curTop);
    }

    public static Set getAiTypeFilters(MessageFragment instance) {
        return instance.aiEventSet;
    }

    /**
     * Forwards to hasMoreFromServer; getMessage passes the requested page and a page size of 30
     * here.
     */
    public static boolean isItemMatched(MessageDataBean messageData, int newLockDays, int newTotalDays) {
        return hasMoreFromServer(messageData, newLockDays, newTotalDays);
    }

    public static List getSelectedPositions(MessageFragment instance) {
        return instance.selectedPositions;
    }

    public static void invokeUpdateDeleteButton(MessageFragment instance) {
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
        instance.onRefresh();
    }

    /**
     * Copies the applied selection (allEvents) back into selectedEventTypes, then rebuilds
     * selectedTags from it. "all" expands to every offered tag, and any other tag found at an
     * index above 0 is added as is. The count is taken before the copy, so a selection that was
     * empty at call time leaves selectedTags unchanged. Nothing happens unless the name and tag
     * arrays exist with equal, non-zero lengths.
     */
    private void updateActiveEvents() {
        if (eventTagArray == null || eventNameArray == null || eventTagArray.length != eventNameArray.length || eventTagArray.length < 1

        )
            return;
        //重置筛选列表 确保每次都是初始状态
        int selectCount = selectedEventTypes.size();
        // List equality compares order, so the same tags in another order are still replaced by
        // allEvents' order.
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
            List<String> eventValue = Arrays.asList(eventTagArray);

            // Display names are collected without duplicates, one per selected tag.
            eventNames = new ArrayList<>();
            for (String filter : selectedEventTypes) {
                // Each selected tag is looked up by position in eventTagArray; slot 0 is "all".
                int selectIndex = eventValue.indexOf(filter);
                String eventName = eventNameArray[selectIndex];

                // 添加事件名称到临时列表（去重）
                if (!eventNames.contains(eventName)) {
                    eventNames.add(eventName);
                }
                // "all" adds every offered tag. For example, allEvents [all] with offered [body,
                // sound] gives selectedTags [body, sound].
                if (TextUtils.equals(filter, "all")) {
                    selectedTags.addAll(defaultMessageTypes);
                    continue;
                }
                // 添加已选过滤标签
                if (selectIndex > 0) {
                    // Tags at index 0 are skipped, so the literal "all" is never sent as a message
                    // type.
                    selectedTags.add(filter);
                }
            }
        }
    }

    //判断数据是否要展示空页面
    private void decideToShowView(boolean isAlert) {
        // Handles an empty list. It checks that the day is today, that every tag in scope is an AI
        // tag and that every device in scope supports AI. Every exit of this branch ends in
        // reloadIfAllowed and so in loadAlarmTip; passing all checks only adds disposeDisposables
        // before it.
        if (isAlert) {
            String today = DateUtil.getTodayDate();

            if (currentDate != null) {
                // Both sides are compared as ISO dates, so the check depends on
                // DateUtil.getTodayDate using the same format.
                String targetDate = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
                if (!today.equals(targetDate)) {
                    TGLog.i(LOG_TAG, "decideToShowWitch: not today , show empty");
                    reloadIfAllowed();

                    return;
                }
            }

            // The tags in scope are the chosen tags, or every offered tag when none are chosen.
            ArrayList<String> tempFilterList = new ArrayList<>();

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

            // The devices in scope are the chosen device ids, or the id of every listed device
            // when none are chosen.
            ArrayList<String> tempDeviceFilters = new ArrayList<>();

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
                    // A device missing from aiSupportMap counts as not supporting AI.
                    if (!Boolean.TRUE.equals(aiSupportMap.get(filter))) {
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

            // Cancels the running refresh and the device-list query before asking for the alarm
            // tip.
            disposeDisposables();

            reloadIfAllowed();

        } else {
            // With false, the list is shown through postRefresh instead of the empty-state path.
            postRefresh();
        }
    }

    public static int getPageNo(MessageFragment instance) {
        return instance.pageIndex;
    }

    public static String[] getEventNames(MessageFragment instance) {
        return instance.eventNameArray;
    }

    public static String[] getEventTags(MessageFragment instance) {
        return instance.eventTagArray;
    }

    public static CalendarView getCalendarView(MessageFragment instance) {
        return instance.calendarView;
    }

    public static boolean checkDateAvailable(MessageFragment instance, LocalDate date) {
        return instance.isDateAvailable(date);
    }

    public static void invokeLoadMessageList(MessageFragment instance) {
        instance.loadMessageList();
    }

    public static List getDeviceIdList(MessageFragment instance) {
        return instance.deviceIdList;
    }

    public static List getCachedItems(MessageFragment instance) {
        return instance.cachedItems;
    }

    public static int getAnimatedMarginTop(MessageFragment instance) {
        return instance.animatedMarginTop;
    }

    public static void setFilterSelection(MessageFragment instance, List selectedIndices) {
        instance.applyFilterSelection((List<Integer>) selectedIndices);
    }

    public static List getDeviceList2(MessageFragment instance) {
        return instance.deviceList;
    }

    public static int getBaseDays(MessageFragment instance) {
        return instance.baseDays;
    }

    public static void invokeHideEmptyView(MessageFragment instance) {
        instance.setEmptyViewVisibility(false);
    }

    public static List getAlertFilterBeans(MessageFragment instance) {
        return instance.alertFilterBeans;
    }

    public static void invokeDecideToShowView(MessageFragment instance, boolean isAlert) {
        instance.decideToShowView(isAlert);
    }

    private void onSimulationClick(View v) {
        if (isFilterMode()) {
            showToast("模拟场景固定为全部摄像机，请在模拟入口切换场景或关闭");
            return;
        }
        startSimulation(1);
    }

    public static void invokePostShowTip(MessageFragment instance, String channelId, String timestamp, String srcId, String messageId, long flag, String extra) {
        instance.postShowTip(channelId, timestamp, srcId, messageId, flag, extra);
    }

    public static int getRequestSequence(MessageFragment instance) {
        return instance.requestSequence;
    }

    public static void setLoading(MessageFragment instance, boolean isLoading) {
        instance.isLoading = isLoading;
    }

    /**
     * Asks for the service status of one uuid and merges the entry of the selected device into
     * that device through applyService. The selected device must be non-null when the reply
     * arrives, since it is dereferenced to pick the map entry. Errors are only logged.
     */
    private void queryDeviceService(String deviceUuid) {
        ServiceInfoHelper.getServiceInfo(deviceUuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> deviceServiceStatusHashMap) {
                TGLog.i(LOG_TAG, "[query][onSuccess] resp = " + deviceServiceStatusHashMap);

                if (deviceServiceStatusHashMap != null) {
                    DeviceServiceStatusBean statusBean = deviceServiceStatusHashMap.get(MessageFragment.getDevice(MessageFragment.this).uuid);

                    if (statusBean != null) {
                        // 应用设备服务状态
                        DeviceFieldMappingKt.applyService(MessageFragment.getDevice(MessageFragment.this), statusBean);

                        // Once the status is merged, the first list item's address is blanked and
                        // the list is redrawn.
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

    public static RelativeLayout getAdContainer(MessageFragment instance) {
        return instance.adContainer;
    }

    public static void invokeDeleteMessages(MessageFragment instance) {
        instance.deleteMessages();
    }

    public static void setBaseDays(MessageFragment instance, int baseDays) {
        instance.baseDays = baseDays;
    }

    public static void invokeRefreshFilterBeanLockStatus(MessageFragment instance) {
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
     * Disposes and forgets both subscriptions. Exceptions are swallowed so teardown can call this
     * without care.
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

    public static void invokeRefreshErrorViewStatus(MessageFragment instance) {
        instance.refreshErrorViewStatus();
    }

    public static void setRefreshing(MessageFragment instance, boolean refreshing) {
        instance.isRefreshing = refreshing;
    }

    public static void setEventTags(MessageFragment instance, String[] eventTags) {
        instance.eventTagArray = eventTags;
    }

    public static void invokeSetDeviceName(MessageFragment instance, String deviceName) {
        instance.setDeviceName(deviceName);
    }

    /**
     * The banner removal touches the adapter, so it is run through TGThreadPool's UI-thread
     * executor.
     */
    private void closeWebView() {
        TGLog.i(LOG_TAG, "closeWebview");
        TGThreadPool.executeOnUiThread(() -> removeWebBannerItem());
    }

    public static void setDeviceListData(MessageFragment instance, List data) {
        instance.updateDeviceList(data);
    }

    private void onEnterEditModeClick(View v) {
        enterEditMode();
    }

    public static List getMessageItems(MessageFragment instance) {
        return instance.messageItems;
    }

    public static void setLoadDisposable(MessageFragment instance, Disposable loadDisposable) {
        instance.loadDisposable = loadDisposable;
    }

    /**
     * Supplies a device list when no global one was stored.
     */
    public interface DeviceListCallback {

        List<DeviceItem> getDeviceList();
    }

    /**
     * When it equals 1, a tap on a message only marks the play position and opens nothing.
     */
    public int currentPage;

    /**
     * The text says "delete all" when nothing is checked and shows the count otherwise; confirming
     * runs confirmDelete, and cancel does nothing.
     */
    private void onDeleteClick(View view) {
        String message = safetyGetResources().getString(R.string.message_delete_dialog_all);
        if (!selectedMessageIds.isEmpty()) {
            message = safetyGetResources().getString(R.string.text_sure_delete_item, selectedMessageIds.size());
        }
        if (getActivity() != null) {
            new TGAlertDialog(getActivity()).builder().setMessage(message)
                    .setPositiveButton(ResourcesUtil.getString(R.string.message_sure), v -> confirmDelete())
                    .setNegativeButton(ResourcesUtil.getString(R.string.brirolin_cancel), v -> {}).show();
        }
    }

    public static DeviceItem getDevice(MessageFragment fragment) {
        return fragment.selectedDevice;
    }

    public static void setPageSize(MessageFragment fragment, int pageSize) {
        fragment.pageSize = pageSize;
    }

    /**
     * Counts the returned items (a null list counts as 0) and lets
     * FilteredMessagePager.serverHasMore decide from that count, the page, the page size and the
     * server's next, total pages and total items fields.
     */
    public static boolean hasMoreFromServer(MessageDataBean result, int page, int pageSize) {
        int serverItemCount = result.getItems() == null ? 0 : result.getItems().size();
        return FilteredMessagePager.serverHasMore(
                serverItemCount,
                page,
                pageSize,
                result.getNext(),
                result.getTotal_pages(),
                result.getTotal_items()
        );
    }

    public static LocalDate lockStartDateOf(MessageFragment fragment) {
        return fragment.getStartDate();
    }

    public static void showEmptyStateOf(MessageFragment fragment) {
        fragment.showEmptyState();
    }

    public static View getNoMessageView(MessageFragment fragment) {
        return fragment.noMessageView;
    }

    /**
     * Toggles one chip of the expanded list and applies the result. With [all] selected, tapping a
     * chip whose event is body and eventExt human gives [body, human]; tapping it again empties
     * the list, which falls back to [all]. Tapping "all" while "all" is already selected does
     * nothing.
     */
    private void selectFilter(int position, int top) {
        MessageFilterBean bean = multiFilterAdapter.getItemById(position);
        if ((bean != null && bean.event != null && bean.event.equals("all") && selectedEventTypes.contains("all"))) {
            return;
        }

        // Choosing the ai_summary chip is reported as an event-type click.
        if ((bean != null && bean.event != null && bean.event.equals("ai_summary"))) {
            BadgeHelper.getInstance().reportSpm("message.alert_eventtype");
        }
        // The old concrete tags are cleared; applyEventTypeFilter rebuilds them once the change is
        // applied.
        selectedTags.clear();
        // Any concrete pick ends the "all" state.
        if (selectedEventTypes.contains("all")) {
            selectedEventTypes.remove("all");
        }
        // The chip's eventExt partner is removed together with its main tag.
        if (bean.event != null && selectedEventTypes.contains(bean.event)) {
            selectedEventTypes.remove(bean.event);
            if (!StringUtils.isEmpty(bean.eventExt) && selectedEventTypes.contains(bean.eventExt)) {
                selectedEventTypes.remove(bean.eventExt);
            }
        } else if (position != 0) {
            if (bean.event != null) {
                selectedEventTypes.add(bean.event);
                if (!StringUtils.isEmpty(bean.eventExt) && !selectedEventTypes.contains(bean.eventExt)) {
                    selectedEventTypes.add(bean.eventExt);
                }
            } else {
                // A chip with no event tag clears the selection, which then falls back to "all".
                selectedEventTypes.clear();
            }
        } else {
            // Position 0 is the "all" chip, so picking it clears every concrete tag.
            selectedEventTypes.clear();
        }
        if (selectedEventTypes.isEmpty()) {
            selectedEventTypes.add("all");
        }
        // Position 0 changes every chip; otherwise only the tapped chip and the "all" chip at 0
        // change.
        if (position == 0) {
            multiFilterAdapter.notifyDataSetChanged();
            multiFilter2Adapter.notifyDataSetChanged();
        } else {
            multiFilterAdapter.notifyItemChanged(position);
            multiFilter2Adapter.notifyItemChanged(position);
            multiFilterAdapter.notifyItemChanged(0);
            multiFilter2Adapter.notifyItemChanged(0);
        }
        applyEventTypeFilter();
    }

    public static boolean isFragmentAlive(MessageFragment fragment) {
        return fragment.isActivityAlive();
    }

    public static void updateEditStateOf(MessageFragment fragment, boolean enabled) {
        fragment.editButton.setEnabled(enabled);
    }

    /**
     * Runs showContent from the list's message queue, after the current work; it is skipped once
     * the activity is finishing or gone.
     */
    private void postRefresh() {
        if (!isActivityAlive()) return;
        if (recyclerView == null) return;

        recyclerView.post(() -> {
            showContent();
        });
    }

    /**
     * In simulation the date is fixed and only a toast shows; otherwise the calendar opens.
     */
    private void onDateClick(View view) {
        if (isFilterMode()) {
            showToast("\u6a21\u62df\u6570\u636e\u65e5\u671f\u56fa\u5b9a\u4e3a2026-10-26");
            return;
        }
        showCalendarDialog();
    }

    public static List<String> getSelectedMessageIds(MessageFragment fragment) {
        return fragment.selectedMessageIds;
    }

    /**
     * Clears the message list and shows the empty state when the selected device, or every
     * device of the list, lacks the alarm push permission.
     */
    private boolean blockIfNoPermission(String scene) {
        // Simulation is never blocked by device permissions.
        if (isFilterMode()) return false;
        boolean fromPreview = StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview");
        boolean selectedDeviceNoPermission = selectedDevice != null
                && !DevicePermissionManager.canAlarmPush(selectedDevice);
        // With no device selected, a null list or a list with no alarm-push device counts as all
        // blocked; null entries are skipped.
        boolean allDevicesNoPermission = selectedDevice == null
                && (deviceList == null
                || deviceList.stream()
                .filter(Objects::nonNull)
                .noneMatch(DevicePermissionManager::canAlarmPush));
        // Callers must stop when this returns true, since the lists, chips and adapter have
        // already been emptied.
        if (selectedDeviceNoPermission || allDevicesNoPermission) {
            Log.d("DevicePermission", "MessageFragment " + scene + " blocked, show empty messages uuid="
                    + (selectedDevice == null ? "" : selectedDevice.uuid) + ", fromPreview=" + fromPreview);
            // Filter lists are cleared too, so no chips from an earlier scope remain.
            filterBeans2.clear();
            defaultMessageTypes.clear();
            alertFilterBeans.clear();
            messageItems.clear();
            cachedItems.clear();
            if (messageAdapter != null) {
                messageAdapter.release();
                messageAdapter.notifyDataSetChanged();
            }
            if (recyclerView != null) {
                recyclerView.setPullLoadMoreCompleted();
            }
            showEmptyState();
            // Marks the first load as done, so onResume's reload of an empty list and
            // refreshErrorViewStatus's load may run later.
            isFirstLoad = false;
            return true;
        }
        return false;
    }

    public static void loadFilters(MessageFragment fragment) {
        fragment.fetchFilters();
    }

    /**
     * Rebuilds the event-type filters from the server's tag list for the devices in scope, then
     * loads messages. Preview mode asks for the selected device's uuid only, and stops early when
     * that device lacks permission or its AI summary service has expired. Otherwise the scope is
     * selectedDeviceIndex, minus devices without alarm push. A non-empty reply fills the name and
     * tag arrays, alertFilterBeans, aiEventSet and the retention days before applyFilterSelection
     * and loadMessageList. An empty reply resets to "all" and loads; a failed one resets without
     * loading.
     */
    private void fetchFilters() {
        if (isFilterMode()) return;
        String result_device_ids = "";
        // Preview keeps the incoming device's uuid as the request scope, since the device list
        // scope below is not used for it.
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            result_device_ids = selectedDevice == null ? "" : selectedDevice.uuid;
            if (blockIfNoPermission("getEvents")) return;
            if (selectedDevice != null && selectedDevice.isAISummaryServiceExpired()) {
                updateServiceExpiredView(true, "5");
                return;
            }
        }

        filterBeans2.clear();
        // The selected device is always recomputed from the index, so a device chosen elsewhere
        // without updating the index is lost here.
        selectedDevice = null;
        if (selectedDeviceIndex > 0) {
            selectedDevice = deviceList.get(selectedDeviceIndex - 1);
        }

        defaultMessageTypes.clear();
        // Requests cover the one chosen device, or every listed device when none is chosen.
        ArrayList<DeviceItem> selectedDeviceList = new ArrayList<>(deviceList);
        if (selectedDevice != null) {
            selectedDeviceList.clear();
            selectedDeviceList.add(selectedDevice);
        }
        // Devices without alarm push are dropped before their uuids are joined.
        selectedDeviceList.removeIf(deviceItem -> !DevicePermissionManager.canAlarmPush(deviceItem));
        // With no permitted device left, the page is emptied through blockIfNoPermission and
        // nothing is requested.
        if (selectedDeviceList.isEmpty()) {
            blockIfNoPermission("getEvents-empty-device-list");
            return;
        }

        String params = "";
        // The uuids are joined by commas without spaces; for example "a" and "b" give "a,b".
        for (DeviceItem item : selectedDeviceList) {
            if (!StringUtils.isEmpty(params)) {
                params += ",";
            }
            params += item.uuid;
        }
        TGLog.i(LOG_TAG, "[getMessageFilter] params = " + params);
        String deviceUUID = params;
        // In preview the single device's uuid replaces the joined list.
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            deviceUUID = result_device_ids;
        }
        // Cleared before the request, so the old descriptors are gone even if the request fails.
        alertFilterBeans.clear();
        final String requestDeviceIds = deviceUUID;
        DeviceMessageQuery.queryFilters(deviceUUID).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<List<AlertMessageFilterBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(RxResponse<List<AlertMessageFilterBean>> result) {
                // Replies are dropped in simulation, after the view is destroyed, or once the
                // activity is finishing.
                if (checkSimulationScene(MessageFragment.this)) return;
                if (MessageFragment.this.rootView == null) return;
                if (result.isSuccess) {
                    if (!isFragmentAlive(MessageFragment.this)) return;
                    List<AlertMessageFilterBean> list = result.content;
                    TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess ...");
                    List<String> tagStrings = new ArrayList<>();
                    // No tags: the filters reset to "all" and the calendar lock dates are set from
                    // the current baseDays and start date before decideToShowView.
                    if (list == null || list.isEmpty()) {
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess EMPTY");
                        invokeResetFilterToAll(MessageFragment.this, true);
                        getCalendarView(MessageFragment.this).setLastLockDate(MessageHelper.getPreviousDate(getBaseDays(MessageFragment.this)));
                        getCalendarView(MessageFragment.this).setPreLockDate(lockStartDateOf(MessageFragment.this));
                        invokeDecideToShowView(MessageFragment.this, true);

                    } else {
                        // Hold the save and lock days of the chosen tag; 0 means no tag had save
                        // days above 0.
                        int lockDay = 0;
                        int saveDay = 0;
                        int index = 1;
                        // One more slot than the reply, because slot 0 holds "all".
                        setEventNames(MessageFragment.this, new String[list.size() + 1]);
                        setEventTags(MessageFragment.this, new String[list.size() + 1]);
                        getEventNames(MessageFragment.this)[0] = safetyGetResources().getString(R.string.message_filter_type_all);
                        getEventTags(MessageFragment.this)[0] = "all";

                        // The synthetic "all" descriptor has status 1, so it is never treated as
                        // locked.
                        AlertMessageFilterBean allBean = new AlertMessageFilterBean();
                        allBean.setTag("all");
                        allBean.setTag_name(safetyGetResources().getString(R.string.message_filter_type_all));
                        allBean.setStatus(1);
                        allBean.setLock_days(0);
                        allBean.setSave_days(0);
                        getAlertFilterBeans(MessageFragment.this).add(allBean);

                        getAiTypeFilters(MessageFragment.this).clear();
                        for (AlertMessageFilterBean bean : list) {
                            // In preview only the ai_summary tag decides the retention days; the
                            // larger save_days wins and brings its lock days along.
                            if (StringUtils.equalsIgnoreCase(getFromSource(MessageFragment.this), "ext_message_device_from_preview")) {
                                if (StringUtils.equalsIgnoreCase(bean.getTag(), "ai_summary") && bean.getSave_days() > saveDay) {
                                    saveDay = bean.getSave_days();
                                    lockDay = bean.getLock_days();
                                    TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess ...saveDay2 = " + saveDay + ",lockDay2 = " + lockDay);

                                }
                            } else {
                                // Otherwise the tag with the largest save_days sets both values.
                                // For example, body (save 7, lock 3) and sound (save 30, lock 0)
                                // give baseDays 30 and pageSize 0.
                                if (bean.getSave_days() > saveDay) {
                                    saveDay = bean.getSave_days();
                                    lockDay = bean.getLock_days();
                                }
                            }
                            // AI-type tags are collected for decideToShowView's "AI only" check.
                            if (bean.isAiType()) {
                                getAiTypeFilters(MessageFragment.this).add(bean.getTag());
                            }
                            TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess get " + bean.getTag() + " ==> " + bean.getTag_name() + " | " + bean.getTag_type());
                            tagStrings.add(bean.getTag());
                            getEventNames(MessageFragment.this)[index] = bean.getTag_name();
                            getEventTags(MessageFragment.this)[index] = bean.getTag();
                            index++;
                        }
                        // When a tag had save days, they and their lock days replace the defaults
                        // and move the calendar's lock dates.
                        if (saveDay != 0) {
                            setBaseDays(MessageFragment.this, saveDay);
                            setPageSize(MessageFragment.this, lockDay);
                            getCalendarView(MessageFragment.this).setLastLockDate(MessageHelper.getPreviousDate(getBaseDays(MessageFragment.this)));
                            getCalendarView(MessageFragment.this).setPreLockDate(lockStartDateOf(MessageFragment.this));
                        }

                        // alertFilterBeans then holds the "all" descriptor followed by the
                        // server's list.
                        getAlertFilterBeans(MessageFragment.this).addAll(list);
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess aiTypeFilters " + getAiTypeFilters(MessageFragment.this));
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess tagStrings " + tagStrings);
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess eventNameArr " + getEventNames(MessageFragment.this));
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess eventTagArr " + getEventTags(MessageFragment.this));

                        // Every returned tag is selected as offered, plus index 0, so every tag
                        // gets a chip.
                        List<Integer> selectedIndices = mapTagsToIndicesOf(MessageFragment.this, tagStrings);
                        setFilterSelection(MessageFragment.this, selectedIndices);
                        invokeLoadMessageList(MessageFragment.this);
                    }
                    // defaultMessageTypes is replaced by the raw tag list; after an empty reply
                    // this leaves it empty.
                    getTagList(MessageFragment.this).clear();
                    getTagList(MessageFragment.this).addAll(tagStrings);
                    // The title names a device only when the request scope is one uuid;
                    // setDeviceName shows "all devices" for a list.
                    if (!getTagList(MessageFragment.this).isEmpty()) {
                        invokeSetDeviceName(MessageFragment.this, requestDeviceIds);
                    }
                } else {
                    // A failed reply shows the error and falls back to "all" without loading
                    // messages.
                    if (!isFragmentAlive(MessageFragment.this)) return;
                    TGLog.i(LOG_TAG, "[getMessageFilter] onError = " + result.errorMsg);
                    TGToast.showToast("Error on request filter: errorCode = " + result.errorMsg);
                    invokeResetFilterToAll(MessageFragment.this, false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (checkSimulationScene(MessageFragment.this)) return;
                if (MessageFragment.this.rootView == null) return;
                if (!isFragmentAlive(MessageFragment.this)) return;
                TGLog.i(LOG_TAG, "[getMessageFilter] onError throwable = " + throwable);
                invokeResetFilterToAll(MessageFragment.this, false);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * True only while an activity is attached and neither finishing nor destroyed.
     */
    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public static Map<String, Map<String, Integer>> getEventCountMap(MessageFragment fragment) {
        return fragment.eventCountMap;
    }

    /**
     * Turns tags into sorted, distinct indices of eventTagArray, always with 0 for "all". For
     * example, tags [all, body, sound] and events [sound, x, body] give [0, 2, 1], then [0, 1, 2];
     * "x" is dropped. Bad arrays give an empty list.
     */
    private List<Integer> mapTagsToIndices(List<String> selectedEvents) {
        if (eventTagArray == null || eventNameArray == null || eventTagArray.length != eventNameArray.length) {
            return new ArrayList<>();
        }
        int arrayLength = eventTagArray.length;
        if (arrayLength < 1) {
            return new ArrayList<>();
        }
        List<String> eventTagList = Arrays.asList(eventTagArray);
        List<Integer> indices = new ArrayList<>();
        indices.add(0); // Always include "ALL" option

        for (String event : selectedEvents) {
            // indexOf returns the first match, so a tag listed twice maps to its first slot.
            int eventIndex = eventTagList.indexOf(event);
            if (eventIndex != -1) {
                indices.add(eventIndex);
            }
        }
        // The HashSet removes duplicates and the sort restores ascending order.
        List<Integer> uniqueIndices = new ArrayList<>(new HashSet<>(indices));
        Collections.sort(uniqueIndices);
        return uniqueIndices;
    }

    public static MessageMultiFilter2Adapter getMultiFilter2Adapter(MessageFragment fragment) {
        return fragment.multiFilter2Adapter;
    }

    public static void refreshEmptyViewOf(MessageFragment fragment) {
        fragment.updateEmptyView(false);
    }

    public static void setFilterPanelShownOf(MessageFragment fragment, boolean shown) {
        fragment.dropDownLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public static List<Integer> mapTagsToIndicesOf(MessageFragment fragment, List<String> list) {
        return fragment.mapTagsToIndices(list);
    }

    public static boolean isInEditMode(MessageFragment fragment) {
        return fragment.editMode;
    }

    public static void refreshServiceViewsOf(MessageFragment fragment) {
        fragment.updateServiceSupport();
    }

    public static void refreshFilterViewsOf(MessageFragment fragment) {
        fragment.updateFilterArrow();
    }

    public static int getCurrentPage(MessageFragment fragment) {
        return fragment.currentPage;
    }

    /**
     * Moves the list to another day within today and the start date. Dates outside that range are
     * ignored.
     */
    private void loadMessagesForDate(LocalDate date) {
        if (isFilterMode()) {
            showToast("\u6a21\u62df\u6570\u636e\u65e5\u671f\u56fa\u5b9a\u4e3a2026-10-26\uff0c\u8bf7\u5728\u6a21\u62df\u5165\u53e3\u5207\u6362\u573a\u666f");
            return;
        }
        if (date != null && !date.isAfter(LocalDate.now()) && !date.isBefore(getStartDate())) {
            // A date for which isDateAvailable holds lies in the locked part of the range: the
            // locked view shows and no messages are fetched.
            if (isDateAvailable(date)) {
                currentDate = date;
                setDateText(dateTextView, dateText, date);
                showLockedView();
                if (deviceList != null && !deviceList.isEmpty()) {
                    // Picking a locked day is reported together with the stored user id.
                    BadgeHelper.getInstance().reportSpm("Alert_CalendarLock");
                    UmengEventReporter.getInstance()
                            .reportUserIdEvent("message-list-event", "Alert_CalendarLock",
                                    String.valueOf(PreferenceUtil.getInt(requireContext(), "pre_user_id")));
                }
            } else {
                // Any other date in range hides the calendar and the service views, then reloads
                // from page 1.
                calendarView.setVisibility(View.GONE);
                serviceOpenView.setVisibility(View.GONE);
                updateServiceExpiredView(false, "2");
                currentDate = date;
                setDateText(dateTextView, dateText, date);
                // resetState runs before the list is cleared, so a late response from the old day
                // is dropped.
                pageIndex = 1;
                resetState();
                resetMessageList();
                recyclerView.setRefreshing(true);
                recyclerView.scrollToTop();
                loadMessageList();
            }
        }
    }

    private static final String TAG = "TGAdvertLog_MessageFragment";

    /**
     * Reads the arguments, finds the views, builds the device and filter lists, creates the
     * adapters and listeners, then starts the filter load through ensureDeviceListThenLoadEvents.
     * It runs from onCreateView after rootView is inflated, so every lookup below depends on it.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void initView() {
        // Read again here, in the same way as in onCreateView.
        fromSource = getArguments() != null ? getArguments().getString("ext_message_device_from", "") : "";
        displayMode = 0;

        View backToolbar = findViewById(com.tg.message.R.id.back_toolbar);
        if (backToolbar != null) {
            backToolbar.setOnClickListener(this::onBackClick);
        }

        TextView deviceNameTextView = findViewById(com.tg.message.R.id.device_name);
        if (deviceNameTextView != null) {
            deviceNameTextView.setText(com.welveto.custom.R.string.warning_msg);
        }

        aiTipsLayout = findViewById(com.tg.message.R.id.ll_message_bug_ai_tips);
        btnConfirm = findViewById(com.tg.message.R.id.buy_super_ai);

        contentLayout = findViewById(com.tg.message.R.id.ll_message_empty);
        emptyHintView = findViewById(com.tg.message.R.id.tv_message_empty);
        aiText = findViewById(com.tg.message.R.id.tv_ai_text);

        ImageView typeFilterArrow = findViewById(com.tg.message.R.id.iv_message_filter_type_arrow);
        deviceFilterIcon = findViewById(com.tg.message.R.id.tv_message_filter_device_name_arrow);

        backButton = findViewById(com.tg.message.R.id.btn_message_deleted);
        dateLabel = findViewById(com.tg.message.R.id.btn_message_deleted_cancel);

        bottomLayout = findViewById(com.tg.message.R.id.message_list_filter_toolbar);
        calendarContainer = findViewById(com.tg.message.R.id.message_content_layout);
        deleteLayout = findViewById(com.tg.message.R.id.message_delete_layout);

        actionButton = findViewById(com.tg.message.R.id.btn_message_delete_layout_del);
        deleteCountText = findViewById(com.tg.message.R.id.tv_message_delete_layout_num);

        initAdViews();
        // Starts from the app's own status bar dimension and uses the system one when it is found.
        savedTopMargin = (int) safetyGetResources().getDimension(R.dimen.status_bar_height);
        int resourceId = safetyGetResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            savedTopMargin = safetyGetResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout topToolbar = findViewById(com.tg.message.R.id.toolbar);

        // With the top bar and mode 0, the toolbar gets the status bar margin and the filter bar
        // sits below it. Otherwise the filter bar sits below the play layout.
        if (shouldShowTopBar) {
            if (displayMode == 0) {
                if (topToolbar != null) {
                    topToolbar.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) topToolbar.getLayoutParams();
                params.topMargin = savedTopMargin;
                topToolbar.setLayoutParams(params);

                RelativeLayout.LayoutParams bottomParams =
                        (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                bottomParams.addRule(RelativeLayout.BELOW, com.tg.message.R.id.toolbar);
                bottomLayout.setLayoutParams(bottomParams);
            } else {
                if (topToolbar != null) {
                    topToolbar.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams bottomParams =
                        (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

                bottomParams.addRule(RelativeLayout.BELOW, com.tg.message.R.id.message_play_layout);
                bottomLayout.setLayoutParams(bottomParams);
            }
        } else {
            if (topToolbar != null) {
                topToolbar.setVisibility(View.GONE);
            }
            if (displayMode == 0) {
                RelativeLayout.LayoutParams bottomParams =
                        (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                bottomParams.topMargin = savedTopMargin;
                bottomLayout.setLayoutParams(bottomParams);
            }

            RelativeLayout.LayoutParams bottomParams =
                    (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomParams.addRule(RelativeLayout.BELOW, com.tg.message.R.id.message_play_layout);
            bottomLayout.setLayoutParams(bottomParams);
        }
        // An "ext_event_message" argument copies its uuid into the selected device, so the
        // "ext_message_device" argument must come with it, and then the device's services are
        // queried.
        selectedDevice = getArguments() != null ? (DeviceItem) getArguments().getParcelable("ext_message_device") : null;
        boolean enableFilter = getArguments() != null ? getArguments().getBoolean("ext_message_device_enable", false) : false;
        MessageDataBean.ItemsBean itemsBean = getArguments() != null ? (MessageDataBean.ItemsBean) getArguments().getParcelable("ext_event_message") : null;
        if (itemsBean != null) {
            selectedDevice.uuid = itemsBean.getUuid();
            queryDeviceService(itemsBean.getUuid());
        }
        // With "ext_message_device_enable" set, the body tag starts as a chosen tag.
        if (enableFilter) {
            selectedTags.add("body");
        }
        // Devices come from the global "ext_event_devices" list first, then from
        // deviceListCallback, then an empty list.
        List<DeviceItem> deviceList = (List<DeviceItem>) TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");
        if (deviceList == null) {
            DeviceListCallback callback = deviceListCallback;
            if (callback != null) {
                deviceList = callback.getDeviceList();
            }
            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }
        }
        if (this.deviceList == null) {
            this.deviceList = new ArrayList<>();
        } else {
            this.deviceList.clear();
        }
        // Only devices allowed alarm push are kept.
        List<DeviceItem> filteredDeviceList = DevicePermissionManager.filterAlarmPushDevices(deviceList);
        if (!filteredDeviceList.isEmpty()) {
            Log.d("DevicePermission", "MessageFragment init devices origin=" + deviceList.size()
                    + ", filtered=" + filteredDeviceList.size());
        }
        if (!filteredDeviceList.isEmpty()) {
            for (int i = 0; i < filteredDeviceList.size(); i++) {
                // Item types 2, 4, 9 and 16 are left out of the message device list.
                if (filteredDeviceList.get(i).itemType != 2
                        && filteredDeviceList.get(i).itemType != 4
                        && filteredDeviceList.get(i).itemType != 9
                        && filteredDeviceList.get(i).itemType != 16) {
                    this.deviceList.add(filteredDeviceList.get(i));
                }
            }
        }
        // A selected device without permission is replaced by the first listed device, or by null,
        // except in preview, which keeps it.
        if (selectedDevice != null && !DevicePermissionManager.canAlarmPush(selectedDevice)) {
            Log.d("DevicePermission", "MessageFragment current device blocked uuid=" + selectedDevice.uuid);
            if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
                selectedDevice = this.deviceList.isEmpty() ? null : this.deviceList.get(0);
            }
        }
        // Entry 0 is "all devices" with id 0.
        filterBeans.clear();
        MessageFilterBean beanAll = new MessageFilterBean();
        beanAll.id = 0L;
        beanAll.name = safetyGetResources().getString(com.welveto.custom.R.string.device_all);
        filterBeans.add(beanAll);
        if (this.deviceList == null) {
            this.deviceList = new ArrayList<>();
        }

        aiSupportMap.clear();
        TGLog.i(TAG, "[onCreate] all devices --> ");
        // Positions start at 1 to line up with the drop-down, where 0 is "all devices".
        int i = 1;
        for (DeviceItem device : this.deviceList) {
            if (device.itemType == 16) {
                continue;
            }
            TGLog.i(TAG, "[onCreate]       [" + device.uuid + "] [" + device.id + "] " + device.name);
            aiSupportMap.put(String.valueOf(device.id), isSupportShowAIEntry(device));
            deviceIdToUuid.put(String.valueOf(device.id), device.uuid);
            MessageFilterBean deviceBean = new MessageFilterBean();
            deviceBean.id = device.id;
            deviceBean.name = device.name;
            filterBeans.add(deviceBean);
            // Finds the selected device's drop-down position by uuid.
            if (selectedDevice != null && TextUtils.equals(device.uuid, selectedDevice.uuid)) {
                selectedDeviceIndex = i;
            }
            i++;
        }
        TGLog.i(TAG, "[onCreate] isSupportAIDeviceMap = " + aiSupportMap);
        TGLog.i(TAG, "[onCreate] id2UuidMap = " + deviceIdToUuid);

        recyclerView = findViewById(com.tg.message.R.id.pull_load_more_recyclerview);
        if (recyclerView != null) {
            recyclerView.setLinearLayout();
        }

        int spaceSize = getResources().getDimensionPixelSize(com.module.commonui.R.dimen.dp_5);
        recyclerView.addItemDecoration(new RecyclerViewSpaceItemDecoration(spaceSize));

        // The adapter receives messageItems itself, so later list changes only need a notify call.
        messageAdapter = new MessageAdapter(
                mActivity,
                selectedDevice,
                this.deviceList,
                webViewHelper,
                messageItems
        );
        recyclerView.setAdapter(messageAdapter);

        recyclerView.setOnPullLoadMoreListener(this);
        dropDownLayout = findViewById(com.tg.message.R.id.drop_down_recycler_view_layout);
        eventLayout = findViewById(com.tg.message.R.id.fl_event);
        dropDownMsgEventLayout = findViewById(com.tg.message.R.id.dropDownMsgEvent);
        dropDownRecyclerView = findViewById(com.tg.message.R.id.drop_down_recycler_view);
        // The device drop-down is a three-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        dropDownRecyclerView.setLayoutManager(gridLayoutManager);
        initRecyclerViews();
        // Both callbacks pass (position, id): the single row goes to toggleEventFilter, the
        // expanded list to selectFilter.
        multiFilterAdapter.setClickListener((position, id) -> toggleEventFilter(position, id));
        multiFilter2Adapter.setClickListener((position, id) -> selectFilter(position, id));
        deviceNameText = findViewById(com.tg.message.R.id.tv_message_filter_device_name);
        dateTextView = findViewById(com.tg.message.R.id.tv_message_filter_type);
        serviceErrorView = findViewById(com.tg.message.R.id.error_lock_service);
        serviceOpenView = findViewById(com.tg.message.R.id.error_open_service);

        updateServiceSupport();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        webViewHelper.setOnWebViewClickListener(this::closeWebView);
        deviceNameText.setTag(1);
        View deviceFilterLayout = findViewById(com.tg.message.R.id.device_type_filter_layout);
        if (deviceFilterLayout != null) {
            deviceFilterLayout.setOnClickListener(this::onToolbarClick);
        }
        // The bar shows the selected date; a tap opens the calendar.
        View eventFilterBar = findViewById(com.tg.message.R.id.layout_message_filter_type);
        if (eventFilterBar != null) {
            eventFilterBar.setOnClickListener(this::onDateClick);
        }
        // A tap on the drop-down's backdrop closes it and drops unapplied chip changes.
        dropDownLayout.setOnClickListener(this::resetSelectedEvents);
        filterBox = (Box<MessageFilter>) TGBusiness.getMessageModule().getMessageFilter();
        deviceUuid = getArguments() != null ? getArguments().getString("ext_message_type", null) : null;
        // An "ext_message_type" argument clears every saved filter and stores it as the filter of
        // the current device, or of id 0.
        if (deviceUuid != null) {
            filterBox.removeAll();
            currentFilter = new MessageFilter();
            currentFilter.deviceId = (selectedDevice != null) ? selectedDevice.id : 0;
            currentFilter.filter = deviceUuid;
            filterBox.put(currentFilter);
        }
        // An "ext_message_date" argument in ISO form overrides today.
        String dateString = getArguments() != null ? getArguments().getString("ext_message_date", null) : null;
        if (dateString != null) {
            LocalDate localDate = LocalDate.parse(dateString);
            if (localDate != null) {
                currentDate = localDate;
            }
        }
        String name = getArguments() != null ? getArguments().getString("ext_message_device_name", null) : null;
        String id = getArguments() != null ? getArguments().getString("ext_message_device_id", null) : null;
        String uuid = getArguments() != null ? getArguments().getString("ext_message_device_uuid", null) : null;
        // A selected device with no name argument becomes the only chosen id and titles the page.
        if (selectedDevice != null && name == null) {
            String idString = String.valueOf(selectedDevice.id);
            if (!selectedDeviceIds.contains(idString)) {
                selectedDeviceIds.add(idString);
            }
            deviceNameText.setText(selectedDevice.name);
            deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
            updateFilterArrow();
        } else if (name != null && id != null) {
            // The passed device applies when no uuid is given or the uuid belongs to a listed device
            boolean isUuidValid = TextUtils.isEmpty(uuid);
            if (!isUuidValid) {
                for (DeviceItem deviceItem : this.deviceList) {
                    if (TextUtils.equals(deviceItem.uuid, uuid)) {
                        isUuidValid = true;
                        break;
                    }
                }
            }
            if (!isUuidValid) {
                name = null;
            }
            // A uuid argument that matches no listed device clears both the name and the id.
            String validId = isUuidValid ? id : null;
            if (validId != null && !selectedDeviceIds.contains(validId)) {
                selectedDeviceIds.add(validId);
            }
            deviceNameText.setText(name);
            deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
            updateFilterArrow();
        }
        // The adapter shares selectedMessageIds, so clearing that list here also clears the
        // adapter's checks.
        messageAdapter.setSelectedList(selectedMessageIds);

        messageAdapter.setOnMessageItemListener(new MessageAdapter.OnMessageItemListener() {
            @Override
            public void onCheckedChange(int position, String item, boolean isChecked) {
                if (MessageFragment.checkSimulationScene(MessageFragment.this)) {
                    return;
                }
                // Checking adds the id and its position; unchecking removes them only when the id
                // is present.
                if (isChecked) {
                    TGLog.i("TGAdvertLog_NativeAdHelper", "onCheckedChange " + item + ", position " + position);
                    MessageFragment.getSelectedMessageIds(MessageFragment.this).add(item);
                    MessageFragment.getSelectedPositions(MessageFragment.this).add(position);
                } else if (MessageFragment.getSelectedMessageIds(MessageFragment.this).contains(item)) {
                    MessageFragment.getSelectedMessageIds(MessageFragment.this).remove(item);
                    if (MessageFragment.getSelectedPositions(MessageFragment.this).contains(position)) {
                        // The cast makes remove work by value, not by index.
                        MessageFragment.getSelectedPositions(MessageFragment.this).remove((Integer) position);
                    }
                }
                MessageFragment.invokeUpdateDeleteButton(MessageFragment.this);
            }

            @Override
            public void onAnyItemLongClick() {
                boolean isFromPreview = StringUtils.equalsIgnoreCase(MessageFragment.getFromSource(MessageFragment.this),
                        "ext_message_device_from_preview");
                // Preview mode has no edit mode, so long-press does nothing there.
                if (isFromPreview) {
                    return;
                }
                // Long-press enters edit mode, or leaves it when already in it.
                boolean inEditMode = MessageFragment.isInEditMode(MessageFragment.this);
                if (!inEditMode) {
                    MessageFragment.enterEditModeOf(MessageFragment.this);
                } else {
                    MessageFragment.exitEditModeOf(MessageFragment.this);
                }
            }

            @Override
            public void onClick(int position) {
                if (MessageFragment.checkSimulationScene(MessageFragment.this)) {
                    MessageFragment.showToastMessage(MessageFragment.this, "模拟消息仅用于分页验证，不进入播放");
                    return;
                }

                // The position indexes messageItems directly, so it must match the adapter's
                // current position.
                MessageDataBean.ItemsBean item = (MessageDataBean.ItemsBean) MessageFragment.getMessageItems(MessageFragment.this)
                        .get(position);
                DeviceItem tempDevice = MessageFragment.getDevice(MessageFragment.this);
                String authKey;
                // With no selected device, the device whose uuid matches the item supplies the
                // key; the last match wins, and when none matches the device stays null and the
                // key empty.
                if (MessageFragment.getDevice(MessageFragment.this) == null) {
                    authKey = "";
                    for (DeviceItem device : (List<DeviceItem>) MessageFragment.getDevices(MessageFragment.this)) {
                        if (device == null
                                || device.uuid == null
                                || item == null
                                || item.getUuid() == null) {
                            continue;
                        }
                        if (device.uuid.equals(item.getUuid())) {
                            authKey = device.des_key;
                            tempDevice = device;
                        }
                    }
                } else {
                    authKey = MessageFragment.getDevice(MessageFragment.this).des_key;
                }
                // The adapter's blur position for this item is passed on to the open call.
                int blurPosition = MessageFragment.getMessageAdapter(MessageFragment.this).getMessageBlurPosition(position);
                // When currentPage is 1, a tap only moves the play marker.
                if (MessageFragment.getCurrentPage(MessageFragment.this) == 1) {

                    MessageFragment.getMessageAdapter(MessageFragment.this).setCurrentPlayIndex(position);
                    return;
                }
                // An ai_summary item is moved to the front of cachedItems, and its device is added
                // to deviceList when missing.
                if (StringUtils.equalsIgnoreCase(item.getTag(), "ai_summary")) {
                    if (MessageFragment.getCachedItems(MessageFragment.this).contains(item)) {
                        MessageFragment.getCachedItems(MessageFragment.this).remove(item);
                    }
                    MessageFragment.getCachedItems(MessageFragment.this).add(0, item);
                    if (MessageFragment.getDevices(MessageFragment.this) == null) {
                        MessageFragment.setDevices(MessageFragment.this, new ArrayList<>());
                    }
                    if (MessageFragment.getDevices(MessageFragment.this).isEmpty()
                            || !MessageFragment.getDevices(MessageFragment.this).contains(tempDevice)) {
                        MessageFragment.getDevices(MessageFragment.this).add(tempDevice);
                    }
                    TGBusiness.getMessageModule().onMessageItemClick(
                            MessageFragment.this.getActivity(),
                            item,
                            tempDevice,
                            authKey,
                            blurPosition
                    );
                } else {
                    TGBusiness.getMessageModule().onMessageItemClick(
                            MessageFragment.this.getActivity(),
                            item,
                            tempDevice,
                            authKey,
                            blurPosition
                    );
                }
                MessageFragment.getMessageAdapter(MessageFragment.this).setCurrentPlayIndex(position);
            }

        });

        TGLog.d(TAG, "onCreate end getEvents start");
        // Starts the device list or filter load, which ends in the first message load.
        ensureDeviceListThenLoadEvents();

        initCalendarControl();
        initCalendarView();
        // The edit button starts hidden, and its tap enters edit mode.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onEnterEditModeClick);
        dateLabel.setOnClickListener(this::onCloseClick);
        actionButton.setOnClickListener(this::onDeleteClick);
        updateDeviceFilterVisibility();
        setDateText(dateTextView, dateText, currentDate);
        updateFilterArrow();
        bindErrorRetryButton();
        bindViewClicks();
    }

    /**
     * AI entries are offered only for devices that are not battery, lock-bell or lamp devices, and
     * only when the app module is present.
     */
    public boolean isSupportShowAIEntry(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        IAppModule appModule = TGBusiness.getAppModule();
        if (appModule == null) {
            return false;
        }
        return !appModule.isBatteryDevice(deviceItem)
                && !appModule.isLockBell(deviceItem)
                && !appModule.isLamp(deviceItem);
    }

    /**
     * Lets loadNativeAd load again after an activity restart, even if the ad was closed.
     */
    public void onActivityRestart() {
        isFirstShowAD = true;
    }

    /**
     * True while the page is in simulation and holds saved real-data state; restoreSavedState
     * clears it.
     */
    public boolean hasSavedState;

    public View loadingView;

    public ImageView tipIcon;

    /**
     * Returns true when the key was used to leave edit mode.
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
        // Only the two flags are read here; all other arguments are read in onCreateView and
        // initView.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shouldShowTopBar = getArguments().getBoolean("PARAM_SHOW_TOP_BAR", true);
            fromCameraView = getArguments().getBoolean("fromCameraView",true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.tg.message.R.layout.activity_message_new, container, false);

        // Set before initView so the "ext_message_date" argument can override it there.
        currentDate = LocalDate.now();
        fromSource = getArguments() != null ? getArguments().getString("ext_message_device_from", "") : "";

        // Ads are attached to the activity except in preview mode.
        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            MessageAdHelper.getInstance().attachActivity(requireActivity());
        }

        // initView builds the list before the refresh spinner is turned on.
        initView();
        initExtras();
        recyclerView.setRefreshing(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Bumps requestSequence so responses arriving after destroy are ignored.
        resetState();
        super.onDestroy();

        if (messageAdapter != null) {
            messageAdapter.release();
        }

        disposeDisposables();
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView makes findViewById return null and makes the callbacks that test
        // rootView return early.
        resetState();
        btnFilter = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadMore() {
        TGLog.i("TGAdvertLog_MessageFragment", "[onLoadMore]");

        // One request at a time: a load in flight blocks further pages.
        if (isLoading) return;
        // Once the pager is exhausted, the footer stops and load-more is turned off without a
        // request.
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
        // Page 1 and resetState come first; otherwise the isLoading guard could block the reload.
        pageIndex = 1;

        resetState();
        loadMessageList();
    }

    @Override
    public void onResume() {
        super.onResume();

        //重新设置一下activity
        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            // The ad helper is attached to the resumed activity again.
            MessageAdHelper.getInstance().attachActivity(requireActivity());
        }

        TGLog.i("TGAdvertLog_MessageFragment", "[onResume] firstLoad = " + isFirstLoad);
        boolean currentFilterMode = isFilterMode();
        if (messageAdapter != null) {
            // Entering or leaving simulation, or changing the scenario, while away clears the list
            // and reloads from page 1.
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

        // The simple class name of the last activity shows whether the user came back from the
        // cloud service page.
        Activity activity = TGApplicationBase.getAppLifecycleCallbacks().getLastActivity();
        boolean fromCloudPage = activity != null && activity.getClass().getSimpleName().equals("CloudServiceActivity");
        if (fromCloudPage) {
            TGLog.i("TGAdvertLog_MessageFragment", "[onResume] returned from CloudServiceActivity, refreshing tag lock status");
            refreshTagLockStatus();
        }

        // An empty list is reloaded on resume after the first load, unless the tag lock refresh
        // above was chosen.
        if (!isFirstLoad && !fromCloudPage) {
            TGLog.i("TGAdvertLog_MessageFragment", "[onResume] not first load, current list size = " + messageItems.size());
            if (messageItems.size() < 1) {
                TGLog.i("TGAdvertLog_MessageFragment", "[onResume] try to reload message list");
                pageIndex = 1;
                resetState();
                loadMessageList();
            }
        }

        // Native ads are shown outside simulation and preview; otherwise the ad container is
        // hidden.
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

        // The banner advert is closed on stop, except in preview.
        if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            MessageAdHelper.getInstance().closeBannerAdvert();
        }
    }

    public void setDeviceListCallback(DeviceListCallback callback) {
        this.deviceListCallback = callback;
    }

    /**
     * Opens the outdoor security service for the selected device, or for the first device that
     * offers it.
     */
    public final void onOutdoorSecurityClick(View v) {
        DeviceItem device = selectedDevice;
        if (device == null) {
            device = getServiceDevice("CLOUD_SERVICE_OUTDOOR_SECURITY");
        }
        if (device != null) {
            SpmHelper.openServiceByMessage(requireActivity(), device, "CLOUD_SERVICE_OUTDOOR_SECURITY");
        }
    }

    /**
     * Saves simulation as on with the scenario in listener[0], leaves edit mode, clears the list
     * and reloads from page 1.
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
     * Tells the service entry view which services the selected device offers; it does nothing with
     * no selected device.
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

    public final void postMessageListRefresh() {
        if (recyclerView != null) {
            recyclerView.post(this::hideLoadingView);
        }
    }

    public final void postCalendarRefresh() {
        if (recyclerView != null) recyclerView.post(this::showEmptyState);
    }

    /**
     * Falls back to one "all" chip with no offered tags: applyFilterSelection with [0] leaves
     * defaultMessageTypes empty. It does nothing in simulation.
     */
    public final void resetFilterToAll(boolean loadMessages) {
        if (isFilterMode()) return;
        eventNameArray = new String[]{safetyGetResources().getString(R.string.message_filter_type_all)};
        eventTagArray = new String[]{"all"};
        applyFilterSelection(Collections.singletonList(0));
        recyclerView.setPullLoadMoreCompleted();
        // With loadMessages set, the empty-list path of decideToShowView runs.
        if (loadMessages) decideToShowView(true);
    }

    public final void onTipCloseClick(View view) {
        dropDownMsgEventLayout.setVisibility(View.GONE);
        expandEventIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns "" when the selection is empty or "all"; otherwise the selected AI tag whose
     * descriptor status is not 1. The outer loop keeps going, so with [ai_summary,
     * animal_recognition] both locked, the result is animal_recognition.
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
        for (String eventTag : selectedAiTags) {
            for (AlertMessageFilterBean filter : alertFilterBeans) {
                // A selected AI tag with no descriptor is never returned.
                if (filter.getTag().equals(eventTag) && filter.getStatus() != 1) {
                    matchedTag = eventTag;
                    break;
                }
            }
        }

        return matchedTag != null ? matchedTag : "";
    }

    /**
     * In preview the filter bar, toolbar and chip row are hidden and the day stepper is shown; the
     * content is moved below it once layout has run.
     */
    public final void initCalendarControl() {
        View calendarControl = findViewById(com.tg.message.R.id.calendarControl);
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

                // Posted so the layout params exist before the rule is changed.
                calendarContainer.post(
                        () -> layoutBelowCalendar());
            } else {
                calendarControl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the ad helper for the list's native ad, unless the once-only rule holds, the user
     * closed the ad and this is not the first show. Loading hands over to loadNativeAd2, showing
     * hides the AI empty image, and a failure hides the ad container. Exceptions are logged.
     */
    public final void loadNativeAd() {
        TGLog.i("TGAdvertLog_MessageFragment", "loadNativeAd  isAdCloseOnce =" + MessageAdHelper.getInstance().isShowAdOnce("message_list_native") + ",isAdCloseClick =" + isAdCloseClick + ",是否显示广告(消息列表底部) = " + (!MessageAdHelper.getInstance().isShowAdOnce("message_list_native") || !isAdCloseClick || isFirstShowAD));
        //当isShowAdOnce =true 且 isAdCloseClick =true并且不是第一次显示广告
        //就不需要再加载广告了
        if (MessageAdHelper.getInstance().isShowAdOnce("message_list_native") && isAdCloseClick && !isFirstShowAD) {
            // All three conditions must hold to skip.
            return;
        }

        try {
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
                    MessageFragment.invokeLoadNativeAd2(MessageFragment.this);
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
                public void onAdLoadFail(@NonNull String errorCode, @NonNull String errorMessage) {
                    TGLog.d("onAdLoadFail");
                    MessageFragment.getAdContainer(MessageFragment.this).setVisibility(View.GONE);
                    MessageFragment.toggleEmptyState(MessageFragment.this, false);
                }
            }, 100, false);
        } catch (Exception e) {
            TGLog.e("TGAdvertLog_MessageFragment", "加载广告失败 失败原因 =" + e.getMessage());
        }
    }

    /**
     * Returns false as written. Callers branch on it to choose between the simulation paths and
     * the real-data paths.
     */
    public final boolean isFilterMode() {
        return false;
    }

    /**
     * Preview: a locked AI summary shows the expired view; otherwise messages load. Other pages
     * check the selected AI tag against the selected device and load only when it is not locked
     * and the first load is over.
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
            // Stays false when no AI tag is locked, which hides the expired view.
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
                // During the first load the running request is left to finish on its own.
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

        // LocalDate is written in ISO form on API 26 and later; Date uses yyyy-MM-dd; anything
        // else goes through String.valueOf, so a null date shows "null".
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
     * Earliest date that may be picked. Preview uses baseDays plus pageSize (at least 1), lamps
     * use 7 and other devices 30. For example, baseDays 30 and pageSize 7 in preview give
     * getPreviousDate(36), and a lamp gives getPreviousDate(6).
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
        // Always closes the device drop-down first.
        dropDownLayout.setVisibility(View.GONE);
        Drawable arrow;
        // The arrow shows only with more than one device; its color marks whether a single device
        // is chosen.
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

    /**
     * Scrolls the list to the top on its next message, if the activity is still alive.
     */
    public final void scrollToTopIfNeeded() {
        if (!isActivityAlive() || recyclerView == null) return;
        recyclerView.post(this::refreshListView);
    }

    /**
     * Clears isAdLoaded so loadNativeAd2 may render the refreshed ad.
     */
    public final void postShowAdRunnable() {
        isAdLoaded = false;
        TGLog.d("TGAdvertLog_MessageFragment", "Posting delayed runnable at " + System.currentTimeMillis());
        loadNativeAd();
    }

    public final void onMarginAnimationUpdate(ValueAnimator animation) {
        animatedMarginTop = (Integer) animation.getAnimatedValue();
    }

    /**
     * true shows the AI sentry empty view and hides the plain empty image and hint; false does the
     * opposite.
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
     * Animates bottomLayout's top margin from fromMarginTop to marginTop over 100 ms. Each frame's value is
     * stored through onMarginAnimationUpdate, which the end listener reads back.
     */
    public final void animateMarginTop(int fromMarginTop, final int marginTop) {
        ViewAnimFactory numberAddAnim = new ViewAnimFactory();
        numberAddAnim.setView(bottomLayout);
        ObjectAnimator animator = ObjectAnimator.ofInt(numberAddAnim, "marginTop", fromMarginTop, marginTop);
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
                if (MessageFragment.getAnimatedMarginTop(MessageFragment.this) != marginTop) {
                    // Runs another 100 ms pass from the last frame value until that value equals
                    // the target.
                    MessageFragment.invokeAnimateMarginTop(MessageFragment.this, MessageFragment.getAnimatedMarginTop(MessageFragment.this), marginTop);
                } else {
                    MessageFragment.getBottomLayout(MessageFragment.this).clearAnimation();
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

    public ImageView expandEventIcon;

    // ---------- 基础设置 ----------
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spaceSize;

        public SpaceItemDecoration(int space) {
            this.spaceSize = space;
        }

        /**
         * Every side gets the full space, so neighbouring items end up two spaces apart, for
         * example 10dp for 5dp.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spaceSize;
            outRect.right = spaceSize;
            outRect.bottom = spaceSize;
            outRect.top = spaceSize;
        }
    }

    /**
     * Rebuilds the device drop-down entries and the AI and uuid maps from deviceList, and finds
     * the selected device again by uuid.
     */
    public final void buildDeviceFilters() {
        filterBeans.clear();

        MessageFilterBean allDevice = new MessageFilterBean();
        allDevice.id = 0L;
        allDevice.name = safetyGetResources().getString(R.string.device_all);
        filterBeans.add(allDevice);

        // Both maps are rebuilt from scratch, so devices that left the list disappear from them.
        aiSupportMap.clear();
        deviceIdToUuid.clear();
        // The index returns to "all" unless the selected device is found below.
        selectedDeviceIndex = 0;

        if (deviceList != null) {   // 设备列表
            int position = 1;
            for (DeviceItem item : deviceList) {
                if (item == null || item.itemType == 16) continue;
                aiSupportMap.put(String.valueOf(item.id), isSupportShowAIEntry(item));
                deviceIdToUuid.put(String.valueOf(item.id), item.uuid);

                MessageFilterBean bean = new MessageFilterBean();
                bean.id = item.id;
                bean.name = item.name;
                filterBeans.add(bean);

                // The list's instance replaces the selected device, so later lookups use the fresh
                // object.
                if (selectedDevice != null && TextUtils.equals(item.uuid, selectedDevice.uuid)) {
                    selectedDeviceIndex = position;
                    selectedDevice = item;
                }
                position++;
            }

            // A found device becomes the only chosen id and the title.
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
                // The drop-down is redrawn only when it shows devices (type 1).
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles a chip of the single row, as selectFilter does for the expanded list, then applies
     * the result. The first argument is the adapter position, so 0 is the "all" chip.
     */
    public final void toggleEventFilter(int allTypeId, int position) {
        MessageFilterBean messageFilterBean = multiFilterAdapter.getItemById(allTypeId);
        if (messageFilterBean != null && messageFilterBean.event.equals("all") && selectedEventTypes.contains("all")) {
            return;
        }
        if(messageFilterBean != null && messageFilterBean.event.equals("ai_summary")){
            BadgeHelper.getInstance().reportSpm("message.alert_eventtype");
        }
        selectedTags.clear();

        if (selectedEventTypes.contains("all")) {
            selectedEventTypes.remove("all");
        }
        // The chip's eventExt partner goes in and out together with its main tag.
        if (selectedEventTypes.contains(messageFilterBean.event)) {
            selectedEventTypes.remove(messageFilterBean.event);
            if (!StringUtils.isEmpty(messageFilterBean.eventExt) && selectedEventTypes.contains(messageFilterBean.eventExt)) {
                selectedEventTypes.remove(messageFilterBean.eventExt);
            }
        } else {
            if (allTypeId == 0) {
                selectedEventTypes.clear();
            } else {
                selectedEventTypes.add(messageFilterBean.event);
                if (!StringUtils.isEmpty(messageFilterBean.eventExt) && !selectedEventTypes.contains(messageFilterBean.eventExt)) {
                    selectedEventTypes.add(messageFilterBean.eventExt);
                }
            }
        }

        // An empty selection falls back to "all".
        if (selectedEventTypes.isEmpty()) {
            selectedEventTypes.add("all");
        }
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

    /**
     * Writes request statistics onto btnFilter when that button exists.
     */
    public final void updateStatsButton() {
        if (btnFilter == null) return;
        if (!isFilterMode()) {
            String stats = messagePager == null ? "\n点击查看统计"
                    : "\n返回" + messagePager.getTotalReceived() + " / 合格" + messagePager.getTotalAccepted()
                    + " / 过滤" + messagePager.getTotalFiltered()
                    + "\n已请求" + messagePager.getRequestCount() + "次 / 缓存" + messagePager.getBufferedCount() + "条";
            btnFilter.setText("真实数据 · 请求统计" + stats);
        } else {
            String stats = messagePager == null ? ""
                    : "\n已取" + messagePager.getFetchedPages() + "批 / 缓存" + messagePager.getBufferedCount()
                    + "条 / 已显示" + messageItems.size() + "条";
            btnFilter.setText("哨兵模拟：场景" + (SentryMessageSimulation.getSavedScenario(requireContext()) + 1) + stats);
        }
    }

    public final void onToolbarClick(View view) {
        toggleFilterPanel();
    }

    /**
     * Sets up both chip lists as wrapping flex rows with 5dp spacing, and gives both adapters the
     * same filterBeans2 and selectedEventTypes.
     */
    public final void initRecyclerViews() {
        eventTypeRecyclerView = findViewById(com.tg.message.R.id.event_type_recycler_view);
        RecyclerView eventMultiSelectRecyclerView = findViewById(com.tg.message.R.id.dropDownMsgEventRecyclerView);
        expandEventIcon = findViewById(com.tg.message.R.id.expandEventIcon);
        errorTextView = findViewById(com.tg.message.R.id.messageEventHide);
        // Any drag on the single row is stopped at once.
        eventTypeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    recyclerView.stopScroll();
                }
            }
        });
        // The row swallows its own touch handling, so dragging does not scroll it.
        eventTypeRecyclerView.setOnTouchListener((v, event) -> true);

        eventTypeRecyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(5)));
        eventMultiSelectRecyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(5)));
        // 设置 FlexboxLayoutManager
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mActivity);
        layoutManager.setFlexWrap(FlexWrap.WRAP); // 换行
        layoutManager.setFlexDirection(FlexDirection.ROW); // 行方向
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        eventTypeRecyclerView.setLayoutManager(layoutManager);

        FlexboxLayoutManager multiSelectLayoutManager = new FlexboxLayoutManager(mActivity);
        multiSelectLayoutManager.setFlexWrap(FlexWrap.WRAP); // 换行
        multiSelectLayoutManager.setFlexDirection(FlexDirection.ROW); // 行方向
        multiSelectLayoutManager.setAlignItems(AlignItems.FLEX_START);
        multiSelectLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        eventMultiSelectRecyclerView.setLayoutManager(multiSelectLayoutManager);

        multiFilterAdapter = new MessageMultiFilterAdapter(filterBeans2);
        multiFilter2Adapter = new MessageMultiFilter2Adapter(filterBeans2);
        multiFilterAdapter.setSelectList(selectedEventTypes);
        multiFilter2Adapter.setSelectList(selectedEventTypes);
        multiFilterAdapter.setFilterType(2);
        multiFilter2Adapter.setFilterType(2);
        eventTypeRecyclerView.setAdapter(multiFilterAdapter);

        eventMultiSelectRecyclerView.setAdapter(multiFilter2Adapter);

        // Without an item animator, notifyItemChanged redraws the chips in place instead of
        // cross-fading them.
        eventMultiSelectRecyclerView.setItemAnimator(null);
        expandEventIcon.setVisibility(View.VISIBLE);
        expandEventIcon.setOnClickListener(v -> onExpandClick(v));
        errorTextView.setOnClickListener(v -> onTipCloseClick(v));
    }

    /**
     * Decides what the next load shows, in this order: simulation data, a restore followed by a
     * filter refetch, a permission block, the locked view for a locked date, preview's AI summary,
     * the AI service checks, and finally getMessage.
     */
    public final void loadMessageList() {
        final boolean isFilterMode = isFilterMode();

        // 场景变化检测：如果场景 ID 变化，重置数据和状态
        if (hasSavedState != isFilterMode || isFilterMode && lastSceneId != SentryMessageSimulation.getSavedScenario(requireContext())) {
            // A change in simulation state or scenario restarts from page 1.
            pageIndex = 1;
            resetState();
        }
        if (isFilterMode) {
            enterSimulationMode();
            getMessage(Collections.emptyList());
            return;
        }
        // Read before restoreSavedState clears the flag; leaving simulation refetches the filters,
        // which then load messages.
        boolean needFetchFilters = hasSavedState;
        restoreSavedState();
        if (needFetchFilters) {
            fetchFilters();
            return;
        }

        // When the devices lack alarm push, the page is already emptied and nothing loads.
        if (blockIfNoPermission("loadMessage")) return;
        // A date for which isDateAvailable holds shows the locked view and no messages.
        if (isDateAvailable(currentDate)) {
            showLockedView();
            return;
        }

        // 每次加载消息前重置界面
        serviceOpenView.setVisibility(View.GONE);

        boolean isNoDevice = selectedDeviceIds.isEmpty();

        // 最高优先级：仅AI摘要设备，直接加载AI摘要类型消息
        boolean isOnlyAiSummaryDevice = StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview");
        if (isOnlyAiSummaryDevice) {
            // 1. 无锁：拉取AI摘要进行展示
            if (!DeviceItemHelper.isAiSummaryServiceLocked(selectedDevice)) {
                // An unlocked AI summary service asks for one type built from the ai_summary tag;
                // a locked one shows the expired view when a device is chosen, and nothing loads.
                getMessage(Collections.singletonList(u1300.ᅮ("ai_summary")));
            } else {
                //无AI摘要云服务权限
                if (!isNoDevice) {
                    updateServiceExpiredView(true, "6");
                }
            }
            return;
        }

        // Both the "all" state and the "no device chosen" state skip the AI service checks.
        boolean isAllEventMode = selectedEventTypes.contains("all");
        // 有不受支持的事件类型或非AI事件时才加载消息
        boolean shouldLoad = true;

        if (!isAllEventMode && !isNoDevice) {
            // 遍历选中的事件类型，判断权限
            boolean isActiveMessageTypes = false;
            boolean isAiEvent = false;

            // Any AI tag among the selection starts the per-tag check.
            for (String eventType : selectedEventTypes) {
                if (TrackingConstants.INSTANCE.getMessageAiTags().contains(eventType)) {
                    isAiEvent = true;
                    break;
                }
            }

            if (isAiEvent) {
                shouldLoad = false;
                // Any tag that is not locked, and every tag when no device is selected, allows the
                // load. For example, [ai_summary locked, body] shows the expired view and still
                // loads, while [ai_summary locked] only shows the view.
                for (String eventType : selectedEventTypes) {
                    if (selectedDevice != null) {
                        boolean supported;
                        switch (eventType) {
                            case "animal_recognition":
                            case "outdoor_security":
                            case "ai-scene":
                            case "ai_summary":
                                supported = checkServiceError(selectedDevice, eventType);
                                break;
                            default:
                                supported = false;
                                break;
                        }
                        // checkServiceError returns true when the service is locked, so here
                        // "supported" means locked.
                        if (supported) {
                            isActiveMessageTypes = true;
                            continue;
                        }
                    }
                    shouldLoad = true;
                }
            }

            if (!isNoDevice && isAiEvent && isActiveMessageTypes) {
                updateServiceExpiredView(true, "7");
            }
        }

        // 加载消息
        if (shouldLoad) {
            // getMessage keeps only unlocked tags from this list.
            getMessage(getActiveMessageTypes());
        }
    }

    public final void initAdViews(){
        adContainer = findViewById(com.tg.message.R.id.rl_adview_container);
        nativeAdView = findViewById(com.tg.message.R.id.native_ad_view);
        noMessageView = findViewById(com.tg.message.R.id.self_render_view);
    }

    /**
     * Shows "delete selected" with a count when messages are checked, or "delete all" when none
     * are.
     */
    public final void updateDeleteButton() {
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
        serviceErrorView.getButton().setOnClickListener(v -> onServiceOpenClick(v));
    }

    /**
     * Leaves edit mode and shows the empty layout over an empty list.
     */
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
        // The AI sentry empty view shows only for an AI summary scope whose service is available.
        boolean canShowAD = isAiSummaryEvent && isAiSummaryAvailable();
        updateEmptyView(canShowAD);
        // One chosen type picks a matching hint text; any other selection uses the plain one.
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
        // The service expired view is hidden while the empty state shows.
        updateServiceExpiredView(false, "8");
    }

    /**
     * Renders the loaded native ad into the ad container, at most once until isAdLoaded is
     * cleared.
     */
    public final void loadNativeAd2() {
        if (getActivity() == null) {
            return;
        }
        // When the interval since the ad was last closed has not passed, the container is hidden.
        if(!NativeAdHelper.showAdItemFromInterval(requireActivity(), "YOUR_TOPON_PLACEMENT_ID")) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        if (isAdLoaded){
            return;
        }
        TGNativeAdBean messageNativeAd = MessageAdHelper.getInstance().getMessageNativeAd();
        // An ad with no title is not shown.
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
                // Closing records the close time, hides the container and shows the close feedback
                // dialog.
                fragment.isAdCloseClick = true;
                NativeAdHelper.saveRemoveItemTime(fragment.requireActivity(), "YOUR_TOPON_PLACEMENT_ID");
                getAdContainer(MessageFragment.this).setVisibility(View.GONE);
                setAdClosed(MessageFragment.this, true);
                AdCloseHelper.getInstance().showAdCloseFeedbackDialog(MessageFragment.this.getActivity(), adInfo,() -> {
                });
            }
        });

        // Marks the ad as rendered and the first show as used.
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

    /**
     * Saves simulation as off with the scenario in identifier[0], clears the list and reloads real
     * data from page 1.
     */
    public final void onDeleteConfirmed(int[] identifier, DialogInterface dialog, int which) {
        SentryMessageSimulation.saveSimulationState(requireContext(), false, identifier[0]);
        pageIndex = 1;
        resetState();
        messageItems.clear();
        cachedItems.clear();
        messageAdapter.notifyDataSetChanged();
        updateStatsButton();
        recyclerView.setRefreshing(true);
        loadMessageList();
    }

    /**
     * Hides the empty layout and the service expired view.
     */
    public final void hideLoadingView() {
        contentLayout.setVisibility(View.GONE);
        updateServiceExpiredView(false, "9");
    }

    public final void onNegativeClick(DialogInterface dialog, int which) {
        showRequestStats();
    }

    /**
     * The inline calendar and the dialog both send picks to onDateSelected.
     */
    public final void initCalendarView() {
        calendarView = findViewById(com.tg.message.R.id.calendar_view);
        if (calendarView == null) {
            return;
        }
        calendarView.setFromMessagePage(true);//来源消息页面
        calendarDialog.setFromMessagePage(true);

        calendarView.setLastLockDate(MessageHelper.getPreviousDate(baseDays));
        calendarView.setPreLockDate(getStartDate());
        calendarView.setOnCalendarDayClickListener(this::onDateSelected);
        calendarDialog.setOnCalendarDayClickListener(this::onDateSelected);
    }

    /**
     * Maps an event tag to its cloud service name; for example "ai-scene" gives
     * CLOUD_SERVICE_AI_MARKET. Other tags give null.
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

    /**
     * The device filter is tappable and shows its arrow only with more than one device.
     */
    public final void updateDeviceFilterVisibility() {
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
        // Leaves the checked ids as they are; enterEditMode clears them on the next entry.
        setEmptyViewVisibility(false);
        deleteLayout.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        bottomLayout.setVisibility(View.VISIBLE);
        // Without the top bar, the list's top margin goes back to 0.
        if (!shouldShowTopBar) {
            // 不显示顶部栏时去掉列表上边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.topMargin = 0;
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Retries only after a failure (isRefreshing) and when no request is running.
     */
    public final void onRetryClick(DialogInterface dialog, int which) {
        if (!isRefreshing || isLoading) {
            return;
        }
        recyclerView.setRefreshing(true);
        loadMessageList();
    }

    private static final String LOG_GET_FILTER = "[getMessageFilter]";

    /**
     * Data type given to popup items inserted into messageItems.
     */
    private static final int ITEM_TYPE_NATIVE_AD = 4;

    private static final String DEFAULT_AD_POSITION = "message_list_native";

    /**
     * Passed to updateServiceExpiredView, which only logs its second argument.
     */
    private static final String CLOUD_SERVICE_CALENDAR_LOCK = "calendar_lock";

    /**
     * The fromSource value that marks the single-device AI summary page.
     */
    private static final String MESSAGE_PREVIEW_FROM = "ext_message_device_from_preview";

    private static final String PREF_USER_ID = "pre_user_id";

    private static final String PARAM_CLICK_PAGE_NAME = "device_msg";

    private static final String PARAM_CLICK_PAGE_FROM = "from";

    private static final String PARAM_CLICK_PAGE_TIME = "timestamp";

    private static final String PARAM_CLICK_PAGE_CODE = "click_page";

    private static final String PARAM_CLICK_PAGE_SCENE = "scene";

    private static final String PARAM_DEVICE_ID = "device_id";

    private static final String MESSAGE_TYPE_AI_SUMMARY = "ai_summary";

    private static final String MESSAGE_TYPE_OUTDOOR_SECURITY = "outdoor_security";

    private static final String MESSAGE_TYPE_ANIMAL_RECOGNITION = "animal_recognition";

    private static final String AI_SCENE = "ai-scene";

    private static final String CLOUD_SERVICE_AI_SUMMARY = "CLOUD_SERVICE_AI_SUMMARY";

    private static final String CLOUD_SERVICE_OUTDOOR_SECURITY = "CLOUD_SERVICE_OUTDOOR_SECURITY";

    private static final String CLOUD_SERVICE_AI_MARKET = "CLOUD_SERVICE_AI_MARKET";

    private static final String CLOUD_SERVICE_ANIMAL_RECOGNITION = "CLOUD_SERVICE_ANIMAL_RECOGNITION";

    /**
     * 如果服务过期，加载页面
     */
    public final void updateContentState(){
        // Hides the list and calendar and stops the load-more footer.
        setEmptyViewVisibility(false);
        calendarView.setVisibility(View.GONE);
        recyclerView.setPullLoadMoreCompleted();
        recyclerView.setVisibility(View.GONE);

        //在预览页面，显示锁定
        if (StringUtils.equalsIgnoreCase(fromSource, MESSAGE_PREVIEW_FROM)) {
            // Preview shows its locked service view.
            serviceOpenView.setVisibility(View.GONE);
            updateServiceExpiredView(true, CLOUD_SERVICE_CALENDAR_LOCK);
        }else{
            //关闭锁定
            updateServiceExpiredView(false, CLOUD_SERVICE_CALENDAR_LOCK);

            // With devices, the service entry view shows in place of the empty layout.
            if (deviceList != null && !deviceList.isEmpty()) {
                //设备列表不为空
                if(contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
                updateServiceSupport();
                //显示提示图和按钮
                serviceOpenView.setVisibility(View.VISIBLE);
                return;
            }
            serviceOpenView.setVisibility(View.GONE);
            if(contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 打开当前消息类型对应的云服务
     */
    public final void onServiceOpenClick(View view){
        // Maps the selected locked AI tag to its cloud service; preview always uses the AI summary
        // service.
        String aiTag = getSelectedAiTag();
        DeviceItem device = selectedDevice;
        String serviceTag = "";
        switch (aiTag) {
            case MESSAGE_TYPE_AI_SUMMARY:{
                serviceTag = CLOUD_SERVICE_AI_SUMMARY;
                break;
            }
            case MESSAGE_TYPE_OUTDOOR_SECURITY:{
                serviceTag = CLOUD_SERVICE_OUTDOOR_SECURITY;
                break;
            }
            case AI_SCENE:{
                serviceTag = CLOUD_SERVICE_AI_MARKET;
                break;
            }
            case MESSAGE_TYPE_ANIMAL_RECOGNITION:{
                serviceTag = CLOUD_SERVICE_ANIMAL_RECOGNITION;
                break;
            }
        }

        if(StringUtils.equalsIgnoreCase(fromSource, MESSAGE_PREVIEW_FROM)){
            serviceTag = CLOUD_SERVICE_AI_SUMMARY;
        }
        // With no selected device, the first device that offers the service is used.
        if ((selectedDevice == null) && (!TextUtils.isEmpty(serviceTag))) {
            // 没有选中设备时，按服务查找设备
            device = getServiceDevice(serviceTag);
        }
        if (device != null) {
            SpmHelper.openServiceByMessage(requireActivity(), device, serviceTag);
        }
    }

    /**
     * 设备列表为空， 跟用户推荐 支持ai服务的相机
     */
    public final void showAdEmptyState() {
        // Shows the AI offer panel in place of the empty layout and reports the exposure.
        editMode = false;
        backButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        aiTipsLayout.setVisibility(View.VISIBLE);

        // Report Item Number Exposure.
        BrirolinBizEventReport.reportEvent(getContext(),
                BrirolinBizStatisticsConstants.Message_List_No_Event_Super_AI_AD_Exposure);

        btnConfirm.setOnClickListener(this::onAiClick);
    }

    public final void onAiClick(View view) {
        goToBuyAi();
    }

    /**
     * True for non-null dates on or before today, on or after getStartDate and on or before
     * getPreviousDate(baseDays). Callers use it to pick the locked view.
     */
    public final boolean isDateAvailable(LocalDate date) {
        return date != null &&
                !date.isAfter(LocalDate.now()) &&
                !date.isBefore(getStartDate()) &&
                !date.isAfter(MessageHelper.getPreviousDate(baseDays));
    }

    /**
     * Replaces the list with a tip panel made of an optional image, bold text and an optional
     * button.
     */
    public final void setTips(String iUrl, String tip, String buttonText,
                         final String schemaUrl, final long deviceId, final String serviceTime) {

        backButton.setVisibility(View.GONE);
        editMode = false;
        dateLabel.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.GONE);
        aiTipsLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        // The image shows only when a URL is given.
        ImageView img = findViewById(com.tg.message.R.id.iv_ai_empty);
        if (img != null) {
            img.setVisibility(StringUtils.isEmpty(iUrl) ? View.GONE : View.VISIBLE);
        }
        if (!StringUtils.isEmpty(iUrl)) {
            ImageUtils.loadImage(getContext(), img, iUrl, false, false);
        }
        if(StringUtils.isEmpty(tip)){
            aiText.setVisibility(View.GONE);
        }else{
            aiText.setVisibility(View.VISIBLE);
            aiText.setText(tip);
            aiText.setTypeface(null, Typeface.BOLD);
            aiText.setTextColor(ResourcesUtil.getResources().getColor(R.color.message_item_ai_bg));

        }
        // No button text hides the button.
        btnConfirm.setVisibility(StringUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        btnConfirm.setText(buttonText);
        btnConfirm.setOnClickListener(v -> onTipsButtonClick(schemaUrl, deviceId, serviceTime, v));
    }

    /**
     * A schema URL opens through the app module and needs the context to be an Activity; otherwise
     * the AI purchase flow opens.
     */
    public final void onTipsButtonClick(String schemaUrl, long deviceId, String serviceTime, View view) {
        if(!StringUtils.isEmpty(schemaUrl)){
            TGBusiness.getAppModule().openServePlay((Activity)getContext(), schemaUrl, deviceId, serviceTime, 0, 1);
            return;
        }
        goToBuyAi();
    }

    /**
     * Uses the selected device, or else the first listed one; nothing happens with neither.
     */
    public final void goToBuyAi() {
        DeviceItem selectedDevice = null;

        if(deviceList != null && !deviceList.isEmpty()){
            selectedDevice = deviceList.get(0);
        }

        if (this.selectedDevice != null) {
            selectedDevice = this.selectedDevice;
        }

        TGLog.i(TAG, "[bug-ai-click]: selectedDevice = " + selectedDevice);

        if (null == selectedDevice) return;
        BrirolinBizEventReport.reportEvent(getContext(),
                BrirolinBizStatisticsConstants.Message_List_No_Event_Super_AI_AD_Click);
        TGLog.i(TAG, "[bug-ai-click]: go to buy for  = [" + selectedDevice.uuid + "] - " + selectedDevice.name);
        TGBusiness.getAppModule().launchAIorSuperAIPay(getContext(), selectedDevice);
    }

    /**
     * True when a non-null device in the list has the uuid; a null list or an empty uuid gives
     * false.
     */
    public final boolean containsDevice(List<DeviceItem> devices, String uuid) {
        boolean result = false;
        if (devices != null && !TextUtils.isEmpty(uuid)) {
            for (DeviceItem selectedDevice : devices) {
                if (selectedDevice != null && TextUtils.equals(selectedDevice.uuid, uuid)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public final void loadMessageEvents(String day) {
        // The window runs from baseDays - 1 days back through today.
        String reverseDate = MessageHelper.getPreviousDateString(0);
        String orginDate = MessageHelper.getPreviousDateString(baseDays - 1);
        String deviceIds = String.join(",", deviceIdList);
        // Preview sends "ai_summary" in place of the device ids.
        if (StringUtils.equalsIgnoreCase(fromSource, MESSAGE_PREVIEW_FROM)) {
            deviceIds = "ai_summary";
        }
        // The day argument carries the selected device's uuid, or an empty string, from
        // triggerRefreshCalendar.
        DeviceMessageQuery.getDeviceEventCount(day, orginDate, reverseDate, deviceIds).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<Map<String, Map<String, Integer>>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull RxResponse<Map<String, Map<String, Integer>>> homeResponse) {
                boolean success = homeResponse.isSuccess;
                if (success && isFragmentAlive(MessageFragment.this)) {

                    Map<String, Map<String, Integer>> filterBeans = homeResponse.content;
                    TGLog.i(TAG, LOG_GET_FILTER + " onSuccess ...");
                    // Each reply replaces all counts; failures are ignored, so the old counts
                    // stay.
                    eventCountMap.clear();
                    eventCountMap.putAll(filterBeans);
                    // A shown calendar marks the days the new counts have events on.
                    if (calendarView != null && calendarView.getVisibility() == View.VISIBLE) {
                        setCalendarVisible(MessageFragment.this, true);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Deletes the checked messages, or everything in scope, on the server and then in the list. It
     * does nothing in simulation.
     */
    public final void confirmDelete() {
        if (isFilterMode()) {
            return;
        }

        HashMap<String, String> getMessagesParams = buildRequestParams();
        // When every checked id is local (prefixed), nothing goes to the server and only the list
        // changes.
        if (getMessagesParams.isEmpty() && !selectedMessageIds.isEmpty()) {
            deleteMessages();
            return;
        }

        DeviceMessageQuery.deleteMessages(getMessagesParams).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull RxResponse<String> homeResponse) {
                boolean success = homeResponse.isSuccess;
                if (success) {
                    // Only a successful reply removes the messages locally.
                    invokeDeleteMessages(MessageFragment.this);
                } else {
                    showToastMessage(MessageFragment.this, homeResponse.errorMsg);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                showToast(R.string.network_error);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * True when the device's service for one of the four AI tags is locked; any other tag gives
     * false.
     */
    public final boolean checkServiceError(DeviceItem item, String tag) {
        switch (tag) {
            case MESSAGE_TYPE_AI_SUMMARY: {
                return DeviceItemHelper.isAiSummaryServiceLocked(item);
            }
            case MESSAGE_TYPE_OUTDOOR_SECURITY: {
                return DeviceItemHelper.isOutdoorSecurityServiceLocked(item);
            }
            case MESSAGE_TYPE_ANIMAL_RECOGNITION: {
                return DeviceItemHelper.isAnimalRecognitionServiceLocked(item);
            }
            case AI_SCENE: {
                return DeviceItemHelper.isAiSceneServiceLocked(item);
            }
        }
        return false;
    }

    public final void onSimulationConfirm(DialogInterface dialog, int which) {
        showSimulationDialog();
    }

    @SuppressLint({"NotifyDataSetChanged", "UseCompatLoadingForDrawables"})
    public final void showFilterDropDown(int filterType) {
        // Reopening the same drop-down only resets the arrow.
        if (dropDownLayout.getVisibility() == View.VISIBLE) {
            updateFilterArrow();
            if (filterAdapter != null && filterAdapter.getFilterType() == filterType) {
                return;
            }
        }

        if (dropDownMsgEventLayout != null && expandEventIcon != null) {
            dropDownMsgEventLayout.setVisibility(View.GONE);
            expandEventIcon.setVisibility(View.VISIBLE);
        }

        // Type 1 builds a fresh device adapter and sets the selected device from the index.
        if (filterType == 1) {
            filterAdapter = new MessageFilterAdapter(filterBeans);
            filterAdapter.setSelectIndex(selectedDeviceIndex);
            Drawable rightArrow;
            if (selectedDeviceIndex != 0) {
                rightArrow = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
                deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
                // Position n maps to deviceList.get(n - 1).
                selectedDevice = deviceList.get(selectedDeviceIndex - 1);
            } else {
                rightArrow = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
                deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_fixed_color_black));
            }
            deviceFilterIcon.setImageDrawable(rightArrow);
            deviceFilterIcon.setVisibility(View.VISIBLE);
        }
        // For any filterType other than 1 the previous filterAdapter is reused, so one must already
        // exist.
        dropDownRecyclerView.setAdapter(filterAdapter);
        filterAdapter.setFilterType(filterType);
        dropDownLayout.setVisibility(View.VISIBLE);

        if (calendarView != null) calendarView.setVisibility(View.GONE);
        filterAdapter.setClickListener((type, position) -> onFilterSelected(type, position));
    }

    /**
     * Builds one flag per day for baseDays days, where day 0 is today, counting back. A day is
     * marked when any active tag has a count above 0 for it. For example, baseDays 3 and body
     * counts only for day 1 give [false, true, false].
     */
    public final void showCalendarDialog() {
        List<String> eventTypes =  getActiveMessageTypes();
        List<Boolean> haveEvents = new ArrayList<>();
        for (int day = 0; day < baseDays; day++) {
            String dayStr = MessageHelper.getPreviousDateString(day);
            boolean haveEvent = false;
            TGLog.i(TAG, "dayStr = "+dayStr);
            for (String type : eventTypes) {
                TGLog.i(TAG, "tag = "+type);
                if (eventCountMap.containsKey(type)) {
                    Map<String, Integer> messageTypeCount = eventCountMap.get(type);
                    int dayCount = 0;
                    if ((messageTypeCount != null) && messageTypeCount.containsKey(dayStr)) {
                        dayCount = messageTypeCount.get(dayStr);
                    }
                    // The first tag with a positive count marks the day.
                    if (dayCount > 0) {
                        haveEvent = true;
                        break;
                    }
                }
            }
            haveEvents.add(haveEvent);
        }
        // Preview uses the dialog calendar.
        if (StringUtils.equalsIgnoreCase(fromSource, MESSAGE_PREVIEW_FROM)) {
            calendarDialog.setSupportNewApp(false);
            calendarDialog.setSelectedDate(currentDate);
            calendarDialog.setMarkDates(availableDates);
            calendarDialog.setEventsEntity(haveEvents);
            calendarDialog.setLastLockDate(MessageHelper.getPreviousDate(baseDays));
            calendarDialog.setPreLockDate(getStartDate());
            calendarDialog.show(this);
            return;
        }
        // The inline calendar toggles: a second call hides it.
        if (calendarView.getVisibility() == View.VISIBLE) {
            calendarView.setVisibility(View.GONE);
            return;
        }
        calendarView.setEventsEntity(haveEvents);
        calendarView.setVisibility(View.VISIBLE);

        if (StringUtils.equalsIgnoreCase(fromSource, MESSAGE_PREVIEW_FROM)) {
            boolean isSupportNewApp = DeviceItemHelper.isSupportNewApp(selectedDevice, true);
            calendarView.setSupportNewApp(isSupportNewApp);
        }
        calendarView.setSelectedDate(currentDate);
        calendarView.setYearMonthTitle(currentDate.getYear(), currentDate.getMonthValue());
        calendarView.setMarkDates(availableDates);
        calendarView.setPreLockDate(getStartDate());
    }

    /**
     * Replaces any pending ad refresh with a new one, which calls loadNativeAd again after a
     * delay.
     */
    public final void schedulePopupRefresh(boolean shouldDelay) {
        if (messageAdapter == null) return;
        // Remove any pending runnable
        if (pendingRunnable != null) {
            // Only one refresh is kept pending at a time.
            mainHandler.removeCallbacks(pendingRunnable);
        }
        // Create a new runnable
        pendingRunnable = this::postShowAdRunnable;
        if (MessageAdHelper.getInstance().getAd() == null) return;

        // Post the runnable with optional delay
        if (MessageAdHelper.getInstance().getAd().adRefreshTime(DEFAULT_AD_POSITION) > 0) {
            TGLog.d(TAG, "Posting delayed runnable at " + System.currentTimeMillis());
            // shouldDelay uses the global show interval; otherwise the ad's refresh time is the
            // delay. Nothing is posted when the refresh time is 0 or less.
            int delayMs = shouldDelay ? AdGlobalConfig.getInstance().getShowInterval(
                    DEFAULT_AD_POSITION) : MessageAdHelper.getInstance().getAd().adRefreshTime(DEFAULT_AD_POSITION);
            mainHandler.postDelayed(pendingRunnable, delayMs);
        }
    }

    /**
     * Asks for a list popup at most once a day and inserts it into the list as an item of data
     * type 4.
     */
    public final void requestPopup(boolean isPast) {
        if (isFilterMode() || getActivity() == null) {
            return;
        }
        // The same-day check skips the request when it has already run today.
        if (MessageHelper.isSameDay(requireActivity())) {
            return;
        }

        // Seconds since the epoch go in as the timestamp.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PARAM_CLICK_PAGE_FROM, PARAM_CLICK_PAGE_NAME);
        params.put(PARAM_CLICK_PAGE_TIME, System.currentTimeMillis() / 1000);
        params.put(PARAM_CLICK_PAGE_CODE, PARAM_CLICK_PAGE_NAME);
        params.put(PARAM_CLICK_PAGE_SCENE, PARAM_CLICK_PAGE_NAME);
        // Sent only when exactly one device is chosen; the brackets are stripped before parsing
        // the id.
        if (selectedDeviceIds != null && !selectedDeviceIds.isEmpty() && selectedDeviceIds.size() == 1) {
            params.put(PARAM_DEVICE_ID, Long
                    .valueOf(selectedDeviceIds.get(0).replace("]", "").replace("[", "")));
        }
        TGHttp.getInstance().getPopups(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<PopWindowBean>() {
                    @Override
                    public void onResponseError(int code, String msg) {
                        if (checkSimulationScene(MessageFragment.this)) {
                            return;
                        }
                        // Replies after the view is gone are dropped.
                        if (rootView == null) return;
                        getMessageAdapter(MessageFragment.this).setPopWindowBean(null);
                        // Without a popup, a past day keeps the list, while today goes through the
                        // empty-list path.
                        invokeDecideToShowView(MessageFragment.this, !isPast);
                    }

                    @Override
                    public void onOtherError(String msg) {
                        if (checkSimulationScene(MessageFragment.this)) {
                            return;
                        }
                        if (rootView == null) return;
                        getMessageAdapter(MessageFragment.this).setPopWindowBean(null);
                        invokeDecideToShowView(MessageFragment.this, !isPast);
                    }

                    @Override
                    public void onSuccess(PopWindowBean pops) {
                        if (checkSimulationScene(MessageFragment.this)) {
                            return;
                        }
                        if (rootView == null) return;
                        // A popup must be enabled, have a content URL and a position above 0.
                        if (pops != null && pops.show && !(StringUtils.isEmpty(pops.content_url)) &&
                                (pops.item_number > 0)) {
                            int userId = PreferenceUtil.getInt(mActivity, PREF_USER_ID);
                            String content_url = pops.content_url;
                            // A relative URL gets the static base, platform, version and user id
                            // added, with & or ? depending on whether it already has a query.
                            if (!StringUtils.isUrl(content_url)) {
                                // Drops the path's leading slash when the base already ends with
                                // one, so the joined URL has no double slash.
                                if (CoreApiUrl.TG_STATIC.endsWith("/") && pops.content_url.startsWith("/"))
                                    content_url = pops.content_url.substring(1);
                                if (pops.content_url.contains("?")) {
                                    content_url = String.format(Locale.US, "%s%s&platform=android&version=%s&user_id=%d",
                                            CoreApiUrl.TG_STATIC,
                                            content_url,
                                            AppUtil.getVersionName(mActivity),
                                            userId);
                                } else {
                                    content_url = String.format(Locale.US, "%s%s?platform=android&version=%s&user_id=%d",
                                            CoreApiUrl.TG_STATIC,
                                            content_url,
                                            AppUtil.getVersionName(mActivity),
                                            userId);
                                }
                                pops.content_url = content_url;
                            }
                            TGLog.i("TGAdvertLog_NativeAdHelper", "onBindAdViewHolder: helperUrl = " + content_url);
                            getMessageAdapter(MessageFragment.this).setPopWindowBean(pops);
                            MessageDataBean.ItemsBean popModel = new MessageDataBean.ItemsBean();
                            popModel.setDataType(ITEM_TYPE_NATIVE_AD);
                            // 按 item_number 插入弹窗条目，超出列表长度时追加到末尾
                            if (getMessageItems(MessageFragment.this).isEmpty()) {
                                // item_number is one-based. With 10 items, 3 inserts at index 2,
                                // and 12 appends at the end.
                                getMessageItems(MessageFragment.this).add(popModel);
                            } else if (pops.item_number > getMessageItems(MessageFragment.this).size()) {
                                getMessageItems(MessageFragment.this).add(popModel);
                            } else {
                                getMessageItems(MessageFragment.this).add(pops.item_number - 1, popModel);
                            }
                            // 加入后再展示弹窗
                            invokeDecideToShowView(MessageFragment.this, false);
                            // The adapter redraws after decideToShowView has made the list
                            // visible.
                            getMessageAdapter(MessageFragment.this).notifyDataSetChanged();
                        } else {
                            getMessageAdapter(MessageFragment.this).setPopWindowBean(null);
                            invokeDecideToShowView(MessageFragment.this, !isPast);
                        }
                    }
                });
    }

    // -- Background / Layout --
    public View navigation_header;

    @SuppressLint("NotifyDataSetChanged")
    public final void deleteMessages() {
        // Collects the items first and removes them afterwards, so the stored positions stay valid
        // while reading.
        List<MessageDataBean.ItemsBean> toRemove = new ArrayList<>();
        if (!selectedMessageIds.isEmpty()) {
            for (int pos : selectedPositions) {
                if (pos >= 0 && pos < messageItems.size()) {
                    MessageDataBean.ItemsBean item = messageItems.get(pos);
                    // Each removal is announced at its old position, and the full redraw below
                    // resyncs the list.
                    messageAdapter.notifyItemRemoved(pos);
                    toRemove.add(item);
                }
            }
            messageItems.removeAll(toRemove);
        } else {
            // Deleting everything keeps the popup item when a popup is set.
            messageItems.clear();

            if(messageAdapter.getPopWindowBean() != null) {
                MessageDataBean.ItemsBean popWindowBean = new MessageDataBean.ItemsBean();
                popWindowBean.setDataType(4);
                messageItems.add(popWindowBean);
            }
        }

        // Both selection lists are cleared together to stay in step.
        selectedMessageIds.clear();
        selectedPositions.clear();
        messageAdapter.notifyDataSetChanged();
        exitEditMode();

        // A list that is still not empty stays visible; an empty one goes through the empty-list
        // path.
        if (!messageItems.isEmpty()) {
            decideToShowView(false);
            updateDeleteButton();
        } else {
            decideToShowView(true);
        }
        showToast(R.string.message_deleted);

        // In batched mode the list reloads from page 1 after a delete.
        if (messagePager != null) {
            pageIndex = 1;
            resetState();
            loadMessageList();
        }
    }

    /**
     * Builds the delete request. Checked messages give del_type 1 with their ids; otherwise
     * del_type 2 covers the device scope, the chosen tags and the last queried time window. The
     * map is empty when every checked id is local.
     */
    public final HashMap<String, String> buildRequestParams() {
        String uuids;
        HashMap<String, String> params = new HashMap<>();

        if (!selectedMessageIds.isEmpty()) {
            List<String> aIds = new ArrayList<>();
            for (String mReqStr : selectedMessageIds) {
                if (!StringUtils.isEmpty(mReqStr)) {
                    // Ids with the "TGAdvertLog:" prefix are skipped and not sent.
                    if (!mReqStr.startsWith("TGAdvertLog:")) {
                        aIds.add(mReqStr);
                    }
                }
            }
            // Ids are joined without spaces; for example [a, b] gives "a,b".
            if(!aIds.isEmpty()) {
                String mReqId = aIds.toString().replace("[", "")
                        .replace("]", "").replace(" ", "");
                params.put("del_type", "1");
                params.put("msg_id", mReqId);
            }
            return params;
        } else {
            List<String> uuidList = new ArrayList<>();
            if (selectedDeviceIndex > 0) {
                // An index past the list is clamped to the last device.
                if (selectedDeviceIndex > deviceList.size()) {
                    selectedDeviceIndex = deviceList.size();
                }
                int deviceIndex = Math.max(selectedDeviceIndex - 1, 0);
                DeviceItem device = deviceList.get(deviceIndex);
                uuidList.add(device.uuid);
            } else {
                // With no device chosen, every device allowed alarm push is included.
                for (DeviceItem device : deviceList) {
                    if (DevicePermissionManager.canAlarmPush(device)) {
                        uuidList.add(device.uuid);
                    }
                }
            }
            uuids = uuidList.toString().replace("[", "")
                    .replace("]", "").replace(" ", "");
        }

        // An empty selectedTags sends an empty message_type.
        String mechanismIds = selectedTags.toString().replace("[", "")
                .replace("]", "").replace(" ", "");
        params.put("uuid", uuids);
        params.put("message_type", mechanismIds);
        params.put("del_type", "2");
        // The window is the one getMessage set for the current day.
        params.put("start_ts", String.valueOf(lastRefreshTime));
        long endTime = endTimestamp;
        String endTimeStr = String.valueOf(endTime);
        params.put("end_ts", endTimeStr);

        return params;
    }

    /**
     * Shows the expired view for the selected locked AI tag, or for ai_summary in preview, and
     * hides the list panels. When isShow is true but no known tag applies, nothing changes. The
     * second argument is only logged.
     */
    public final void updateServiceExpiredView(boolean isShow, String inStr) {
        TGLog.i(TAG, "showServiceExpiredView: isShow = " + isShow + " inStr = " + inStr);
        if (isShow) {
            String eventStr;
            if(StringUtils.equalsIgnoreCase(
                    fromSource, "ext_message_device_from_preview")) {
                eventStr = "ai_summary";
            } else {
                eventStr = getSelectedAiTag();
            }


            TGLog.i(TAG, "showServiceExpiredView: eventStr = " + eventStr);

            if (eventStr.isEmpty()) {
                return;
            }

            String errorTitle, errorSubtitle, errorActionText;

            switch (eventStr) {
                case "ai_summary":
                    errorTitle = safetyGetResources().getString(
                            R.string.ai_sentinel_expired);
                    errorSubtitle = safetyGetResources().getString(
                            R.string.ai_sentinel_desc);
                    errorActionText =
                            safetyGetResources().getString(
                                    R.string.text_activate_now);
                    break;
                case "animal_recognition":
                    errorTitle = safetyGetResources().getString(
                            R.string.text_animal_recognition_service_not_activated);
                    errorSubtitle = safetyGetResources().getString(
                            R.string.text_activate_to_unlock_animal_recognition);
                    errorActionText =
                            safetyGetResources().getString(
                                    R.string.text_activate_now);
                    break;
                case "outdoor_security":
                    errorTitle = safetyGetResources().getString(
                            R.string.text_outdoor_security_not_activated);
                    errorSubtitle = safetyGetResources().getString(
                            R.string.text_one_stop_ai_protection_1);
                    errorActionText =
                            safetyGetResources().getString(
                                    R.string.text_activate_now);
                    break;
                case "ai-scene":
                    errorTitle = safetyGetResources().getString(
                            R.string.text_ai_scenario_not_activated);
                    errorSubtitle = safetyGetResources().getString(
                            R.string.text_one_stop_ai_protection);
                    errorActionText =
                            safetyGetResources().getString(
                                    R.string.text_activate_now);
                    break;
                default:
                    // 未知类型，不展示错误视图
                    return;
            }


            // The title, subtitle and button text follow the tag.
            serviceErrorView.setErrorInfo(errorTitle, errorSubtitle, errorActionText);

            serviceErrorView.setVisibility(View.VISIBLE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (aiTipsLayout != null) {
                aiTipsLayout.setVisibility(View.GONE);
            }
        } else {
            serviceErrorView.setVisibility(View.GONE);
        }

    }

    /**
     * Asks for the alarm tip only while the activity is alive.
     */
    public final void reloadIfAllowed() {
        if (!isActivityAlive()) {
            return;
        }
        loadAlarmTip();
    }

    /**
     * Opens cloud storage for the selected device, or for the first device that offers it.
     */
    public final void onCloudClick(View button) {
        DeviceItem service = selectedDevice == null
                ? getServiceDevice("CLOUD_SERVICE_STORAGE")
                : selectedDevice;
        if (service == null) {
            return;
        }
        SpmHelper.openServiceByMessage(requireActivity(), service, "CLOUD_SERVICE_STORAGE");
    }

    /**
     * Replaces deviceList with the permitted devices from incomingList; a null or empty list
     * changes nothing.
     */
    public final void updateDeviceList(List<DeviceItem> incomingList) {
        if (incomingList == null || incomingList.isEmpty()) {
            TGLog.i(TAG, "[updateDeviceListForMessage] source devices empty");
            return;
        }
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        } else {
            deviceList.clear();
        }
        List<DeviceItem> alarmPushDevices =
                DevicePermissionManager.filterAlarmPushDevices(incomingList);
        for (DeviceItem item : alarmPushDevices) {
            if (item == null) continue;
            // Item types 2, 4, 9 and 16 are left out of the message device list
            switch (item.itemType) {
                case 2:
                case 4:
                case 9:
                case 16:
                    break;
                default:
                    deviceList.add(item);
            }
        }
        // A permitted selected device missing from the new list is put first, so it remains
        // selectable.
        if (selectedDevice != null
                && DevicePermissionManager.canAlarmPush(selectedDevice)
                && !containsDevice(deviceList, selectedDevice.uuid)) {
            deviceList.add(0, selectedDevice);
        }
        // A selected device without permission is replaced by the first device, except in preview.
        if (selectedDevice != null && !DevicePermissionManager.canAlarmPush(selectedDevice)
                && !StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            selectedDevice = deviceList.isEmpty() ? null : deviceList.get(0);
        }
        // Rebuilding the filters also resets selectedDeviceIndex and the maps.
        buildDeviceFilters();
        updateDeviceFilterVisibility();
        // The copy is stored for the next initView to reuse.
        TGApplicationBase.getInstance()
                .putOrReplaceGlobalObjectT("ext_event_devices", new ArrayList<>(deviceList));
        TGLog.i(TAG, "[updateDeviceListForMessage] updated device size="
                + deviceList.size() + ", selectDeviceIndex=" + selectedDeviceIndex);
    }

    /**
     * Returns a new list of the chosen tags, or of every offered tag when none are chosen.
     */
    public final List<String> getActiveMessageTypes() {
        List<String> types = new ArrayList<>();
        if (!selectedTags.isEmpty()) {
            types.addAll(selectedTags);
        } else {
            types.addAll(defaultMessageTypes);
        }
        return types;
    }

    /**
     * Shows the delete bar in place of the filter bar, with nothing checked; it is refused in
     * simulation.
     */
    public final void enterEditMode() {
        if (isFilterMode()) {
            showToast("模拟模式不支持删除，请先关闭模拟");
            return;
        }
        editMode = true;
        backButton.setVisibility(View.GONE);
        dateLabel.setVisibility(View.VISIBLE);

        int bottomHeight = DimenUtil.dp2px(getContext(), 70);
        bottomHeight = bottomLayout.getHeight();

        // Each entry starts with nothing checked.
        selectedMessageIds.clear();
        selectedPositions.clear();

        updateFilterArrow();

        messageAdapter.setEdit(editMode);
        messageAdapter.notifyDataSetChanged();


        deleteLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        actionButton.setText(R.string.message_delete_all);
        deleteCountText.setVisibility(View.GONE);

        // Without the top bar the list keeps its saved top margin
        if(!shouldShowTopBar) {
            RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerViewParams.topMargin = savedTopMargin;
            recyclerView.setLayoutParams(recyclerViewParams);
        }

    }

    /**
     * The content moves from its current anchor to below the day stepper.
     */
    public final void layoutBelowCalendar() {
        // The content's rule is replaced so it sits below the calendar control.
        RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
        recyclerViewParams.removeRule(RelativeLayout.BELOW);
        recyclerViewParams.addRule(RelativeLayout.BELOW, com.tg.message.R.id.calendarControl);
        calendarContainer.setLayoutParams(recyclerViewParams);
    }

    // ========== Network / Data Loading ==========

    public final Observable<RxResponse<MessageDataBean>> loadMessages(
            JSONObject params, List<String> tags) {
        // Uses the filtered pager in simulation, or when ExpiredSentryMessageFilter asks for
        // batches for this device and type scope; otherwise it sends one direct query. "All
        // devices" requires no chosen device outside preview, and "all types" requires "all" or no
        // selection at all.
        boolean allDevices = selectedDeviceIds.isEmpty()
                && !StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview");
        boolean allTypes = selectedEventTypes.contains("all")
                || (selectedEventTypes.isEmpty() && selectedTags.isEmpty());

        // Simulation and batched requests go through the client-side filtered pager
        if (isFilterMode() || ExpiredSentryMessageFilter
                .requiresBatchPaging(allDevices, allTypes, tags)) {
            // The pager is built once per reset; later pages reuse it until resetState clears it.
            if (messagePager == null) {
                boolean simulation = isFilterMode();
                List<DeviceItem> expiredDevices;
                if (simulation) {
                    expiredDevices = SentryMessageSimulation.createSimulatedDevices();
                } else {
                    expiredDevices = deviceList;
                }
                ExpiredSentryMessageFilter filter = new ExpiredSentryMessageFilter(
                        expiredDevices);
                // A snapshot of the first page's parameters, so later pages keep the same filters.
                JSONObject queryParams = new JSONObject(new HashMap<>(params));
                if (simulation) {
                    sentrySimulation = new SentryMessageSimulation.SimulatedMessagePager(
                            SentryMessageSimulation.getSavedScenario(requireContext()), tags);
                }
                SentryMessageSimulation.SimulatedMessagePager simulatedSource = sentrySimulation;
                messagePager = new FilteredMessagePager<>((serverPage, serverLimit)
                        -> {
                    if (simulation) {
                        // Simulated pages arrive after 150 ms on the main thread; errors are
                        // delayed as well.
                        return Observable.fromCallable(
                                () -> simulatedSource.fetchPage(
                                        serverPage, serverLimit))
                                .delay(150, TimeUnit.MILLISECONDS,
                                        AndroidSchedulers.mainThread(), true);
                    }
                    // Each server page copies the snapshot and sets the pager's own page and
                    // limit.
                    JSONObject pageParams = new JSONObject(new HashMap<>(queryParams));
                    pageParams.put("page", serverPage);
                    pageParams.put("limit", serverLimit);
                    TGLog.i(TAG, "[sentryPaging] fetch serverPage="
                            + serverPage + ", limit=" + serverLimit);
                    return DeviceMessageQuery.queryMessages(pageParams)
                            .map(response -> {
                                if (response != null && response.isSuccess
                                        && response.content != null) {
                                    MessageDataBean bean = response.content;
                                    return new FilteredMessagePager.Batch<>(
                                            bean.getItems(),
                                            hasMoreFromServer(bean, serverPage,
                                                    serverLimit));
                                }
                                // A failed or empty reply throws, so the error reaches
                                // getMessage's onError.
                                throw new IllegalStateException(response == null
                                        ? "消息加载失败" : response.errorMsg);
                            });
                }, filter);
            }
            // Each call returns the next filtered batch as a normal response.
            return messagePager.next()
                    .map(batch -> buildPagingResponse(batch));
        }
        // The direct path drops any pager, so hasMore comes from the server fields.
        messagePager = null;
        DeviceItem requestService = null;
        // A service device is passed only when the one chosen id is the selected device's.
        if (selectedDeviceIds.size() == 1
                && selectedDevice != null
                && selectedDeviceIds.contains(String.valueOf(selectedDevice.id))) {
            requestService = selectedDevice;
        }
        return DeviceMessageQuery.queryMessages(params, requestService);
    }

    public final void showSimulationDialog() {
        final int[] scenario = new int[] {
                SentryMessageSimulation.getSavedScenario(requireContext())
        };
        // The chosen scenario is held in a one-element array so the item listener can change it.
        new AlertDialog.Builder(requireContext())
                .setTitle("全部摄像机 + 全部类型 · 模拟开关")
                .setSingleChoiceItems(SentryMessageSimulation.SCENARIO_LABELS, scenario[0],
                        (dialog, which) -> scenario[0] = which)
                .setPositiveButton("开启并进入场景", (dialog, which) ->
                        onSentryFilterSelected(scenario, dialog, which))
                .setNegativeButton("全局关闭，恢复真实数据", (dialog, which) ->
                        onDeleteConfirmed(scenario, dialog, which))
                .setNeutralButton(isRefreshing ? "重试当前页" : "取消", (dialog, which) ->
                        onRetryClick(dialog, which))
                .show();
    }

    public final void onAiMarketClick(View button) {
        DeviceItem service = selectedDevice == null
                ? getServiceDevice("CLOUD_SERVICE_AI_MARKET")
                : selectedDevice;
        if (service == null) {
            return;
        }
        SpmHelper.openServiceByMessage(requireActivity(), service, "CLOUD_SERVICE_AI_MARKET");
    }

    public final void showRequestStats() {
        StringBuilder builder = new StringBuilder();
        builder.append(isFilterMode() ? "当前：模拟数据" : "当前：真实接口数据");
        builder.append("\n状态：");
        builder.append(isLoading ? "加载中" : isRefreshing ? "请求失败，可重试" : "本次加载完成");
        if (messagePager == null) {
            builder.append("\n当前没有500条批量过滤的统计。");
            builder.append("\n请选择“全部摄像机 + 全部类型”并加载消息。");
        } else {
            builder.append("\n每次请求上限：500条；每次展示：30条");
            builder.append("\n已发起请求：");
            builder.append(messagePager.getRequestCount());
            builder.append("次");
            builder.append("（成功");
            builder.append(messagePager.getFetchedPages());
            builder.append("次，失败");
            builder.append(messagePager.getFailedRequestCount());
            builder.append("次）");
            builder.append("\n接口实际返回：");
            builder.append(messagePager.getTotalReceived());
            builder.append("条");
            builder.append("\n通过过滤：");
            builder.append(messagePager.getTotalAccepted());
            builder.append("条");
            builder.append("\n被过滤：");
            builder.append(messagePager.getTotalFiltered());
            builder.append("条");
            builder.append("\n待展示缓存：");
            builder.append(messagePager.getBufferedCount());
            builder.append("条");

            // Counts only data types 0 and 3, so popup and ad items are excluded.
            long displayedCards = messageItems.stream()
                    .filter(item -> item.getDataType() == 0 || item.getDataType() == 3)
                    .count();
            builder.append("\n已展示消息：");
            builder.append(displayedCards);
            builder.append("条（不含提示卡片）");
            builder.append("\n服务端是否还有数据：");
            builder.append(messagePager.hasMoreOnServer() ? "尚未确认取完，可继续请求" : "已取完");

            builder.append("\n\n每批明细：");
            int batchNumber = 0;
            for (FilteredMessagePager.BatchStats stats : messagePager.getBatchStats()) {
                builder.append("\n第");
                builder.append(++batchNumber);
                builder.append("次，服务端第");
                builder.append(stats.page);
                builder.append("页：");
                if (!stats.success) {
                    builder.append("请求失败，未计入返回条数");
                    continue;
                }
                builder.append("上限");
                builder.append(stats.requestedLimit);
                builder.append("，实返");
                builder.append(stats.received);
                builder.append("，合格");
                builder.append(stats.accepted);
                builder.append("，过滤");
                builder.append(stats.received - stats.accepted);
            }
        }
        builder.append("\n\n合格=通过客户端过滤，可用于展示；不等同于已展示条数。");
        builder.append("\n刷新列表或切换筛选条件后，统计重新开始。刷新统计只更新读数，不请求消息。");
        new AlertDialog.Builder(requireContext())
                .setTitle("消息请求统计")
                .setMessage(builder.toString())
                .setPositiveButton("关闭", null)
                .setNeutralButton("刷新统计", (dialog, which) -> onNegativeClick(dialog, which))
                .show();
    }

    public ImageView iconImageView;

    public final WebViewItemHelper webViewItemHelper = new WebViewItemHelper();

    public final List<LocalDate> dateList = new ArrayList<>();

    /**
     * Re-syncs the {@code status} and time-range quotas of every tag that is already present in
     * the local filter list by re-fetching the latest tag list of the selected device.
     */
    public final void refreshTagLockStatus() {
        // Needs one chosen device; with all devices nothing is refreshed.
        if (selectedDeviceIds.isEmpty() || selectedDevice == null) {
            return;
        }

        if (blockIfNoPermission("refreshTagLockStatusOnly")) {
            return;
        }
        String uuid = selectedDevice.uuid;

        TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] refreshing for device: " + uuid);
        DeviceMessageQuery.queryFilters(uuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<List<AlertMessageFilterBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] onSubscribe");
                    }

                    @Override
                    public void onNext(RxResponse<List<AlertMessageFilterBean>> response) {
                        if (response.isSuccess) {
                            if (!MessageFragment.isFragmentAlive(MessageFragment.this)) {
                                return;
                            }

                            List<AlertMessageFilterBean> content = response.content;
                            TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] onSuccess, content size = "
                                    + (content != null ? content.size() : 0));
                            if (content == null || content.isEmpty()) {
                                return;
                            }

                            // 建立接口返回的 tag → bean 映射，便于快速查找
                            Map<String, AlertMessageFilterBean> freshMap = new HashMap<>();
                            // A tag listed twice keeps its last descriptor.
                            for (AlertMessageFilterBean bean : content) {
                                freshMap.put(bean.getTag(), bean);
                            }

                            // 只更新本地列表中已存在的 tag —— 不增删，只改三个字段
                            List<AlertMessageFilterBean> localList =
                                    (List<AlertMessageFilterBean>) MessageFragment.getAlertFilterBeans(MessageFragment.this);
                            // Descriptors not in the reply keep their old values.
                            for (AlertMessageFilterBean local : localList) {
                                AlertMessageFilterBean fresh = freshMap.get(local.getTag());
                                if (fresh == null) {
                                    continue;
                                }
                                local.setStatus(fresh.getStatus());
                                local.setLock_days(fresh.getLock_days());
                                local.setSave_days(fresh.getSave_days());
                                TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] updated "
                                        + local.getTag()
                                        + " status: " + local.getStatus()
                                        + ", lock_days: " + local.getLock_days()
                                        + ", save_days: " + local.getSave_days());
                            }

                            // filterBeans2 中记录了每个分类项的 status（锁定/解锁状态），
                            // 需要与 alertFilterBeans 保持一致，否则 UI 不会显示最新锁定状态。
                            refreshFilterBeanLockStatus();
                            // Both chip lists redraw to show the new lock states.
                            if (MessageFragment.getMultiFilterAdapter(MessageFragment.this) != null) {
                                MessageFragment.getMultiFilterAdapter(MessageFragment.this).notifyDataSetChanged();
                            }
                            if (MessageFragment.getMultiFilter2Adapter(MessageFragment.this) != null) {
                                MessageFragment.getMultiFilter2Adapter(MessageFragment.this).notifyDataSetChanged();
                            }
                            MessageFragment.invokeRefreshFilterBeanLockStatus(MessageFragment.this);
                        } else {
                            TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] onError = " + response.errorMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] onError: " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] onComplete");
                    }
                });
    }

    /**
     * Each tile of the service entry view opens its own cloud service.
     */
    public final void bindViewClicks() {
        serviceOpenView.getCloudView().setOnClickListener(v -> onCloudClick(v));
        serviceOpenView.getSentryView().setOnClickListener(v -> onAiSummaryClick(v));
        serviceOpenView.getAiSceneView().setOnClickListener(v -> onAiMarketClick(v));
        serviceOpenView.getAnimalView().setOnClickListener(v -> onAnimalRecognitionClick(v));
        serviceOpenView.getOutdoorSecurityView().setOnClickListener(v -> onOutdoorSecurityClick(v));
    }

    /**
     * Hands the arguments to setTips in another order: icon becomes the image URL, and deviceUuid
     * becomes setTips' serviceTime.
     */
    public final void postShowTip(String tip, String icon, String btnText, String url, long deviceId, String deviceUuid) {
        if (isActivityAlive() && recyclerView != null) {
            recyclerView.post(() -> {
                setTips(icon, tip, btnText, url, deviceId, deviceUuid);
            });
        }
    }

    /**
     * Loads the picked day, then closes the dialog if it is open.
     */
    public final void onDateSelected(CalendarDay selectedCalendarDay) {
        loadMessagesForDate(selectedCalendarDay.getDate());
        calendarDialog.tryDismiss();
    }

    /**
     * Requests one page of messages for the given types and merges it into the list. It is skipped
     * while a request runs or when permissions block it. Responses are matched to their request by
     * requestSequence, and page 1 replaces the list.
     */
    public final void getMessage(List<String> messageTypes) {
        if (!isFilterMode() && blockIfNoPermission("getMessageInfo") || isLoading) {
            return;
        }

        // Only unlocked tags are requested
        List<String> eventTags = new ArrayList<>();
        // Only types whose descriptor has status 1 are sent.
        for (String type : messageTypes) {
            for (AlertMessageFilterBean bean : alertFilterBeans) {
                if (StringUtils.equalsIgnoreCase(type, bean.getTag()) && bean.getStatus() == 1) {
                    eventTags.add(type);
                    break;
                }
            }
        }
        // With all devices, ai_summary is kept even when its descriptor is locked.
        if (selectedDeviceIds.isEmpty() && messageTypes.contains("ai_summary") && !eventTags.contains("ai_summary")) {
            eventTags.add("ai_summary");
        }
        // In simulation the chosen chips are sent as they are, or nothing for "all".
        if (isFilterMode()) {
            eventTags.clear();
            if (!selectedEventTypes.contains("all")) {
                eventTags.addAll(selectedEventTypes);
            }
        }

        HashMap<String, String> baseParams = new HashMap<>();
        if (!selectedDeviceIds.isEmpty()) {
            // The list's text form keeps ", " between ids; for example [12, 34] gives "12, 34".
            baseParams.put("device_id", selectedDeviceIds.toString().replace("]", "").replace("[", ""));
        } else if (deviceList != null && !deviceList.isEmpty()) {
            // With no chosen ids, every listed device's id is joined with plain commas.
            StringBuilder devicesBuilder = new StringBuilder();
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceItem device = deviceList.get(i);
                if (device != null && device.itemType != 16) {
                    if (devicesBuilder.length() > 0) {
                        devicesBuilder.append(",");
                    }
                    devicesBuilder.append(device.id);
                }
            }
            if (devicesBuilder.length() > 0) {
                baseParams.put("device_id", devicesBuilder.toString());
            }
        }

        String todayDate = DateUtil.getTodayDate();
        String selectDay = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (StringUtils.isEmpty(selectDay)) {
            selectDay = todayDate;
        }
        TGLog.i("TGAdvertLog_MessageFragment", "[getMessage] selectDay = " + selectDay + ", today = " + todayDate);

        // Today runs from midnight to now; a past day covers its full 24 hours.
        if (StringUtils.equalsIgnoreCase(todayDate, selectDay)) {
            lastRefreshTime = DateUtil.get2MillisYMDHHMMSS(todayDate + " 00:00:00") / 1000;
            endTimestamp = System.currentTimeMillis() / 1000;
        } else {
            lastRefreshTime = DateUtil.get2MillisYMDHHMMSS(selectDay + " 00:00:00") / 1000;
            endTimestamp = DateUtil.get2MillisYMDHHMMSS(selectDay + " 23:59:59") / 1000;
        }
        baseParams.put("start_timestamp", String.valueOf(lastRefreshTime));
        baseParams.put("end_timestamp", String.valueOf(endTimestamp));
        baseParams.put("page", String.valueOf(pageIndex));
        // The limit is fixed at 30 whatever pageSize holds.
        baseParams.put("limit", String.valueOf(30));

        // message_type goes in as a JSON array, not as a joined string.
        JSONObject params = JSON.parseObject(JSON.toJSONString(baseParams));
        params.put("message_type", eventTags);

        TGLog.i("TGAdvertLog_MessageFragment", String.format("[getMessage] params = %s", params));

        // Captured so a newer request or a reset makes this response stale.
        final int sequence = requestSequence;
        final int localPageIndex = pageIndex;
        isLoading = true;

        loadMessages(params, eventTags)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<MessageDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        MessageFragment.setLoadDisposable(MessageFragment.this, d);
                    }

                    @Override
                    public void onNext(RxResponse<MessageDataBean> response) {
                        // Ignore responses of a request that was superseded
                        if (sequence != MessageFragment.getRequestSequence(MessageFragment.this) || rootView == null) return;
                        MessageFragment.setLoading(MessageFragment.this, false);
                        MessageFragment.setRefreshing(MessageFragment.this, false);

                        // When the date has entered the locked range, onRefresh reloads, and
                        // loadMessageList then shows the locked view.
                        if (!MessageFragment.checkSimulationScene(MessageFragment.this)
                                && MessageFragment.checkDateAvailable(MessageFragment.this, MessageFragment.getFilterDate(MessageFragment.this))) {
                            MessageFragment.invokeRefresh(MessageFragment.this);
                            return;
                        }
                        MessageFragment.getRecyclerView(MessageFragment.this).setPullLoadMoreCompleted();
                        if (response != null && response.isSuccess) {
                            MessageDataBean messageDataBean = response.content;
                            if (messageDataBean == null) {
                                messageDataBean = new MessageDataBean();
                            }
                            if (messageDataBean.getItems() == null) {
                                messageDataBean.setItems(Collections.emptyList());
                            }
                            // The pager decides hasMore when it exists; otherwise the server
                            // fields for this page and 30 do.
                            MessageFragment.getRecyclerView(MessageFragment.this).setHasMore(
                                    MessageFragment.getMessagePager(MessageFragment.this) != null
                                            ? MessageFragment.getMessagePager(MessageFragment.this).hasMore()
                                            : MessageFragment.isItemMatched(messageDataBean, localPageIndex, 30));

                            TGLog.i("TGAdvertLog_NativeAdHelper", "[getMessage] page =  " + MessageFragment.getPageNo(MessageFragment.this));
                            // Page 1 replaces everything loaded before.
                            if (localPageIndex == 1) {
                                MessageFragment.getMessageItems(MessageFragment.this).clear();
                                MessageFragment.getCachedItems(MessageFragment.this).clear();
                                MessageFragment.getMessageAdapter(MessageFragment.this).release();
                            }
                            MessageFragment.setPageNo(MessageFragment.this, localPageIndex + 1);

                            if (messageDataBean.getItems() != null) {
                                TGLog.i("TGAdvertLog_NativeAdHelper", "[getMessage] onSuccess :    item = " + messageDataBean.getItems().size());
                                for (MessageDataBean.ItemsBean newItem : messageDataBean.getItems()) {
                                    // ai_summary items become data type 3 and take the key and
                                    // share flag of the device with their uuid.
                                    if (newItem != null && StringUtils.equalsIgnoreCase(newItem.getTag(), "ai_summary")) {
                                        newItem.setDataType(3);
                                        String itemUUID = newItem.getUuid();
                                        // Items without a uuid are still listed but not cached.
                                        if (itemUUID == null) continue;
                                        if (MessageFragment.getDevices(MessageFragment.this) != null
                                                && !MessageFragment.getDevices(MessageFragment.this).isEmpty()) {
                                            for (DeviceItem it : (List<DeviceItem>) MessageFragment.getDevices(MessageFragment.this)) {
                                                if (it == null) continue;

                                                String itemClone = it.uuid;
                                                if (itemClone != null && StringUtils.equalsIgnoreCase(itemClone, itemUUID)) {
                                                    newItem.desKey = it.des_key;
                                                    newItem.isShare = it.isShare();
                                                    break;
                                                }
                                            }
                                        }
                                        MessageFragment.getCachedItems(MessageFragment.this).add(newItem);
                                    }
                                }
                            }
                            MessageFragment.getMessageItems(MessageFragment.this).addAll(messageDataBean.getItems());
                            MessageFragment.triggerRefreshCalendar(MessageFragment.this);
                            // An empty page added to a non-empty list causes no redraw.
                            if (!messageDataBean.getItems().isEmpty() || MessageFragment.getMessageItems(MessageFragment.this).isEmpty()) {
                                MessageFragment.getMessageAdapter(MessageFragment.this).notifyDataSetChanged();
                            }

                            if (MessageFragment.getMessageItems(MessageFragment.this).isEmpty()) {
                                MessageFragment.this.showEmptyState();
                            } else {
                                MessageFragment.this.showContent();
                            }
                            // The calendar is shown only when no popup item (type 4) is in the
                            // list.
                            if (!MessageFragment.checkSimulationScene(MessageFragment.this) && !messageDataBean.getItems().isEmpty()) {
                                long safeMessageSize = ((List<MessageDataBean.ItemsBean>) MessageFragment.getMessageItems(MessageFragment.this))
                                        .stream().filter(it -> it.getDataType() == 4).count();
                                if (safeMessageSize == 0) {
                                    MessageFragment.setCalendarVisible(MessageFragment.this,
                                            !MessageFragment.getMessageItems(MessageFragment.this).isEmpty());
                                }
                            }
                        } else {
                            // A failed page allows retry and shows the error text.
                            MessageFragment.setRefreshing(MessageFragment.this, true);
                            String msg = response == null ? "\u6d88\u606f\u52a0\u8f7d\u5931\u8d25" : response.errorMsg;
                            TGLog.i("TGAdvertLog_MessageFragment", "[getMessage] onFailed : " + msg);
                            MessageFragment.showToastMessage(MessageFragment.this, msg);
                        }
                        // Hides the no-message view on the UI thread after each reply.
                        TGThreadPool.executeOnUiThread(() -> {
                            refreshCacheLater();
                        });
                        MessageFragment.setFirstLoad(MessageFragment.this, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stale errors are dropped; others stop the spinner and allow retry.
                        if (sequence != MessageFragment.getRequestSequence(MessageFragment.this) || rootView == null) return;
                        MessageFragment.setLoading(MessageFragment.this, false);
                        MessageFragment.setRefreshing(MessageFragment.this, true);
                        MessageFragment.getRecyclerView(MessageFragment.this).setPullLoadMoreCompleted();
                        MessageFragment.triggerRefreshCalendar(MessageFragment.this);
                        MessageFragment.showToastMessage(MessageFragment.this, e.getMessage());
                        TGLog.i("TGAdvertLog_MessageFragment", "[getMessage] onError : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    public final void refreshCacheLater() {
                        MessageFragment.invokeHideEmptyView(MessageFragment.this);
                    }
                });
    }

    /**
     * With several devices, fetchFilters runs at once. With one device or none, the full device
     * list is fetched first, and fetchFilters runs after the reply, after an error, or on
     * completion with no reply.
     */
    public final void ensureDeviceListThenLoadEvents() {
        if (!isSingleDeviceView()) {
            fetchFilters();
            return;
        }

        deviceFilterLocked = true;
        TGLog.i("TGAdvertLog_MessageFragment", "[ensureDeviceListThenGetEvents] load full device list before message"
                + ", currentSize=" + (deviceList == null ? 0 : deviceList.size()));
        // Asks for page 1 with up to 10000 devices.
        DeviceQuery.INSTANCE.queryMultipleFull(1, 10000, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<DevicePaginationResp>>() {

                    // Prevents onComplete from loading the filters a second time after onNext
                    // already did.
                    public boolean loaded = false;

                    @Override
                    public void onSubscribe(Disposable d) {
                        MessageFragment.setTimerDisposable(MessageFragment.this, d);
                    }

                    @Override
                    public void onNext(RxResponse<DevicePaginationResp> response) {
                        // A failed reply keeps the current device list and still loads the
                        // filters.
                        loaded = true;
                        if (response != null && response.isSuccess && response.content != null) {
                            MessageFragment.setDeviceListData(MessageFragment.this, response.content.getDevices());
                        } else {
                            String errorMsg = response == null ? "response null" : response.errorMsg;
                            TGLog.i("TGAdvertLog_MessageFragment", "[ensureDeviceListThenGetEvents] load device list failed: "
                                    + errorMsg);
                        }
                        MessageFragment.loadFilters(MessageFragment.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        TGLog.i("TGAdvertLog_MessageFragment", "[ensureDeviceListThenGetEvents] load device list error: " + e);
                        MessageFragment.loadFilters(MessageFragment.this);
                    }

                    @Override
                    public void onComplete() {
                        if (!loaded) {
                            MessageFragment.loadFilters(MessageFragment.this);
                        }
                    }
                });
    }

    /**
     * Asks the server for the alarm tip of the one device in scope; with any other number of
     * devices the empty state shows.
     */
    public final void loadAlarmTip() {
        HashMap<String, String> params = new HashMap<>();
        List<String> uuidList = new ArrayList<>();
        String addDeviceUuid;
        long addDeviceId;

        // The chosen device, or else every device, with the first one's id and uuid kept for the
        // tip button.
        if (selectedDeviceIndex > 0) {
            DeviceItem device = deviceList.get(selectedDeviceIndex - 1);
            uuidList.add(device.uuid);
            addDeviceId = device.id;
            addDeviceUuid = device.uuid;
        } else {
            addDeviceUuid = "";
            addDeviceId = 0;
            for (DeviceItem device : deviceList) {
                uuidList.add(device.uuid);
                if (addDeviceId == 0) {
                    addDeviceId = device.id;
                    addDeviceUuid = device.uuid;
                }
            }
        }

        // The tip works only for exactly one device.
        if (uuidList.size() != 1) {
            showEmptyState();
            return;
        }
        // Tags are joined without brackets or spaces.
        String selectTag = selectedTags.toString();
        selectTag = selectTag.replace("[", "").replace("]", "").replace(" ", "");
        params.put("uuid", uuidList.get(0));
        params.put("tag", selectTag);
        long finalAddDeviceId = addDeviceId;
        String finalAddDeviceUuid = addDeviceUuid;
        DeviceMessageQuery.getAlarmMsgTip(params)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<MessageTipDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxResponse<MessageTipDataBean> response) {
                        if (response != null && response.isSuccess) {
                            MessageTipDataBean content = response.content;
                            // A switch value of 1 shows the tip; anything else shows the plain
                            // empty state.
                            if (content != null && content.mSwitch == 1) {
                                MessageFragment.invokePostShowTip(MessageFragment.this, content.tip, content.icon,
                                        content.btnText, content.url, finalAddDeviceId, finalAddDeviceUuid);
                            } else {
                                MessageFragment.this.showEmptyState();
                            }
                        } else {
                            MessageFragment.this.showEmptyState();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        MessageFragment.this.showEmptyState();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Copies status, lock days and save days from the descriptor with the chip's main tag onto
     * each chip.
     */
    public final void refreshFilterBeanLockStatus() {
        if (filterBeans2 == null || alertFilterBeans == null) return;
        for (MessageFilterBean bean : filterBeans2) {
            for (AlertMessageFilterBean alarmBean : alertFilterBeans) {
                if (StringUtils.equals(bean.event, alarmBean.getTag())) {
                    bean.status = alarmBean.getStatus();
                    bean.lockDays = alarmBean.getLock_days();
                    bean.saveDays = alarmBean.getSave_days();
                    TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] updated MessageFilterBean "
                            + bean.event + " status: " + bean.status);
                    break;
                }
            }
        }
    }

    /**
     * Shows the list and hides the empty, tip and no-message views.
     */
    public final void showContent() {
        aiTipsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        setEmptyViewVisibility(false);

        // The cancel label shows only in edit mode.
        dateLabel.setVisibility(messageAdapter.isEdit() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Ends any running load and starts a fresh paging run. It must come before each reload from
     * page 1.
     */
    public final void resetState() {
        // The bump makes the callbacks of any earlier request ignore their results.
        requestSequence++;
        Disposable disposable = loadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        loadDisposable = null;
        isLoading = false;
        isRefreshing = false;
        // A null pager makes the next loadMessages build a new one.
        messagePager = null;
        sentrySimulation = null;
        PullLoadMoreRecyclerView view = recyclerView;
        if (view != null) {
            // Load-more is turned on again for the new run.
            view.setHasMore(true);
        }
    }

    public ImageButton editButton;

    public FilteredMessagePager<MessageDataBean.ItemsBean> sentryPager;

    /**
     * When true, isSingleDeviceView is false, so the device list is not fetched first.
     */
    public boolean isSharingUser = false;

    /**
     * Check if AI Summary service is available for the selected device, or for every device
     */
    public final boolean isAiSummaryAvailable() {
        // The selected device decides; otherwise every listed device must be unlocked. An empty or
        // null list gives false.
        if (selectedDevice != null) {
            return !DeviceItemHelper.isAiSummaryServiceLocked(selectedDevice);
        } else if (deviceList != null && !deviceList.isEmpty()) {
            for (DeviceItem device : deviceList) {
                if (DeviceItemHelper.isAiSummaryServiceLocked(device)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the edit button only when there are messages and the list is not being edited
     */
    public final void updateEditButton() {
        // Hidden in simulation and in edit mode.
        if (isFilterMode()) {
            editButton.setVisibility(View.GONE);
            return;
        }
        if (messageAdapter.isEdit()) {
            editButton.setVisibility(View.GONE);
            return;
        }
        // The pop window banner occupies one item of the list
        if (messageAdapter.getPopWindowBean() != null) {
            editButton.setVisibility(messageItems.size() > 1 ? View.VISIBLE : View.GONE);
            return;
        }
        editButton.setVisibility(messageItems.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void onAnimalRecognitionClick(View view) {
        DeviceItem targetDevice = selectedDevice;
        if (targetDevice == null) {
            targetDevice = getServiceDevice("CLOUD_SERVICE_ANIMAL_RECOGNITION");
        }
        if (targetDevice != null) {
            SpmHelper.openServiceByMessage(requireActivity(), targetDevice, "CLOUD_SERVICE_ANIMAL_RECOGNITION");
        }
    }

    /**
     * Removes the web banner item from the list, records the close time and reports it by data
     * type.
     */
    public final void removeWebBannerItem() {
        int webItemIndex = messageAdapter.getWebItemIndex();
        // Checks that the adapter's index falls inside messageItems.
        if (webItemIndex > -1 && webItemIndex <= messageItems.size() - 1) {
            MessageHelper.saveMessageWebViewTime(requireContext());
            MessageDataBean.ItemsBean item = messageItems.get(webItemIndex);
            messageAdapter.closeWebItem();
            messageAdapter.notifyItemRemoved(webItemIndex);
            messageItems.remove(item);
            // The popup is cleared with the banner, so it is not inserted again.
            messageAdapter.setPopWindowBean(null);
            messageAdapter.notifyDataSetChanged();
            if (item != null) {
                if (item.getDataType() == 4) {
                    BadgeHelper.getInstance().reportSpm("Alert_AISentinel_AdBanner");
                }
                if (item.getDataType() == 3) {
                    BadgeHelper.getInstance().reportSpm("Alert_AdBanner_ExpiryReminder");
                }
            }
        }
    }

    /**
     * Restores the date, title, filters and devices saved when simulation mode was entered
     */
    public final void restoreSavedState() {
        // The flag is cleared first, so the restore runs once for each exit from simulation.
        if (hasSavedState) {
            hasSavedState = false;
            LocalDate date = calendarDate;
            // With no saved date, the list returns to today.
            if (date == null) {
                date = LocalDate.now();
            }
            currentDate = date;
            setDateText(dateText, dateTextView, date);
            deviceNameText.setText(pageTitle);
            selectedEventTypes.clear();
            List<String> savedEvents = pendingEvents;
            if (savedEvents != null) {
                selectedEventTypes.addAll(savedEvents);
            }
            allEvents.clear();
            allEvents.addAll(selectedEventTypes);
            selectedTags.clear();
            List<String> savedTags = filterNames;
            if (savedTags != null) {
                selectedTags.addAll(savedTags);
            }
            // The adapter gets the real device list back.
            messageAdapter.setDeviceItems(deviceList);
            if (multiFilterAdapter != null) {
                multiFilterAdapter.setSelectList(selectedEventTypes);
                multiFilterAdapter.notifyDataSetChanged();
            }
            if (multiFilter2Adapter != null) {
                multiFilter2Adapter.setSelectList(selectedEventTypes);
                multiFilter2Adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The next day is ignored when it falls after today.
     */
    public final void onNextDayClick(View view) {
        loadMessagesForDate(CalendarExtKt.getNextDay(currentDate));
    }

    /**
     * Finds a device that has the service for the given event tag and supports that tag
     */
    public final DeviceItem findDeviceWithService(String tag) {
        // Returns the first device that offers the tag's service and is not locked for it; an
        // unknown tag or an empty list gives null.
        List<DeviceItem> list = deviceList;
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(tag)) {
            String serviceName = getCloudServiceName(tag);
            if (TextUtils.isEmpty(serviceName)) {
                return null;
            }
            for (DeviceItem device : deviceList) {
                if (device == null || device.findService(serviceName) == null || checkServiceError(device, tag)) {
                    continue;
                }
                return device;
            }
        }
        return null;
    }

    /**
     * The previous day is ignored when it falls before getStartDate.
     */
    public final void onPreviousDayClick(View view) {
        loadMessagesForDate(CalendarExtKt.getPreviousDay(currentDate));
    }

    /**
     * Returns the selected device, or else the first device that has the given service
     */
    public final DeviceItem getServiceDevice(String serviceName) {
        // The selected device wins even if it lacks the service.
        if (selectedDevice != null) {
            return selectedDevice;
        }
        for (DeviceItem device : deviceList) {
            if (device != null && device.findService(serviceName) != null) {
                return device;
            }
        }
        return null;
    }

    public final boolean isSingleDeviceView() {
        // Sharing users and preview mode always count as multi-device.
        if (isSharingUser) {
            return false;
        }
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            return false;
        }
        List<DeviceItem> list = deviceList;
        // A null or one-device list counts as single device.
        return (list == null ? 0 : list.size()) <= 1;
    }

    /**
     * Wraps a page of sentry messages into a successful response
     */
    public final RxResponse<MessageDataBean> buildPagingResponse(List<MessageDataBean.ItemsBean> list) {
        MessageDataBean bean = new MessageDataBean();
        bean.setItems(list);
        RxResponse<MessageDataBean> response = new RxResponse<>();
        response.isSuccess = true;
        response.content = bean;
        // Reads the pager's counts, so it is only called on the pager path.
        TGLog.i("TGAdvertLog_MessageFragment",
                "[sentryPaging] display=" + list.size() + ", buffered=" + messagePager.getBufferedCount() + ", fetchedPages="
                + messagePager.getFetchedPages() + ", hasMore=" + messagePager.hasMore());
        return response;
    }

    /**
     * Applies the selected event types; AI event types whose service is not open lead to the service page instead
     */
    public final void applyEventTypeFilter() {
        // In simulation the chips apply at once and the simulated list reloads from page 1.
        if (isFilterMode()) {
            allEvents.clear();
            allEvents.addAll(selectedEventTypes);
            selectedTags.clear();
            if (!selectedEventTypes.contains("all")) {
                selectedTags.addAll(selectedEventTypes);
            }
            updateFilterArrow();
            pageIndex = 1;
            resetState();
            messageItems.clear();
            cachedItems.clear();
            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToTop();
            recyclerView.setRefreshing(true);
            loadMessageList();
            return;
        }

        BadgeHelper.getInstance().reportSpm("message.alert_eventtype");
        // Determine whether there are selected AI service events and non-AI service events
        boolean hasNonAiEvents;
        String openAlertType = null;

        // A selection with "all" can always load.
        if (!selectedEventTypes.contains("all")) {
            List<String> selectedAiEvents = new ArrayList<>();
            boolean hasAI = false;
            boolean hasNonAI = false;
            // Sorts the selected tags into AI and non-AI ones.
            for (String event : selectedEventTypes) {
                if (TrackingConstants.INSTANCE.getMessageAiTags().contains(event)) {
                    selectedAiEvents.add(event);
                    hasAI = true;
                    continue;
                }
                hasNonAI = true;
            }
            boolean hasLockedAiEvent;
            // With AI and non-AI tags mixed, one locked AI tag blocks the whole selection. For
            // example, [body, ai_summary with status 0] is blocked, with openAlertType ai_summary.
            if (hasAI && hasNonAI) {
                hasLockedAiEvent = false;
                for (String eventType : selectedAiEvents) {
                    for (AlertMessageFilterBean aiFilter : alertFilterBeans) {
                        if (aiFilter.getTag().equals(eventType)) {
                            if (aiFilter.getStatus() != 1) {
                                hasLockedAiEvent = true;
                                openAlertType = eventType;
                            }
                            break;
                        }
                    }
                }
                hasNonAiEvents = !hasLockedAiEvent;
            } else if (!hasAI || hasNonAI) {
                // No AI tag is selected, so the selection can load.
                hasNonAiEvents = true;
            } else {
                // AI tags only: as in the mixed case, one locked tag blocks.
                hasLockedAiEvent = false;
                for (String eventType : selectedAiEvents) {
                    for (AlertMessageFilterBean aiFilter : alertFilterBeans) {
                        if (aiFilter.getTag().equals(eventType)) {
                            if (aiFilter.getStatus() != 1) {
                                hasLockedAiEvent = true;
                                openAlertType = eventType;
                            }
                            break;
                        }
                    }
                }
                hasNonAiEvents = !hasLockedAiEvent;
            }
        } else {
            hasNonAiEvents = true;
        }
        // Hide Service Open View
        serviceOpenView.setVisibility(View.GONE);

        TGLog.d("TGAdvertLog_MessageFragment", "hasNonAiEvents = " + hasNonAiEvents + " mEventTypeSelected = " + selectedEventTypes);

        // The applied selection is committed, the tags are rebuilt and the list reloads from page
        // 1.
        if (hasNonAiEvents) {
            updateServiceExpiredView(false, "4");
            // Events can be filtered normally
            updateFilterArrow();
            allEvents.clear();
            allEvents.addAll(selectedEventTypes);
            updateActiveEvents();

            pageIndex = 1;
            resetState();

            recyclerView.setRefreshing(true);
            recyclerView.scrollToTop();
            loadMessageList();

            // Save filter settings
            if (filterBox != null) {
                // The selection is saved under the selected device's id, or under 0 for all
                // devices.
                long deviceId;
                if (selectedDevice != null) {
                    deviceId = selectedDevice.id;
                } else {
                    deviceId = 0L;
                }
                currentFilter = filterBox.query()
                        .equal(MessageFilter_.deviceId, deviceId)
                        .build()
                        .findFirst();

                // Saved with ", " separators; for example [body, sound] gives "body, sound", which
                // loadFilterByDevice trims.
                String alertNameString = selectedEventTypes.toString().replace("[", "").replace("]", "");
                TGLog.d(alertNameString);
                if (currentFilter == null) {
                    currentFilter = new MessageFilter();
                    currentFilter.deviceId = deviceId;
                }
                currentFilter.filter = alertNameString;
                filterBox.put(currentFilter);
            }
            return;
        }
        // The AI service is not open: pick the device for the service page
        if (selectedDeviceIds.isEmpty()) {
            // With no device chosen, the first device that offers the locked service becomes the
            // target of the service page.
            selectedDevice = findDeviceWithService(openAlertType);
        }
        // Shows the expired view for the locked tag.
        updateServiceExpiredView(true, "1");
    }

    /**
     * Enter simulation mode with the scenario selected by the user and show simulated data
     */
    public final void enterSimulationMode() {
        // Saves the real-data state once, fixes the date and title, and shows five fixed chips for
        // the simulated list.
        int scenario = SentryMessageSimulation.getSavedScenario(requireContext());

        // The event filter is only kept when the same scenario is entered again
        boolean needRestoreState = !(hasSavedState && lastSceneId == scenario);
        // Remember the current scene ID
        lastSceneId = scenario;

        // Save current state
        if (!hasSavedState) {
            // Saved only on the first entry, so changing scenarios keeps the real-data state.
            hasSavedState = true;
            calendarDate = currentDate;
            pageTitle = deviceNameText.getText();
            pendingEvents = new ArrayList<>(selectedEventTypes);
            filterNames = new ArrayList<>(selectedTags);
        }

        // Setting the simulation date
        LocalDate date = currentDate = SentryMessageSimulation.BASE_DATE;
        // The date bar shows the simulation's fixed date.
        setDateText(dateText, dateTextView, date);

        // Set the Title
        deviceNameText.setText("全部摄像机（模拟3台，1台过期）");

        // Initialize the event filter (show All by default)
        if (needRestoreState) {
            selectedEventTypes.clear();
            selectedEventTypes.add("all");
        }
        allEvents.clear();
        allEvents.addAll(selectedEventTypes);

        // Setting up multi-filtered data
        filterBeans2.clear();
        // Five fixed chips, each with status 1 so none looks locked.
        String[] eventValues = {"all", "ai_summary", "body", "sound", "motion"};
        String[] eventNames = {"全部类型", "AI哨兵", "人形", "声音", "移动"};
        for (int i = 0; i < 5; i++) {
            MessageFilterBean bean = new MessageFilterBean();
            bean.id = i;
            bean.event = eventValues[i];
            bean.name = eventNames[i];
            bean.status = 1;
            filterBeans2.add(bean);
        }
        eventLayout.setVisibility(View.VISIBLE);
        if (multiFilterAdapter != null) {
            multiFilterAdapter.setSelectList(selectedEventTypes);
            multiFilterAdapter.notifyDataSetChanged();
        }
        if (multiFilter2Adapter != null) {
            multiFilter2Adapter.setSelectList(selectedEventTypes);
            multiFilter2Adapter.notifyDataSetChanged();
        }

        // Set device list
        messageAdapter.setDeviceItems(SentryMessageSimulation.createSimulatedDevices());

        // Hide the Service status bar
        serviceOpenView.setVisibility(View.GONE);
        updateServiceExpiredView(false, "simulation");

        // Display statistics button
        updateStatsButton();
    }

    /**
     * Loads the clicked day under the same range rules as the date bar.
     */
    public final void onCalendarDayClick(CalendarDay day) {
        loadMessagesForDate(day.getDate());
    }

    /**
     * Handles a device filter item; action 1 applies the selection and reloads the messages
     */
    public final void onFilterSelected(int position, int action) {
        // Position 0 is "all devices", shown in black; any device is shown in the main color.
        MessageFilterBean itemById = filterAdapter.getItemById(position);
        selectedTags.clear();
        int color;
        Drawable drawable;
        if (position == 0) {
            color = safetyGetResources().getColor(R.color.global_customize_fixed_color_black);
            drawable = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
        } else {
            color = safetyGetResources().getColor(R.color.global_customize_main_color);
            drawable = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
        }
        // Only action 1 applies the pick; other actions only move the highlight.
        if (action == 1) {
            selectedDeviceIndex = position;
            if (itemById != null) {
                deviceNameText.setText(itemById.name);
            }
            if (color != 0) {
                deviceNameText.setTextColor(color);
            }
            if (drawable != null) {
                deviceFilterIcon.setImageDrawable(drawable);
            }
            setDateText(dateText, dateTextView, currentDate);
            dateText.setTextColor(safetyGetResources().getColor(R.color.global_customize_fixed_color_black));
            // One chosen device becomes the only id, and "all devices" leaves the list empty.
            selectedDeviceIds.clear();
            if (selectedDeviceIndex > 0) {
                selectedDeviceIds.add(String.valueOf(itemById.id));
            }
            updateFilterArrow();
            // The list reloads from page 1 for the new scope.
            pageIndex = 1;
            resetState();
            loadMessageList();
        }
        filterAdapter.setSelectIndex(position);
        filterAdapter.notifyDataSetChanged();
    }

    public final void onAiSummaryClick(View view) {
        // Opens the AI summary service for the selected device, or for the first device that
        // offers it.
        DeviceItem targetDevice = selectedDevice;
        if (targetDevice == null) {
            targetDevice = getServiceDevice("CLOUD_SERVICE_AI_SUMMARY");
        }
        if (targetDevice != null) {
            SpmHelper.openServiceByMessage(requireActivity(), targetDevice, "CLOUD_SERVICE_AI_SUMMARY");
        }
    }

    public final void onActionViewClick(View view) {
        onDeleteClick(view);
    }

    private void showToast(String text) {
        // Posts to the UI thread with the application context; nothing happens once the fragment
        // is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                Toast.makeText(TGApplicationBase.getApplication(), text, Toast.LENGTH_SHORT).show();
            });
        }
    }

    public static List getDevices(MessageFragment fragment) {
        return fragment.deviceList;
    }

    /** The tags of every event type the server offers for the devices in scope. */
    public static List<String> getTagList(MessageFragment fragment) {
        return fragment.defaultMessageTypes;
    }

    public static void enterEditModeOf(MessageFragment fragment) {
        fragment.enterEditMode();
    }

    public static void toggleEmptyState(MessageFragment fragment, boolean showAiSentryEmpty) {
        // true shows the AI sentry empty view; false shows the plain one.
        fragment.updateEmptyView(showAiSentryEmpty);
    }

    /** The view whose top margin animateMarginTop animates. */
    public static View getBottomLayout(MessageFragment fragment) {
        return fragment.bottomLayout;
    }

    public static void setAdClosed(MessageFragment fragment, boolean closed) {
        // Hides or shows the ad container when it exists.
        if (fragment.adContainer != null) {
            fragment.adContainer.setVisibility(closed ? View.GONE : View.VISIBLE);
        }
    }

    /** Asks again for the day counts that mark the calendar's days with events. */
    public static void triggerRefreshCalendar(MessageFragment fragment) {
        fragment.loadMessageEvents(fragment.selectedDevice == null ? "" : fragment.selectedDevice.uuid);
    }

    public static void setCalendarVisible(MessageFragment fragment, boolean visible) {
        // Outside preview, showing the calendar goes through showCalendarDialog, so its day marks
        // are built.
        if (fragment.calendarView != null && visible && fragment.currentDate != null
                && !StringUtils.equalsIgnoreCase(fragment.fromSource, MESSAGE_PREVIEW_FROM)) {
            // Shown as the date bar shows it (showCalendarDialog hides a shown one): the picked day
            // and the days with events.
            fragment.calendarView.setVisibility(View.GONE);
            fragment.showCalendarDialog();
        } else if (fragment.calendarView != null) {
            fragment.calendarView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The inline calendar heads its days with the month shown, as the date bar's calendar does.
            if (visible && fragment.currentDate != null) {
                fragment.calendarView.setYearMonthTitle(fragment.currentDate.getYear(), fragment.currentDate.getMonthValue());
            }
        }
    }

    /**
     * The title shows the one device the ids (comma separated uuids) name, or "all devices" when
     * they name several or none.
     */
    public final void setDeviceName(String deviceIds) {
        // Nothing happens until the title view exists.
        if (deviceNameText == null) return;
        String name = safetyGetResources().getString(R.string.device_all);
        // One uuid that matches a listed device shows that device's name. A list such as "a,b", or
        // an unknown uuid, shows "all devices".
        if (deviceIds != null && !deviceIds.contains(",") && deviceList != null) {
            for (DeviceItem device : deviceList) {
                if (device != null && TextUtils.equals(device.uuid, deviceIds)) {
                    name = device.name;
                    break;
                }
            }
        }
        deviceNameText.setText(name);
    }

    public final void showLockedView() {
        // Shows the locked service view in place of the list for days outside the retention
        // window.
        recyclerView.setPullLoadMoreCompleted();
        recyclerView.setVisibility(View.GONE);
        setEmptyViewVisibility(false);
        serviceOpenView.setVisibility(View.GONE);
        updateServiceExpiredView(true, CLOUD_SERVICE_CALENDAR_LOCK);
    }

    public final void resetMessageList() {
        // Clears the items and cached items and releases the adapter before redrawing.
        messageItems.clear();
        cachedItems.clear();
        if (messageAdapter != null) {
            messageAdapter.release();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /** A tap outside the drop-down closes it and drops the choices not yet applied. */
    private void resetSelectedEvents(View view) {
        // Restores the applied chips before closing.
        updateActiveEvents();
        dropDownLayout.setVisibility(View.GONE);
        updateFilterArrow();
    }

    public final void refreshListView() {
        // Scrolls the message list to its first item.
        recyclerView.scrollToTop();
    }

    /** The device filter drop-down opens, or closes when it is open. */
    public final void toggleFilterPanel() {
        // A second tap closes the open drop-down.
        if (dropDownLayout.getVisibility() == View.VISIBLE) {
            dropDownLayout.setVisibility(View.GONE);
            updateFilterArrow();
            return;
        }
        showFilterDropDown(1);
    }

    /** Shows every event type in the multi-select list in place of the single row. */
    public final void onExpandClick(View view) {
        // Opens the full chip list and hides the expand icon.
        if (dropDownMsgEventLayout != null) {
            dropDownMsgEventLayout.setVisibility(View.VISIBLE);
        }
        expandEventIcon.setVisibility(View.GONE);
    }

    public final void setEmptyViewVisibility(boolean visible) {
        // Shows or hides the no-message view when it exists.
        if (noMessageView != null) {
            noMessageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Turns the sentry simulation on with the given scenario and reloads from page 1. */
    public final void startSimulation(int scenario) {
        // Reuses the dialog's confirm path with no dialog.
        onSentryFilterSelected(new int[]{scenario}, null, 0);
    }

    public static MessageFragment newInstance(Bundle bundle, boolean showTopBar, boolean fromCameraView) {
        // Reuses the caller's bundle, or a new one, and stores both flags under the keys onCreate
        // reads.
        final MessageFragment fFragment = new MessageFragment();
        final Bundle args = (bundle == null) ? new Bundle() : bundle;
        args.putBoolean("PARAM_SHOW_TOP_BAR", showTopBar);
        args.putBoolean("fromCameraView", fromCameraView);
        fFragment.setArguments(args);
        return fFragment;
    }
}
