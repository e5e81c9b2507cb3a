package com.tg.message.msg;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.brirolin.module.message.query.ExpiredSentryMessageFilter;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private static final String TAG = "TGAdvertLog_MessageFragment";

    public final CalendarDialog calendarDialog = new CalendarDialog();

    public int pageIndex = 1;

    public DeviceItem selectedDevice;

    public List<DeviceItem> deviceList;

    public boolean isLoading;

    public boolean isRefreshing;

    public FilteredMessagePager<MessageDataBean.ItemsBean> messagePager;

    public SentryMessageSimulation.SimulatedMessagePager sentrySimulation;

    public TGServiceErrorView serviceErrorView;

    public View aiTipsLayout;

    public LinearLayout contentLayout;

    public PullLoadMoreRecyclerView recyclerView;

    public MessageAdapter messageAdapter;

    protected boolean shouldShowTopBar = true;

    // -- Background / Layout --
    public View navigation_header;

    public ImageButton backButton;

    public TextView dateLabel;

    public View bottomLayout;

    public View deleteLayout;

    public Button actionButton;

    public TextView deleteCountText;

    public int savedTopMargin;

    // -- Data --
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();

    public int selectedDeviceIndex = 0;

    public final ArrayList<String> defaultMessageTypes = new ArrayList<>();

    /**
     * 选中的机制标签
     */
    public final ArrayList<String> selectedTags = new ArrayList<>();

    public final ArrayList<String> selectedDeviceIds = new ArrayList<>();

    public final List<String> selectedEventTypes = new ArrayList<>();

    @SuppressLint("NotifyDataSetChanged")
    public final void deleteMessages() {
        List<MessageDataBean.ItemsBean> toRemove = new ArrayList<>();
        // A non-empty id selection deletes only the items at the selected positions; an empty
        // selection means every message was deleted, so the whole list is cleared.
        if (!selectedMessageIds.isEmpty()) {
            for (int pos : selectedPositions) {
                if (pos >= 0 && pos < messageItems.size()) {
                    MessageDataBean.ItemsBean item = messageItems.get(pos);
                    // Positions outside the current list are skipped. The per-item notifications
                    // are followed by notifyDataSetChanged below, which rebinds everything anyway.
                    messageAdapter.notifyItemRemoved(pos);
                    toRemove.add(item);
                }
            }
            messageItems.removeAll(toRemove);
        } else {
            messageItems.clear();

            // After a full delete, a placeholder item of data type 4 is put back whenever the
            // adapter still holds a pop-window bean, so the list may not end up empty.
            if(messageAdapter.getPopWindowBean() != null) {
                MessageDataBean.ItemsBean popWindowBean = new MessageDataBean.ItemsBean();
                popWindowBean.setDataType(4);
                messageItems.add(popWindowBean);
            }
        }

        selectedMessageIds.clear();
        selectedPositions.clear();
        messageAdapter.notifyDataSetChanged();
        exitEditMode();

        if (!messageItems.isEmpty()) {
            decideToShowView(false);
            updateDeleteButton();
        } else {
            decideToShowView(true);
        }
        showToast(R.string.message_deleted);

        // A filtered pager keeps its own server page and buffer, so it is reset and reloaded from
        // page 1 to drop the deleted messages.
        if (messagePager != null) {
            pageIndex = 1;
            resetState();
            loadMessageList();
        }
    }

    public final HashMap<String, String> buildRequestParams() {
        String uuids;
        HashMap<String, String> params = new HashMap<>();

        // A non-empty selection sends del_type 1 with only the message ids. Ids starting with
        // "TGAdvertLog:" are never sent, and if every id is skipped the returned map is empty.
        if (!selectedMessageIds.isEmpty()) {
            List<String> aIds = new ArrayList<>();
            for (String mReqStr : selectedMessageIds) {
                if (!StringUtils.isEmpty(mReqStr)) {
                    if (!mReqStr.startsWith("TGAdvertLog:")) {
                        aIds.add(mReqStr);
                    }
                }
            }
            if(!aIds.isEmpty()) {
                // List.toString gives "[a, b]". Stripping brackets and spaces turns ["m1", "m2"]
                // into "m1,m2". Spaces inside an id are stripped too.
                String mReqId = aIds.toString().replace("[", "")
                        .replace("]", "").replace(" ", "");
                params.put("del_type", "1");
                params.put("msg_id", mReqId);
            }
            return params;
        } else {
            List<String> uuidList = new ArrayList<>();
            // Index 0 means all devices. Any other index is clamped to the list size and then
            // shifted down by one with a floor of 0, e.g. index 2 with five devices reads
            // deviceList[1].
            if (selectedDeviceIndex > 0) {
                if (selectedDeviceIndex >= deviceList.size()) {
                    selectedDeviceIndex = deviceList.size() - 1;
                }
                int deviceIndex = Math.max(selectedDeviceIndex - 1, 0);
                DeviceItem device = deviceList.get(deviceIndex);
                uuidList.add(device.uuid);
            } else {
                // In the all-devices case only devices allowed to alarm-push are included.
                for (DeviceItem device : deviceList) {
                    if (DevicePermissionManager.canAlarmPush(device)) {
                        uuidList.add(device.uuid);
                    }
                }
            }
            uuids = uuidList.toString().replace("[", "")
                    .replace("]", "").replace(" ", "");
        }

        // Tags are joined into one comma list the same way as ids. The time range comes from
        // lastRefreshTime and endTimestamp as they stand.
        String mechanismIds = selectedTags.toString().replace("[", "")
                .replace("]", "").replace(" ", "");
        params.put("uuid", uuids);
        params.put("message_type", mechanismIds);
        params.put("del_type", "2");
        params.put("start_ts", String.valueOf(lastRefreshTime));
        long endTime = endTimestamp;
        String endTimeStr = String.valueOf(endTime);
        params.put("end_ts", endTimeStr);

        return params;
    }

    public final void updateServiceExpiredView(boolean isShow, String inStr) {
        TGLog.i(TAG, "showServiceExpiredView: isShow = " + isShow + " inStr = " + inStr);
        if (isShow) {
            String eventStr;
            // When opened from a device preview the error view is always the AI summary one,
            // whatever tag is selected.
            if(StringUtils.equalsIgnoreCase(
                    fromSource, "ext_message_device_from_preview")) {
                eventStr = "ai_summary";
            } else {
                eventStr = getSelectedAiTag();
            }


            TGLog.i(TAG, "showServiceExpiredView: eventStr = " + eventStr);

            // Returns without touching any view, so an error view that is already visible stays
            // shown.
            if (eventStr.isEmpty()) {
                return;
            }

            String errorTitle, errorSubtitle, errorActionText;

            // Only these four tags have expiry texts. Any other tag also returns and leaves
            // visibility unchanged.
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


            serviceErrorView.setErrorInfo(errorTitle, errorSubtitle, errorActionText);

            // The error view replaces the list, content and tips. Hiding it again does not restore
            // those views.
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

    public boolean editMode = false;

    public final List<String> selectedMessageIds = new ArrayList<>();

    public final List<Integer> selectedPositions = new ArrayList<>();

    // -- Refresh state --
    public long lastRefreshTime = 0;

    public long endTimestamp = 0;

    /**
     * 消息来源渠道id
     */
    public String fromSource = "";

    public final void reloadIfAllowed() {
        if (!isActivityAlive()) {
            return;
        }
        loadAlarmTip();
    }

    public final void onCloudClick(View button) {
        DeviceItem service = selectedDevice == null
                ? resolveDeviceForService("CLOUD_SERVICE_STORAGE")
                : selectedDevice;
        if (service == null) {
            return;
        }
        SpmHelper.openServiceByMessage(requireActivity(), service, "CLOUD_SERVICE_STORAGE");
    }

    public final void updateDeviceList(List<DeviceItem> incomingList) {
        // A null or empty source keeps the previous device list and selection untouched.
        if (incomingList == null || incomingList.isEmpty()) {
            TGLog.i(TAG, "[updateDeviceListForMessage] source devices empty");
            return;
        }
        // The same list instance is reused, so other holders of deviceList see the new contents.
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
        // A permitted selected device that the item-type filter dropped, or that was missing from
        // the source, is put back at the head of the list.
        if (selectedDevice != null
                && DevicePermissionManager.canAlarmPush(selectedDevice)
                && !containsDevice(deviceList, selectedDevice.uuid)) {
            deviceList.add(0, selectedDevice);
        }
        // A selected device without alarm-push permission falls back to the first listed device,
        // or null. Preview entry keeps its device.
        if (selectedDevice != null && !DevicePermissionManager.canAlarmPush(selectedDevice)
                && !StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            selectedDevice = deviceList.isEmpty() ? null : deviceList.get(0);
        }
        buildDeviceFilters();
        updateDeviceFilterVisibility();
        // A copy is stored globally, so a later clear() here does not empty the shared list.
        TGApplicationBase.getInstance()
                .putOrReplaceGlobalObjectT("ext_event_devices", new ArrayList<>(deviceList));
        TGLog.i(TAG, "[updateDeviceListForMessage] updated device size="
                + deviceList.size() + ", selectDeviceIndex=" + selectedDeviceIndex);
    }

    public final List<String> getActiveMessageTypes() {
        List<String> types = new ArrayList<>();
        // Selected tags replace the defaults entirely; the result is always a new list.
        if (!selectedTags.isEmpty()) {
            types.addAll(selectedTags);
        } else {
            types.addAll(defaultMessageTypes);
        }
        return types;
    }

    public final void enterEditMode() {
        // Deletion is refused while simulated data is shown.
        if (isFilterMode()) {
            showToast("模拟模式不支持删除，请先关闭模拟");
            return;
        }
        editMode = true;
        backButton.setVisibility(View.GONE);
        dateLabel.setVisibility(View.VISIBLE);

        int bottomHeight = DimenUtil.dp2px(getContext(), 70);
        bottomHeight = bottomLayout.getHeight();

        // Selection from any earlier edit session is dropped, so the action button starts as
        // "delete all" and the count is hidden.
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

    public final void layoutBelowCalendar() {
        // The header's rule is replaced so it sits below the calendar control.
        RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) navigation_header.getLayoutParams();
        recyclerViewParams.removeRule(RelativeLayout.BELOW);
        recyclerViewParams.addRule(RelativeLayout.BELOW, com.tg.message.R.id.calendarControl);
        navigation_header.setLayoutParams(recyclerViewParams);
    }

    // ========== Network / Data Loading ==========

    public final Observable<RxResponse<MessageDataBean>> loadMessages(
            JSONObject params, List<String> tags) {
        // "All devices" means no device id is selected and the screen was not opened from a
        // preview. "All types" means "all" is chosen or no type or tag is chosen.
        boolean allDevices = selectedDeviceIds.isEmpty()
                && !StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview");
        boolean allTypes = selectedEventTypes.contains("all")
                || (selectedEventTypes.isEmpty() && selectedTags.isEmpty());

        // Simulation and batched requests go through the client-side filtered pager
        if (isFilterMode() || ExpiredSentryMessageFilter
                .requiresBatchPaging(allDevices, allTypes, tags)) {
            // The pager is built once and reused, so each call continues from where the last batch
            // stopped. It is rebuilt only after being set to null.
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
                // Parameters are copied when the pager is built. Later changes to params do not
                // reach its requests until a new pager is made.
                JSONObject queryParams = new JSONObject(params);
                if (simulation) {
                    sentrySimulation = new SentryMessageSimulation.SimulatedMessagePager(
                            SentryMessageSimulation.getSavedScenario(requireContext()), tags);
                }
                // The lambda captures this local, so it keeps using the simulation it was built
                // with even if sentrySimulation is reassigned.
                SentryMessageSimulation.SimulatedMessagePager simulatedSource = sentrySimulation;
                messagePager = new FilteredMessagePager<>((serverPage, serverLimit)
                        -> {
                    if (simulation) {
                        // Simulated pages arrive on the main thread after 150 ms. The trailing
                        // true delays errors as well.
                        return Observable.fromCallable(
                                () -> simulatedSource.fetchPage(
                                        serverPage, serverLimit))
                                .delay(150, TimeUnit.MILLISECONDS,
                                        AndroidSchedulers.mainThread(), true);
                    }
                    // Each page gets its own copy, so page and limit never leak into the shared
                    // queryParams.
                    JSONObject pageParams = new JSONObject(queryParams);
                    pageParams.put("page", serverPage);
                    pageParams.put("limit", serverLimit);
                    TGLog.i(TAG, "[sentryPaging] fetch serverPage="
                            + serverPage + ", limit=" + serverLimit);
                    return DeviceMessageQuery.queryMessages(pageParams)
                            .map(response -> {
                                // Anything but a successful response with content becomes an error
                                // in the stream. A null response uses a fixed message; otherwise
                                // the server's errorMsg is used.
                                if (response != null && response.isSuccess
                                        && response.content != null) {
                                    MessageDataBean bean = response.content;
                                    return new FilteredMessagePager.Batch<>(
                                            bean.getItems(),
                                            hasMoreFromServer(bean, serverPage,
                                                    serverLimit));
                                }
                                throw new IllegalStateException(response == null
                                        ? "消息加载失败" : response.errorMsg);
                            });
                }, filter);
            }
            return messagePager.next()
                    .map(batch -> buildPagingResponse(batch));
        }
        // The direct path drops the pager, so the stats dialog reports no batch statistics and the
        // next batched load starts over.
        messagePager = null;
        DeviceItem requestService = null;
        // The device is passed along only when exactly one id is selected and it is the selected
        // device's id.
        if (selectedDeviceIds.size() == 1
                && selectedDevice != null
                && selectedDeviceIds.contains(String.valueOf(selectedDevice.id))) {
            requestService = selectedDevice;
        }
        return DeviceMessageQuery.queryMessages(params, requestService);
    }

    public final void showSimulationDialog() {
        // A one-element array lets the choice listener update the scenario from inside the lambda.
        final int[] scenario = new int[] {
                SentryMessageSimulation.getSavedScenario(requireContext())
        };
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
                ? resolveDeviceForService("CLOUD_SERVICE_AI_MARKET")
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

            // Only data types 0 and 3 count as shown messages; other types are tip cards.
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
                // Failed batches have no received or accepted counts, so the detail line stops
                // there.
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
                // Filtered count is derived, e.g. 500 received with 120 accepted shows 380
                // filtered.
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
}
