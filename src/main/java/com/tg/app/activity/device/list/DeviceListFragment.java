/*
 * Drives the home device list screen. It takes device-list state from a view model shared with the
 * host DeviceListActivity and copies each new snapshot into the adapter's deviceList, either
 * rebuilding the rows or rebinding them by uuid. It then enriches the loaded rows with follow-up
 * requests for work orders, call times, third-party push support, battery state and the app badge.
 * Around the list it runs home ads, system banners, a theater entrance row, emergency notices,
 * Bluetooth scanning and several prompts. Several asynchronous callbacks capture the account scope
 * when they start and drop their result if the scope has changed. Most Rx requests are added to
 * one CompositeDisposable, which is cleared when the view is destroyed or the account switches.
 */
package com.tg.app.activity.device.list;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.UrgencyNoticeBean;
import com.google.gson.Gson;
import com.zaldefen.view.FloatLayout;
import com.zaldefen.view.PullLoadMore;
import com.zaldefen.view.RecyclerViewOnScroll;
import com.ixdevex.icam.core.common.util.ColorUtils;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.AdShowedMsg;
import com.ixdevex.icam.feat.advert.AdType;
import com.ixdevex.icam.feat.launch.AdFeedbackView;
import com.inuker.bluetooth.library.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.feature.binding.search.DeviceBindingSearchBluetooth;
import com.brirolin.feature.binding.search.SearchedDevice;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.log.collection.AppLogManager;
import com.brirolin.module.upgrade.AppUpgradeManager;
import com.tg.ad.core.common.AdStartupGate;
import com.tg.app.HomeWatcherReceiver;
import com.tg.app.MultiVersionHelper;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.add.ScanQrcodeEntryActivity;
import com.tg.app.activity.device.settings.DeviceCallSettingsActivity;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.settings.DeviceTumbleSettingsActivity;
import com.tg.app.adapter.DeviceListAdapter;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.device_list.DeviceListStartupSync;
import com.tg.app.device_list.DeviceListState;
import com.tg.app.device_list.DeviceListViewModel;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.HomeKeyHelper;
import com.tg.app.helper.LiveTimeHelper;
import com.tg.app.helper.PermissionHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.service.UpgradeService;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.ViewUtils;
import com.tg.app.widget.ServiceStatusItem;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.InvitationResult;
import com.tg.data.bean.SystemBanner;
import com.tg.data.bean.TheaterEntrance;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.helper.PopupWindowEventReporter;
import com.tg.data.http.entity.BatteryBean;
import com.tg.data.http.entity.Data;
import com.tg.data.http.entity.EntranceResponse;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.OnlineServiceUrlBean;
import com.tg.data.http.entity.ServiceStatusData;
import com.tg.data.http.entity.TimeZoneBean;
import com.tg.data.http.entity.WorkOrderBean;
import com.tg.raldavo.ui.RaldaVoLayout;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.icam.core.feat.advert.TGAdBean;
import com.tg.login.helper.AppsHelper;
import com.tg.login.helper.EmergencyNoticeManager;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.TGAdDeviceListNative;
import com.tg.network.socket.http.TGHttp;
import com.widget.MarqueeAlertView;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceListFragment extends DeviceListBaseFragment {

    public static final String TAG = "TGAdvertLog_DeviceListFragment";
    /**
     * Created in initViewsInternal. It runs the repeating firmware check and the not-logged-in
     * redirect, and it holds the fragment only weakly so queued messages do not keep a destroyed
     * fragment reachable.
     */
    public FragmentHandler fragmentHandler;
    public static final String BANNER_ID_618 = "banner_25_618";
    public static final String DEVICE_LIST_POSITION = "device_list";

    public static final String LIST_ATTR_PAGE = "page";
    public static final String LIST_ATTR_LIMIT = "limit";
    public static final String ACTION_UPDATE_LIST = "action_update_list";
    public static final int DEVICE_LIST_ACTIVITY_REQUEST_CODE = 100;
    public static final String DEVICE_LIST_COUNT = "tg_device_list_count";
    public static final String EXT_NOTIFICATION_UUID = "ext_notification_uuid";
    public static final int USER_BIND = 1;
    public static final int FIRMWARE_CHECK_WHAT = 3;
    /**
     * Number of messages asked for per doorbell page. loadDoorbellMessages also uses it to turn a
     * cached offset into the next page number.
     */
    public static final int DOORBELL_MESSAGE_PAGE_SIZE = 30;
    public FloatLayout floatLayout;
    public RaldaVoLayout raldaVoLayout;
    public MarqueeAlertView emergencyAlertView;
    public DeviceSearchHelper searchHelper;
    public boolean entranceRequested;
    /**
     * Device total that is waiting for the view to exist. onCreateView passes it to
     * initSearchHelper once the root view is available and then clears it, and onDestroyView
     * clears it as well.
     */
    public Integer pendingSearchTotal = null;
    /**
     * True only while applyListState is inside its try block. handleDeviceListResponse reads it to
     * skip reloading the full device list and to skip range-insert notifications during
     * snapshot-driven updates.
     */
    public boolean isApplyingSnapshot;
    /**
     * Set by applyListState when the list revision moved and the snapshot is on page 1. It lets
     * handleDeviceListResponse reload the full device list even while a snapshot is being applied.
     */
    public boolean isFirstPageRefresh;
    /**
     * The single pending native-ad refresh posted on mainHandler2. cancelAdRefresh removes it
     * before any new one is queued, so at most one is ever waiting.
     */
    public Runnable adRefreshRunnable;
    public View searchResultLayout;

    public TGAlertDialog permissionDialog;
    /**
     * Stops showFloatingPermissionDialogIfNeeded from showing its dialog more than once for this
     * fragment instance.
     */
    public boolean floatingPermissionPromptShown = false;
    /**
     * Static, so only the first rating result of the process is uploaded, whether it is good, bad
     * or reject.
     */
    public static boolean marketAppUploaded;
    public DeviceItem lastClickedDevice;
    /**
     * The error that has already been toasted. applyListState compares errors by identity, so the
     * same Throwable carried by repeated states is shown only once.
     */
    public Throwable lastError;
    /**
     * Revision of the last applied snapshot. A value of -1 forces the next initialized snapshot to
     * be applied, and getCameraList tells the view model whether it is non-negative.
     */
    public long lastSnapshotRevision = -1L;
    /**
     * Revision of the list content that was last applied. When it changes, the rows are rebuilt
     * through handleDeviceListResponse instead of being rebound by uuid.
     */
    public long lastListRevision = -1L;
    /**
     * Account scope of the last applied snapshot. It is null until the first state arrives, and
     * each new snapshot is compared with it to detect an account switch.
     */
    public String accountScope;
    /**
     * Used to deep-copy DeviceItem objects with a JSON round trip. Later edits to list rows
     * therefore never change the view model's snapshot items.
     */
    public final Gson gson = new Gson();
    public DeviceListViewModel viewModel;
    /**
     * Holds most request subscriptions. It is cleared on a real account switch and in
     * onDestroyView, which drops any results still pending.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public AdFeedbackView adFeedbackView;
    /**
     * The ad config that was last applied. onHomeAdConfigChanged compares the incoming config by
     * reference so it does not apply the same object twice.
     */
    public TGAdBean homeAdBean;
    /**
     * The largest popup time handled so far. onHomePopupUnavailable ignores any time that is not
     * newer than this value.
     */
    public long homePopupTime;
    /**
     * Set by markHostTabResume before the host resumes this tab. onResume uses it to choose
     * between a re-show refresh and a full resume, and then resets it.
     */
    public boolean hostTabResumed;

    public static final String PRE_REQUEST_NOTIFICATION = "tg_notification";

    public final HomeKeyHelper homeKeyHelper = new HomeKeyHelper();
    /**
     * The rating dialog shown by showMarketCommentPrompt. It is kept so a second prompt is not
     * stacked on top and so getDialogView can return its decor view.
     */
    public TGAlertDialog marketDialog;
    public TheaterEntrance theaterEntrance;

    // ── 双击过滤 ──────────────────────────────────────────────
    /** Filter tag dedicated for controlling opening behavior */
    public static final String FILTER_TAG = "DeviceListFilter";
    /**
     * Time of the last accepted item click, in milliseconds. Only accepted clicks update it.
     */
    public long lastItemClickTime = 0L;
    /** Minimum interval between two item clicks (ms) */
    public static final int CLICK_INTERVAL_MS = 1000;
    //支持呼叫入口
    public boolean hasCallsDevice = false;

    //支持翻转入口
    public boolean hasTumbleDevice = false;
    /**
     * Holds the last device in deviceFullList order that supports calls; tumbleSettingsDevice does
     * the same for flip. The settings page opened from the floating-permission prompt receives
     * this device.
     */
    public DeviceItem callSettingsDevice = null;
    public DeviceItem tumbleSettingsDevice = null;
    /**
     * Bottom margin of raldaVoLayout as it was first read. It is captured once, so repeated
     * updates add the extra height to this base instead of stacking on earlier results.
     */
    public Integer originalBottomMargin;
    /**
     * Main-thread handler for delayed ad refreshes and ad-config retries. onDestroyView removes
     * the runnables posted on it.
     */
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public static AdInfo sAdInfo;

    /**
     * Copies the caller's bundle into new arguments and adds PARAM_SHOW_TOP_BAR set to
     * isLoginDone. A null bundle yields arguments that hold only that flag.
     */
    public static DeviceListFragment newInstance(boolean isLoginDone, Bundle bundle) {
        TGLog.i(TAG, "[newInstance] bundle = " + bundle);
        DeviceListFragment deviceListFragment = new DeviceListFragment();
        Bundle args  =  new Bundle();
        if(bundle != null){
            args.putAll(bundle);
        }
        args.putBoolean("PARAM_SHOW_TOP_BAR", isLoginDone);
        deviceListFragment.setArguments(args);
        return deviceListFragment;
    }

    /**
     * Null-safe wrapper: a null item counts as not a passive doorbell.
     */
    public static boolean isPassiveDoorBellDevice(DeviceItem item) {
        return item != null && item.isPassiveDoorBellDevice();
    }

    public interface PostAppEntranceCallBack {
        void onSuccess(List<EntranceResponse> entrances);
    }

    /**
     * Requests the "device_list_top" entrance for the device list position with an empty uuid
     * array. The callback runs on the main thread and only on success, because errors fall to
     * ClientObserver's default handling. The callback may be null.
     */
    public static void postAppEntranceGet(PostAppEntranceCallBack callBack) {
        TGLog.i(TAG, "[postAppEntranceGet]  ");
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("from", DEVICE_LIST_POSITION);
        paramsMap.put("uuids", new String[0]);
        paramsMap.put("entrance_ids", new String[]{"device_list_top"});
        TGHttp.getInstance().postAppEntranceGet(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<EntranceResponse>>() {
                    @Override
                    public void onSuccess(List<EntranceResponse> entrances) {
                        if (callBack != null) {
                            callBack.onSuccess(entrances);
                        }
                    }
                });
    }

    /**
     * Back handling goes in order: an open start drawer is closed first, and otherwise the search
     * helper gets the event. Returns true when either one consumed it.
     */
    public boolean consumeNativeBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return searchHelper != null && searchHelper.onBackPressed();
    }

    /**
     * Resolves the activity through the weak fragment reference on every message, so a detached
     * fragment turns each case into a no-op.
     */
    public static class FragmentHandler extends Handler {

        public final WeakReference<DeviceListFragment> fragmentRef;

        public FragmentHandler(DeviceListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * While the firmware-upgrade box holds any record, each FIRMWARE_CHECK_WHAT message
         * enqueues UpgradeService work, redraws the adapter and posts the next check one second
         * later. Checks therefore repeat every second until the box is empty or the fragment is
         * gone. arg1 counts iterations and wraps: 60 leads to 61, while a message with 61 is reset
         * to 0, so the next one carries 1. CODE_NOT_LOGON opens the login screen and finishes the
         * host.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIRMWARE_CHECK_WHAT:
                    if (getActivity() != null) {
                        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgrade();
                        if (box != null && box.count() > 0 && fragmentRef.get() != null) {
                            Intent intent = new Intent(getActivity(), UpgradeService.class);
                            UpgradeService.enqueueWork(getActivity(), intent);
                            Message message = Message.obtain();
                            if (msg.arg1 > 60) {
                                msg.arg1 = 0;
                            }
                            message.arg1 = msg.arg1 + 1;
                            message.what = FIRMWARE_CHECK_WHAT;
                            sendMessageDelayed(message, 1000);
                            fragmentRef.get().mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CODE_NOT_LOGON:
                    TGLog.d("TG_", "msg ==========" + msg);
                    if (getActivity() != null) {
                        MultiVersionHelper.startLoginActivity(getActivity());
                        getActivity().finish();
                    }
                    break;
            }
        }

        /**
         * Returns null when the weak reference is cleared or the fragment has no activity. Each
         * case in handleMessage checks for null before using the result.
         */
        private Activity getActivity() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                return fragmentRef.get().getActivity();
            }
            return null;
        }
    }

    /**
     * Observer that keeps the Disposable it receives in onSubscribe, so queryThirdPartyPush can
     * store it in thirdPartyPushDisposable. Its onSuccess does nothing and is meant to be
     * overridden.
     */
    public class MyClientObserver<T> extends ClientObserver<T> {
        public Disposable disposable;

        public Disposable getDisposable() {
            return disposable;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void onSuccess(T response) {
        }
    }

    /**
     * Always switches to the list display, whatever the value of shouldShowTopBar.
     */
    @Override
    public void buildAdapter() {
        isListDisplay = true;
        if (!shouldShowTopBar) {
            isListDisplay = true;
        }
        listDisplay(true);
    }

    /**
     * Ignores its page argument. It asks the view model for the list and passes true once any
     * snapshot has been applied. Results are not read here; they reach applyListState through the
     * state LiveData observed in onViewCreated.
     */
    @Override
    public void getCameraList(int page) {
        viewModel.getDeviceList(lastSnapshotRevision >= 0)
                .doOnSubscribe(disposables::add)
                .subscribe(snapshot -> { }, error -> { });
    }

    /**
     * Applies the startup sync's full device list through onFullDevicesChanged if it has already
     * loaded. A null value leaves deviceFullList unchanged.
     */
    public void getFullCameraList() {
        List<DeviceItem> fullDevices = viewModel.getStartupSync().getFullDevices().getValue();
        if (fullDevices != null) {
            onFullDevicesChanged(fullDevices);
        }
    }

    /**
     * The permission dialog takes precedence over the market dialog. Returns null when neither
     * dialog is showing.
     */
    public View getDialogView() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return permissionDialog.getDecorView();
        }
        if (marketDialog != null && marketDialog.isShowing()) {
            return marketDialog.getDecorView();
        }
        return null;
    }

    @Override
    public void onViewClick() {
        startActivity(new Intent(getActivity(), ScanQrcodeEntryActivity.class));
    }

    /**
     * Opens online service on top of the base handling. openOnlineService does nothing unless a
     * failed 4G add uuid is stored.
     */
    @Override
    public void onBottomTabSecondClick() {
        super.onBottomTabSecondClick();
        openOnlineService();
    }

    /**
     * Any change to the bottom extra container's visibility recomputes the reward layout's bottom
     * margin.
     */
    @Override
    public void onBottomExtraContainerVisibilityChanged(int exposure) {
        updateBottomExtraMargin();
    }

    /**
     * Debounces clicks by CLICK_INTERVAL_MS. A click at 0 ms opens, one at 600 ms is dropped, and
     * one at 1100 ms opens again, because only accepted clicks reset lastItemClickTime. In search
     * mode the position indexes the search results rather than deviceList. The full device list is
     * passed on to the device home page.
     */
    @Override
    public void onItemClick(int position, int action) {
        if (System.currentTimeMillis() - lastItemClickTime < CLICK_INTERVAL_MS) {
            Log.i(FILTER_TAG, "onItemClick: click filter ! ");
            return;
        }
        Log.i(FILTER_TAG, "onItemClick: real-click");
        lastItemClickTime = System.currentTimeMillis();
        DeviceItem device;
        if (searchHelper != null && searchHelper.isSearchMode()) {
            device = searchHelper.getSearchResultDevice(position);
            if (device == null) {
                Log.w(TAG, "onItemClick: 搜索模式下无法获取设备，position=" + position);
                return;
            }
        } else {
            device = deviceList.get(position);
        }
        lastClickedDevice = device;
        DeviceHelper.openDeviceHomePage(requireContext(), action, device, deviceFullList);
    }

    /**
     * A long press opens the permission debug page only for a real device in the normal list that
     * DevicePermissionManager says should request permissions. Search mode and out-of-range
     * positions are ignored, and a failure to start the page is only logged.
     */
    @Override
    public void onItemLongClick(int position) {
        if (searchHelper != null && searchHelper.isSearchMode()) {
            return;
        }
        if (position < 0 || position >= deviceList.size()) {
            return;
        }
        DeviceItem device = deviceList.get(position);
        if (device == null || !DevicePermissionManager.shouldRequest(device)) {
            return;
        }
        try {
            startActivity(DevicePermissionManager.buildDebugIntent(requireContext(), device));
        } catch (Exception e) {
            Log.d("DevicePermission", "open debug page failed, error=" + e.getMessage());
        }
    }

    /**
     * An empty list switches to the empty display; otherwise the message button is shown.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if (!deviceList.isEmpty()) {
            btnMessage.setVisibility(View.VISIBLE);
        } else {
            isListDisplay = true;
            emptyDisplay(true);
        }
    }

    /**
     * Registers for EventBus events such as AdShowedMsg. onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * The host must be a DeviceListActivity, because the view model is taken from it by cast
     * before the base view is created. mDoorbellMaps becomes the startup sync's message map, so
     * message pages loaded here are written into that shared map.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewModel = ((DeviceListActivity) requireActivity()).getDeviceListViewModel();
        mDoorbellMaps = viewModel.getStartupSync().getMessages();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewsInternal();
        if (pendingSearchTotal != null && view != null) {
            TGLog.i(TAG, "[onCreateView] apply pending search init total=" + pendingSearchTotal);
            initSearchHelper((ViewGroup) view, pendingSearchTotal);
            pendingSearchTotal = null;
        }
        return view;
    }

    /**
     * Sets up the handler, local AP state, reward banner layout, home ads, pull-to-load and the
     * alert view. Its findViewById calls need the view that super.onCreateView has just created.
     */
    public final void initViewsInternal() {
        //Fragment，携带bundle信息
        Intent intent = new Intent();
        Bundle args = getArguments();
        if (args != null) {
            intent.putExtras(args);
        }
        TGLog.i(TAG, "[onCreateViewInternal] bundle = " + args);

        fragmentHandler = new FragmentHandler(this);

        //关闭本地AP热点
        CameraHub.getInstance().setEnableLocalApConnect(false);

        TGLog.i(TAG, "setEnableLocalApConnect  false  onCreateViewInternal DeviceListFragment ");

        // Kept hidden until showRewardBanner decides a reward banner applies.
        raldaVoLayout = (RaldaVoLayout) findViewById(com.tg.app.R.id.raldaVoLayout);
        raldaVoLayout.setVisibility(View.GONE);
        // Allows tryLoadHomeAds to run again for the new view.
        entranceRequested = false;
        tryLoadHomeAds();

        // Needs recyclerView and swipeRefreshLayout from the base view, so it runs after the view
        // is inflated.
        initPullLoadMore();

        /** 顶部的公告**/
        emergencyAlertView = (MarqueeAlertView) findViewById(com.tg.app.R.id.alert_view);
    }

    /**
     * tryLoadHomeAds returns true when it has just requested all the home banners. The device-list
     * banner is therefore requested again here only when nothing was just loaded and this is not a
     * tab re-show. After the first ad config, a list without an ad row gets a native ad. Returning
     * from CloudServiceActivity while a service promotion exists refreshes the ad config. The
     * firmware check, badge, emergency alert and invitation are refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!tryLoadHomeAds() && !hostTabResumed) {
            requestSystemBanner(DEVICE_LIST_POSITION, true);
        }
        CameraHub.getInstance().setEnableLocalApConnect(false);
        DeviceFacadeHub.getInstance().resumeSuspendedPreconnections();
        TGLog.i(TAG, "setEnableLocalApConnect  false");
        TGLog.i(TAG, "onResume: isAdFeedBackClick = " + isAdFeedBackClick + ",isFirstLoadAd = " + isFirstLoadAd);
        if (!isFirstLoadAd) {
            if (AdHelper.getInstance().getAd() != null && AdHelper.getInstance().getAd().getServicePromotion() != null
                    && TGApplicationBase.getAppLifecycleCallbacks().getLastActivity() instanceof CloudServiceActivity) {
                ((DeviceListActivity) requireActivity()).refreshHomeAdConfig();
            }
            if (!hasDeviceAdItem()) {
                addDeviceListNativeAd(true, pullLoadMore != null && pullLoadMore.isHasMore());
            }
        }
        // hostTabResumed decides between reporting the preview return and re-fetching loaded
        // pages, and it is cleared right after.
        if (!hostTabResumed) {
            reportPreviewToHome();
        }
        if (hostTabResumed) {
            onTabReShow();
        }
        ((DeviceListActivity) requireActivity()).attachNativeHomeAdvertising(this);
        hostTabResumed = false;
        homeKeyHelper.registerHomeKeyReceiver(getActivity(), homeKeyListener);
        TGLog.d(TAG, DeviceListFragment.class.getSimpleName() + "onResume");
        fragmentHandler.sendEmptyMessage(FIRMWARE_CHECK_WHAT);
        refreshAppBadge("onResume", false, true);
        requestEmergencyAlert();
        TGGlobalConfigHelper.getInstance().getInvitation(this::onInvitationResult);
    }

    /**
     * The footer is dismissed before the base pause runs. The Bluetooth scan stops and its state
     * listener is removed, so Bluetooth state changes in the background do not restart scanning.
     */
    @Override
    public void onPause() {
        if (pullLoadMore != null) {
            pullLoadMore.dismissFooter();
        }
        super.onPause();
        TGLog.i(TAG, "onPause: ");
        stopBluetoothScan();
        ClientManager.getClient().unregisterBluetoothStateListener(bluetoothStateListener);
    }

    /**
     * Hiding the tab also dismisses the load-more footer.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && pullLoadMore != null) {
            pullLoadMore.dismissFooter();
        }
    }

    /**
     * A change in the search text turns load more back on, so the results can page again.
     */
    @Override
    public void onSearchTextChanged() {
        if (pullLoadMore != null) {
            pullLoadMore.setHasMore(true);
        }
    }

    /**
     * Re-fetches the pages that are already loaded instead of resetting to page 1.
     */
    public void onTabReShow() {
        viewModel.refreshLoadedDevicePages();
    }

    public void openCustomerService() {
        openOnlineService();
    }

    /**
     * Pairs with the EventBus registration in onCreate. It also disposes the third-party push
     * request and closes the permission and emergency dialogs.
     */
    @Override
    public void onDestroy() {
        TGLog.i(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (thirdPartyPushDisposable != null && !thirdPartyPushDisposable.isDisposed()) {
            thirdPartyPushDisposable.dispose();
            thirdPartyPushDisposable = null;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (emergencyAlertView != null) {
            emergencyAlertView.dismissDialogIfNeeded();
        }
    }

    /**
     * Removes posted runnables and clears subscriptions so no callback touches the destroyed view.
     * Resetting lastSnapshotRevision makes a recreated view apply the current snapshot in full.
     * The search helper is closed and dropped because it is bound to this view's root.
     */
    @Override
    public void onDestroyView() {
        if (globalConfigRunnable != null) {
            mainHandler2.removeCallbacks(globalConfigRunnable);
        }
        globalConfigRunnable = null;
        homeAdBean = null;
        cancelAdRefresh();
        disposables.clear();
        lastSnapshotRevision = -1L;
        if (searchHelper != null) {
            searchHelper.close();
        }
        searchHelper = null;
        super.onDestroyView();
        pendingSearchTotal = null;
    }

    /**
     * Starts the periodic native-ad refresh when a device-list native ad is shown, using the
     * interval from the ad config. Nothing is scheduled before the adapter exists.
     */
    @Subscribe
    public void onAdShowed(AdShowedMsg adShowedMsg) {
        if (adShowedMsg.getType() == AdType.DEVICE_LIST_NATIVE) {
            TGLog.i(TAG, "[开启设备列表广告定时请求] msg = " + adShowedMsg);
            if (mAdapter != null) {
                scheduleAdRefreshFromConfig();
            }
        }
    }

    /**
     * After the user closes the native ad, the next refresh waits for the placement's show
     * interval from AdGlobalConfig. It is flagged as a close refresh, which clears the adapter's
     * closed state before the ad is added again.
     */
    @Override
    public void onDeviceListNativeAdClosed() {
        AdGlobalConfig adGlobalConfig = AdGlobalConfig.getInstance();
        long intervalTime = adGlobalConfig.getShowInterval("YOUR_AD_PLACEMENT_ID");
        TGLog.i(TAG, "[开启设备列表广告关闭后定时请求] interval = " + intervalTime);
        scheduleAdRefresh(intervalTime, true);
    }

    /**
     * Status 2 shows the float banner again if the stored banner is marked to show. Status 1
     * clears isAdFeedBackClick. Other values reach only the base class.
     */
    @Override
    public void onStatusChange(Activity activity, int mActivitySize, int status) {
        super.onStatusChange(activity, mActivitySize, status);
        TGLog.d("TGAdvertLog","status = " + status + ", activityNumber" + mActivitySize);
        if (status == 2) {
            if(floatLayout != null && systemBanner != null && systemBanner.getShow()){
                floatLayout.setVisibility(View.VISIBLE);
            }
        } else if (status == 1) {
            isAdFeedBackClick = false;
        }
    }

    /**
     * Keeps at most one theater row (itemType 16), at index 1. If index 1 already holds one, only
     * its entrance is updated. Otherwise every type-16 row is removed and a new one is inserted at
     * min(1, size), so with a single device it goes after that device. Nothing is inserted into an
     * empty list, and a null or disabled entrance changes nothing.
     */
    public final void updateTheaterEntrance(TheaterEntrance theaterEntrance) {
        if (theaterEntrance != null && theaterEntrance.getEnabled()) {
            this.theaterEntrance = theaterEntrance;
            if (deviceList.size() > 1 && deviceList.get(1).itemType == 16) {
                deviceList.get(1).theaterEntrance = theaterEntrance;
                mAdapter.notifyItemChanged(1);
            } else {
                for (int i = deviceList.size() - 1; i >= 0; i--) {
                    if (deviceList.get(i).itemType == 16) {
                        deviceList.remove(i);
                    }
                }
                if (!deviceList.isEmpty()) {
                    DeviceItem deviceItem = new DeviceListAdapter.DeviceAdItem();
                    deviceItem.itemType = 16;
                    deviceItem.theaterEntrance = theaterEntrance;
                    deviceList.add(Math.min(1, deviceList.size()), deviceItem);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The last banner received for a position other than the device list. onStatusChange reads its
     * show flag.
     */
    public SystemBanner systemBanner;
    /**
     * Captures the account scope when it asks, so handleSystemBanner can drop a banner that
     * arrives after an account switch. Nothing is requested while the startup gate is off.
     */
    public final void requestSystemBanner(String position, boolean applyNow) {
        if (!AdStartupGate.isEnabled()) {
            return;
        }
        String expectedAccountScope = getDeviceAccountScope();
        TGGlobalConfigHelper.getInstance().getSystemBanner(position,
                systemBanner -> handleSystemBanner(expectedAccountScope, position, applyNow, systemBanner));
    }

    /**
     * Requests the device-list reward banner and the BANNER_ID_618 float banner with the same
     * applyNow flag.
     */
    public final void requestHomeBanners(boolean applyNow) {
        requestSystemBanner(DEVICE_LIST_POSITION, applyNow);
        requestSystemBanner(BANNER_ID_618, applyNow);
    }

    /**
     * The device-list position feeds the reward banner and is not stored. Any other position is
     * stored in systemBanner and shown as the float banner, with floatLayout looked up on first
     * need.
     */
    public final void handleSystemBanner(String expectedAccountScope, String position, boolean applyNow,
                                    SystemBanner systemBanner) {
        if (!isAccountScopeCurrent(expectedAccountScope) || !AdStartupGate.isEnabled()) {
            return;
        }
        if (DEVICE_LIST_POSITION.equals(position)) {
            showRewardBanner(systemBanner, applyNow);
            return;
        }
        this.systemBanner = systemBanner;
        if (floatLayout == null) {
            floatLayout = (FloatLayout) findViewById(com.tg.app.R.id.float_layout);
        }
        showFloatBanner(systemBanner, applyNow);
    }

    /**
     * A missing layout, banner or button link hides the float layout. Visibility and the close
     * icon follow the banner's boxed Boolean flags, where null counts as false. The image is set
     * only while the fragment is attached, and positioning is posted so it runs after layout.
     */
    public final void showFloatBanner(SystemBanner systemBanner, boolean applyNow) {
        if (floatLayout == null || systemBanner == null || systemBanner.getButtonLink() == null) {
            if (floatLayout != null) {
                floatLayout.setVisibility(View.GONE);
            }
            return;
        }
        floatLayout.setBannerUrl(Objects.requireNonNull(systemBanner.getButtonLink()));
        int visibility = Boolean.TRUE.equals(systemBanner.getShow()) ? View.VISIBLE : View.GONE;
        floatLayout.setVisibility(visibility);
        floatLayout.setCloseIconVisibility(Boolean.TRUE.equals(systemBanner.getCanClose()));
        floatLayout.setOnCloseClick(view -> {
            PopupWindowEventReporter.reportClose(view.getContext(), Objects.requireNonNull(systemBanner.getButtonLink()));
        });
        if (isAdded() && getActivity() != null) {
            floatLayout.setImage(Objects.requireNonNull(systemBanner.getBannerImage()),
                    Objects.requireNonNull(systemBanner.getBannerWide()),
                    Objects.requireNonNull(systemBanner.getBannerHeight()));
        }
        floatLayout.setOnImageClick(view -> onFloatBannerClick(systemBanner, view));
        floatLayout.post(() -> setFloatBannerPosition(systemBanner));
    }

    /**
     * Reports the click and opens the link as a tracked cloud service page. A banner without a
     * link shows a toast instead.
     */
    public final void onFloatBannerClick(SystemBanner systemBanner, View view) {
        if (systemBanner.getButtonLink() != null) {
            BadgeHelper.getInstance().reportSpm("Floating_banner");
            ActivityHelper.openPopupTrackedCloudServicePage(getActivity(), systemBanner.getButtonLink(),null, null);
        } else {
            Toast.makeText(mActivity, "link not exit", Toast.LENGTH_SHORT).show();
        }
    }

    public final void setFloatBannerPosition(SystemBanner systemBanner) {
        floatLayout.setLP(Objects.requireNonNull(systemBanner.getBannerPosition()));
    }

    /**
     * A reward banner shows only when the banner is set to show, getAdBanner equals 1 and
     * AppsHelper.isWoseeApp is true. With applyNow, RaldaVoLayout's static hook is also told
     * whether it is visible. The bottom margin is updated before binding, so the layout sits above
     * a visible bottom extra container.
     */
    public final void showRewardBanner(SystemBanner systemBanner, boolean applyNow) {
        if (raldaVoLayout == null) {
            return;
        }
        boolean rewardAdVisible = systemBanner != null
                && AppsHelper.isWoseeApp()
                && Boolean.TRUE.equals(systemBanner.getShow())
                && systemBanner.getAdBanner() != null
                && systemBanner.getAdBanner() == 1;
        updateBottomExtraMargin();
        if (applyNow) {
            RaldaVoLayout.onSystemBannerRefreshed(getContext(), rewardAdVisible);
        }
        if (!rewardAdVisible) {
            TGLog.i("BannerTag", "[showRewardAdLayout] hide: banner invalid or not reward banner, banner=" + systemBanner);
            raldaVoLayout.setVisibility(View.GONE);
            return;
        }
        raldaVoLayout.bindRewardAd(systemBanner.getTaskId(),
                systemBanner.getButtonLink(),
                "ad_home_entry_click",
                null,
                systemBanner.getTitle(),
                systemBanner.getAdAppId(),
                systemBanner.getAdSlotId());
        raldaVoLayout.prepareRewardAdDisplay();
    }


    /**
     * Removes the home-key receiver that onResume registered.
     */
    @Override
    public void onStop() {
        super.onStop();
        homeKeyHelper.unregisterHomeKeyReceiver(requireActivity());
        TGLog.i(TAG, "onStop");
    }
    /**
     * Handler message code that FragmentHandler answers with the login redirect.
     */
    public static final int CODE_NOT_LOGON = 16;
    /**
     * Pressing the home key removes all CameraHub entries.
     */
    public final HomeWatcherReceiver.HomeKeyHelperListener homeKeyListener = () -> {
        TGLog.i("TGAdvertLog_DeviceListFragment", "[HomeWatcherReceiver] home key down");
        CameraHub.getInstance().removeAll();
    };

    /**
     * Must be called before onResume for a tab switch to count as a re-show.
     */
    public void markHostTabResume() {
        hostTabResumed = true;
    }

    /**
     * Runs once per view and account. It needs the startup gate enabled and the device tab
     * entered. It then requests the top entrances, the theater entrance and both home banners,
     * each bound to the current account scope. Returns true only when it started these requests on
     * this call.
     */
    public final boolean tryLoadHomeAds() {
        if (!entranceRequested && AdStartupGate.isEnabled() && viewModel.getCurrent().getHasEnteredDeviceTab()) {
            entranceRequested = true;
            String expectedAccountScope = getDeviceAccountScope();
            postAppEntranceGet(entrances -> applyAppEntrances(expectedAccountScope, entrances));
            TGGlobalConfigHelper.getInstance()
                    .getTheaterFromServer(entrance -> onTheaterEntranceLoaded(expectedAccountScope, entrance));
            requestHomeBanners(true);
            return true;
        }
        return false;
    }

    /**
     * Drops an entrance that belongs to an account that is no longer current.
     */
    public final void onTheaterEntranceLoaded(String expectedAccountScope, TheaterEntrance entrance) {
        if (isAccountScopeCurrent(expectedAccountScope)) {
            updateTheaterEntrance(entrance);
        }
    }

    /**
     * Replaces the horizontal status list with one item per entrance. A null or empty list, a
     * missing status view or a stale account scope leaves the list as it is.
     */
    public final void applyAppEntrances(String expectedAccountScope, List<EntranceResponse> entrances) {
        if (isAccountScopeCurrent(expectedAccountScope) && mHorServiceStatusList != null && entrances != null
                && !entrances.isEmpty()) {
            List<ServiceStatusItem> items = new ArrayList<>();
            for (EntranceResponse response : entrances) {
                Data data = response.getData();
                items.add(new ServiceStatusItem(data.getIcon(), data.getMsg(),
                        ColorUtils.parseColor(data.getMsgColor()), ColorUtils.parseColor(data.getBgColor()), false,
                        null));
            }
            mHorServiceStatusList.setData(items);
        }
    }

    /**
     * Continues only if the view is visible and tryLoadHomeAds started requests on this call. With
     * an initialized snapshot, a list that has no further pages loads the AD at once, and a native
     * ad row is added in either case.
     */
    public void onHomeAdvertisingEnabled() {
        if (this.getView() == null || !isAdded() || isHidden()) {
            return;
        }
        if (!tryLoadHomeAds()) {
            return;
        }
        ChatDeviceListSnapshot snapshot = viewModel.getCurrent().getSnapshot();
        if (!snapshot.getInitialized()) {
            return;
        }
        if (!snapshot.getHasMore()) {
            loadAD();
        }
        addDeviceListNativeAd(false, snapshot.getHasMore());
    }

    /**
     * Shows pending prompts only for a newer popup time while the fragment is resumed and visible.
     * For example, times 100 and then 100 again show the prompts only once.
     */
    public void onHomePopupUnavailable(long popupTime) {
        if (popupTime <= homePopupTime || this.getView() == null || !isResumed() || isHidden()) {
            return;
        }
        homePopupTime = popupTime;
        showPendingPrompts();
    }

    /**
     * Skips when there is no view or when the same object was already applied.
     */
    public void onHomeAdConfigChanged(TGAdBean tgAdBean) {
        if (this.getView() == null || homeAdBean == tgAdBean) {
            return;
        }
        homeAdBean = tgAdBean;
        applyHomeAdConfig(tgAdBean);
    }
    /**
     * True until applyHomeAdConfig has run once. The first config never starts retries and never
     * loads the native ad.
     */
    public boolean isFirstLoadAd = true;
    /**
     * Counts the delayed config refreshes started since the last config that had no service
     * promotion. It is capped at two.
     */
    public int globalConfigRetryCount = 0;

    /**
     * Stores the config and passes its service promotion on. After the first config, a config with
     * a promotion schedules a refresh 5 seconds later, each new one cancelling the previous, up to
     * two times; a third such config schedules nothing. A config without a promotion resets the
     * counter and, after the first config, loads the native ad. A null config is stored and only
     * clears isFirstLoadAd.
     */
    public final void applyHomeAdConfig(TGAdBean tgAdBean) {
            AdHelper.getInstance().setAd(tgAdBean);
            if (tgAdBean != null) {
                if (tgAdBean.getServicePromotion() != null) {
                    TGGlobalConfigHelper.getInstance().changeShowAd(tgAdBean.getServicePromotion());
                    if (!isFirstLoadAd && globalConfigRetryCount < 2) {
                        globalConfigRetryCount++;
                        if (globalConfigRunnable != null && mainHandler2 != null) {
                            mainHandler2.removeCallbacks(globalConfigRunnable);
                        }
                        TGLog.i(TAG, "globalConfigChangeFromServer timer start");
                        globalConfigRunnable = this::refreshHomeAdConfigDelayed;

                        mainHandler2.postDelayed(globalConfigRunnable, 5000);
                    }
                } else {
                    globalConfigRetryCount = 0;
                    TGGlobalConfigHelper.getInstance().changeShowAd(null);
                    TGLog.i(TAG, "globalConfigChangeFromServer buyChange isFirstLoadAd = " +isFirstLoadAd);
                    if (!isFirstLoadAd) {
                        // 展示设备列表原生广告
                        loadDeviceListNativeAd2();
                    }
                }
            }
            isFirstLoadAd = false;

    }

    /**
     * Requires the host to be a DeviceListActivity.
     */
    public final void refreshHomeAdConfigDelayed() {
        ((DeviceListActivity) requireActivity()).refreshHomeAdConfig();
    }

    /**
     * Loads only when AdHelper allows it. When the ad loads, each itemType 9 row has its randomAd
     * changed and is notified, so the adapter rebinds it with the new ad.
     */
    public final void loadDeviceListNativeAd2() {
        // 展示设备列表原生广告
        if (AdHelper.getInstance().showDeviceListNativeAd()) {
            int screenWidth = UIUtil.getScreenWidth(getActivity());
            int adHeight = DimenUtil.dp2px(TGApplicationBase.getApplication(), 40);
            int iconHeight = DimenUtil.dp2px(TGApplicationBase.getApplication(), 109);
            AdHelper.getInstance().loadDeviceListNativeAd(requireActivity(), new TGAdDeviceListNative() {
                @Override
                public void onAdLoaded(@Nullable Boolean success) {
                    if (isListDisplay && !deviceList.isEmpty()) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (deviceList.get(i).itemType == 9) {
                                deviceList.get(i).randomAd++;
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }

            }, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
    }

    /**
     * Called back by PullLoadMore. Only a DeviceListAdapter shows the loaded and total counts in
     * its footer.
     */
    public final void updateLoadMoreFooter(int selectCount, int totalCount) {
        if (mAdapter instanceof DeviceListAdapter) {
            ((DeviceListAdapter) mAdapter).setLoadMoreFooter(selectCount, totalCount);
        }
    }

    /**
     * Load more on a doorbell row requests the next page of that doorbell's messages.
     */
    @Override
    public void onLoadMore(DeviceItem doorbell) {
        loadDoorbellMessages(doorbell, true);
    }

    /**
     * Clears the stored failed 4G add uuid. Does nothing while detached.
     */
    public final void clearLast4gAddFail() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        PreferenceUtil.setString(context, "pref_last_4g_add_fail", "");
    }

    /**
     * The uuid of the last failed 4G add, read from preferences by updateBottomExtraContainer when
     * the device list is empty. An empty value means openOnlineService has nothing to open.
     */
    public String last4gAddFailUuid = "";

    public final void openOnlineService() {
        if (!TextUtils.isEmpty(last4gAddFailUuid)) {
            requestOnlineService(last4gAddFailUuid);
        }
    }

    /**
     * Shows loading and asks for the service URL, sending the uuid without its 4G suffix and the
     * current timezone. Every outcome hides loading, and only a non-empty URL opens the page.
     */
    public final void requestOnlineService(final String tempUuid) {
        if (TextUtils.isEmpty(tempUuid)) {
            TGLog.i(TAG, "getOnlineServiceUrl: uuid empty");
            return;
        }
        String timezone = TimeZoneBean.getTimeZone();
        showLoading();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uuid", stripSuffix4g(tempUuid));
        paramsMap.put("timezone", timezone);
        TGHttp.getInstance().getOnlineServiceUrl(paramsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<OnlineServiceUrlBean>() {
                    @Override
                    public void onSuccess(OnlineServiceUrlBean onlineServiceUrlBean) {
                        hideLoading();
                        if (onlineServiceUrlBean != null && !TextUtils.isEmpty(onlineServiceUrlBean.getUrl())) {
                            openOnlineServicePage(onlineServiceUrlBean.getUrl(), onlineServiceUrlBean.getUuid(),
                                    String.valueOf(onlineServiceUrlBean.getDeviceId()));
                        }
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        super.onResponseError(code, message);
                        hideLoading();
                    }

                    @Override
                    public void onOtherError(String message) {
                        super.onOtherError(message);
                        hideLoading();
                    }
                });
    }

    /**
     * Removes a trailing "&4g" or "&4G", so "ABC&4g" becomes "ABC". Other strings, empty strings
     * and null are returned as they are.
     */
    public final String stripSuffix4g(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        if (uuid.endsWith("&4g") || uuid.endsWith("&4G")) {
            return uuid.substring(0, uuid.length() - 3);
        }
        return uuid;
    }

    /**
     * A failure to start the cloud service page is only logged.
     */
    public final void openOnlineServicePage(String url, String uuid, String deviceId) {
        try {
            ActivityHelper.openCloudServicePage(requireActivity(), url, uuid, deviceId);
        } catch (Exception e) {
            TGLog.i(TAG, "openOnlineServicePage error: " + e.getMessage());
        }
    }

    /**
     * Re-fetches the loaded pages and, if the startup gate allows it, reloads the theater
     * entrance.
     */
    @Override
    public void onActivityRestart() {
        TGLog.i(TAG, "onActivityRestart: ");
        super.onActivityRestart();
        viewModel.refreshLoadedDevicePages();
        if (AdStartupGate.isEnabled()) {
            TGGlobalConfigHelper.getInstance().getTheaterFromServer(theaterEntrance -> {
                updateTheaterEntrance(theaterEntrance);
            });
        }
    }

    /**
     * Only a successful result that carries a positive ext_device_id offers to close SIM
     * authorization. A missing extra reads as 0 and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TGLog.i(TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK && data != null) {
            long deviceId = data.getLongExtra("ext_device_id", 0L);
            if (deviceId > 0) {
                showSimAuthCloseDialog(deviceId);
            }
        }
    }

    /**
     * Confirming calls closeSimAuth for this device; cancelling does nothing.
     */
    public final void showSimAuthCloseDialog(long deviceId) {
        TGAlertDialog dialog = new TGAlertDialog(getActivity()).builder();
        dialog.setMessage(R.string.sim_auth_alert_close)
                .setPositiveButton(R.string.sim_auth_alert_close_sure, (view) ->
                        closeSimAuth(deviceId,view))
                .setNegativeButton(R.string.brirolin_cancel, view -> { });
        dialog.show();
    }

    /**
     * On success, tells the base handler to redraw the list for this device id and shows a
     * confirmation toast. Other errors show the error message as a toast.
     */
    public final void closeSimAuth(long deviceId,View view) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("device_id", String.valueOf(deviceId));
        TGHttp.getInstance().appAuthClose(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<String>() {
                    @Override
                    public void onOtherError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Message msg = Message.obtain();
                        msg.what = NormalHandler.NOTIFY_DEVICE_LIST_VIEW;
                        msg.obj = deviceId;
                        sendNormalMessage(msg);
                        showToast(R.string.sim_auth_alert_close_success);

                    }
                });
    }

    /**
     * The observers are bound to the view lifecycle and stop with the view. State changes drive
     * applyListState, while full devices, message revisions and permission revisions each drive
     * their own handler.
     */
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewModel != null) {
            viewModel.getState().observe(getViewLifecycleOwner(), this::applyListState);
            viewModel.getStartupSync().getFullDevices().observe(getViewLifecycleOwner(), this::onFullDevicesChanged);
            viewModel.getStartupSync().getMessageRevision().observe(getViewLifecycleOwner(), this::onMessageRevisionChanged);
            ((DeviceListActivity) requireActivity()).attachNativeHomeAdvertising(this);
            viewModel.getStartupSync().getPermissionRevision().observe(getViewLifecycleOwner(), this::onPermissionRevisionChanged);
        }
    }

    /**
     * Only positive revisions act. The badge refresh is marked as having finished permission
     * syncing, so shared devices still awaiting permissions no longer hold it back.
     */
    public final void onPermissionRevisionChanged(Long revision) {
        if (revision != null && revision > 0L) {
            refreshAppBadge("permissions-synced", true, false);
            updateUI();
        }
    }

    /**
     * Any message revision redraws every row.
     */
    public final void onMessageRevisionChanged(Long revision) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Central handler for view-model state. An account switch wipes local lists and revisions. A
     * new initialized snapshot revision is deep-copied and then either rebuilds the rows, when the
     * list revision moved, or rebinds existing rows by uuid. After that, load more, refresh and
     * loading indicators follow the state flags.
     */
    public final void applyListState(DeviceListState state) {
        ChatDeviceListSnapshot snapshot = state.getSnapshot();
        // On the first state accountScope is null, so this is true exactly once before any real
        // switch.
        boolean accountChanged = !snapshot.getAccountScope().equals(accountScope);
        if (accountChanged) {
            // Subscriptions and entrance requests are reset only on a real switch, not on the
            // first state.
            if (accountScope != null) {
                disposables.clear();
                entranceRequested = false;
            }
            accountScope = snapshot.getAccountScope();
            // Setting -1 forces the next snapshot and list revision to be applied.
            lastSnapshotRevision = -1L;
            lastListRevision = -1L;
            deviceList.clear();
            deviceFullList.clear();
            deviceCount = 0;
            if (searchHelper != null && searchHelper.isSearchMode()) {
                searchHelper.exitSearchMode();
            }
            mAdapter.notifyDataSetChanged();
        }
        boolean refreshRequestFinished = false;
        if (snapshot.getInitialized() && snapshot.getRevision() != lastSnapshotRevision) {
            deviceCount = snapshot.getTotal();
            devicePage = snapshot.getPageIndex();
            // The search helper is created on first use and receives the new total each time.
            initSearchHelper((ViewGroup) requireView(), deviceCount);
            boolean searching = searchHelper != null && searchHelper.isSearchMode();
            // In search mode the snapshot is not applied and the revisions are not advanced.
            // onSharedSearchClosed later resets the revision so the skipped snapshot is applied.
            if (!searching) {
                boolean listSemanticChanged = state.getListRevision() != lastListRevision;
                refreshRequestFinished = listSemanticChanged;
                isFirstPageRefresh = listSemanticChanged && snapshot.getPageIndex() == 1;
                lastListRevision = state.getListRevision();
                lastSnapshotRevision = snapshot.getRevision();
                // The deep copies keep snapshot items unchanged when rows are edited later.
                List<DeviceItem> copies = new ArrayList<>();
                for (DeviceItem item : snapshot.getDevices()) {
                    copies.add(gson.fromJson(gson.toJson(item), DeviceItem.class));
                }
                isApplyingSnapshot = true;
                try {
                if (listSemanticChanged) {
                    // When loaded devices are preserved, rows are merged in place and the scroll
                    // position is saved and restored around the merge. Otherwise the list is
                    // cleared and rebuilt.
                    boolean paginatedRefresh = state.getPreserveLoadedDevices();
                    Parcelable scrollState = null;
                    if (paginatedRefresh && recyclerView.getLayoutManager() != null) {
                        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                    }
                    if (!paginatedRefresh) {
                        deviceList.clear();
                    }
                    handleDeviceListResponse(copies, snapshot.getPageIndex(), paginatedRefresh);
                    if (scrollState != null && recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                    }
                } else {
                    // Rebind by stable identity instead of position.
                    for (int i = deviceList.size() - 1; i >= 0; i--) {
                        // Walking backwards keeps the indexes still to visit valid after a
                        // removal. A device missing from the snapshot is removed, and a matching
                        // one, compared by case-insensitive uuid, replaces the old object. Ad and
                        // header rows stay where they are.
                        DeviceItem oldItem = deviceList.get(i);
                        if (isAdOrHeaderItem(oldItem)) {
                            continue;
                        }
                        DeviceItem freshItem = null;
                        for (DeviceItem candidate : copies) {
                            if (candidate.uuid.equalsIgnoreCase(oldItem.uuid)) {
                                freshItem = candidate;
                                break;
                            }
                        }
                        if (freshItem == null) {
                            deviceList.remove(i);
                        } else {
                            DeviceListStartupSync.prepareDevice(requireContext(), freshItem);
                            deviceList.set(i, freshItem);
                        }
                    }
                    updateUI();
                }
                } finally {
                    // The finally block clears the flag even if applying the snapshot throws.
                    isApplyingSnapshot = false;
                }
            }
        }
        // Load more follows the snapshot's hasMore. Completion is signalled only when no page load
        // is in progress.
        if (pullLoadMore != null) {
            pullLoadMore.setHasMore(snapshot.getHasMore());
            if (!state.getLoadingMore()) {
                pullLoadMore.setLoadMoreCompleted();
            }
        }
        // The request counts as finished only after a list revision change, and a page index above
        // 1 also completes load more.
        if (refreshRequestFinished) {
            finishDeviceRequest(snapshot.getPageIndex() > 1);
        }
        swipeRefreshLayout.setRefreshing(state.getRefreshing());
        if (!state.getLoading() && !state.getRefreshing() && !state.getLoadingMore()) {
            AppLogManager.getInstance().hideLoading();
        }
        // For example, a state with error E shows a toast, a later state with the same E does not,
        // and a new error object shows one again. The toast appears only while resumed and
        // visible.
        if (state.getError() != null && state.getError() != lastError) {
            lastError = state.getError();
            if (isResumed() && !isHidden()) {
                TGToast.showToast("Failed to request devices: " + state.getError().getMessage());
            }
        }
    }

    /**
     * Always consumes the back key. When nothing inside the fragment handles it, the host activity
     * finishes.
     */
    @Override
    public boolean onBackKeyClicked() {
        if (!consumeNativeBackPressed() && getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Resetting the revision makes applyListState apply the current snapshot that was skipped
     * during search.
     */
    public void onSharedSearchClosed() {
        if (viewModel != null && getView() != null) {
            lastSnapshotRevision = -1L;
            applyListState(viewModel.getCurrent());
        }
    }

    /**
     * Always asks for the global loading to be hidden as well.
     */
    public final void finishDeviceRequest(boolean completeLoadMore) {
        onRequestDevicesFinished(completeLoadMore, true);
    }

    /**
     * Rebuilds deviceFullList from deep copies and recomputes the call and flip flags together
     * with their settings devices. The bottom extra container is then updated from the full list.
     * Ignored while detached.
     */
    public final void onFullDevicesChanged(List<DeviceItem> fullDevices) {
        if (getActivity() == null) {
            return;
        }
        deviceFullList.clear();
        for (DeviceItem item : fullDevices) {
            deviceFullList.add(gson.fromJson(gson.toJson(item), DeviceItem.class));
        }
        hasCallsDevice = false;
        hasTumbleDevice = false;
        callSettingsDevice = null;
        tumbleSettingsDevice = null;
        for (DeviceItem fullItem : deviceFullList) {
            if (DeviceItemHelper.isSupportCalls(fullItem)) {
                hasCallsDevice = true;
                callSettingsDevice = fullItem;
            }
            if (DeviceHelper.isSupportTumble(fullItem)){
                hasTumbleDevice = true;
                tumbleSettingsDevice = fullItem;
            }
        }
        updateBottomExtraContainer(fullDevices);
    }

    /**
     * Global loading is hidden only for a finish that is not a load more. When no pages remain,
     * the AD is loaded. For example, completeLoadMore true with hasMore false loads the AD and
     * completes the footer but leaves global loading as it is.
     */
    public final void onRequestDevicesFinished(boolean completeLoadMore, boolean hideGlobalLoading) {
        if (hideGlobalLoading && !completeLoadMore) {
            AppLogManager.getInstance().hideLoading();
        }
        swipeRefreshLayout.setRefreshing(false);
        TGLog.i("请求顺序","onRequestDevicesFinished pullLoadMore.isHasMore() =" +(pullLoadMore == null ? "null" : pullLoadMore.isHasMore())
                + ", completeLoadMore=" + completeLoadMore + ", hideGlobalLoading=" + hideGlobalLoading);
        if (pullLoadMore != null && !pullLoadMore.isHasMore()) {
            loadAD();
        }
        if (completeLoadMore&& pullLoadMore != null) {
            pullLoadMore.setLoadMoreCompleted();
        }
    }

    /**
     * Keeps one helper per view and calls init with each new total.
     */
    public final void initSearchHelper(@NonNull ViewGroup rootView, int totalDevices) {
        if (searchHelper == null) {
            searchHelper = new DeviceSearchHelper(this, rootView);
        }
        searchHelper.init(totalDevices);
    }

    /**
     * Merges one page into deviceList and then refreshes everything derived from the loaded rows.
     * Page 1 without append clears the list, resets the badge guard and, outside snapshot
     * application or on a first-page refresh, reloads the full list. With appendLoadMore, devices
     * are merged by uuid; otherwise only unseen devices are appended. Calls while detached are
     * ignored.
     */
    public final void handleDeviceListResponse(List<DeviceItem> items, int requestPage, boolean appendLoadMore) {
        if (getActivity() == null) {
            return;
        }
        BizWiFiUtil.saveNetworkWifi();
        boolean refreshedHeader = false;
        if (requestPage == 1 && !appendLoadMore) {
            deviceList.clear();
            badgeRequested = false;
            if (!isApplyingSnapshot || isFirstPageRefresh) {
                getFullCameraList();
            }
        }

        if (items != null) {
            for (DeviceItem item : items) {
                if (item.serviceStatusBeans != null) {
                    TGLog.i("设备列表数据", "name " + item.name + ",服务数据 " + item.serviceStatusBeans);
                }
            }
        }
        if (items != null) {
            for (DeviceItem item : items) {
                if (item.iconEntranceBeans != null) {
                    TGLog.i("设备列表数据", "name " + item.name + ",新服务数据 " + item.iconEntranceBeans.toString());
                }
            }
        }

        // A fresh first page assumes more pages until the count comparison below decides.
        if (requestPage == 1 && !appendLoadMore) {
            if (pullLoadMore != null) {
                pullLoadMore.setHasMore(true);
            }
        }

        if (items != null && !items.isEmpty()) {
            int oldSize = deviceList.size();
            if (appendLoadMore) {
                mergeRefreshDevices(items);
            } else {
                appendUniqueDevices(items);
            }
            // Records whether the adapter was already notified here, so updateUI can skip its own
            // notify.
            boolean hasMoreItems = false;
            if (appendLoadMore) {
                mAdapter.notifyDataSetChanged();
                hasMoreItems = true;
            } else if (!isApplyingSnapshot && requestPage > 1 && deviceList.size() > oldSize) {
                mAdapter.notifyItemRangeInserted(oldSize, deviceList.size() - oldSize);
                hasMoreItems = true;
            }

            // Load more stays on while fewer real devices are loaded than the total: 10 of 23
            // keeps it on, 23 of 23 turns it off. Ad and header rows are not counted.
            if (countLoadedDevices() < deviceCount) {
                if (pullLoadMore != null) {
                    pullLoadMore.setHasMore(true);
                }
            } else {
                if (pullLoadMore != null) {
                    pullLoadMore.setHasMore(false);
                }
            }

            TGLog.i(TAG, "items.size() =  " + items.size() +
                    ", requestPage = " + requestPage +
                    ", DEVICE_LIMIT = " + DEVICE_LIMIT +
                     "deviceList =" + describeDevices(items) +
                    ",pullLoadMore.hasMore =" + (pullLoadMore != null ? pullLoadMore.isHasMore() : "null"));

            // The uuid lists come from every loaded row, not only this page, so the follow-up
            // queries cover every device shown.
            List<String> permissionUuids = new ArrayList<>();
            List<String> lockBellUuids = new ArrayList<>();
            List<String> batteryUuids = new ArrayList<>();
            DeviceItem deviceWithHeader = null;

            for (DeviceItem item : deviceList) {
                // 跳过广告和Header项，只处理真实设备
                if (isAdOrHeaderItem(item)) {
                    continue;
                }

                permissionUuids.add(item.uuid);
                DeviceListStartupSync.prepareDevice(requireContext(), item);
                if (DeviceHelper.isBatteryDevice(item) || DeviceHelper.isSolar(item)) {
                    batteryUuids.add(item.uuid);
                }

                if (DeviceHelper.isPassiveLockBell(item) || DeviceHelper.isPassiveDoorBellDevice(item)) {
                    lockBellUuids.add(item.uuid);
                }

                // The first device that carries top service status data feeds the status strip.
                if (deviceWithHeader == null && item.serviceStatusOfDeviceListTop != null
                        && !item.serviceStatusOfDeviceListTop.isEmpty()) {
                    deviceWithHeader = item;
                }
            }
            TGLog.i("TGAdvertLog_NativeAdHelper", "deviceList.size() = " +  deviceList.size() + ", isListDisplay= " + isListDisplay);
            addDeviceListNativeAd(false, pullLoadMore != null && pullLoadMore.isHasMore());
            firstRequestDone = true;
            isFirstShowAD = false;
            refreshAppBadge("device-list-success", false, false);
            queryWorkOrders(permissionUuids);
            queryLiveTimes(lockBellUuids);
            queryThirdPartyPush(permissionUuids);
            queryBatteryStatus(batteryUuids);
            showServiceStatusList(deviceWithHeader);
            PreferenceUtil.setInt(getActivity(), DEVICE_LIST_COUNT, deviceCount);

            // Passes the earlier adapter notification on, so the following updateUI does not
            // notify a second time.
            refreshedHeader = hasMoreItems;
        } else {
            // An empty page ends paging and clears the permission memory cache and the badge.
            pullLoadMore.setHasMore(false);
            DevicePermissionManager.clearMemoryCache("device-list-empty");
            badgeRequested = false;
            clearBadge("device-list-empty");
        }
        if (refreshedHeader) {
            skipNextUpdateUiNotify();
        }
        updateUI();
        // Re-inserts the theater row, because a cleared list loses it.
        updateTheaterEntrance(theaterEntrance);
    }

    /**
     * 展示服务状态列表
     */
    public final void showServiceStatusList(DeviceItem deviceWithHeader) {
        // The strip is shown only when a source device exists and deviceList has fewer than 20
        // rows, ads and headers included; otherwise it is hidden. Clicks pass the strip position
        // back to that device's data.
        if (deviceWithHeader != null && deviceList.size() < 20) {
            List<ServiceStatusItem> items = new ArrayList<>();
            for (ServiceStatusData bean : deviceWithHeader.serviceStatusOfDeviceListTop) {
                items.add(new ServiceStatusItem(
                        bean.getIcon(),
                        bean.getMsg(),
                        ColorUtils.parseColor(bean.getMsgColor()),
                        ColorUtils.parseColor(bean.getBgColor()),
                        bean.isRightArrowShowing(),
                        false, null));
            }

            mHorServiceStatusList.setData(items);
            ViewUtils.setVisibleOrGone(mHorServiceStatusList, true);
            mHorServiceStatusList.setOnServiceStatusClickListener((position, isForEx) -> {
                onServiceStatusClick(deviceWithHeader, position, isForEx);
            });
        } else {
            ViewUtils.setVisibleOrGone(mHorServiceStatusList, false);
        }
    }

    /**
     * 处理服务状态点击事件
     */
    public final void onServiceStatusClick(DeviceItem deviceWithHeader, int position, boolean isForEx) {
        // A foreign service hook opens in the browser and takes precedence. Otherwise the clicked
        // entry's URL is used, with "?spm=home.preview.cloudstorage" appended for cloud-type
        // services.
        if (!StringUtils.isEmpty(deviceWithHeader.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(requireActivity(), deviceWithHeader.foreignServiceHook);
        } else {
            ServiceStatusData bean = deviceWithHeader.serviceStatusOfDeviceListTop.get(position);
            DeviceHelper.UIServiceType type = DeviceHelper.getServiceType(deviceWithHeader, bean.getType());

            String url = bean.getUrl();

            if (type == DeviceHelper.UIServiceType.CLOUD) {
                url += "?spm=home.preview.cloudstorage";
            }
            ActivityHelper.openCloudServicePage(requireActivity(), deviceWithHeader, url);
        }
    }

    /**
     * Builds log text with one name and uuid line per device.
     */
    public final String describeDevices(List<DeviceItem> items) {
        StringBuilder sb = new StringBuilder();
        for (DeviceItem item : items) {
            sb.append("name: ").append(item.name).append(", uuid: ").append(item.uuid).append("\n");
        }
        return sb.toString();
    }

    /**
     * Touches stay enabled during load more. The footer callback goes to updateLoadMoreFooter, and
     * scroll-triggered loads go to loadNextPage.
     */
    public final void initPullLoadMore() {
        pullLoadMore = new PullLoadMore(recyclerView, swipeRefreshLayout);
        pullLoadMore.setBlockTouchesDuringLoadMore(false);
        pullLoadMore.enablePullUp(this::updateLoadMoreFooter);
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(pullLoadMore));
        pullLoadMore.setOnLoadMoreListener(this::loadNextPage);
    }

    /**
     * In search mode the load completes at once, because the search results are not paged here.
     * Normally the view model fetches the next page and the result arrives through applyListState.
     * Only without a view model is devicePage advanced and getCameraList called.
     */
    public final void loadNextPage() {
        if (searchHelper != null && searchHelper.isSearchMode()) {
            pullLoadMore.setLoadMoreCompleted();
            return;
        }
        isSwipeRefresh = false;
        if (viewModel != null) {
            viewModel.getNextDeviceListPage()
                    .doOnSubscribe(disposables::add)
                    .subscribe(snapshot -> { }, error -> { });
            return;
        }
        devicePage++;
        getCameraList(DEVICE_LIMIT);
    }

    /**
     * The result maps each uuid to a timestamp. Each one is applied as a remaining call time, and
     * then all rows are redrawn with a false payload. A stale account scope or a null result is
     * dropped, and errors are only logged.
     */
    public final void queryLiveTimes(List<String> doorbellUuids) {
        String requestAccountScope = getDeviceAccountScope();
        LiveTimeHelper.getLiveTime(doorbellUuids, new LiveTimeHelper.LiveTimeListener<HashMap<String, Long>>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.i(TAG, "[query][errorCode] " + errorCode + ", errorInfo = " + errorInfo);
            }

            @Override
            public void onSuccess(HashMap<String, Long> result) {
                if (!isAccountScopeCurrent(requestAccountScope) || result == null) {
                    return;
                }
                for (Map.Entry<String, Long> longEntry : result.entrySet()) {
                    if (longEntry != null) {
                        String uuid = longEntry.getKey();
                        long liveTime = longEntry.getValue();
                        TGLog.i(TAG, "[query][uuid] " + uuid);
                        TGLog.i(TAG, "[query][time] " + liveTime);
                        applyCallTime(uuid, liveTime);
                    }
                }
                mAdapter.notifyItemRangeChanged(0, deviceList.size(), false);
            }
        });
    }

    /**
     * liveTime is compared with the current time in seconds. A timestamp 90 s ahead gives 90, and
     * one 30 s in the past gives -30, which is clamped to 0. Only the first case-insensitive uuid
     * match is updated.
     */
    public final void applyCallTime(String uuid, long liveTime) {
        for (DeviceItem item : deviceList) {
            if (!StringUtils.equalsIgnoreCase(uuid, item.uuid)) {
                continue;
            }
            long curTime = System.currentTimeMillis() / 1000;
            item.callTime = liveTime - curTime;
            TGLog.d(TAG, "curTime = " + curTime + ", time = " + liveTime + ", callTime =" + item.callTime);
            if (item.callTime < 0) {
                item.callTime = 0;
            }
            break;
        }
    }

    /**
     * True only while attached to an activity that is neither finishing nor destroyed.
     */
    public final boolean isFragmentActive() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends all uuids joined by commas and applies each returned order to its row, then refreshes
     * the UI. A null response skips the refresh.
     */
    public final void queryWorkOrders(List<String> permissionUuids) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uuid", StringUtils.join(permissionUuids, ","));
        TGHttp.getInstance().getWorkOrder(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<HashMap<String, WorkOrderBean>>() {
                    @Override
                    public void onSuccess(HashMap<String, WorkOrderBean> response) {
                        if (response != null) {
                            for (Map.Entry<String, WorkOrderBean> longEntry : response.entrySet()) {
                                if (longEntry != null) {
                                    String uuid = longEntry.getKey();
                                    WorkOrderBean workOrder = longEntry.getValue();
                                    applyWorkOrder(uuid, workOrder);
                                    TGLog.d("CustomerService", "workOrderBean.uuid = " + uuid
                                            + ", workOrderBean.id = " + workOrder.id);
                                }
                            }
                            updateUI();
                        }
                    }
                });
    }

    /**
     * Copies the url, id, unread count and enabled flag onto the first matching row and saves the
     * customer info for it.
     */
    public final void applyWorkOrder(String uuid, WorkOrderBean workOrder) {
        for (DeviceItem item : deviceList) {
            if (!StringUtils.equalsIgnoreCase(uuid, item.uuid)) {
                continue;
            }
            item.orderUrl = workOrder.url;
            item.orderId = workOrder.id;
            item.unReadCount = workOrder.count;
            item.showUnRead = workOrder.enabled;
            DeviceTypeStorage.saveCustomerInfo(getActivity(), item);
            break;
        }
    }

    /**
     * The observer keeps its Disposable, so onDestroy can dispose this request through
     * thirdPartyPushDisposable.
     */
    public final void queryThirdPartyPush(List<String> permissionUuids) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uuids", StringUtils.join(permissionUuids, ","));

        MyClientObserver<HashMap<String, List<String>>> thirdPartyPushObserver =
                new MyClientObserver<HashMap<String, List<String>>>() {
            @Override
            public void onSuccess(HashMap<String, List<String>> response) {
                if (response != null) {
                    for (Map.Entry<String, List<String>> entry : response.entrySet()) {
                        if (entry != null) {
                            applySupportWechat(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

        };
        TGHttp.getInstance().getThirdPartyPush(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(thirdPartyPushObserver);
        thirdPartyPushDisposable = thirdPartyPushObserver.getDisposable();
    }

    /**
     * Sets suportWechat when the list for that uuid contains "wechat", ignoring case. It never
     * sets the flag back to false, and a null or empty list leaves the row unchanged.
     */
    public final void applySupportWechat(String uuid, List<String> beans) {
        for (DeviceItem item : deviceList) {
            if (!StringUtils.equalsIgnoreCase(uuid, item.uuid)) {
                continue;
            }
            if (beans == null || beans.isEmpty()) {
                break;
            }
            for (String bean : beans) {
                if (StringUtils.equalsIgnoreCase(bean, "wechat")) {
                    item.suportWechat = true;
                    break;
                }
            }
            break;
        }
    }
    public Disposable thirdPartyPushDisposable;

    /**
     * An empty uuid list sends no request. Only rows whose battery values arrive in the response
     * are touched.
     */
    public final void queryBatteryStatus(List<String> permissionUuids) {
        if (permissionUuids.isEmpty()) {
            return ;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uuid", StringUtils.join(permissionUuids, ","));
        TGHttp.getInstance().getBattery(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<HashMap<String, BatteryBean>>() {
                    @Override
                    public void onSuccess(HashMap<String, BatteryBean> response) {
                        TGLog.d(TAG, "content = " + response);
                        if (response != null) {
                            for (Map.Entry<String, BatteryBean> longEntry : response.entrySet()) {
                                if (longEntry != null) {
                                    String uuid = longEntry.getKey();
                                    BatteryBean batteryBean = longEntry.getValue();
                                    applyBattery(uuid, batteryBean);
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Only a change in qoe, charging or low_battery updates the row. It then saves the three
     * values joined by underscores under a per-uuid key, so unchanged values cause no write.
     */
    public final void applyBattery(String uuid, BatteryBean batteryBean) {
        for (DeviceItem item : deviceList) {
            if (!StringUtils.equalsIgnoreCase(uuid, item.uuid)) {
                continue;
            }
            if (item.qoe != batteryBean.qoe || item.low_battery != batteryBean.low_battery || batteryBean.charging != item.charging) {
                item.qoe = batteryBean.qoe;
                item.charging = batteryBean.charging;
                item.low_battery = batteryBean.low_battery;
                String value = item.qoe + "_" + item.charging + "_" + item.low_battery;
                PreferenceUtil.setString(getContext(), "device_battery_uuid_" + item.uuid, value);
                TGLog.d("BatteryInfo", "=== item.uuid === " + item.uuid);
                TGLog.d("item.qoe = " + item.qoe);
                TGLog.d("item.charging = " + item.charging);
                TGLog.d("item.low_battery = " + item.low_battery);
            }
            break;
        }
    }

    /**
     * The target margin is the original margin plus the bottom extra container's height when it is
     * visible. A base of 16 px with a 120 px container gives 136, and a hidden container gives 16.
     * A visible container with zero height has not been measured yet, so the update is posted
     * again to run after its layout. LayoutParams are set only when the value changes.
     */
    public final void updateBottomExtraMargin() {
        if (raldaVoLayout == null) {
            return;
        }

        View bottomExtraContainer = this.bottomExtraContainer;

        ViewGroup.LayoutParams layoutParams = raldaVoLayout.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

        if (originalBottomMargin == null) {
            originalBottomMargin = marginLayoutParams.bottomMargin;
        }

        int extraHeight = 0;
        if (bottomExtraContainer != null && bottomExtraContainer.getVisibility() == View.VISIBLE) {
            extraHeight = bottomExtraContainer.getHeight();

            if (extraHeight <= 0) {
                bottomExtraContainer.post(this::updateBottomExtraMargin);
                return;
            }
        }

        int targetBottomMargin = originalBottomMargin.intValue() + extraHeight;

        if (marginLayoutParams.bottomMargin != targetBottomMargin) {
            marginLayoutParams.bottomMargin = targetBottomMargin;
            raldaVoLayout.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * 请求全局紧急通知
     */
    public final void requestEmergencyNotice() {
        // Fallback used when the urgency alert request fails. The notice is applied 500 ms later:
        // non-empty text shows the marquee, and anything else hides it.
        TGLog.i(TAG, "requestEmergencyNotice");
        if (emergencyAlertView != null) {
            EmergencyNoticeManager.requestGlobalNotice(getActivity(), content -> {
                TGLog.i(TAG, "requestEmergencyNotice content = " + content);
                emergencyAlertView.postDelayed(() -> {
                    if (getActivity() != null && emergencyAlertView != null && !StringUtils.isEmpty(content)) {
                        emergencyAlertView.post(() -> showEmergencyNotice(content));
                    } else {
                        postHideEmergencyNotice();
                    }
                }, 500);
            });
        }
    }

    public final void showEmergencyNotice(String content) {
        emergencyAlertView.setVisibility(View.VISIBLE);
        emergencyAlertView.updateContent(content);
    }

    /**
     * Hiding is posted to the view and skipped once the fragment is detached.
     */
    public final void postHideEmergencyNotice() {
        if (getActivity() == null) {
            return;
        }
        emergencyAlertView.post(this::hideEmergencyNotice);
    }

    public final void hideEmergencyNotice() {
        emergencyAlertView.setVisibility(View.GONE);
    }

    /**
     * 请求紧急通知
     */
    public final void requestEmergencyAlert() {
        // Shows the urgency text from the alert endpoint and hides the view when the text is
        // empty. Any request error falls back to the global notice. Nothing happens before the
        // alert view exists.
        if (emergencyAlertView == null) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        TGHttp.getInstance().getEmergencyAlert(paramsMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<UrgencyNoticeBean>() {

                    @Override
                    public void onResponseError(int code, String message) {
                        super.onResponseError(code, message);
                        requestEmergencyNotice();
                    }

                    @Override
                    public void onOtherError(String msg) {
                        super.onOtherError(msg);
                        requestEmergencyNotice();
                    }

                    @Override
                    public void onSuccess(UrgencyNoticeBean response) {
                        TGLog.i(TAG, "updateEmergencyNotice content = " + response);
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null && !TextUtils.isEmpty(response.getUrgency_notice())) {
                            emergencyAlertView.post(() -> showUrgencyNotice(response));
                        } else {
                            emergencyAlertView.post(this::hideUrgencyNotice);
                        }
                    }

                    private void showUrgencyNotice(UrgencyNoticeBean response) {
                        if (getActivity() == null) {
                            return;
                        }
                        emergencyAlertView.setVisibility(View.VISIBLE);
                        emergencyAlertView.updateContent(response.getUrgency_notice());
                    }

                    private void hideUrgencyNotice() {
                        emergencyAlertView.setVisibility(View.GONE);
                    }
                });
    }

    public final boolean isBluetoothEnabled() {
        return ClientManager.getClient().isBluetoothOpened();
    }

    /**
     * Scans only when Bluetooth is on and every needed permission is already granted. From API
     * level S onward that includes BLUETOOTH_SCAN and BLUETOOTH_CONNECT. No permission is
     * requested here.
     */
    public final void checkPermissionAndScan() {
        if (!isBluetoothEnabled()) {
            return;
        }
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }
        if (!hasPermissions(permissions)) {
            return;
        }
        startBluetoothScan();
    }

    public static final String BLUETOOTH_SCAN_TAG = "bluetooth_san";
    public static final String BLUETOOTH_NAME_AICAM = "AICAM";
    public static final String BLUETOOTH_NAME_TC = "TC";
    /**
     * Set to Integer.MAX_VALUE as the scan duration. Scanning ends when stopBluetoothScan is
     * called.
     */
    public static final long BLUETOOTH_SCAN_DURATION = 2147483647L;
    public DeviceBindingSearchBluetooth bluetoothSearcher;

    /**
     * Stops any previous searcher before replacing it. The filter upper-cases each name and
     * accepts names that contain "AICAM" or "TC", so "tc-01" matches; empty names are rejected.
     */
    public final void initBluetoothSearcher() {
        stopBluetoothScan();
        bluetoothSearcher = new DeviceBindingSearchBluetooth(requireContext(), this::onBluetoothScanResult);
        bluetoothSearcher.setDuration(BLUETOOTH_SCAN_DURATION);
        //过滤搜索设备
        bluetoothSearcher.setMatchingRule(name -> {
            TGLog.i(BLUETOOTH_SCAN_TAG, "扫描过滤 " + name);
            if (!TextUtils.isEmpty(name)) {
                name = name.toUpperCase();
                return name.contains(BLUETOOTH_NAME_AICAM) || name.contains(BLUETOOTH_NAME_TC);
            }
            return false;
        });
    }

    /**
     * Every state change clears the results. Turning Bluetooth on checks permissions again and
     * scans, and turning it off stops the scan.
     */
    public final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            clearSearchResults();
            if (openOrClosed) {
                checkPermissionAndScan();
            } else {
                stopBluetoothScan();
            }
        }
    };
    /**
     * Ensures the badge count is fetched once per list load unless forced. It is reset on a fresh
     * first page and on an empty list.
     */
    public boolean badgeRequested = false;

    /**
     * Becomes null after clearSearchResults. hasSearchedDevices treats null and empty the same
     * way.
     */
    public List<SearchedDevice> searchedDevices = new ArrayList<>();

    public final void startBluetoothScan() {
        initBluetoothSearcher();
        TGLog.i(BLUETOOTH_SCAN_TAG, "启动扫描 ");
        clearSearchResults();
        bluetoothSearcher.start();
    }

    public final void stopBluetoothScan() {
        TGLog.i(BLUETOOTH_SCAN_TAG, "结束扫描 ");
        if (bluetoothSearcher != null) {
            bluetoothSearcher.stop();
        }
    }

    public final void clearSearchResults() {
        searchedDevices = null;
        updateSearchResultVisibility();
    }

    public final boolean hasSearchedDevices() {
        return searchedDevices != null && searchedDevices.size() > 0;
    }

    /**
     * A failed result keeps the previously found devices.
     */
    public final void onBluetoothScanResult(Resp<List<SearchedDevice>> resp) {
        TGLog.i(BLUETOOTH_SCAN_TAG, "扫描结果: " + resp);
        if (!resp.getSuccess()) {
            return;
        }
        searchedDevices = resp.getData();
        updateSearchResultVisibility();
    }

    /**
     * The result layout shows only with Bluetooth on and at least one device found.
     */
    public final void updateSearchResultVisibility() {
        boolean visible = isBluetoothEnabled() && hasSearchedDevices();
        ViewUtils.setVisibleOrGone(searchResultLayout, visible);
    }

    /**
     * True only if no permission is denied, so an empty array passes.
     */
    public final boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for lock bells, lamps and door bells.
     */
    public boolean isBellDevice(DeviceItem deviceItem) {
        if (DeviceHelper.isLockBell(deviceItem)) {
            return true;
        }
        if (DeviceHelper.isLamp(deviceItem)) {
            return true;
        }
        if (DeviceHelper.isDoorBell(deviceItem)) {
            return true;
        }
        return false;
    }

    /**
     * Schedules a password dialog for each owned lock bell while the global flag is unset.
     * showLockBellDialog sets the flag, so if two are scheduled, the second finds it set and shows
     * nothing.
     */
    public final void showLockBellDialogs() {
        for (DeviceItem item : deviceList) {
            if (DeviceHelper.isLockBell(item) && !item.isShare() && !TGGlobalConfigHelper.getInstance().isShowLockBellDialog()) {
                scheduleLockBellDialog(item);
            }
        }
    }

    public final void reportPreviewToHome() {
        Activity activity = TGApplicationBase.getAppLifecycleCallbacks().getLastActivity();
        if ((activity instanceof CameraViewActivity) && lastClickedDevice != null) {
            BadgeHelper.getInstance().reportSpm("preview_to_homepage", lastClickedDevice.uuid);
        }
    }

    public final void showPendingPrompts() {
        TGLog.d("showDialogTips", "showDialogTips");
        showStartupPrompt();
        showLockBellDialogs();
    }

    /**
     * Devices that already have a lock password get no dialog. Others get it 500 ms later on the
     * UI thread.
     */
    public final void scheduleLockBellDialog(@NonNull DeviceItem deviceItem) {
        if (DeviceHelper.isSetLockPWD(deviceItem)) {
            return;
        }
        TGThreadPool.executeOnUiThreadDelayed(() -> showLockBellDialog(deviceItem), 500);
    }

    public final void showLockBellDialog(DeviceItem deviceItem) {
        if (!TGGlobalConfigHelper.getInstance().isShowLockBellDialog()) {
            TGGlobalConfigHelper.getInstance().setShowLockBellDialog(true);
            showLockPasswordDialog(deviceItem);
        }

    }

    /**
     * With a calls device the calls settings page is offered, otherwise the flip page. Nothing is
     * shown while the host's own startup prompt is up.
     */
    public final void showStartupPrompt() {
        if (hasCallsDevice || hasTumbleDevice) {
            if (!((DeviceListActivity) requireActivity()).isStartupPromptShowing()) {
                showFloatingPermissionPrompt(getActivity(), hasCallsDevice);
            }
        }
    }

    /**
     * Counts real devices only; for example [device, ad, device, theater] gives 2.
     */
    public final int countLoadedDevices() {
        int count = 0;
        for (DeviceItem item : deviceList) {
            if (!isAdOrHeaderItem(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Needs the activity and the matching settings device. The dialog itself is shown on the UI
     * thread.
     */
    public final void showFloatingPermissionPrompt(Activity activity, boolean isCalls) {
        if (isCalls) {
            if (activity == null || callSettingsDevice == null) {
                return;
            }
        } else {
            if (activity == null || tumbleSettingsDevice == null) {
                return;
            }
        }
        activity.runOnUiThread(() -> showFloatingPermissionDialogIfNeeded(activity, isCalls));
    }

    public final boolean hasDeviceAdItem() {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).itemType == 9) {
                return true;
            }
        }
        return false;
    }

    /**
     * The calls or flip settings page receives the stored device as ext_device_info.
     */
    public final void openSettingsPage(boolean isCalls) {
        Intent intent = new Intent();
        if (isCalls) {
            intent.setClass(requireActivity(), DeviceCallSettingsActivity.class);
            intent.putExtra("ext_device_info", callSettingsDevice);

        } else {
            intent.setClass(requireActivity(), DeviceTumbleSettingsActivity.class);
            intent.putExtra("ext_device_info", tumbleSettingsDevice);
        }
        startActivity(intent);
    }

    /**
     * True if any real device is owned, or if any shared device has resolved permissions that
     * allow alarm push. A list of only shared devices with unresolved permissions gives false.
     */
    public final boolean hasAlarmPushDevice() {
        for (DeviceItem item : deviceList) {
            if (isAdOrHeaderItem(item)) {
                continue;
            }
            if (item != null && !item.isShare()) {
                return true;
            }
            if (DevicePermissionManager.hasResolved(item) && DevicePermissionManager.canAlarmPush(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any shared device is still waiting for its permissions to resolve.
     */
    public final boolean hasUnresolvedShare() {
        for (DeviceItem item : deviceList) {
            if (isAdOrHeaderItem(item)) {
                continue;
            }
            if (item == null || !item.isShare()) {
                continue;
            }
            if (!DevicePermissionManager.hasResolved(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no devices, the badge is cleared. Without an alarm-capable device it waits while more
     * pages may load, or while shared permissions are pending and the permission refresh has not
     * finished; otherwise it clears. With such a device the count is fetched once per load, unless
     * force is set as onResume does.
     */
    public final void refreshAppBadge(String source, boolean permissionRefreshFinished, boolean force) {
        if (getActivity() == null) {
            return;
        }
        int loadedDeviceCount = countLoadedDevices();
        boolean hasMore = pullLoadMore != null && pullLoadMore.isHasMore();
        boolean hasAlarmDevice = hasAlarmPushDevice();
        boolean waitingShare = hasUnresolvedShare();
        TGLog.i("DevicePermission",
                "badge-check source=" + source
                        + ", loadedDeviceCount=" + loadedDeviceCount
                        + ", hasMore=" + hasMore
                        + ", hasAlarmPushDevice=" + hasAlarmDevice
                        + ", waitingForSharePermission=" + waitingShare
                        + ", permissionRefreshFinished=" + permissionRefreshFinished
                        + ", requested=" + badgeRequested
                        + ", allowRepeat=" + force);
        if (loadedDeviceCount <= 0) {
            clearBadge(source + "-no-device");
            return;
        }
        if (!hasAlarmDevice) {
            if (hasMore || (waitingShare && !permissionRefreshFinished)) {
                return;
            }
            clearBadge(source + "-no-alarm-permission");
            return;
        }
        if (badgeRequested && !force) {
            return;
        }
        badgeRequested = true;
        BadgeHelper.getInstance().getBadgeNum(result -> onBadgeResult(source, result));
    }

    /**
     * Applies the fetched count to the app badge whatever the result flag is.
     */
    public final void onBadgeResult(String source, boolean result) {
        TGLog.i(TAG, "badge result source=" + source + ", result=" + result);
        setAppBadgeNum();
    }

    /**
     * Clears the stored count first, so the app badge then shows none.
     */
    public final void clearBadge(String source) {
        TGLog.i("DevicePermission", "badge clear local reason=" + source);
        BadgeHelper.getInstance().clearLocalBadgeNum();
        setAppBadgeNum();
    }

    /**
     * Also false once the view or activity is gone, so late callbacks are dropped too. The
     * expected scope must not be null.
     */
    public final boolean isAccountScopeCurrent(String expectedAccountScope) {
        return getView() != null
                && getActivity() != null
                && expectedAccountScope.equals(getDeviceAccountScope());
    }

    /**
     * Reads the account scope of the view model's current snapshot.
     */
    public String getDeviceAccountScope() {
        return viewModel.getCurrent().getSnapshot().getAccountScope();
    }

    // Rows that are not devices: theater entrance (16), native ad (9) and item type 2
    public final boolean isAdOrHeaderItem(DeviceItem deviceItem) {
        return deviceItem != null && (deviceItem.itemType == 16
                || deviceItem.itemType == 9
                || deviceItem. itemType == 2);
    }

    /**
     * Without an ad config, or with a refresh time that is not positive, the delay is 0 and
     * scheduleAdRefresh queues nothing.
     */
    public final void scheduleAdRefreshFromConfig() {
        long framePeriod = AdHelper.getInstance().getAd() != null
                ? AdHelper.getInstance().getAd().adRefreshTime("device_list_native")
                : 0;

        if (framePeriod <= 0) {
            framePeriod = 0L;
        }

        scheduleAdRefresh(framePeriod, false);
    }

    /**
     * Any queued refresh is cancelled first, so a delay of zero or less simply stops refreshing.
     */
    public final void scheduleAdRefresh(long delayMillis, boolean isCloseRefresh) {
        cancelAdRefresh();
        TGLog.i(TAG, "mRefreshDeviceListAdRunable delayMillis = " + delayMillis);
        if (delayMillis <= 0L) {
            return;
        }
        adRefreshRunnable = () -> refreshDeviceListAd(isCloseRefresh);
        mainHandler2.postDelayed(adRefreshRunnable, delayMillis);
    }

    /**
     * Skipped while detached or before the adapter exists.
     */
    public final void refreshDeviceListAd(boolean isCloseRefresh) {
        if (isAdded() && mAdapter != null) {
            if (isCloseRefresh) {
                mAdapter.isAdCloseClick = false;
            }
            boolean hasMore = (pullLoadMore != null && pullLoadMore.isHasMore());
            addDeviceListNativeAd(true, hasMore);
        }
    }

    public final void cancelAdRefresh() {
        if (adRefreshRunnable != null) {
            mainHandler2.removeCallbacks(adRefreshRunnable);
        }
        adRefreshRunnable = null;
    }

    /**
     * Any device hides the container and forgets the failed 4G add. With no devices, the container
     * shows only when a failed uuid is stored, and openOnlineService then uses that uuid.
     */
    public final void updateBottomExtraContainer(List<DeviceItem> items) {
        if (items != null && !items.isEmpty()) {
            hideBottomExtraContainer();
            clearLast4gAddFail();
            return;
        }
        Context context = getContext();
        if (context == null) {
            hideBottomExtraContainer();
            return;
        }
        last4gAddFailUuid = PreferenceUtil.getString(context, "pref_last_4g_add_fail", "");
        if (!TextUtils.isEmpty(last4gAddFailUuid)) {
            showBottomExtraContainer();
            return;
        }
        hideBottomExtraContainer();
    }

    /**
     * Builds one page request for a doorbell's messages, from the start of the day reached by the
     * server's save days (yesterday without server info) up to now. When isNewData is true and
     * messages are cached, devices other than passive lock bells skip past the cache: offset 45
     * gives 45 / 30 + 2 = 3. Lock bells request three message types, others seven. Results go into
     * the shared mDoorbellMaps, and all rows are redrawn when the request ends.
     */
    public final void loadDoorbellMessages(final DeviceItem item, boolean isNewData) {
        if (item == null) return;
        Map<String, Object> paramsMap = new HashMap<>();
        final String deviceId = String.valueOf(item.id);
        paramsMap.put("device_id", deviceId);
        final MessageDataBean messageDataBean = mDoorbellMaps.get(deviceId);
        final int[] page = {1};
        String endTime = DateUtil.getYesterdayDate();
        if (item.getServer() != null) {
            endTime = DateUtil.getLastSomeDate(item.getServer().save_days);
        }
        if (messageDataBean != null && isNewData) {
            if (!DeviceHelper.isPassiveLockBell(item)) {
                page[0] = messageDataBean.getOffset() / DOORBELL_MESSAGE_PAGE_SIZE + 2;
            }

        }
        // Pages after the first show the swipe spinner, which onFinish stops.
        if (page[0] > 1) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(true);
        }

        long startTime = DateUtil.get2MillisYMDHHMMSS(endTime + " 00:00:00") / 1000;
        long currTime = System.currentTimeMillis() / 1000;
        paramsMap.put("page", String.valueOf(page[0]));
        paramsMap.put("limit", String.valueOf(DOORBELL_MESSAGE_PAGE_SIZE));
        paramsMap.put("start_timestamp", String.valueOf(startTime));
        paramsMap.put("end_timestamp", String.valueOf(currTime));
        JSONObject contentJson = JSON.parseObject(JSON.toJSONString(paramsMap));
        String[] arr = {"doorbell", "lock_alarm", "lock_abnormal"};
        if (!DeviceHelper.isLockBell(item)) {
            arr = new String[]{"doorbell", "lock_alarm", "lock_abnormal", "passby", "stay", "answered", "missed"};
        }
        List<String> list = new ArrayList<>(Arrays.asList(arr));
        contentJson.put("message_type", list);
        TGHttp.getInstance().getMessageList(contentJson)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<MessageDataBean>() {
                    @Override
                    public void onSuccess(MessageDataBean responseMessageDataBean) {
                        // A first response is stored as it is, with current set to 1. Later
                        // responses update totals, offset and current. Page 1 clears the cached
                        // items, and an empty page records the current page as the total page
                        // count. Devices for which shouldRequestMessageForDevice is true keep only
                        // the first one or two items.
                        if (responseMessageDataBean != null) {
                            MessageDataBean messageDataBean = mDoorbellMaps.get(deviceId);
                            if (messageDataBean == null) {
                                responseMessageDataBean.setCurrent(1);
                                mDoorbellMaps.put(deviceId, responseMessageDataBean);
                            } else {
                                messageDataBean.setTotal_items(responseMessageDataBean.getTotal_items());
                                messageDataBean.setOffset(responseMessageDataBean.getOffset());
                                messageDataBean.setCurrent(page[0]);
                                List<MessageDataBean.ItemsBean> list = responseMessageDataBean.getItems();
                                if (page[0] == 1) {
                                    messageDataBean.getItems().clear();
                                }

                                if (list == null || list.isEmpty()) {
                                    messageDataBean.setTotal_pages(page[0]);
                                    return;
                                }

                                if (!shouldRequestMessageForDevice(item)) {
                                    messageDataBean.getItems().addAll(list);
                                } else {
                                    messageDataBean.getItems().clear();
                                    messageDataBean.getItems().add(list.get(0));
                                    if (list.size() > 1) {
                                        messageDataBean.getItems().add(list.get(1));
                                    }
                                }
                            }
                        }
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onFinish() {
                        if (page[0] > 1) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Pending delayed config refresh from applyHomeAdConfig. onDestroyView removes it.
     */
    public Runnable globalConfigRunnable;

    /**
     * Page-size value shown in the page log and passed by loadNextPage.
     */
    static final int DEVICE_LIMIT = 10;

    /**
     * True for passive lock bells and passive doorbell device types. These devices keep only their
     * latest two messages.
     */
    public static boolean shouldRequestMessageForDevice(DeviceItem item) {
        return DeviceHelper.isPassiveLockBell(item)
                || DeviceTypeHelper.isPassiveDoorBellDevice(item.device_type);
    }

    /**
     * Sends only the first rating result of the process and ignores the response. After "good" has
     * been sent, a later "reject" from the dismiss listener is not sent.
     */
    public static void uploadMarketApp(String mark) {
        if (!marketAppUploaded) {
            marketAppUploaded = true;
            TGLog.i(TAG, "[uploadMarketApp] mark = " + mark);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("result", mark);
            TGHttp.getInstance().uploadMarketApp(paramsMap)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<String>() {
                        @Override
                        public void onSuccess(String response) {
                        }
                    });
        }
    }

    public final void onMarketGoodClick(View v) {
        uploadMarketApp("good");
        TGBusiness.getAppModule().openGoogleCommentPage(getActivity());
    }

    /**
     * An open value of 1 shows the rating prompt. A null value shows nothing.
     */
    public final void onInvitationResult(InvitationResult result) {
        if (result.getOpen() != null && result.getOpen().intValue() == 1) {
            showMarketCommentPrompt(getActivity());
        }
    }

    /**
     * The dialog cannot be cancelled. Dismissing it for any reason reports "reject", which
     * uploadMarketApp ignores if a result was already sent. A null context returns null.
     */
    public static TGAlertDialog showMarketCommentDialog(Context context, View.OnClickListener marketGoodClickListener,
                                                        View.OnClickListener marketRejectClickListener) {
        if (context != null) {
            String desc = ResourcesUtil.getString(R.string.comment_desc);
            String submitButtonText = ResourcesUtil.getString(R.string.comment_submit);
            String rejectButtonText = ResourcesUtil.getString(R.string.comment_reject);
            TGAlertDialog dialogCompat = new TGAlertDialog(context)
                    .builder(com.module.appcommon.R.layout.layout_market_dialog, false)
                    .setCancelable(false)
                    .setMessage(desc)
                    .setPositiveButton(submitButtonText, marketGoodClickListener)
                    .setNegativeButton(rejectButtonText, marketRejectClickListener);
            dialogCompat.setOnDismissListener(dialog -> uploadMarketApp("reject"));
            dialogCompat.show();
            return dialogCompat;
        }
        return null;
    }

    /**
     * Shows one dialog at a time. "bad" opens the feedback web page in CloudServiceActivity.
     */
    public final void showMarketCommentPrompt(Activity activity) {
        if (marketDialog != null && marketDialog.isShowing()) {
            return;
        }
        marketDialog = showMarketCommentDialog(activity,
                this::onMarketGoodClick,
                v -> {
                    uploadMarketApp("bad");
                    Intent intent = new Intent();
                    intent.putExtra("key_weburl", "#/pages/help/feedback");
                    intent.putExtra("ext_cloud_service_type", 0);
                    intent.setClass(activity, CloudServiceActivity.class);
                    activity.startActivity(intent);
                });
    }

    /**
     * Any permission dialog already showing is dismissed first, even if no new dialog is shown.
     * Nothing appears if floating-window permission is already granted or this fragment has
     * already prompted once.
     */
    public final void showFloatingPermissionDialogIfNeeded(Activity activity, boolean isCalls) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (PermissionHelper.isFloatingWindowsPermissionGranted(activity)) {
            return;
        }
        if (floatingPermissionPromptShown) {
            return;
        }
        floatingPermissionPromptShown = true;
        permissionDialog = showFloatingPermissionDialog(activity,
                ResourcesUtil.getString(R.string.door_permission_request_setting_page_tip),
                ResourcesUtil.getString(R.string.set_device_name_later),
                ResourcesUtil.getString(R.string.permission_request_allow),
                (v) -> onFloatingPermissionSettingsClick(isCalls,v)
        );
    }

    public final void onFloatingPermissionSettingsClick(boolean isCalls, View v) {
        openSettingsPage(isCalls);
    }

    /**
     * The dismiss-only text goes in the positive slot with no listener. The settings action text
     * and its listener go in the negative slot. A null context returns null.
     */
    public static TGAlertDialog showFloatingPermissionDialog(Context context, String desc,
                                                             String negativeBtnText,
                                                             String positiveBtnText,
                                                             View.OnClickListener onClickListener) {
        if (context != null) {
            TGAlertDialog callspermissionDialog = new TGAlertDialog(context)
                    .builder(com.module.appcommon.R.layout.dialog_custom_device_list_bottom, true)
                    .setCancelable(false)
                    .setPositiveButton(negativeBtnText, null)
                    .setMessage(desc)
                    .setNegativeButton(positiveBtnText, onClickListener);
            callspermissionDialog.show();
            return callspermissionDialog;
        }
        return null;
    }

    /**
     * The settings button opens the device settings page for this lock bell, and cancel does
     * nothing.
     */
    public final void showLockPasswordDialog(DeviceItem deviceItem) {
        TGAlertDialog lockPwdDialog = new TGAlertDialog(requireContext());
        lockPwdDialog.builder()
                .setTitle(R.string.no_setting_lock_password)
                .setMessage(R.string.check_no_setting_lock_password_tip)
                .setNegativeButton(R.string.brirolin_cancel, v -> { })
                .setPositiveButton(R.string.permission_settings, v -> {
                    onLockPasswordSettingsClick(deviceItem, v);
                })
                .show();
    }

    public final void onLockPasswordSettingsClick(DeviceItem deviceItem, View v) {
        openDeviceSettings(deviceItem);
    }

    /**
     * Opens DeviceSettingsActivity with the device and push origin 3.
     */
    public final void openDeviceSettings(DeviceItem device) {
        Intent intent = new Intent();
        intent.setClass(requireActivity(), DeviceSettingsActivity.class);
        intent.putExtra("ext_device_info", device);
        intent.putExtra("ext_push_origin", 3);
        startActivity(intent);
    }

    /**
     * Matches the exact uuid against real device rows only. A device without a uuid is never
     * contained.
     */
    public final boolean containsDevice(DeviceItem deviceItem) {
        if (deviceItem == null || StringUtils.isEmpty(deviceItem.uuid)) {
            return false;
        }
        for (DeviceItem item : deviceList) {
            if (isAdOrHeaderItem(item)) {
                continue;
            }
            if (TextUtils.equals(deviceItem.uuid, item.uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fresh devices replace rows with the same uuid in place, keeping their positions. The rest
     * keep their response order and go before the first itemType 2 row, or at the end. For
     * example, rows [A, B, type2] and fresh [B', C] give [A, B', C, type2]. A later duplicate uuid
     * in the fresh list replaces the earlier value.
     */
    public final void mergeRefreshDevices(List<DeviceItem> items) {
        Map<String, DeviceItem> freshDeviceMap = new LinkedHashMap<>();
        for (DeviceItem item : items) {
            if (isAdOrHeaderItem(item)) {
                continue;
            }
            freshDeviceMap.put(item.uuid, item);
        }

        for (int i = 0; i < deviceList.size(); i++) {
            DeviceItem item = deviceList.get(i);
            if (isAdOrHeaderItem(item)) {
                continue;
            }
            DeviceItem freshDevice = freshDeviceMap.remove(item.uuid);
            if (freshDevice != null) {
                deviceList.set(i, freshDevice);
            }
        }

        // Do not reorder refreshed pages; new devices stay after the already-displayed pages.
        int insertIndex = deviceList.size();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).itemType == 2) {
                insertIndex = i;
                break;
            }
        }
        deviceList.addAll(insertIndex, freshDeviceMap.values());
        TGLog.i(TAG, "[getCameraList][mergeRefreshDevices] refreshSize=" + items.size()
                + ", mergedSize=" + deviceList.size());
    }

    /**
     * Skips ad and header rows and uuids already present. Duplicates within the same page are
     * skipped as well, because each added row is visible to containsDevice.
     */
    public final void appendUniqueDevices(List<DeviceItem> items) {
        int appendedSize = 0;
        for (DeviceItem item : items) {
            if (isAdOrHeaderItem(item) || containsDevice(item)) {
                continue;
            }
            deviceList.add(item);
            appendedSize++;
        }
        TGLog.i(TAG, "[getCameraList][appendUniqueDevices] sourceSize=" + items.size()
                + ", appendCount=" + appendedSize + ", listSize=" + deviceList.size());
    }


    /**
     * Checks only on Wi-Fi. A new day resets the stored count, and a check runs while the count is
     * at most 3, so counts 0 to 3 allow four checks a day and the fifth is skipped. Returns true
     * when a check started.
     */
    public static boolean checkUpgrade(Activity activity, AppUpgradeManager.UpgradeCheckListener listener) {
        if (!AppUpgradeManager.isWifi(activity)) {
            TGLog.i(TAG, "[checkUpgrade] not wifi , skip");
            return false;
        }

        String lastCheckDay = PreferenceUtil.getString(activity, "pre_app_updated_at");
        int count = PreferenceUtil.getInt(activity, "pre_app_updated_at_count", 0);

        TGLog.i(TAG, "[checkUpgrade] today = " + DateUtil.getTodayDate());
        TGLog.i(TAG, "[checkUpgrade] lastCheckDay = " + lastCheckDay);
        TGLog.i(TAG, "[checkUpgrade] checkCount = " + count);

        if (!TextUtils.equals(lastCheckDay, DateUtil.getTodayDate())) {
            TGLog.i(TAG, "[checkUpgrade] new day, reset counter");
            count = 0;
            PreferenceUtil.setInt(activity, "pre_app_updated_at_count", 0);
        }

        if (count <= 3) {
            TGLog.i(TAG, "[checkUpgrade] checking ...");
            AppUpgradeManager.getVersionData(activity, listener);
            PreferenceUtil.setInt(activity, "pre_app_updated_at_count", count + 1);
            return true;
        } else {
            TGLog.i(TAG, "[checkUpgrade] not check, reached max check count for today: " + count);
        }

        return false;
    }

    /**
     * Same daily-limited check without a listener.
     */
    public static boolean checkUpgrade(Activity activity) {
        return checkUpgrade(activity, null);
    }

}
