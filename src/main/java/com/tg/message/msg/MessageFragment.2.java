package com.tg.message.msg;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.welveto.custom.R;
import com.welveto.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.ixdevex.icam.core.widget.calendar.CalendarView;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.MessageFilter;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageMultiFilter2Adapter;
import com.tg.message.adapter.MessageMultiFilterAdapter;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.MessageHelper;
import com.tg.message.helper.WebViewItemHelper;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    public static final boolean DEBUG_MODE = false;
    public static final String LOG_TAG = "TGAdvertLog_MessageFragment";

    public boolean isFirstLoad = true;
    public List<DeviceItem> deviceList;
    public final ArrayList<String> selectedTags = new ArrayList<>();
    public final ArrayList<String> defaultMessageTypes = new ArrayList<>();
    public int currentPage;
    public int pageIndex = 1; //请求的页面参数
    public int selectedDeviceIndex = 0;
    public int pageSize = 30;
    public boolean editMode = false;
    public long endTimestamp = 0L;
    public LocalDate currentDate;
    public int displayMode;

    public final List<String> selectedEventTypes = new ArrayList<>();
    public final List<String> allEvents = new ArrayList<>();
    public final List<String> selectedMessageIds = new ArrayList<>();
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    public final List<MessageDataBean.ItemsBean> cachedItems = new ArrayList<>();
    public final Map<String, Map<String, Integer>> eventCountMap = new HashMap<>();

    public final WebViewItemHelper webViewHelper = new WebViewItemHelper();
    public String[] eventNameArray = null;
    public String[] deviceItemsCache = null;
    public String fromSource = "";
    public Runnable pendingRunnable;
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public static final boolean DEBUG = false;
    public DeviceItem selectedDevice;
    public Box<MessageFilter> filterBox;

    public TextView dateTextView;
    public MessageAdapter messageAdapter;
    public MessageMultiFilterAdapter multiFilterAdapter;
    public MessageMultiFilter2Adapter multiFilter2Adapter;
    public PullLoadMoreRecyclerView recyclerView;
    public View bottomLayout;
    public View deleteLayout;
    protected View rootView;
    public CalendarView calendarView;
    public View noMessageView;
    public TextView dateText;
    public TGServiceOpenView serviceOpenView;
    public TGNativeView nativeAdView;
    public TGServiceErrorView serviceErrorView;
    public MessageFilter currentFilter;

    public final List<MessageFilterBean> filterBeans2 = new ArrayList<>();

    public final List<AlertMessageFilterBean> alertFilterBeans = new ArrayList<>();

    private void onDeleteClick(View view) {
        String message = safetyGetResources().getString(R.string.message_delete_dialog_all);
        // With nothing selected, the dialog asks about deleting all messages; otherwise it shows
        // the number of selected ids.
        if (!selectedMessageIds.isEmpty()) {
            message = safetyGetResources().getString(R.string.text_sure_delete_item, Integer.valueOf(selectedMessageIds.size()));
        }
        if (getActivity() != null) {
            new TGAlertDialog(getActivity()).builder().setMessage(message)
                    .setPositiveButton(ResourcesUtil.getString(R.string.message_sure), v -> onDeleteConfirmed(v))
                    .setNegativeButton(ResourcesUtil.getString(R.string.brirolin_cancel), v -> {}).show();
        }
    }

    private void onResetClick(View view) {
        // Reset selects every known event explicitly rather than the "all" marker.
        selectedEventTypes.clear();
        selectedEventTypes.addAll(allEvents);
        onFiltersReset();
    }

    public static DeviceItem getSelectedDevice(MessageFragment fragment) {
        return fragment.selectedDevice;
    }

    public static void setPageSize(MessageFragment fragment, int pageSize) {
        fragment.pageSize = pageSize;
    }

    /**
     * A null item list counts as 0 items, so the pager still gets a count when the server sends no
     * items.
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
        return fragment.getLockStartDate();
    }

    public static void refreshMessagesOf(MessageFragment fragment) {
        fragment.refreshMessages();
    }

    public static View getNoMessageView(MessageFragment fragment) {
        return fragment.noMessageView;
    }

    private void selectFilter(int position, int top) {
        MessageFilterBean bean = multiFilterAdapter.getItemById(position);
        // Tapping "all" while "all" is already selected changes nothing, so it returns before the
        // adapters are redrawn or the filter is applied again.
        if ((bean != null && bean.event != null && bean.event.equals("all") && selectedEventTypes.contains("all"))) {
            return;
        }

        if ((bean != null && bean.event != null && bean.event.equals("ai_summary"))) {
            BadgeHelper.getInstance().reportSpm("message.alert_eventtype");
        }
        // Any tap on a specific type drops "all" first, because "all" and specific types are never
        // kept selected together.
        selectedTags.clear();
        if (selectedEventTypes.contains("all")) {
            selectedEventTypes.remove("all");
        }
        // A tap toggles the type: a selected event is removed, or an unselected one is added. Its
        // eventExt companion follows it in both directions, so the two stay paired.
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
                selectedEventTypes.clear();
            }
        } else {
            selectedEventTypes.clear();
        }
        // An empty selection falls back to "all", so the list always holds at least one entry.
        if (selectedEventTypes.isEmpty()) {
            selectedEventTypes.add("all");
        }
        // Tapping "all" can change every chip, so both lists are fully redrawn. Any other tap
        // changes only that chip and the "all" chip at 0, whose selected state may have flipped.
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
        fragment.updateEditState(enabled);
    }

    private void postRefresh() {
        // This is skipped when the activity is gone or the list view is not built. post defers
        // showContent until the view's message queue runs it.
        if (!isActivityAlive()) return;
        if (recyclerView == null) return;

        recyclerView.post(() -> {
            showContent();
        });
    }

    private void onDateClick(View view) {
        // In filter mode the date is fixed, so the calendar is not opened.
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
        // Filter mode never blocks, whatever the device permissions are.
        if (isFilterMode()) return false;
        boolean fromPreview = StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview");
        boolean selectedDeviceNoPermission = selectedDevice != null
                && !DevicePermissionManager.canAlarmPush(selectedDevice);
        // With no device selected, the view is blocked when there is no device list or no non-null
        // device can alarm push. For example, three devices that all lack the permission block the
        // view.
        boolean allDevicesNoPermission = selectedDevice == null
                && (deviceList == null
                || deviceList.stream()
                .filter(Objects::nonNull)
                .noneMatch(DevicePermissionManager::canAlarmPush));
        if (selectedDeviceNoPermission || allDevicesNoPermission) {
            Log.d("DevicePermission", "MessageFragment " + scene + " blocked, show empty messages uuid="
                    + (selectedDevice == null ? "" : selectedDevice.uuid) + ", fromPreview=" + fromPreview);
            // Filter data, cached items and adapter data are all dropped before refreshMessages,
            // so the empty state shows no leftover rows.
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
            refreshMessages();
            isFirstLoad = false;
            // Returning true tells the caller to stop loading.
            return true;
        }
        return false;
    }

    public static void fetchFiltersOf(MessageFragment fragment) {
        fragment.fetchFilters();
    }

    private void fetchFilters() {
        if (isFilterMode()) return;
        String result_device_ids = "";
        // The preview entry takes the selected device's uuid here, before selectedDevice is reset
        // from selectedDeviceIndex below.
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            result_device_ids = selectedDevice == null ? "" : selectedDevice.uuid;
            if (blockIfNoPermission("getEvents")) return;
            if (selectedDevice != null && selectedDevice.isAISummaryServiceExpired()) {
                updateServiceExpiredView(true, "5");
                return;
            }
        }

        filterBeans2.clear();
        selectedDevice = null;
        // Index 0 means all devices, and index n maps to deviceList[n - 1].
        if (selectedDeviceIndex > 0) {
            selectedDevice = deviceList.get(selectedDeviceIndex - 1);
        }

        defaultMessageTypes.clear();
        // This works on a copy, so removeIf below leaves deviceList untouched.
        ArrayList<DeviceItem> selectedDeviceList = new ArrayList<>(deviceList);
        if (selectedDevice != null) {
            selectedDeviceList.clear();
            selectedDeviceList.add(selectedDevice);
        }
        // Devices without alarm push permission are never queried. If none remain, the permission
        // empty state is shown instead.
        selectedDeviceList.removeIf(deviceItem -> !DevicePermissionManager.canAlarmPush(deviceItem));
        if (selectedDeviceList.isEmpty()) {
            blockIfNoPermission("getEvents-empty-device-list");
            return;
        }

        String params = "";
        // The ids are joined with commas and no trailing separator, e.g. uuids a, b, c give
        // "a,b,c".
        for (DeviceItem item : selectedDeviceList) {
            if (!StringUtils.isEmpty(params)) {
                params += ",";
            }
            params += item.uuid;
        }
        TGLog.i(LOG_TAG, "[getMessageFilter] params = " + params);
        String deviceUUID = params;
        // The preview entry queries only the uuid captured above, not the permission-filtered
        // list.
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            deviceUUID = result_device_ids;
        }
        alertFilterBeans.clear();
        // This is a final copy so the callback can pass the ids that were actually requested to
        // invokeSetDeviceName.
        final String requestDeviceIds = deviceUUID;
        DeviceMessageQuery.queryFilters(deviceUUID).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<List<AlertMessageFilterBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(RxResponse<List<AlertMessageFilterBean>> result) {
                // A late response is dropped if a simulation scene is active, the view is gone or
                // the activity is finishing.
                if (checkSimulationScene(MessageFragment.this)) return;
                if (MessageFragment.this.rootView == null) return;
                if (result.isSuccess) {
                    if (!isFragmentAlive(MessageFragment.this)) return;
                    List<AlertMessageFilterBean> list = result.content;
                    TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess ...");
                    List<String> tagStrings = new ArrayList<>();
                    if (list == null || list.isEmpty()) {
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess EMPTY");
                        setLoadingState(MessageFragment.this, true);
                        getCalendarView(MessageFragment.this).setLastLockDate(MessageHelper.getPreviousDate(getPageLimit(MessageFragment.this)));
                        getCalendarView(MessageFragment.this).setPreLockDate(lockStartDateOf(MessageFragment.this));
                        invokeDecideToShowView(MessageFragment.this, true);

                    } else {
                        int lockDay = 0;
                        int saveDay = 0;
                        int index = 1;
                        // Slot 0 of both arrays is reserved for "all", so n server tags need n + 1
                        // slots. For example, 3 tags give arrays of length 4.
                        setEventNames(MessageFragment.this, new String[list.size() + 1]);
                        setEventTags(MessageFragment.this, new String[list.size() + 1]);
                        getEventNames(MessageFragment.this)[0] = safetyGetResources().getString(R.string.message_filter_type_all);
                        getEventTags(MessageFragment.this)[0] = "all";

                        // A synthetic "all" bean is put ahead of the server beans added below, so
                        // its position lines up with index 0 of the name and tag arrays.
                        AlertMessageFilterBean allBean = new AlertMessageFilterBean();
                        allBean.setTag("all");
                        allBean.setTag_name(safetyGetResources().getString(R.string.message_filter_type_all));
                        allBean.setStatus(1);
                        allBean.setLock_days(0);
                        allBean.setSave_days(0);
                        getAlertFilterBeans(MessageFragment.this).add(allBean);

                        getAiTypeFilters(MessageFragment.this).clear();
                        for (AlertMessageFilterBean bean : list) {
                            if (StringUtils.equalsIgnoreCase(getFromSource(MessageFragment.this), "ext_message_device_from_preview")) {
                                // The preview entry takes retention only from "ai_summary" beans.
                                // Other entries take it from any bean.
                                if (StringUtils.equalsIgnoreCase(bean.getTag(), "ai_summary") && bean.getSave_days() > saveDay) {
                                    saveDay = bean.getSave_days();
                                    lockDay = bean.getLock_days();
                                    TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess ...saveDay2 = " + saveDay + ",lockDay2 = " + lockDay);

                                }
                            } else {
                                // The bean with the largest save_days wins and brings its own
                                // lock_days. Because the comparison is strict, the first bean wins
                                // on a tie. For example, save_days 7, 30, 30 keep the second
                                // bean's lock_days.
                                if (bean.getSave_days() > saveDay) {
                                    saveDay = bean.getSave_days();
                                    lockDay = bean.getLock_days();
                                }
                            }
                            if (bean.isAiType()) {
                                getAiTypeFilters(MessageFragment.this).add(bean.getTag());
                            }
                            TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess get " + bean.getTag() + " ==> " + bean.getTag_name() + " | " + bean.getTag_type());
                            tagStrings.add(bean.getTag());
                            getEventNames(MessageFragment.this)[index] = bean.getTag_name();
                            getEventTags(MessageFragment.this)[index] = bean.getTag();
                            index++;
                        }
                        // If no bean has positive save_days, the earlier limits and calendar lock
                        // dates stay as they were.
                        if (saveDay != 0) {
                            setPageLimit(MessageFragment.this, saveDay);
                            setPageSize(MessageFragment.this, lockDay);
                            getCalendarView(MessageFragment.this).setLastLockDate(MessageHelper.getPreviousDate(getPageLimit(MessageFragment.this)));
                            getCalendarView(MessageFragment.this).setPreLockDate(lockStartDateOf(MessageFragment.this));
                        }

                        getAlertFilterBeans(MessageFragment.this).addAll(list);
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess aiTypeFilters " + getAiTypeFilters(MessageFragment.this));
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess tagStrings " + tagStrings);
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess eventNameArr " + getEventNames(MessageFragment.this));
                        TGLog.i(LOG_TAG, "[getMessageFilter] onSuccess eventTagArr " + getEventTags(MessageFragment.this));

                        List<Integer> selectedIndices = mapTagsToIndicesOf(MessageFragment.this, tagStrings);
                        setFilterSelection(MessageFragment.this, selectedIndices);
                        invokeReloadData(MessageFragment.this);
                    }
                    // The tag list is replaced even when the result is empty, but the device name
                    // is set only when tags exist.
                    getTagList(MessageFragment.this).clear();
                    getTagList(MessageFragment.this).addAll(tagStrings);
                    if (!getTagList(MessageFragment.this).isEmpty()) {
                        invokeSetDeviceName(MessageFragment.this, requestDeviceIds);
                    }
                } else {
                    if (!isFragmentAlive(MessageFragment.this)) return;
                    TGLog.i(LOG_TAG, "[getMessageFilter] onError = " + result.errorMsg);
                    TGToast.showToast("Error on request filter: errorCode = " + result.errorMsg);
                    setLoadingState(MessageFragment.this, false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (checkSimulationScene(MessageFragment.this)) return;
                if (MessageFragment.this.rootView == null) return;
                if (!isFragmentAlive(MessageFragment.this)) return;
                TGLog.i(LOG_TAG, "[getMessageFilter] onError throwable = " + throwable);
                setLoadingState(MessageFragment.this, false);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * The activity counts as alive only while it is attached, not finishing and not destroyed.
     */
    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public static Map<String, Map<String, Integer>> getEventCountMap(MessageFragment fragment) {
        return fragment.eventCountMap;
    }

    private List<Integer> mapTagsToIndices(List<String> selectedEvents) {
        // The two arrays must be non-null and the same length. Otherwise an empty list is
        // returned, without the "all" index.
        if (deviceItemsCache == null || eventNameArray == null || deviceItemsCache.length != eventNameArray.length) {
            return new ArrayList<>();
        }
        int arrayLength = deviceItemsCache.length;
        if (arrayLength < 1) {
            return new ArrayList<>();
        }
        List<String> deviceItemList = Arrays.asList(deviceItemsCache);
        List<Integer> indices = new ArrayList<>();
        indices.add(0); // Always include "ALL" option

        for (String event : selectedEvents) {
            // indexOf finds the first match, and unknown tags are skipped.
            int eventIndex = deviceItemList.indexOf(event);
            if (eventIndex != -1) {
                indices.add(eventIndex);
            }
        }
        // Duplicates, including a selected "all" that maps to 0 again, are removed, and the result
        // is sorted. For example, a cache of ["all","motion","sound"] with events
        // ["sound","motion","sound"] gives [0, 1, 2].
        List<Integer> uniqueIndices = new ArrayList<>(new HashSet<>(indices));
        Collections.sort(uniqueIndices);
        return uniqueIndices;
    }

    public static MessageMultiFilter2Adapter getMultiFilter2Adapter(MessageFragment fragment) {
        return fragment.multiFilter2Adapter;
    }

    public static void refreshEmptyViewOf(MessageFragment fragment) {
        fragment.refreshEmptyView();
    }

    public static void setFilterPanelShownOf(MessageFragment fragment, boolean shown) {
        fragment.setFilterPanelShown(shown);
    }

    public static List<Integer> mapTagsToIndicesOf(MessageFragment fragment, List<String> list) {
        return fragment.mapTagsToIndices(list);
    }

    public static boolean isEditMode(MessageFragment fragment) {
        return fragment.editMode;
    }

    public static void refreshServiceViewsOf(MessageFragment fragment) {
        fragment.refreshServiceViews();
    }

    public static void refreshFilterViewsOf(MessageFragment fragment) {
        fragment.refreshFilterViews();
    }

    public static int getCurrentPage(MessageFragment fragment) {
        return fragment.currentPage;
    }

    private void onDateSelected(LocalDate date) {
        if (isFilterMode()) {
            showToast("\u6a21\u62df\u6570\u636e\u65e5\u671f\u56fa\u5b9a\u4e3a2026-10-26\uff0c\u8bf7\u5728\u6a21\u62df\u5165\u53e3\u5207\u6362\u573a\u666f");
            return;
        }
        // A date is taken only if it is not in the future and not before the lock start date.
        // Other dates, and null, are ignored without feedback.
        if (date != null && !date.isAfter(LocalDate.now()) && !date.isBefore(getLockStartDate())) {
            // A locked date only updates the label and shows the locked view, with no load.
            // Analytics are reported only when devices exist.
            if (isDateLocked(date)) {
                currentDate = date;
                setDateText(dateTextView, dateText, date);
                showLockedView();
                if (deviceList != null && !deviceList.isEmpty()) {
                    BadgeHelper.getInstance().reportSpm("Alert_CalendarLock");
                    UmengEventReporter.getInstance()
                            .reportUserIdEvent("message-list-event", "Alert_CalendarLock",
                                    String.valueOf(PreferenceUtil.getInt(requireContext(), "pre_user_id")));
                }
            } else {
                calendarView.setVisibility(View.GONE);
                serviceOpenView.setVisibility(View.GONE);
                updateServiceExpiredView(false, "2");
                currentDate = date;
                setDateText(dateTextView, dateText, date);
                // An unlocked date restarts at page 1 and clears the old list before loading, so
                // rows from the previous date do not mix in.
                pageIndex = 1;
                resetMessageList();
                recyclerView.setRefreshing(true);
                recyclerView.scrollToTop();
                loadMessageList();
            }
        }
    }

}
