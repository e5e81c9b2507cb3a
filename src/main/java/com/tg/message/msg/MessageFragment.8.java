package com.tg.message.msg;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.kizitonwose.calendar.core.CalendarDay;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePaginationResp;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.helper.WebViewItemHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message list screen: loads device messages for one day page by page, and keeps the tag lock
 * state used by the filter lists in sync.
 */
public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    public static final boolean DEBUG = false;
    protected View rootView;

    // Async state
    public Disposable loadDisposable;
    public boolean isLoading;
    public int displayMode;
    public Button actionButton;
    public View aiTipsLayout;
    public TGServiceOpenView serviceOpenView;
    public RelativeLayout adContainer;
    public DeviceItem selectedDevice;
    public boolean isRefreshing;
    public LinearLayout contentLayout;
    public DeviceListCallback deviceListCallback;
    public ImageView iconImageView;
    public MessageAdapter messageAdapter;

    // Simulation / pagination
    public SentryMessageSimulation.SimulatedMessagePager sentrySimulation;
    public LocalDate currentDate;
    public PullLoadMoreRecyclerView recyclerView;
    public TextView dateLabel;
    public TextView errorTextView;
    public ImageButton backButton;
    public String deviceUuid;
    public List<DeviceItem> deviceList;
    /**
     * Bumped by resetPaging; getMessage callbacks compare against the value captured at request
     * time and drop themselves when it has moved on.
     */
    public int requestSequence;
    public FilteredMessagePager<MessageDataBean.ItemsBean> messagePager;
    public final CalendarDialog calendarDialog = new CalendarDialog();
    /**
     * Pages are 1-based; a response for page 1 replaces the list, any later page appends to it.
     */
    public int pageIndex = 1;
    /**
     * 0 means all devices; a value n refers to deviceList entry n - 1, as loadAlarmTip reads it.
     */
    public int selectedDeviceIndex = 0;
    public final ArrayList<String> selectedTags = new ArrayList<>();
    public final ArrayList<String> selectedDeviceIds = new ArrayList<>();
    public boolean deviceFilterLocked = false;
    public final List<MessageFilterBean> filterBeans2 = new ArrayList<>();
    public final List<AlertMessageFilterBean> alertFilterBeans = new ArrayList<>();
    public final List<String> selectedEventTypes = new ArrayList<>();
    public final List<String> allEvents = new ArrayList<>();
    public String[] deviceItemsCache = null;
    public final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Start of the requested range in epoch seconds, not milliseconds; endTimestamp uses the same
     * unit.
     */
    public long lastRefreshTime = 0L;
    public long endTimestamp = 0L;
    public final WebViewItemHelper webViewItemHelper = new WebViewItemHelper();
    public final List<LocalDate> dateList = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String fromSource = "";

    /**
     * Re-syncs the {@code status} and time-range quotas of every tag that is already present in
     * the local filter list by re-fetching the latest tag list of the selected device.
     */
    public final void refreshTagLockStatus() {
        // Both a selected device id and a selectedDevice are needed, since the uuid is read from
        // selectedDevice.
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
                            // The response can arrive after the fragment is gone, so no state is
                            // touched once it is no longer alive.
                            if (!MessageFragment.isFragmentAlive(MessageFragment.this)) {
                                return;
                            }

                            List<AlertMessageFilterBean> content = response.content;
                            TGLog.i("TGAdvertLog_MessageFragment", "[refreshTagLockStatusOnly] onSuccess, content size = "
                                    + (content != null ? content.size() : 0));
                            // An empty or null answer leaves every local tag as it was, and the
                            // adapters are not notified.
                            if (content == null || content.isEmpty()) {
                                return;
                            }

                            // 建立接口返回的 tag → bean 映射，便于快速查找
                            Map<String, AlertMessageFilterBean> freshMap = new HashMap<>();
                            for (AlertMessageFilterBean bean : content) {
                                // If the response repeats a tag, the later bean overwrites the
                                // earlier one.
                                freshMap.put(bean.getTag(), bean);
                            }

                            // 只更新本地列表中已存在的 tag —— 不增删，只改三个字段
                            List<AlertMessageFilterBean> localList =
                                    (List<AlertMessageFilterBean>) MessageFragment.getAlertFilterBeans(MessageFragment.this);
                            // Local tags missing from the response keep their old status and day
                            // quotas.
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
                            MessageFragment.syncFilterBeanLockStatus(MessageFragment.this);
                            if (MessageFragment.getMultiFilterAdapter(MessageFragment.this) != null) {
                                MessageFragment.getMultiFilterAdapter(MessageFragment.this).notifyDataSetChanged();
                            }
                            if (MessageFragment.getMultiFilter2Adapter(MessageFragment.this) != null) {
                                MessageFragment.getMultiFilter2Adapter(MessageFragment.this).notifyDataSetChanged();
                            }
                            // Runs after both adapters are notified, so the reset sees the updated
                            // lock state.
                            MessageFragment.invokeResetFilter(MessageFragment.this);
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

    public final void bindViewClicks() {
        serviceOpenView.getCloudView().setOnClickListener(v -> onCloudClick(v));
        serviceOpenView.getSentryView().setOnClickListener(v -> onAiSummaryClick(v));
        serviceOpenView.getAiSceneView().setOnClickListener(v -> onAiSceneClick(v));
        serviceOpenView.getAnimalView().setOnClickListener(v -> onAnimalClick(v));
        serviceOpenView.getOutdoorSecurityView().setOnClickListener(v -> onOutdoorSecurityClick(v));
    }

    /**
     * Posted to the list view so showTip runs on the UI thread; showTip takes the icon before the
     * tip text, unlike this method.
     */
    public final void postShowTip(String tip, String icon, String btnText, String url, long deviceId, String deviceUuid) {
        if (isActivityAlive() && recyclerView != null) {
            recyclerView.post(() -> {
                showTip(icon, tip, btnText, url, deviceId, deviceUuid);
            });
        }
    }

    /**
     * Messages for the new date are requested before the dialog is dismissed.
     */
    public final void onDateSelected(CalendarDay selectedCalendarDay) {
        loadMessagesForDate(selectedCalendarDay.getDate());
        calendarDialog.tryDismiss();
    }

    public final void getMessage(List<String> messageTypes) {
        // Reads as (not filter mode AND blocked) OR loading: the permission check runs only
        // outside filter mode, while an in-flight load always stops a new one.
        if (!isFilterMode() && blockIfNoPermission("getMessageInfo") || isLoading) {
            return;
        }

        // Only unlocked tags are requested
        List<String> eventTags = new ArrayList<>();
        // A type is kept only if some alert filter bean with the same tag (ignoring case) has
        // status 1; the break stops after the first matching bean.
        for (String type : messageTypes) {
            for (AlertMessageFilterBean bean : alertFilterBeans) {
                if (StringUtils.equalsIgnoreCase(type, bean.getTag()) && bean.getStatus() == 1) {
                    eventTags.add(type);
                    break;
                }
            }
        }
        // With no device selected, ai_summary is requested even when no unlocked bean allows it.
        if (selectedDeviceIds.isEmpty() && messageTypes.contains("ai_summary") && !eventTags.contains("ai_summary")) {
            eventTags.add("ai_summary");
        }
        // Filter mode discards the tag-based list; choosing "all" sends an empty message_type
        // list.
        if (isFilterMode()) {
            eventTags.clear();
            if (!selectedEventTypes.contains("all")) {
                eventTags.addAll(selectedEventTypes);
            }
        }

        HashMap<String, String> baseParams = new HashMap<>();
        if (!selectedDeviceIds.isEmpty()) {
            // List.toString gives "[a, b]", so this sends "a, b" with the space after each comma
            // kept.
            baseParams.put("device_id", selectedDeviceIds.toString().replace("]", "").replace("[", ""));
        } else if (deviceList != null && !deviceList.isEmpty()) {
            StringBuilder devicesBuilder = new StringBuilder();
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceItem device = deviceList.get(i);
                // Devices whose itemType is 16 are left out; if none remain, device_id is not sent
                // at all.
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

        // Today runs from midnight to now; any other day covers midnight to 23:59:59, i.e. 86399
        // seconds.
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
        // The page size of 30 is also passed to isItemMatched below; change both together.
        baseParams.put("limit", String.valueOf(30));

        // Round-tripped through JSON so message_type can be stored as a list instead of a string
        // value.
        JSONObject params = JSON.parseObject(JSON.toJSONString(baseParams));
        params.put("message_type", eventTags);

        TGLog.i("TGAdvertLog_MessageFragment", String.format("[getMessage] params = %s", params));

        // Sequence and page are captured so a response is judged and applied by the request it
        // belongs to, even if the fields change before it returns.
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
                        // Loading is cleared only for the current request; stale ones returned
                        // above without touching it.
                        MessageFragment.setLoading(MessageFragment.this, false);
                        MessageFragment.setNeedReload(MessageFragment.this, false);

                        // Outside the simulation scene, when checkDateAvailable accepts the filter
                        // date, this response is dropped and a refresh is issued in its place.
                        if (!MessageFragment.checkSimulationScene(MessageFragment.this)
                                && MessageFragment.checkDateAvailable(MessageFragment.this, MessageFragment.getFilterDate(MessageFragment.this))) {
                            MessageFragment.invokeRefresh(MessageFragment.this);
                            return;
                        }
                        MessageFragment.getRecyclerView(MessageFragment.this).setPullLoadMoreCompleted();
                        if (response != null && response.isSuccess) {
                            MessageDataBean messageDataBean = response.content;
                            // Null content or items become empty so the code below can iterate
                            // without null checks.
                            if (messageDataBean == null) {
                                messageDataBean = new MessageDataBean();
                            }
                            if (messageDataBean.getItems() == null) {
                                messageDataBean.setItems(Collections.emptyList());
                            }
                            // The pager's own hasMore wins when one exists; otherwise the page
                            // number and the limit of 30 decide.
                            MessageFragment.getRecyclerView(MessageFragment.this).setHasMore(
                                    MessageFragment.getMessagePager(MessageFragment.this) != null
                                            ? MessageFragment.getMessagePager(MessageFragment.this).hasMore()
                                            : MessageFragment.isItemMatched(messageDataBean, localPageIndex, 30));

                            TGLog.i("TGAdvertLog_NativeAdHelper", "[getMessage] page =  " + MessageFragment.getPageNo(MessageFragment.this));
                            // Page 1 replaces everything: items, the ai_summary cache and the
                            // adapter's held state.
                            if (localPageIndex == 1) {
                                MessageFragment.getMessageItems(MessageFragment.this).clear();
                                MessageFragment.getCachedItems(MessageFragment.this).clear();
                                MessageFragment.getMessageAdapter(MessageFragment.this).release();
                            }
                            // Derived from the captured page, so page 1 leads to 2 even if
                            // pageIndex changed meanwhile.
                            MessageFragment.setPageNo(MessageFragment.this, localPageIndex + 1);

                            if (messageDataBean.getItems() != null) {
                                TGLog.i("TGAdvertLog_NativeAdHelper", "[getMessage] onSuccess :    item = " + messageDataBean.getItems().size());
                                for (MessageDataBean.ItemsBean newItem : messageDataBean.getItems()) {
                                    // ai_summary items get dataType 3 and take desKey and share
                                    // state from the device whose uuid matches ignoring case.
                                    if (newItem != null && StringUtils.equalsIgnoreCase(newItem.getTag(), "ai_summary")) {
                                        newItem.setDataType(3);
                                        String itemUUID = newItem.getUuid();
                                        // An item without a uuid is not cached, but it is still
                                        // added to the list below.
                                        if (itemUUID == null) continue;
                                        if (MessageFragment.getDeviceList2(MessageFragment.this) != null
                                                && !MessageFragment.getDeviceList2(MessageFragment.this).isEmpty()) {
                                            for (DeviceItem it : (List<DeviceItem>) MessageFragment.getDeviceList2(MessageFragment.this)) {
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
                            // Notify when new items arrived or the list is empty, so an emptied
                            // list is redrawn.
                            if (!messageDataBean.getItems().isEmpty() || MessageFragment.getMessageItems(MessageFragment.this).isEmpty()) {
                                MessageFragment.getMessageAdapter(MessageFragment.this).notifyDataSetChanged();
                            }

                            if (MessageFragment.getMessageItems(MessageFragment.this).isEmpty()) {
                                MessageFragment.showNoMessageView(MessageFragment.this);
                            } else {
                                MessageFragment.showMessageList(MessageFragment.this);
                            }
                            // Calendar visibility is only changed when no listed item has dataType
                            // 4.
                            if (!MessageFragment.checkSimulationScene(MessageFragment.this) && !messageDataBean.getItems().isEmpty()) {
                                long safeMessageSize = ((List<MessageDataBean.ItemsBean>) MessageFragment.getMessageItems(MessageFragment.this))
                                        .stream().filter(it -> it.getDataType() == 4).count();
                                if (safeMessageSize == 0) {
                                    MessageFragment.setCalendarVisible(MessageFragment.this,
                                            !MessageFragment.getMessageItems(MessageFragment.this).isEmpty());
                                }
                            }
                        } else {
                            MessageFragment.setNeedReload(MessageFragment.this, true);
                            // A null response falls back to a fixed message text.
                            String msg = response == null ? "\u6d88\u606f\u52a0\u8f7d\u5931\u8d25" : response.errorMsg;
                            TGLog.i("TGAdvertLog_MessageFragment", "[getMessage] onFailed : " + msg);
                            MessageFragment.showToastMessage(MessageFragment.this, msg);
                        }
                        // Runs on the UI thread after this callback has finished.
                        TGThreadPool.executeOnUiThread(() -> {
                            refreshCacheLater();
                        });
                        // Cleared on success and on failure responses, but not in onError.
                        MessageFragment.setFirstLoad(MessageFragment.this, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same stale-request guard as onNext.
                        if (sequence != MessageFragment.getRequestSequence(MessageFragment.this) || rootView == null) return;
                        MessageFragment.setLoading(MessageFragment.this, false);
                        MessageFragment.setNeedReload(MessageFragment.this, true);
                        MessageFragment.getRecyclerView(MessageFragment.this).setPullLoadMoreCompleted();
                        MessageFragment.triggerRefreshCalendar(MessageFragment.this);
                        MessageFragment.showToastMessage(MessageFragment.this, e.getMessage());
                        TGLog.i("TGAdvertLog_MessageFragment", "[getMessage] onError : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    public final void refreshCacheLater() {
                        MessageFragment.invokeRefreshCache(MessageFragment.this);
                    }
                });
    }

    /**
     * Only single-device mode loads the full device list first; otherwise filters are fetched
     * straight away.
     */
    public final void ensureDeviceListThenLoadEvents() {
        if (!isSingleDeviceMode()) {
            fetchFilters();
            return;
        }

        // Set before the query starts and left set whatever the query returns.
        deviceFilterLocked = true;
        TGLog.i("TGAdvertLog_MessageFragment", "[ensureDeviceListThenGetEvents] load full device list before message"
                + ", currentSize=" + (deviceList == null ? 0 : deviceList.size()));
        // One page of up to 10000 devices is asked for in a single request.
        DeviceQuery.INSTANCE.queryMultipleFull(1, 10000, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<DevicePaginationResp>>() {

                    // Makes sure loadFilters runs exactly once: from onNext, from onError, or from
                    // onComplete when nothing was emitted.
                    public boolean loaded = false;

                    @Override
                    public void onSubscribe(Disposable d) {
                        MessageFragment.setDeviceListDisposable(MessageFragment.this, d);
                    }

                    @Override
                    public void onNext(RxResponse<DevicePaginationResp> response) {
                        loaded = true;
                        if (response != null && response.isSuccess && response.content != null) {
                            // On failure the current device list is kept and filters still load.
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
     * Shows the alarm tip only when exactly one device is in scope; otherwise the empty view is
     * shown.
     */
    public final void loadAlarmTip() {
        HashMap<String, String> params = new HashMap<>();
        List<String> uuidList = new ArrayList<>();
        String addDeviceUuid;
        long addDeviceId;

        // Index 0 means all devices, so a positive index is shifted down by one into deviceList.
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

        // More than one device, or none, has no tip to show.
        if (uuidList.size() != 1) {
            showEmptyView();
            return;
        }
        String selectTag = selectedTags.toString();
        // Tags are joined by commas without spaces, e.g. [a, b] becomes "a,b".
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
                            // Only a switch value of 1 shows the tip; any other value, a failure
                            // or an error shows the no-message view.
                            if (content != null && content.mSwitch == 1) {
                                MessageFragment.invokeSaveMessage(MessageFragment.this, content.tip, content.icon,
                                        content.btnText, content.url, finalAddDeviceId, finalAddDeviceUuid);
                            } else {
                                MessageFragment.showNoMessageView(MessageFragment.this);
                            }
                        } else {
                            MessageFragment.showNoMessageView(MessageFragment.this);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        MessageFragment.showNoMessageView(MessageFragment.this);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Copies status and day quotas from alertFilterBeans into filterBeans2 by tag; unlike
     * getMessage the match is case-sensitive, and the first match wins.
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
     * Hides the tip and service areas and shows the list.
     */
    public final void showContent() {
        aiTipsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        hideEmptyView();

        // INVISIBLE rather than GONE keeps the label's space in the layout outside edit mode.
        dateLabel.setVisibility(messageAdapter.isEdit() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called before a new first load; in-flight requests are cancelled and any late callback is
     * ignored through the bumped sequence.
     */
    public final void resetPaging() {
        requestSequence++;
        Disposable disposable = loadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        loadDisposable = null;
        isLoading = false;
        isRefreshing = false;
        messagePager = null;
        sentrySimulation = null;
        PullLoadMoreRecyclerView view = recyclerView;
        if (view != null) {
            // Load-more is re-enabled until the next response says otherwise.
            view.setHasMore(true);
        }
    }
}
