/*
 * Shows one device's detail card (name, battery, type, cloud and wxvoip service status) above a
 * pull-to-refresh list of that device's alarm messages from the last seven days. initView reads
 * the device from the arguments, wires the views and applies the service status. It then starts
 * loadEventFilters, which builds the parallel eventNames/eventTags arrays. Those feed
 * mapTagsToIndices, applySelectedIndices, loadSavedFilterState and refreshSelectedTags to work out
 * the tag list, and loadMessages sends it as message_type. Results are grouped by day in
 * fillMessages. Every load passes through isBlockedByPermission first, which empties all filter
 * and list state when alarm push is not allowed for the device.
 */
package com.tg.app.activity.device.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.base.MessageFilterBean;
import com.base.BaseFragment;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.zaldefen.view.TGBatteryView;
import com.zaldefen.view.TGBottomFullDialog;
import com.zaldefen.view.TGServiceStatusView;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageActivity;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.MessageFilter_;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.message.R;
import com.tg.message.adapter.MessageAdapter;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the list's pull listener, so both refresh and load-more run loadMessages. That always
 * asks for page 1, so a load-more replaces the list instead of appending to it.
 */
public class DeviceDetailFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    public static final String TAG = "_MessagePlay#DeviceDetailFragment";
    // 参数：控制顶部栏是否显示
    protected static final String PARAM_SHOW_TOP_BAR = "PARAM_SHOW_TOP_BAR";
    /**
     * Set in initView from the status bar dimension and used only as the toolbar's top margin when
     * the top bar is shown.
     */
    public int statusBarHeight;


    protected View rootView;
    // 根据上层传入的参数控制顶部栏是否显示
    protected boolean shouldShowTopBar = true;

    /**
     * Comes from the "ext_message_device" parcelable in the arguments. The service, navigation and
     * query methods all read it.
     */
    public DeviceItem deviceItem;
    public TGServiceStatusView webchatStatusView;
    public TGServiceStatusView cloudStatusView;

    public PullLoadMoreRecyclerView pullLoadMoreView;
    /**
     * This same list instance is handed to MessageAdapter. Date header rows (dataType 2) sit
     * between the message rows, so any change must be followed by notifyDataSetChanged.
     */
    public final List<MessageDataBean.ItemsBean> messageList = new ArrayList<>();
    /**
     * Holds the current device id as a string when a device was passed in. It is joined into the
     * device_id request value and checked in decideToShowEmptyView.
     */
    public final ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * Read from a global object and passed on to the message activity by goToMessages. It is
     * replaced with an empty list when absent.
     */
    public List<DeviceItem> eventDevices;

    public MessageAdapter messageAdapter;
    /**
     * Looked up by device id in decideToShowEmptyView. A missing id counts as unsupported, because
     * Boolean.TRUE.equals(null) is false.
     */
    public final Map<String, Boolean> isSupportAIDeviceMap = new HashMap<>();// 用于判断非ai设备仅显示空界面
    public final Map<String, String> deviceNameMap = new HashMap<>();// 用于存放非ai设备名称
    /**
     * Rebuilt on each successful filter response from the items whose isAiType() is true.
     */
    public final Set<String> aiTypeEvents = new HashSet<>();

    /**
     * Stays true until a message query finishes (success or error) or the permission gate trips.
     * onResume only retries once this is false.
     */
    public boolean firstLoad = true;
    /**
     * Only the filter query's subscription is stored here. The message query's onSubscribe leaves
     * it untouched.
     */
    public Disposable disposable;
    // 存放设备名称列表
    public final List<MessageFilterBean> allDeviceFilters = new ArrayList<>();
    // 存放报警类型过滤列表
    public final List<MessageFilterBean> eventFilters = new ArrayList<>();
    // 事件标签集合
    public final ArrayList<String> selectedEventTags = new ArrayList<>();
    /**
     * Tags restored from the saved per-device filter, or just "all" when none of the saved tags
     * match.
     */
    public final List<String> selectedFilters = new ArrayList<>();
    /**
     * Copy of selectedFilters taken at the end of loadSavedFilterState. refreshSelectedTags
     * restores selectedFilters from it.
     */
    public final List<String> savedFilters = new ArrayList<>();
    /**
     * Effective tag list. When it is non-empty, loadMessages sends it instead of
     * selectedEventTags.
     */
    public final ArrayList<String> filterTags = new ArrayList<>();
    /**
     * Parallel to eventTags, with the same length. Index 0 is the localized "all" label and the
     * rest follow the server's filter order.
     */
    public String[] eventNames = null;
    /**
     * Index 0 is always "all". Every index-based lookup in the filter methods relies on this array
     * and eventNames lining up.
     */
    public String[] eventTags = null;
    public MessageFilter messageFilter;
    /**
     * Box of the locally stored per-device filter records, queried by device id in
     * loadSavedFilterState.
     */
    public Box<MessageFilter> messageFilterBox;
    public BottomFullDialog dialog;

    /**
     * Resolves views against rootView, so it returns null until onCreateView has inflated the
     * layout. The unchecked cast takes its type from the assignment target.
     */
    private <T extends View> T findViewById(int viewId) {
        return rootView == null ? null : (T) rootView.findViewById(viewId);
    }

    /**
     * A Bundle is created when none is given, so the top-bar flag is always stored. The caller's
     * arguments still have to carry the "ext_message_device" parcelable that initView reads.
     */
    public static DeviceDetailFragment newInstance(Bundle args, boolean showTopBar) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(PARAM_SHOW_TOP_BAR, showTopBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to showing the top bar when the flag is absent.
            shouldShowTopBar = getArguments().getBoolean(PARAM_SHOW_TOP_BAR, true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before initView, because every findViewById call inside it
        // goes through this field.
        rootView = inflater.inflate(R.layout.activity_detail, container, false);
        initView();
        // The refresh indicator stays on until a query callback calls setPullLoadMoreCompleted.
        pullLoadMoreView.setRefreshing(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a filter query that is still running, so its callback cannot touch views after
        // destruction.
        disposeRequest();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        TGLog.i(TAG, "[onLoadMore]");
        loadMessages();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        TGLog.i(TAG, "[onRefresh]");
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "[onResume] firstLoad = " + firstLoad);
        // On the first resume firstLoad is still true, because the initial load from initView has
        // not finished, so no second request is sent. Later resumes re-query only when the list is
        // empty.
        if (!firstLoad) {
            TGLog.i(TAG, "[onResume] not first load, current list size = " + messageList.size());
            if (messageList.size() < 1) {
                TGLog.i(TAG, "[onResume] try to reload message list");
                loadMessages();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);

        // 初始化状态栏高度
        statusBarHeight = (int) safetyGetResources().getDimension(com.welveto.custom.R.dimen.status_bar_height);
        // getIdentifier returns 0 when the platform dimension is missing. In that case the value
        // from the app's own resources is kept.
        int statusBarHeight2 = safetyGetResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeight2 > 0) {
            statusBarHeight = safetyGetResources().getDimensionPixelSize(statusBarHeight2);
        }
        RelativeLayout rl_toolbar = findViewById(R.id.toolbar);
        // The margin pushes the toolbar below the status bar. When the flag is false the toolbar
        // keeps whatever visibility the layout gives it.
        if (shouldShowTopBar) {
            rl_toolbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_toolbar.getLayoutParams();
            params.topMargin = statusBarHeight;
            rl_toolbar.setLayoutParams(params);
        }
        // 1.====================================
        // 获取当前设备信息
        Bundle bundle = getArguments();
        deviceItem = bundle != null ? bundle.getParcelable("ext_message_device") : null;

        // 获取所有设备
        eventDevices = (List<DeviceItem>) TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");
        if (eventDevices == null) {
            eventDevices = new ArrayList<>();
        }

        allDeviceFilters.clear();
        // The device filter list always starts with a single "all devices" entry with id 0.
        MessageFilterBean allDevice = new MessageFilterBean();
        allDevice.id = 0;
        allDevice.name = safetyGetResources().getString(com.welveto.custom.R.string.device_all);
        allDeviceFilters.add(allDevice);
        isSupportAIDeviceMap.clear();
        TGLog.i(TAG, "[onCreate] all devices --> ");
        TGLog.i(TAG, "[onCreate] isSupportAIDeviceMap = " + isSupportAIDeviceMap);
        TGLog.i(TAG, "[onCreate] deviceItem.name = " + deviceItem.name);

        // 2.====================================
        TGBatteryView tgBatteryView = findViewById(R.id.battery_view);
        tgBatteryView.setText(deviceItem.qoe);
        TextView tvDeviceName = findViewById(R.id.tv_device_name);
        tvDeviceName.setText(deviceItem.name);
        TextView tvDeviceType = findViewById(R.id.tv_device_type);
        tvDeviceType.setText(DeviceHelper.getDeviceTypeName(deviceItem));

        // 3.====================================
        pullLoadMoreView = findViewById(R.id.pull_load_more_recyclerview);
        pullLoadMoreView.setLinearLayout();
        // The adapter gets the shared messageList, so later loads only mutate the list and notify.
        messageAdapter = new MessageAdapter(getActivity(), null, messageList, -1);
        pullLoadMoreView.setAdapter(messageAdapter);
        pullLoadMoreView.setOnPullLoadMoreListener(this);

        findViewById(R.id.ll_device_preview).setOnClickListener(this::onPreviewClick);
        findViewById(R.id.btn_device_setting).setOnClickListener(this::onSettingClick);
        findViewById(R.id.btn_device_share).setOnClickListener(this::onShareClick);
        findViewById(R.id.ll_device_battery).setOnClickListener(this::onBatteryClick);

        // 4.====================================
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Unchecked cast of the message module's filter store. It is read later in
        // loadSavedFilterState.
        messageFilterBox = (Box<MessageFilter>) TGBusiness.getMessageModule().getMessageFilter();
        if (deviceItem != null) {
            // Only the current device is ever queried from this screen.
            deviceIds.add(String.valueOf(deviceItem.id));
        }

        // 5.====================================
        // 消息列表监听
        messageAdapter.setOnMessageItemListener(new MessageAdapter.OnMessageItemListener() {
            @Override
            public void onClick(int index) {
                // 有云服务时打开消息，否则提示开通服务
                if (cloudStatusView.hasService()) {
                    MessageDataBean.ItemsBean item = messageList.get(index);
                    DeviceItem deviceItem = DeviceDetailFragment.this.deviceItem;
                    String desKey = DeviceDetailFragment.this.deviceItem.des_key;
                    TGBusiness.getMessageModule().onMessageItemClick(DeviceDetailFragment.this.getActivity(), item,
                            deviceItem, desKey);
                } else {
                    showTipDialog();
                }
            }

            @Override
            public void onCheckedChange(int pos, String des_key, boolean isCheckedAll) {

            }

            @Override
            public void onAnyItemLongClick() {
                // nothing
            }
        });

        // 跳转到报警消息列表
        findViewById(R.id.st_title).setOnClickListener(this::onTitleClick);
        findViewById(R.id.btn_all_device_status).setOnClickListener(this::onGoToMessagesClick);

        // Both status views must be assigned before updateServiceStatus below, which writes to
        // them.
        cloudStatusView = findViewById(R.id.cloud_device_status);
        webchatStatusView = findViewById(R.id.webchat_device_status);

        webchatStatusView.setServiceDrawable(com.welveto.custom.R.drawable.webchat_service_btn_background_r20);
        webchatStatusView.setImageView(com.welveto.custom.R.drawable.ic_brirolin_wechat_video);
        webchatStatusView.setTitle(safetyGetResources().getString(com.welveto.custom.R.string.wechat_video));
        webchatStatusView.setContent(safetyGetResources().getString(com.welveto.custom.R.string.wechat_video_desc));
        // 设备支持wxvoip才显示wechat服务入口，默认隐藏。
        webchatStatusView.setVisibility(deviceItem == null ? View.GONE : (deviceItem.support_wxvoip ? View.VISIBLE :
                View.GONE));

        // 当微信视频不支持的时候去掉线条
        findViewById(R.id.rl_text_line).setVisibility(deviceItem == null ? View.GONE : (deviceItem.support_wxvoip ?
                View.VISIBLE : View.GONE));

        // Runs before any network call, using the status beans already carried by the device item.
        updateServiceStatus(deviceItem);

        // 加载提醒项
        loadEventFilters();

        // 布局完成后调整列表高度
        pullLoadMoreView.post(this::adjustListHeight);
    }

    /**
     * 屏幕高度低于780dp时，缩小列表高度
     */
    public final void adjustListHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        //noinspection ConstantConditions
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // For example, at a density of 3, 780dp is 2340px, so a 2200px-tall display gets a fixed
        // list height of 200dp (600px).
        if (dm.heightPixels < DimenUtil.dp2px(getContext(), 780)) {
            TGLog.i(TAG, "run: dm.heightPixels = " + dm.heightPixels + " , setPadding = " + DimenUtil.dp2px
                    (getContext(), 100));
            // The cast assumes the list's parent is a LinearLayout. A null layout-params object is
            // simply skipped.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullLoadMoreView.getLayoutParams();
            if (lp != null) {
                lp.height = DimenUtil.dp2px(getContext(), 200);
                pullLoadMoreView.setLayoutParams(lp);
            }
        }
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    private void onPreviewClick(View view) {
        DeviceHelper.openCameraDevice(getActivity(), 1, deviceItem);
    }

    private void onSettingClick(View view) {
        DeviceHelper.openCameraDevice(getActivity(), 3, deviceItem);
    }

    private void onShareClick(View view) {
        DeviceHelper.clickShare(getActivity(), deviceItem);
    }

    /**
     * Builds a minimal settings object holding only the device id and uuid for the battery page.
     */
    private void onBatteryClick(View view) {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceItem.id;
        info.uuid = deviceItem.uuid;
        BatteryManageActivity.start(getActivity(), deviceItem, info);
    }

    public final void onServiceClick(View view) {
        openService();
    }

    /**
     * 打开云服务页面
     */
    public final void openService() {
        // Only the first matching route runs. Car devices that report isOversea use the configured
        // detail page, then a non-empty foreignServiceHook opens in the browser, and everything
        // else uses the default service flow tagged "home.card.cloudstorage".
        if (DeviceHelper.isCar(deviceItem) && deviceItem.isOversea()) {
            ActivityHelper.openCloudServicePage(getContext(), deviceItem,
                    TGGlobalConfigHelper.getInstance().config().getServiceEyePlusEuCarDetail());
            return;
        }
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(getContext(), deviceItem.foreignServiceHook);
            return;
        }
        DeviceHelper.onOpenServeFromClick(getContext(), deviceItem, "home.card.cloudstorage");
    }

    private void onTitleClick(View view) {
        goToMessages();
    }

    private void onGoToMessagesClick(View view) {
        goToMessages();
    }


    // =======================================================================================
    // private
    // =======================================================================================

    /**
     * 微信视频通话的状态显示与点击跳转
     */
    public final void updateWxVoipStatus(ServiceStatusBean serviceStatusBean) {
        // Any active state (about to expire, normal, trial) hides the status text. Expired and
        // non-activated show a label. Any other state leaves the view as it was, while the click
        // listener is set in every case.
        if (serviceStatusBean.isAboutToExpire() || serviceStatusBean.isNormal() || serviceStatusBean.isInTrial()) {
            webchatStatusView.showServiceStatus(false);
        } else if (serviceStatusBean.isExpired()) {
            webchatStatusView.setServiceStatus(ResourcesUtil.getString(com.welveto.custom.R.string
                    .service_expired));
        } else if (serviceStatusBean.isNonactivated()) {
            webchatStatusView.setServiceStatus(ResourcesUtil.getString(com.welveto.custom.R.string
                    .text_service_subscription));
        }

        webchatStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.onServiceAiClick(getContext(), deviceItem);
            }
        });
    }

    /**
     * 根据服务类型，更新vip状态
     */
    public final void updateVipStatus(ServiceStatusBean serviceStatusBean) {
        // Reset first so that a later call with an expired or unknown status does not keep an
        // earlier true. The three active states are the only ones that set it back.
        cloudStatusView.setHasService(false);
        if (serviceStatusBean.isAboutToExpire()) {
            cloudStatusView.showServiceStatus(false);
            cloudStatusView.setHasService(true);
        } else if (serviceStatusBean.isNormal()) {
            cloudStatusView.showServiceStatus(false);
            cloudStatusView.setHasService(true);
        } else if (serviceStatusBean.isInTrial()) {
            cloudStatusView.showServiceStatus(false);
            cloudStatusView.setHasService(true);
        } else if (serviceStatusBean.isExpired()) {
            cloudStatusView.setServiceStatus(ResourcesUtil.getString(com.welveto.custom.R.string.service_expired));
        } else if (serviceStatusBean.isNonactivated()) {
            cloudStatusView.setServiceStatus(ResourcesUtil.getString(com.welveto.custom.R.string
                    .text_service_subscription));
        }

        // Clicking the cloud card goes through openService, which picks the service route.
        cloudStatusView.setOnClickListener(this::onServiceClick);
    }


    /**
     * A new dialog is inflated on each call and kept in the field for the two button handlers.
     * Since it cannot be cancelled, only those buttons close it.
     */
    public void showTipDialog() {
        View toolbar = LayoutInflater.from(getActivity()).inflate(com.tg.app.R.layout.activity_doolbell_dialog, null);

        dialog = new TGBottomFullDialog(getActivity(), toolbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        toolbar.findViewById(com.tg.app.R.id.btn_cancel_tracking).setOnClickListener(this::onCancelTrackingClick);
        toolbar.findViewById(com.tg.app.R.id.btn_open_tracking).setOnClickListener(this::onOpenTrackingClick);
    }

    private void onCancelTrackingClick(View v) {
        dismissDialog(dialog);
    }

    public final void onOpenTrackingClick(View v) {
        // The service page is opened before the dialog is dismissed.
        openService();
        dismissDialog(dialog);
    }

    private void dismissDialog(BottomFullDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Any error while disposing is swallowed, and the field is cleared either way so a later check
     * sees no pending request.
     */
    public final void disposeRequest() {
        try {
            if (null != disposable && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        } catch (Throwable ignore) {
        }
    }

    /**
     * 列表视图布局完成后再显示列表
     */
    public final void scheduleShowList() {
        // Does nothing when the activity is gone or the list view is not yet created. Posting
        // defers the visibility change until pending layout work has run.
        if (checkActivityAlive()) {
            if (pullLoadMoreView != null) {
                pullLoadMoreView.post(this::showList);
            }
        }
    }

    public final void showList() {
        pullLoadMoreView.setVisibility(View.VISIBLE);
    }

    /**
     * 检查Activity是否存在
     */
    public final boolean checkActivityAlive() {
        if (getActivity() == null) {
            return false;
        }
        // Treats a finishing activity as gone as well as a destroyed one.
        return !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public final void goToMessages() {
        // The device list is copied into a CopyOnWriteArrayList for the message activity. When
        // alarm push is not allowed, the only effect is a log line and no navigation happens.
        CopyOnWriteArrayList<DeviceItem> items = new CopyOnWriteArrayList<>();
        items.addAll(eventDevices);
        if (!DevicePermissionManager.canAlarmPush(deviceItem)) {
            TGLog.i("DevicePermission", "DeviceDetailFragment message blocked uuid=" + (deviceItem == null ?
                    "" : deviceItem.uuid));
            return;
        }
        ActivityHelper.goToMessageActivity(getActivity(), deviceItem, items);
    }

    /**
     * 无报警推送权限时清空列表并返回true
     */
    public final boolean isBlockedByPermission(String action) {
        // Shared gate for both queries. When blocked it empties the filter tags and the list and
        // stops the refresh indicator. It also sets firstLoad false, so a later onResume calls
        // loadMessages again, which passes through this gate once more.
        if (DevicePermissionManager.canAlarmPush(deviceItem)) {
            return false;
        }
        TGLog.i("DevicePermission", "DeviceDetailFragment " + action + " blocked, show empty messages uuid="
                + (deviceItem == null ? "" : deviceItem.uuid));
        eventFilters.clear();
        selectedEventTags.clear();
        messageList.clear();
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
        if (pullLoadMoreView != null) {
            pullLoadMoreView.setPullLoadMoreCompleted();
        }
        decideToShowEmptyView(true);
        firstLoad = false;
        return true;
    }

    /**
     * 获取推送过滤列表
     */
    public final void loadEventFilters() {
        // Returns before any request when alarm push is blocked. In that case the gate has already
        // shown the empty state.
        if (isBlockedByPermission("getEvents")) {
            return;
        }

        // Cleared before the request, so the old selection is gone even if the query fails.
        eventFilters.clear();
        selectedEventTags.clear();

        String uuid = deviceItem.uuid;

        TGLog.i(TAG, "[getMessageFilter] params = " + uuid);

        DeviceMessageQuery.queryFilters(uuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<List<AlertMessageFilterBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so disposeRequest can cancel this query on destroy or from
                        // decideToShowEmptyView.
                        disposable = d;
                    }

                    @Override
                    public void onNext(RxResponse<List<AlertMessageFilterBean>> rxResponse) {
                        // Only the response flag and activity state are checked here. onError
                        // stops the refresh indicator.
                        if (rxResponse.isSuccess) {
                            if (checkActivityAlive()) {
                                List<AlertMessageFilterBean> items = rxResponse.content;
                                TGLog.i(TAG, "[getMessageFilter] onSuccess ...");
                                List<String> tagStrings = new ArrayList<>();
                                // An empty or null item list skips array building and message
                                // loading. It only stops the indicator and shows the empty state,
                                // leaving firstLoad true.
                                if (items != null && items.size() > 0) {
                                    // Arrays get one extra slot for "all". For example, items with
                                    // tags motion and human give eventTags ["all", "motion",
                                    // "human"].
                                    eventNames = new String[items.size() + 1];
                                    eventTags = new String[items.size() + 1];
                                    eventNames[0] = safetyGetResources().getString(com.welveto.custom.R.string
                                            .message_filter_type_all);
                                    eventTags[0] = "all";
                                    aiTypeEvents.clear();
                                    int pos = 1;

                                    for (AlertMessageFilterBean item : items) {
                                        if (item.isAiType()) {
                                            aiTypeEvents.add(item.getTag());
                                        }
                                        TGLog.i(TAG, "[getMessageFilter] onSuccess get " + item.getTag() + " ==> "
                                                + item.getTag_name() + " | " + item.getTag_type());
                                        tagStrings.add(item.getTag());
                                        eventNames[pos] = item.getTag_name();
                                        eventTags[pos] = item.getTag();
                                        pos++;
                                    }
                                    TGLog.i(TAG, "[getMessageFilter] onSuccess aiTypeFilters " + aiTypeEvents);
                                    TGLog.i(TAG, "[getMessageFilter] onSuccess tagStrings " + tagStrings);
                                    TGLog.i(TAG, "[getMessageFilter] onSuccess eventNameArr " + eventNames);
                                    TGLog.i(TAG, "[getMessageFilter] onSuccess eventTagArr " + eventTags);

                                    // Every tag the server returned is passed in, so the indices
                                    // cover the whole array. With the example above they are [0,
                                    // 1, 2].
                                    List<Integer> indices = mapTagsToIndices(tagStrings);

                                    applySelectedIndices(indices);

                                    // Messages are only requested once the tag arrays and
                                    // selections exist, because the message_type value is built
                                    // from them.
                                    loadMessages();
                                } else {
                                    TGLog.i(TAG, "[getMessageFilter] onSuccess EMPTY");
                                    pullLoadMoreView.setPullLoadMoreCompleted();
                                    decideToShowEmptyView(true);
                                }
                            }
                        } else {
                            // 服务器端返回错误通知消息
                            if (checkActivityAlive()) {
                                TGLog.i(TAG, "[getMessageFilter] onError = " + rxResponse.errorMsg);
                                // The raw server error text is shown in the toast. The refresh
                                // indicator is not stopped on this path.
                                TGToast.showToast("Error on request filter: errorCode = " + rxResponse.errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TGLog.i(TAG, "[getMessageFilter] onError : " + e.getMessage());
                        if (checkActivityAlive()) {
                            pullLoadMoreView.setPullLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public final void loadMessages() {
        // Each call rebuilds the full request. The list is replaced, not appended to.
        if (isBlockedByPermission("getMessage")) {
            return;
        }

        HashMap<String, Object> jsonMap = new HashMap<>();
        if (deviceIds != null && !deviceIds.isEmpty()) {
            // ArrayList.toString gives "[12]", and stripping the brackets leaves "12". Several ids
            // would come out comma-and-space separated.
            jsonMap.put("device_id", deviceIds.toString().replace("]", "").replace("[", ""));
        }

        String curDate = DateUtil.getTodayDate();
        TGLog.i(TAG, "[getMessage] today = " + curDate);
        // 从今天0点往前6天（秒数）
        long secondsIn6Days = 6 * 24 * 60 * 60;
        // Midnight today is converted to seconds, and six days of seconds (518400) are subtracted.
        // The window therefore covers today plus the six previous days, ending at the current
        // second.
        long curDateTimes = DateUtil.get2MillisYMDHHMMSS(curDate + " 00:00:00") / 1000;
        long startDateTimes = curDateTimes - secondsIn6Days;

        long endDateTimes = System.currentTimeMillis() / 1000;

        jsonMap.put("start_timestamp", String.valueOf(startDateTimes));
        jsonMap.put("end_timestamp", String.valueOf(endDateTimes));
        // Always the first page of at most 20 items, so load-more brings back the same page.
        jsonMap.put("page", "1");
        jsonMap.put("limit", "20");
        // Round-tripped into a fastjson JSONObject so a list can then be added under message_type.
        JSONObject map = JSON.parseObject(JSON.toJSONString(jsonMap));
        ArrayList<String> eventTypes = new ArrayList<>();
        // A non-empty filterTags (from the saved filter) takes priority. Otherwise every tag from
        // the server response except "all" is sent.
        if (filterTags == null || filterTags.isEmpty()) {
            eventTypes.addAll(selectedEventTags);
        } else {
            eventTypes.addAll(filterTags);
        }
        map.put("message_type", eventTypes);
        TGLog.i(TAG, "[getMessage] params = " + map);

        DeviceMessageQuery.queryMessages(map, deviceItem)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<MessageDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxResponse<MessageDataBean> rxResponse) {
                        // The indicator is stopped before the result is checked, so it ends on
                        // both success and server failure.
                        pullLoadMoreView.setPullLoadMoreCompleted();
                        if (rxResponse != null && rxResponse.isSuccess) {
                            MessageDataBean page_messages = rxResponse.content;
                            // Cleared and refilled from the new page, so grouping starts fresh
                            // each time.
                            messageList.clear();

                            fillMessages(page_messages.getItems());

                            // 清单空值判定
                            if (!messageList.isEmpty()) {
                                decideToShowEmptyView(false);
                            } else {
                                decideToShowEmptyView(true);
                            }
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            TGLog.i(TAG, "[getMessage] onFailed : " + rxResponse.errorMsg);
                            // Server-side failure only shows a toast. The current list is left as
                            // it was.
                            showToast(rxResponse.errorMsg);
                        }
                        // Also set in onError, so onResume can retry an empty list.
                        firstLoad = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        TGLog.i(TAG, "[getMessage] onError : " + e.getMessage());
                        pullLoadMoreView.setPullLoadMoreCompleted();
                        firstLoad = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public final void updateServiceStatus(DeviceItem deviceItem) {
        // The parameter shadows the field, but the wxvoip support check below reads the field.
        List<ServiceStatusBean> serviceStatusBeans = deviceItem.serviceStatusBeans;
        if (serviceStatusBeans == null || serviceStatusBeans.size() == 0) {
            return;
        }

        // 获取主要的服务类型：VIP、微信、其他
        // 根据服务类型做对应的处理
        for (ServiceStatusBean serviceStatusBean : serviceStatusBeans) {
            DeviceHelper.UIServiceType mainServiceType = DeviceHelper.getServiceType(deviceItem, serviceStatusBean
                    .getType());

            // This returns, rather than skipping one bean. For example, with beans [VIP, unknown,
            // WXVOIP] only the VIP status is applied.
            if (mainServiceType == null) {
                // 找不到明确的服务类型时不再处理
                return;
            }

            // A WXVOIP status is ignored when the fragment's device lacks support_wxvoip. Its view
            // is hidden in that case anyway.
            if (mainServiceType == DeviceHelper.UIServiceType.WXVOIP && this.deviceItem.support_wxvoip) {
                updateWxVoipStatus(serviceStatusBean);
            } else if (mainServiceType == DeviceHelper.UIServiceType.VIP) {
                updateVipStatus(serviceStatusBean);
            }
        }
    }

    /**
     * 应用索引选择
     */
    public final void applySelectedIndices(List<Integer> indices) {
        // Needs the two arrays to be non-empty and of equal length, the same guard used by
        // refreshSelectedTags and mapTagsToIndices.
        if (eventTags == null || eventNames == null ||
                eventTags.length != eventNames.length ||
                eventTags.length < 1) {
            return;
        }

        // save selected
        selectedEventTags.clear();
        eventFilters.clear();
        for (Integer index : indices) {
            String eventTag = eventTags[index];
            // Index 0 ("all") gets a filter bean but is never added to selectedEventTags, so that
            // list holds only real tags.
            if (index > 0) {
                selectedEventTags.add(eventTag);
            }
            String eventName = eventNames[index];
            boolean refreshed = false;
            for (MessageFilterBean filterBean : eventFilters) {
                // When two tags share a display name, the later tag is written into the existing
                // bean's eventExt instead of creating a second bean.
                if (StringUtils.equals(eventName, filterBean.name)) {
                    filterBean.eventExt = eventTag;
                    refreshed = true;
                    break;
                }
            }
            if (!refreshed) {
                MessageFilterBean filterBean = new MessageFilterBean();
                filterBean.id = index;
                filterBean.name = eventNames[index];
                filterBean.event = eventTag;
                eventFilters.add(filterBean);
            }
        }
        TGLog.i(TAG, "[getMessageFilterEx] eventList = " + eventFilters);

        // Has to run after selectedEventTags is rebuilt above, since saved tags are only kept when
        // they are in it.
        loadSavedFilterState();
        refreshSelectedTags();
    }

    /**
     * 读取本地保存的筛选状态
     */
    public final void loadSavedFilterState() {
        selectedFilters.clear();
        savedFilters.clear();

        if (messageFilterBox != null) {
            long currentDeviceId = deviceItem != null ? deviceItem.id : 0;
            // Takes the first stored record for this device id, using 0 when there is no device.
            messageFilter = messageFilterBox.query().equal(MessageFilter_.deviceId, currentDeviceId).build()
                    .findFirst();
            if (messageFilter != null) {
                // filterTags is only reset when a record exists. Without one, the previous
                // contents stay until refreshSelectedTags.
                filterTags.clear();
                if (!TextUtils.isEmpty(messageFilter.filter)) {
                    // For example, a saved value "motion, cry" with selectedEventTags [motion,
                    // human] gives selectedFilters [motion] and filterTags [motion]. Tags the
                    // server no longer offers are dropped.
                    String[] tags = messageFilter.filter.split(",");
                    for (String eventTag : tags) {
                        eventTag = eventTag.trim();
                        if (selectedEventTags.contains(eventTag)) {
                            selectedFilters.add(eventTag);
                            filterTags.add(eventTag);
                        }
                    }
                }
            }
            // Falls back to "all" only inside the box check. When there is no box, selectedFilters
            // ends up empty.
            if (selectedFilters.size() == 0) {
                selectedFilters.add("all");
            }
        }

        savedFilters.addAll(selectedFilters);
    }

    /**
     * 刷新筛选标签
     */
    public final void refreshSelectedTags() {
        if (eventTags == null || eventNames == null ||
                eventTags.length != eventNames.length ||
                eventTags.length < 1) {
            return;
        }
        // The size is taken before the list is restored from savedFilters. Right after
        // loadSavedFilterState the two lists are equal, so nothing changes.
        int size = selectedFilters.size();
        if (!selectedFilters.equals(savedFilters)) {
            selectedFilters.clear();
            selectedFilters.addAll(savedFilters);
        }
        // An empty selection leaves filterTags untouched.
        if (size > 0) {
            filterTags.clear();
            String symbol = safetyGetResources().getString(com.welveto.custom.R.string.message_filter_event_symbol);
            List<String> eventTagList = Arrays.asList(eventTags);
            List<String> tagNames = new ArrayList<>();
            for (String eventTag : selectedFilters) {
                // Looks up the tag's position in eventTags so the matching display name can be
                // read from eventNames.
                int index = eventTagList.indexOf(eventTag);
                String eventName = eventNames[index];
                if (!tagNames.contains(eventName)) {
                    tagNames.add(eventName);
                }
                // "all" expands to every real tag. For example, selectedFilters ["all"] with
                // selectedEventTags [motion, human] gives filterTags [motion, human].
                if (TextUtils.equals(eventTag, "all")) {
                    filterTags.addAll(selectedEventTags);
                } else if (index > 0) {
                    filterTags.add(eventTag);
                }
            }
        }
    }

    /**
     * 根据标签获取在标签数组中的索引
     */
    public final List<Integer> mapTagsToIndices(List<String> eventList) {
        // Returns an empty list when the arrays are missing, of different lengths or empty.
        // applySelectedIndices then loops over nothing.
        if (eventTags == null || eventNames == null) {
            return new ArrayList<>();
        }
        if (eventTags.length != eventNames.length) {
            return new ArrayList<>();
        }
        if (eventTags.length < 1) {
            return new ArrayList<>();
        }
        List<String> eventTagList = Arrays.asList(eventTags);
        List<Integer> selected = new ArrayList<>();
        // 索引0对应"all"
        selected.add(0);
        for (String eventTag : eventList) {
            // Tags that are not in eventTags are dropped.
            int index = eventTagList.indexOf(eventTag);
            if (index != -1) {
                selected.add(index);
            }
        }
        // 去除重复
        selected = new ArrayList<>(new HashSet<>(selected));
        Collections.sort(selected);
        return selected;
    }

    /**
     * 刷新结果提醒
     *
     * @param noData 是否为空
     */
    public final void decideToShowEmptyView(boolean noData) {
        TGLog.i(TAG, "decideToShowWitch: noData = " + noData);
        // 仅当列表项数据为空时界面处理
        if (noData) {
            List<String> tempSelectList = new ArrayList<>();
            // Uses the same priority as loadMessages: filterTags when non-empty, else
            // selectedEventTags.
            if (filterTags != null && filterTags.size() > 0) {
                tempSelectList.addAll(filterTags);
            } else {
                tempSelectList.addAll(selectedEventTags);
            }
            // 遍历是不是存在非ai数据查询条件，如果存在直接显示空界面
            for (String eventTag : tempSelectList) {
                // Any non-AI tag ends the method here. An empty tag list skips the loop.
                if (!aiTypeEvents.contains(eventTag)) {
                    TGLog.i(TAG, "decideToShowWitch: found not ai type event = " + eventTag + " , just show empty " +
                            "view");
                    return;
                }
            }
            // 拷贝设备项
            List<String> tempDeviceFilters = new ArrayList<>();
            if (deviceIds != null && deviceIds.size() > 0) {
                tempDeviceFilters.addAll(deviceIds);
            }
            TGLog.i(TAG, "decideToShowWitch: tempDeviceFilters = " + tempDeviceFilters);
            TGLog.i(TAG, "decideToShowWitch: isWifiDeviceMap = " + isSupportAIDeviceMap);
            // 遍历是不是存在非ai查询条件，如果存在直接显示空界面
            if (tempDeviceFilters.size() > 0) {
                for (String id : tempDeviceFilters) {
                    // A device id counts as AI-capable only when the map holds TRUE for it.
                    if (!Boolean.TRUE.equals(isSupportAIDeviceMap.get(id))) {
                        TGLog.i(TAG, "decideToShowWitch: found not Wifi device = " + id + " , just show empty " +
                                "view");
                        return;
                    }
                }
            }
            // 非ai设备名称数组
            List<String> tempEmptyData = new ArrayList<>();
            for (String id : tempDeviceFilters) {
                tempEmptyData.add(deviceNameMap.get(id));
            }
            // Reached only when every selected tag is AI-typed and every device id is marked TRUE
            // in the map. It cancels the pending filter query.
            disposeRequest();
            return;
        }
        // 有效刷新
        scheduleShowList();
    }

    private void showToast(String message) {
        if (getActivity() != null) {
            // Posted to the UI thread with the application context, so it works from any callback
            // thread while the activity exists.
            getActivity().runOnUiThread(() -> Toast.makeText(TGApplicationBase.getApplication(), message,
                    Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 按日期分组，在每组前插入日期项
     */
    public final void fillMessages(List<MessageDataBean.ItemsBean> items) {
        // Expects items ordered so that same-day messages are adjacent. A header is added each
        // time the day prefix changes, so a day that comes back later gets a second header.
        String tempDate = "";

        for (MessageDataBean.ItemsBean message : items) {
            if (message == null) {
                continue;
            }
            // The empty tempDate marks the first non-null message, which always opens a new group.
            if (StringUtils.isEmpty(tempDate)) {
                // The first 11 characters of start_time are the group key and the header text, so
                // each start_time must be at least 11 characters long. For example, messages A and
                // B with one prefix and C with another become [header, A, B, header, C].
                tempDate = message.getStart_time().substring(0, 11);

                MessageDataBean.ItemsBean tempBean = new MessageDataBean.ItemsBean();
                tempBean.setMessage(tempDate);
                // dataType 2 marks a header row for the adapter.
                tempBean.setDataType(2);
                messageList.add(tempBean);
                messageList.add(message);
            } else {
                String oldDate = message.getStart_time().substring(0, 11);
                // Prefixes are compared without regard to case.
                if (StringUtils.equalsIgnoreCase(oldDate, tempDate)) {
                    messageList.add(message);
                } else {
                    tempDate = oldDate;

                    MessageDataBean.ItemsBean tempBean = new MessageDataBean.ItemsBean();
                    tempBean.setMessage(tempDate);
                    tempBean.setDataType(2);
                    messageList.add(tempBean);
                    messageList.add(message);
                }
            }
        }
    }
}
