package com.tg.message.msg;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.welveto.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.MessageFilter;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageMultiFilter2Adapter;
import com.tg.message.adapter.MessageMultiFilterAdapter;
import com.tg.message.helper.RecyclerViewSpaceItemDecoration;
import com.tg.message.helper.WebViewItemHelper;

import io.objectbox.Box;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message list screen: builds the device and event filters from the fragment arguments, then loads
 * the events. Pull-to-refresh and load-more come back here through PullLoadMoreListener.
 */
public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    private static final String TAG = "TGAdvertLog_MessageFragment";
    protected boolean shouldShowTopBar = true;
    public View aiTipsLayout;
    public Button btnConfirm;
    public RecyclerView dropDownRecyclerView;
    public MessageMultiFilter2Adapter multiFilter2Adapter;
    public MessageMultiFilterAdapter multiFilterAdapter;
    public TGServiceErrorView serviceErrorView;
    public TGServiceOpenView serviceOpenView;
    public PullLoadMoreRecyclerView recyclerView;
    public MessageAdapter messageAdapter;
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    public int selectedDeviceIndex = 0;
    public Box<MessageFilter> filterBox;
    public String deviceUuid;


    public LocalDate currentDate;


    public int displayMode;

    public CalendarView calendarView;
    public View calendarContainer;
    public View dropDownLayout;
    public View eventLayout;
    public View dropDownMsgEventLayout;
    public View deleteLayout;
    public View bottomLayout;

    public final ArrayList<String> selectedTags = new ArrayList<>();

    public final ArrayList<String> selectedDeviceIds = new ArrayList<>();

    public TextView dateLabel;
    public TextView deleteCountText;
    public Button actionButton;
    public ImageButton backButton;
    public TextView dateTextView;

    public TextView deviceNameText;
    public ImageView deviceFilterIcon;


    public int savedTopMargin;

    public int currentPage;

    public MessageFilter currentFilter;

    public LinearLayout contentLayout;

    public TextView emptyHintView;

    public TextView aiText;


    public List<DeviceItem> deviceList;

    public DeviceItem selectedDevice;



    public final Map<String, Boolean> aiSupportMap = new HashMap<>();


    public final Map<String, String> deviceIdToUuid = new HashMap<>();

    public TextView dateText;



    public final List<MessageFilterBean> filterBeans = new ArrayList<>();

    public String[] eventNameArray = null;

    public String[] deviceItemsCache = null;

    public final List<String> selectedMessageIds = new ArrayList<>();

    public final List<Integer> selectedPositions = new ArrayList<>();

    public DeviceListCallback deviceListCallback;
    public final WebViewItemHelper webViewHelper = new WebViewItemHelper();

    public int baseDays = 30;

    public boolean isFirstShowAD = true;

    public String fromSource = "";

    public boolean isAdLoaded = false;

    @SuppressLint("NotifyDataSetChanged")
    public void initView() {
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
        // The app's own status bar height is the default. The platform "status_bar_height" dimen
        // overrides it when found; getIdentifier returns 0 when it is missing.
        savedTopMargin = (int) safetyGetResources().getDimension(R.dimen.status_bar_height);
        int resourceId = safetyGetResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            savedTopMargin = safetyGetResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout topToolbar = findViewById(com.tg.message.R.id.toolbar);

        // With the top bar shown, the toolbar gets the status-bar margin and the filter bar sits
        // below it. Without it, the filter bar takes the margin itself.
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

            // In the hidden-toolbar case the filter bar always sits below message_play_layout,
            // whatever the mode.
            RelativeLayout.LayoutParams bottomParams =
                    (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomParams.addRule(RelativeLayout.BELOW, com.tg.message.R.id.message_play_layout);
            bottomLayout.setLayoutParams(bottomParams);
        }
        selectedDevice = getArguments() != null ? (DeviceItem) getArguments().getParcelable("ext_message_device") : null;
        boolean enableFilter = getArguments() != null ? getArguments().getBoolean("ext_message_device_enable", false) : false;
        MessageDataBean.ItemsBean itemsBean = getArguments() != null ? (MessageDataBean.ItemsBean) getArguments().getParcelable("ext_event_message") : null;
        // An event message passed in overrides the selected device's uuid and starts the service
        // query for that uuid.
        if (itemsBean != null) {
            selectedDevice.uuid = itemsBean.getUuid();
            queryDeviceService(itemsBean.getUuid());
        }
        // Enabling the filter preselects the "body" event tag.
        if (enableFilter) {
            selectedTags.add("body");
        }
        // Device source order: the global "ext_event_devices" object, then deviceListCallback,
        // then an empty list. After this block the local list is never null.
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
        // The list is cleared in place rather than replaced, so the same list instance stays in
        // this field.
        if (this.deviceList == null) {
            this.deviceList = new ArrayList<>();
        } else {
            this.deviceList.clear();
        }
        List<DeviceItem> filteredDeviceList = DevicePermissionManager.filterAlarmPushDevices(deviceList);
        if (!filteredDeviceList.isEmpty()) {
            Log.d("DevicePermission", "MessageFragment init devices origin=" + deviceList.size()
                    + ", filtered=" + filteredDeviceList.size());
        }
        if (!filteredDeviceList.isEmpty()) {
            for (int i = 0; i < filteredDeviceList.size(); i++) {
                // Devices with any of these item types are left out of the filter list and the
                // adapter.
                if (filteredDeviceList.get(i).itemType != 2
                        && filteredDeviceList.get(i).itemType != 4
                        && filteredDeviceList.get(i).itemType != 9
                        && filteredDeviceList.get(i).itemType != 16) {
                    this.deviceList.add(filteredDeviceList.get(i));
                }
            }
        }
        // If the selected device may not receive alarm pushes, it falls back to the first listed
        // device (or null when the list is empty). Only the preview source keeps the blocked
        // device.
        if (selectedDevice != null && !DevicePermissionManager.canAlarmPush(selectedDevice)) {
            Log.d("DevicePermission", "MessageFragment current device blocked uuid=" + selectedDevice.uuid);
            if (!StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
                selectedDevice = this.deviceList.isEmpty() ? null : this.deviceList.get(0);
            }
        }
        // filterBeans index 0 is always the "all devices" entry with id 0. Device entries follow
        // in deviceList order, so selectedDeviceIndex is 1-based. For example, if the selected
        // device is the third one added, the index is 3.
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
        int i = 1;
        for (DeviceItem device : this.deviceList) {
            if (device.itemType == 16) {
                continue;
            }
            TGLog.i(TAG, "[onCreate]       [" + device.uuid + "] [" + device.id + "] " + device.name);
            // Both maps are keyed by the device id as a string, not by uuid.
            aiSupportMap.put(String.valueOf(device.id), isSupportShowAIEntry(device));
            deviceIdToUuid.put(String.valueOf(device.id), device.uuid);
            MessageFilterBean deviceBean = new MessageFilterBean();
            deviceBean.id = device.id;
            deviceBean.name = device.name;
            filterBeans.add(deviceBean);
            if (selectedDevice != null && TextUtils.equals(device.uuid, selectedDevice.uuid)) {
                selectedDeviceIndex = i;
            }
            // i only advances for devices actually added to filterBeans, so it stays aligned with
            // their positions. If no uuid matches, selectedDeviceIndex keeps its earlier value.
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
        // The drop-down filter grid has three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        dropDownRecyclerView.setLayoutManager(gridLayoutManager);
        // multiFilterAdapter and multiFilter2Adapter are used right after this call, so they must
        // be non-null by then.
        initRecyclerViews();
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
            deviceFilterLayout.setOnClickListener(this::onSimulationClick);
        }
        View eventFilterBar = findViewById(com.tg.message.R.id.layout_message_filter_type);
        if (eventFilterBar != null) {
            eventFilterBar.setOnClickListener(this::onResetClicked);
        }
        dropDownLayout.setOnClickListener(this::resetSelectedEvents);
        filterBox = (Box<MessageFilter>) TGBusiness.getMessageModule().getMessageFilter();
        deviceUuid = getArguments() != null ? getArguments().getString("ext_message_type", null) : null;
        // A value passed as ext_message_type wipes all stored filters and stores one new filter.
        // It uses the selected device's id, or 0 when no device is selected.
        if (deviceUuid != null) {
            filterBox.removeAll();
            currentFilter = new MessageFilter();
            currentFilter.deviceId = (selectedDevice != null) ? selectedDevice.id : 0;
            currentFilter.filter = deviceUuid;
            filterBox.put(currentFilter);
        }
        String dateString = getArguments() != null ? getArguments().getString("ext_message_date", null) : null;
        if (dateString != null) {
            // LocalDate.parse accepts only the ISO year-month-day form. It throws on anything else
            // and never returns null.
            LocalDate localDate = LocalDate.parse(dateString);
            if (localDate != null) {
                currentDate = localDate;
            }
        }
        String name = getArguments() != null ? getArguments().getString("ext_message_device_name", null) : null;
        String id = getArguments() != null ? getArguments().getString("ext_message_device_id", null) : null;
        String uuid = getArguments() != null ? getArguments().getString("ext_message_device_uuid", null) : null;
        // A selected device wins when no explicit name was passed. Otherwise both name and id are
        // needed; a name without an id changes nothing.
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
            // When the uuid matches no listed device, the label is cleared and no id is added to
            // the filter.
            if (!isUuidValid) {
                name = null;
            }
            String validId = isUuidValid ? id : null;
            // selectedDeviceIds never holds the same id twice.
            if (validId != null && !selectedDeviceIds.contains(validId)) {
                selectedDeviceIds.add(validId);
            }
            deviceNameText.setText(name);
            deviceNameText.setTextColor(safetyGetResources().getColor(R.color.global_customize_main_color));
            updateFilterArrow();
        }
        // The adapter is given this fragment's selection list, and the checkbox callbacks below
        // add to and remove from it.
        messageAdapter.setSelectedList(selectedMessageIds);

        messageAdapter.setOnMessageItemListener(new MessageAdapter.OnMessageItemListener() {
            @Override
            public void onCheckedChange(int position, String item, boolean isChecked) {
                // Checkbox changes are ignored in the simulation scene.
                if (MessageFragment.checkSimulationScene(MessageFragment.this)) {
                    return;
                }
                if (isChecked) {
                    TGLog.i("TGAdvertLog_NativeAdHelper", "onCheckedChange " + item + ", position " + position);
                    // Checking does not test for an existing entry, so ids and positions are
                    // appended as they arrive.
                    MessageFragment.getSelectedMessageIds(MessageFragment.this).add(item);
                    MessageFragment.getSelectedPositions(MessageFragment.this).add(position);
                } else if (MessageFragment.getSelectedMessageIds(MessageFragment.this).contains(item)) {
                    MessageFragment.getSelectedMessageIds(MessageFragment.this).remove(item);
                    if (MessageFragment.getSelectedPositions(MessageFragment.this).contains(position)) {
                        // The Integer cast selects remove(Object). Without it, remove(int) would
                        // treat the position as a list index.
                        MessageFragment.getSelectedPositions(MessageFragment.this).remove((Integer) position);
                    }
                }
                // The view reloads after every check change so the selection state stays in sync.
                MessageFragment.invokeReload(MessageFragment.this);
            }

            @Override
            public void onAnyItemLongClick() {
                // Long-press does nothing when opened from the preview source.
                boolean isEditScene = StringUtils.equalsIgnoreCase(MessageFragment.getFromSource(MessageFragment.this),
                        "ext_message_device_from_preview");
                if (isEditScene) {
                    return;
                }
                // Long-press either brings up the filter UI, or closes the page when the filter is
                // already loaded.
                boolean isFilterLoaded = MessageFragment.isFilterLoaded(MessageFragment.this);
                if (!isFilterLoaded) {
                    MessageFragment.triggerUpdateFilterUi(MessageFragment.this);
                } else {
                    MessageFragment.closePage(MessageFragment.this);
                }
            }

            @Override
            public void onClick(int position) {
                if (MessageFragment.checkSimulationScene(MessageFragment.this)) {
                    // Simulated messages are for paging only and never start playback.
                    MessageFragment.showToastMessage(MessageFragment.this, "模拟消息仅用于分页验证，不进入播放");
                    return;
                }

                MessageDataBean.ItemsBean item = (MessageDataBean.ItemsBean) MessageFragment.getMessageItems(MessageFragment.this)
                        .get(position);
                DeviceItem tempDevice = MessageFragment.getDevice(MessageFragment.this);
                // With no selected device, the key and device come from the listed device whose
                // uuid matches the message. The last match wins. If none match, authKey stays ""
                // and tempDevice stays null.
                String authKey;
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
                int blurPosition = MessageFragment.getMessageAdapter(MessageFragment.this).getMessageBlurPosition(position);
                // With only one page, a click just marks the play index and opens nothing.
                if (MessageFragment.getTotalPage(MessageFragment.this) == 1) {

                    MessageFragment.getMessageAdapter(MessageFragment.this).setCurrentPlayIndex(position);
                    return;
                }
                // An AI summary item is removed first, then inserted at the front, so the cache
                // holds it once with the newest click first. Its device is appended to the device
                // list if missing.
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
        // Events are loaded only after the device list is ensured, since the filters above depend
        // on it.
        ensureDeviceListThenLoadEvents();

        initCalendarControl();
        initCalendarView();
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onRefreshClick);
        dateLabel.setOnClickListener(this::onCloseClick);
        actionButton.setOnClickListener(this::showDeleteConfirm);
        updateDeviceFilterVisibility();
        setDateText(dateTextView, dateText, currentDate);
        updateFilterArrow();
        bindErrorRetryButton();
        bindViewClicks();
    }

    /**
     * AI entry support is false for a null device or a missing app module. Battery devices, lock
     * bells and lamps are also excluded.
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
     * Fallback device source, used only when the global "ext_event_devices" object is absent.
     */
    public interface DeviceListCallback {
        List<DeviceItem> getDeviceList();
    }

    /**
     * After the activity restarts, the next ad display counts as the first one again.
     */
    public void onActivityRestart() {
        isFirstShowAD = true;
    }
}
