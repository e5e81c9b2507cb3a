/*
 * Hosts the app's home screen. A resource style, the package name and an intent extra decide
 * between two layouts. One is a tabbed layout with a Flutter chat tab and a native device tab. The
 * other shows a single native home fragment. A shared DeviceListViewModel publishes list state,
 * and every change flows into applyDeviceListState. That method orders the startup prompts:
 * upgrade check, notification dialog, missed-call dialog, operations popup, interstitial ad and
 * banner. Async callbacks capture chatSessionId, accountEpoch and accountScope, and drop their
 * result if any has changed since. Most ad and Flutter work runs only while this instance owns the
 * device-list provider registration tied to providerToken.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.OneShotPreDrawListener;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.app.AppStatusChangeListener;
import com.base.BaseActivity;
import com.base.NavigationBarUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.LoadingDialog;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.AdShowListener;
import com.ixdevex.icam.feat.launch.AdFeedbackView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.development.toolkit.HttpInterceptNotification;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.flutter.engine.FeatureFlutterEngineManager;
import com.brirolin.flutter.navigation.FeatureFlutterNavigator;
import com.brirolin.flutter.page.FlutterMainFragment;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.log.XLogProxy;
import com.brirolin.module.share.ShareCodeManager;
import com.brirolin.module.statistics.BrirolinBizEventReport;
import com.brirolin.module.statistics.BrirolinBizStatisticsConstants;
import com.brirolin.module.upgrade.AppUpgradeManager;
import com.tg.ad.core.common.AdStartupGate;
import com.tg.app.MultiVersionHelper;
import com.tg.app.PrivacyInitManager;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.activity.device.doorlock.DoorLockLaunchHelper;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.activity.device.list.DeviceListPushConfig;
import com.tg.app.activity.device.list.HomeFragment;
import com.tg.app.activity.device.list.MineFragment;
import com.tg.app.activity.device.settings.DeviceCallSettingsActivity;
import com.tg.app.device_list.DeviceListState;
import com.tg.app.device_list.DeviceListViewModel;
import com.tg.app.device_list.HomeAdPriority;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.OtherAppAdHelper;
import com.tg.app.helper.PopupWindowMockHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.push.BrirolinMessageReceiver;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.app.AppStatusObserver;
import com.tg.appcommon.event.MessagePushEvent;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.data.http.entity.PushEventBean;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.icam.core.feat.advert.AdvertManager;
import com.tg.icam.core.feat.advert.TGAdBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.UserProtocolHelper;
import com.tg.message.msg.MessageActivity;
import com.tg.network.socket.http.TGHttp;
import com.tg.push.initialization.MessagePush;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the Flutter chat fragment's back host through isChatBackEnabled and onChatPageReturned.
 * It also listens for the Flutter first frame through onFlutterUiDisplayed, which is what starts
 * advertising on the chat tab.
 */
public class DeviceListActivity extends BaseActivity implements DeviceListPushConfig, FlutterMainFragment.BackHost, FlutterUiDisplayListener {

    public static final String LOG_TAG = "TGAdvertLogDeviceListActivityTAG";
    public static final String SOURCE_FOREGROUND = "foreground";
    public static final String SOURCE_LAUNCH = "launch";
    public static final String EXT_NOTIFICATION_UUID = "ext_notification_uuid";
    public static final String KEY_DEVICE_HOME_TAB = "device_home_tab";
    public static final String ACTION_UPDATE_LIST = "action_update_list";
    public static final int DEVICE_LIST_ACTIVITY_REQUEST_CODE = 100;
    public static final String EXTRA_HIDE_CHAT_TAB = "extra_hide_chat_tab";
    public static final String TAG_NATIVE_DEVICE_HOME = "native_device_home";
    public static final String KEY_GET_APP_STARTUP_WINDOW_POP = "get_app_startup_window_pop";
    public static final int BRIROLIN_GLOBAL_HOME_CHAT_STYLE = 1;


    public static final String PAGE_CHAT_DEVICE_LIST = "chat_device_list_page";
    /**
     * Tab indices stored in homeTab. homeTab starts at -1, meaning no tab chosen yet.
     * switchHomeTab returns early when the target equals homeTab, so setting it back to -1 forces
     * the next switch to run again.
     */
    public static final int TAB_CHAT = 0;
    public static final int TAB_DEVICE = 1;
    public static final String TIMER_SOURCE = "timer";
    public static final String LIST_ATTR_LIMIT = "limit";
    public static final String LIST_ATTR_PAGE = "page";
    AdFeedbackView mAdFeedbackView;
    /**
     * Time of the first back press on SystemClock.elapsedRealtime, or -1 when none is pending. A
     * second press less than 2000 ms later sends the task to the background.
     */
    public long lastBackPressTime = -1L;
    public int homeTab = -1;
    /**
     * accountScope and accountEpoch identify the home session. Async callbacks capture both, and
     * isSessionCurrent compares them on return. The epoch is bumped by resetHomeSession and
     * onDestroy, so any callback still in flight is then ignored.
     */
    public String accountScope;
    public long accountEpoch;
    public DeviceListViewModel viewModel;
    /**
     * Snapshot revision last pushed to the Flutter chat device list. onStateChanged forwards a
     * snapshot only when its revision differs from this value.
     */
    public long lastRevision = -1L;
    public HomeFragment homeFragment;
    public DeviceListFragment deviceListFragment;
    public final HomeAdPriority homeAdPriority = new HomeAdPriority();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public FrameLayout flutterContainer;
    public View childContainer;
    public View launchCover;
    public View flutterRetry;
    public Toast exitToast;
    /**
     * Chat-session counter. It is incremented by switching to the device tab, prepareFlutterChat,
     * logout, destroy, and onStop while a native load is pending. Queued runnables and engine
     * callbacks compare the value they captured and quit on a mismatch.
     */
    public long chatSessionId;
    public boolean pendingIntent;
    public boolean pendingShareRecognize;
    public boolean chatTabEnabled;
    public boolean flutterFirstFrame;
    public boolean chatPreparing;
    public boolean chatLoadPending;
    public LoadingDialog loadingDialog;

    public TGAlertDialog notificationDialog;
    public TGAlertDialog missedCallDialog;
    public boolean pendingInterstitialReturn;
    /**
     * List revision the launch popup waits for, or -1 for none. The add_device broadcast sets it
     * to the current revision plus one. applyDeviceListState then re-requests the launch popup
     * once a loaded list at that revision or later arrives.
     */
    public long startupRevision = -1L;
    /**
     * Whether the launch popup was already requested in this account session. It survives
     * recreation only for the same account scope, and only if no request was in flight or pending
     * when state was saved.
     */
    public boolean popupRequested;
    public boolean homeInterstitialPending;
    public boolean adAttached;
    public boolean advertisingSetupRunning;
    public boolean returningFromChat;
    public Runnable delayedPopupRunnable;
    public Runnable popupTimeoutRunnable;
    /**
     * Delay in seconds for the timer-driven popup request, taken from a popup's gap when that gap
     * is non-zero. A value of 0 makes schedulePopupDelay do nothing.
     */
    public long popupGapSeconds;
    public PopWindowBean pendingPopup;
    public boolean upgradeComplete;
    public boolean upgradeDialogShowing;
    public boolean upgradeDialogPaused;
    public boolean upgradeCheckPending;
    public boolean upgradeChecking;
    /**
     * True only from onCreate with saved state until the first onResume. This keeps
     * returningFromChat false on the first resume of a recreated activity.
     */
    public boolean restoredFromState;
    public boolean missedCallPending;
    /**
     * Number of popup results that produced no popup. It is passed to the device page by
     * notifyPopupUnavailable.
     */
    public long popupSkipCount;
    public TGAdBean homeAdBean;
    public ViewGroup interstitialContainer;
    public ViewGroup interstitialLogo;
    public ViewGroup homeInterstitialOverlay;
    public Disposable initialLoadDisposable;
    public final CompositeDisposable notificationDisposables = new CompositeDisposable();
    public ViewGroup bannerParent;
    public ViewGroup bannerContainer;
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * List revision at which the banner was last loaded, so each revision loads it at most once.
     * Setting -1 forces the next eligible requestHomeBanner to load again.
     */
    public long bannerRevision = -1L;

    /**
     * Returns false only for one fixed package name and true for every other value. A null name
     * also gives true, because the literal's equals(null) is false.
     */
    public static boolean isChatTabEnabledForPackage(String packageName) {
        return !"com.norrator.kanjia".equals(packageName);
    }

    /**
     * Runs only when this instance owns the provider and the ad gate is on; otherwise the
     * fragments are not told either. On state 1 it sets pendingInterstitialReturn, so the next
     * home return forces an interstitial. It also resets ad-loading and showing flags, reloads the
     * ad config, and preloads the hot-screen and interstitial ads for the return. On state 2 it
     * shows the hot-start ad when hot splash is enabled.
     */
    public final AppStatusChangeListener appStatusListener = (activity, oldState, newState) -> {
        if (!FeatureFlutterNavigator.isDeviceListProviderOwner(this.providerToken)) {
            return;
        }
        if (!AdStartupGate.isEnabled()) {
            return;
        }
        // Publishes the new state under a global key so other code can read the app's foreground
        // state.
        TGApplicationBase.getInstance().putGlobalObject("app_status_ad", newState);
        // 1：进入后台
        if (newState == 1) {
            pendingInterstitialReturn = true;
            if (OtherAppAdHelper.isOtherApp() || AdHelper.getInstance().isInterstitialAdClose()) {
                // The hot-start interstitial preference is cleared in other-app builds, and in the
                // default build only when the interstitial is closed.
                PreferenceUtil.setBoolean(this, "hot_start_interstitial_ad_show", false);
            }
            if (OtherAppAdHelper.isOtherApp()) {
                OtherAppAdHelper.getInstance().resetInterstitialAdLoading("home background");
                OtherAppAdHelper.getInstance().clearAllPageReturnStates("home background");
                OtherAppAdHelper.getInstance().deviceListInterstitialAdShowing(false);
            } else {
                AdHelper.getInstance().resetInterstitialAdLoading();
                AdHelper.getInstance().deviceListInterstitialAdShowing(false);
            }
            AdHelper.getInstance().hotAdShowing(false);
            loadAdConfig();
            AdHelper.getInstance().loadHotScreenAdDirect(activity, false);
            if (OtherAppAdHelper.isOtherApp()) {
                OtherAppAdHelper.getInstance().preLoadInterstitialAd(activity, "STATUS_BACKGROUND");
            }else{
                AdHelper.getInstance().preLoadInterstitialAd(activity, "STATUS_BACKGROUND");
            }
        } else if (newState == 2&&AdHelper.getInstance().isHotSplashEnable(activity) ) {
            // 2：回到前台
            HotStartAdActivity.showHotStartAd();
        }
        DeviceListFragment deviceListFragment = this.deviceListFragment;
        if (deviceListFragment != null) {
            deviceListFragment.onStatusChange(activity, oldState, newState);
        }
        if(homeFragment != null){
            homeFragment.onHomeAppStatus(activity, oldState, newState);
        }
    };

    /**
     * Every registered action reloads the list with a forced refresh; the result and any error are
     * discarded. add_device also cancels popups, drops in-flight requests and resets the ad
     * priority. It then targets the next revision: at revision 7, startupRevision becomes 8, and a
     * settled state at revision 8 triggers a new launch popup.
     */
    public final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("add_device".equals(intent.getAction())) {
                cancelPendingPopup();
                disposables.clear();
                homeAdPriority.reset();
                startupRevision = viewModel.getState().getValue().getListRevision() + 1L;
            }
            viewModel.getDeviceList(true).subscribe(ignored -> {
            }, ignored -> {
            });
        }
    };
    /**
     * Identity object registered with FeatureFlutterNavigator. isDeviceListProviderOwner checks
     * that this instance is the current provider, so when two home instances exist only the latest
     * registered one acts.
     */
    public final Object providerToken = new Object();
    public View bottomTabsView;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Drops a feedback-button message left queued on the handler before setup runs.
        delayHandler.removeMessages(EVENT_CLOSE_AD_DELAY);
        super.onCreate(savedInstanceState);
        // The restored dialog flag is also marked as paused. onResume then treats the dialog as
        // finished and completes the upgrade step. A check is pending only when neither the
        // upgrade is complete nor its dialog showing.
        upgradeComplete = savedInstanceState != null && savedInstanceState.getBoolean("native_upgrade_complete", false);
        upgradeDialogPaused = upgradeDialogShowing = savedInstanceState != null && savedInstanceState.getBoolean("native_upgrade_dialog", false);
        upgradeCheckPending = !upgradeComplete && !upgradeDialogShowing;
        restoredFromState = savedInstanceState != null;
        viewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
        // The ad gate must match the snapshot before any code that reads AdStartupGate.isEnabled
        // runs.
        AdStartupGate.setEnabled(viewModel.getCurrent().getSnapshot().getAdvertisingEnabled());
        viewModel.startRuntime(getApplicationContext());
        accountScope = viewModel.getState().getValue().getSnapshot().getAccountScope();
        // A saved popup request counts only for the same account scope, so a different account
        // asks for a new launch popup.
        popupRequested = savedInstanceState != null
                && accountScope.equals(savedInstanceState.getString("home_ad_scope"))
                && savedInstanceState.getBoolean("home_popup_requested", false);
        if (popupRequested) {
            homeAdPriority.restoreInterstitialPermission(savedInstanceState.getBoolean("home_interstitial_allowed", false));
        }
        // Registering before observing lets onStateChanged's ownership checks pass on the first
        // delivery.
        FeatureFlutterNavigator.registerChatDeviceListProvider(providerToken, viewModel);
        viewModel.getState().observe(this, this::onStateChanged);
        // Failure of the first shared load is only logged. The list can still arrive later through
        // deviceReceiver or fragment refreshes.
        initialLoadDisposable = viewModel.ensureLoaded().subscribe(ignored -> {
        }, e -> TGLog.e(LOG_TAG, "Initial shared device request failed", e));
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleHomeBackPressed();
            }
        });

        TGLog.i(LOG_TAG, "onCreate: list activity show ------------------------------");
        String lastChannel = LoginHelper.getLastLoginChannel();
        String username = PreferenceUtil.getString(this, "pre_username");
        int userId = PreferenceUtil.getInt(this, "pre_user_id");
        CameraHub.getInstance().setUserId(userId);
        TGLog.i(LOG_TAG, "onCreate: login channel " + lastChannel);
        TGLog.i(LOG_TAG, "onCreate: login account " + username);
        TGLog.i(LOG_TAG, "onCreate: login userId " + userId);

        StatusBarUtil.setStatusBarTransparent(this);
        hideActionBar();

        initView();
        int brirolinGlobalHomePageStyle = getHomeLayoutStyle();
        // Example: a style of 1, any other package and no hide extra picks the tabbed layout.
        // Style 1 with the hide extra set picks the single-page layout.
        chatTabEnabled = brirolinGlobalHomePageStyle == BRIROLIN_GLOBAL_HOME_CHAT_STYLE
                && isChatTabEnabledForPackage(getPackageName())
                && !getIntent().getBooleanExtra(EXTRA_HIDE_CHAT_TAB, false);
        setContentView(chatTabEnabled ? R.layout.activity_device_list_home : R.layout.activity_brirolin_home_container);
        TGLog.i(LOG_TAG, "home startup: Activity created " + SystemClock.elapsedRealtime());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int apiLevel = Build.VERSION.SDK_INT;
        Window window = getWindow();
        window.setNavigationBarColor(Color.WHITE);
        if (apiLevel >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(true);
        }
        NavigationBarUtils.showNavigationBar(this);
        // The bottom inset goes on the root of whichever layout was chosen.
        NavigationBarUtils.applyThreeButtonBottomInset(this,
                findViewById(chatTabEnabled ? R.id.device_home_root : R.id.child_container));
        // Only the single-page layout lacks the interstitial overlay, so it is inflated into the
        // content view here. The lookups below then work for both layouts.
        if (!chatTabEnabled) {
            getLayoutInflater().inflate(R.layout.layout_home_interstitial, (ViewGroup) findViewById(android.R.id.content), true);
        }
        homeInterstitialOverlay = findViewById(R.id.home_interstitial_overlay);
        interstitialContainer = findViewById(R.id.home_interstitial_container);
        interstitialLogo = findViewById(R.id.home_interstitial_logo);
        // Only the tabbed layout owns banner views. The single-page layout gets them from the
        // device fragment in attachNativeHomeAdvertising.
        if (chatTabEnabled) {
            bannerParent = findViewById(R.id.home_sdk_banner_parent);
            bannerContainer = findViewById(R.id.home_sdk_banner_container);
        }
        // Restored fragments must be picked up before any show call, so they are reused instead of
        // being added a second time.
        restoreFragmentRefs();
        // The side drawer's Mine page is hidden while the drawer is shut and shown as it opens, as the tabbed home's
        // Mine tab is, so that its onHiddenChanged asks for its native ad each time the page is shown.
        Fragment mine = getSupportFragmentManager().findFragmentById(R.id.home_mine_drawer);
        // Hidden only on first creation, because a restored FragmentManager keeps the hidden state
        // itself. onDrawerSlide commits a show only while the page is hidden, so repeated slide
        // events do not commit again.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().hide(mine).commitNow();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                if (mine.isHidden()) getSupportFragmentManager().beginTransaction().show(mine).commitNowAllowingStateLoss();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                getSupportFragmentManager().beginTransaction().hide(mine).commitNowAllowingStateLoss();
            }
        });
        // In the tabbed layout, advertising waits until the native tab is drawn or the Flutter
        // first frame appears. The single-page layout enters the device tab and enables
        // advertising at once.
        if (chatTabEnabled) {
            bindTabViews(savedInstanceState);
        } else {
            viewModel.enterDeviceTab();
            enableAdvertisingAndLoad();
            showHomeFragment(brirolinGlobalHomePageStyle);
        }

        { // 注册 deviceReceiver
            IntentFilter filter = new IntentFilter();
            filter.addAction("add_device");
            filter.addAction("unbind");
            filter.addAction("device_status");
            filter.addAction("INTENT_action_device_share");
            filter.addAction(ACTION_UPDATE_LIST);
            // From API 33 a receiver registered at runtime must declare its export state, and
            // these actions are internal.
            if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(deviceReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(deviceReceiver, filter);
            }
        }

        AppStatusObserver.getInstance().registerListener(appStatusListener);
        viewModel.getStartupSync().getFullDevices().observe(this, this::onFullDevicesChanged);
        viewModel.getStartupSync().getMissedCalls().observe(this, this::onMissedCallsChanged);

        // Makes the first processPendingActions after resume handle push extras carried by the
        // launch intent.
        pendingIntent = true;
        EventBus.getDefault().register(this);

        MultiVersionHelper.finishLoginActivity();

        DeviceAddSoundConstants.downloadAllAudio(this);

        // Any throwable from size reporting is swallowed so it cannot stop startup. The size is
        // narrowed to int for the report.
        try {
            long logDirSize = XLogProxy.getLogDirSize(this);
            BrirolinBizEventReport.reportValue(this, BrirolinBizStatisticsConstants.App_Log_Dir_Size_KB, (int) logDirSize);
            TGLog.i(LOG_TAG, "onCreate: log-dir-size = " + logDirSize);
        } catch (Throwable ignored) {
        }

        HttpInterceptNotification.showNotification(this);
        try{
            int user_Id = PreferenceUtil.getInt(this, "pre_user_id");
            boolean agreeProtocol = UserProtocolHelper.isAgreeProtocol(this);
            // Push binding is requested only when the user agreed to the protocol and a positive
            // user id is stored.
            if (agreeProtocol && user_Id > 0) {
                MessagePush.INSTANCE.requireBinding(
                        TGApplicationBase.getApplicationContext(),
                        ret -> TGLog.i(LOG_TAG,
                                "[onCreate][message-push-binding] ret = " + ret));
            } else {
                TGLog.i(LOG_TAG,
                        "[onCreate][message-push-binding] skipped: not agreed or not logged in");
            }
            
        }catch (Exception e){
            TGLog.i(LOG_TAG, "Exception e = " + e.getMessage());
        }

        logNotificationChannels();
        openNotificationSettings();
    }

    /**
     * When false, handleHomeBackPressed sends the task back on the first press and clears
     * CameraHub.
     */
    public boolean requiresDoubleBackToExit() {
        return true;
    }

    public void openNotificationSettings() {

    }

    @Override
    public void initView() {
        // 初始化View
    }

    @Override
    public boolean isChatBackEnabled() {
        return isHomeChatVisible()
                && (homeInterstitialOverlay == null || homeInterstitialOverlay.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onChatPageReturned(long navigationId, String routeName, String routeArguments) {
        if (!isHomeChatVisible() || !PAGE_CHAT_DEVICE_LIST.equals(routeName) || navigationId < 0L) {
            return;
        }
        requestFlutterInterstitial("Flutter 业务页面返回列表", false, navigationId);
    }

    @Override
    public void onFlutterUiDisplayed() {
        flutterFirstFrame = true;
        TGLog.i(LOG_TAG, "home startup: Flutter first frame " + SystemClock.elapsedRealtime());
        if (isHomeChatVisible()) {
            removeChatLaunchCover();
            if (FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)) {
                FeatureFlutterNavigator.onChatPageShown(this);
            }
            postChatVisibleCheck();
        }
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
        flutterFirstFrame = false;
    }

    @Override
    public void onDestroy() {
        chatSessionId++;
        chatLoadPending = false;
        dismissLoadingDialog();
        accountEpoch++;
        homeAdPriority.reset();
        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(deviceReceiver);
        EventBus.getDefault().unregister(this);
        notificationDisposables.dispose();
        if (notificationDialog != null) notificationDialog.dismiss();
        AppStatusObserver.getInstance().unregisterListener(appStatusListener);
        if (keyboardLayoutListener != null) {
            findViewById(R.id.device_home_root).getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (missedCallDialog != null) {
            missedCallDialog.dismiss();
        }
        if (initialLoadDisposable != null) {
            initialLoadDisposable.dispose();
        }
        if (FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)
                && viewModel.getCurrent().getSnapshot().getAdvertisingEnabled()) {
            AdHelper.getInstance().releaseHomeBanner(this);
            if (OtherAppAdHelper.isOtherApp()) {
                OtherAppAdHelper.getInstance().clearDeviceListPageReturnState("home destroyed");
                OtherAppAdHelper.getInstance().closeInterstitialAdvert();
                OtherAppAdHelper.getInstance().detachHomeInterstitialActivity(this);
                AdHelper.getInstance().detachHomeInterstitialActivity(this);
            } else {
                AdHelper.getInstance().closeInterstitialAdvert();
                AdHelper.getInstance().detachHomeInterstitialActivity(this);
            }
        }
        FeatureFlutterNavigator.unregisterChatDeviceListProvider(providerToken);
        super.onDestroy();
    }

    /**
     * Fires after the configured feedback-button delay. The interstitialShowCount check lets only
     * the first trigger per ad place the feedback button; adClose sets the count back to 0.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_CLOSE_AD_DELAY) {
                if (interstitialShowCount == 0) {
                    interstitialShowCount = interstitialShowCount + 1;
                    triggerInterstitialAd();
                }
            }
        }
    };



    public static final int EVENT_CLOSE_AD_DELAY = 3;
    /**
     * 0 means no placement attempt for the current ad. 1 means the first attempt ran. 2 means
     * retrieveDecorView found no window and retried once, so the next miss falls back to a button
     * with no parent.
     */
    public int interstitialShowCount = 0;

    // 广告监听
    public final AdShowListener adShowListener = new AdShowListener() {
        @Override
        public void adShow(@Nullable AdInfo adInfo) {
            currentAdInfo = adInfo;
            delayHandler.removeMessages(EVENT_CLOSE_AD_DELAY);
            resetAdLoading("listener adShow");

            if(AdGlobalConfig.getInstance().getTgAdBean() != null && AdGlobalConfig.getInstance().getTgAdBean().feedbackBtnShow("device_list_interstitial")){
                TGThreadPool.executeOnUiThread(this::onInterstitialShowStart);
            }
        }

        @Override
        public void adClose() {
            TGLog.i(LOG_TAG, "adClose: interstitial ad close, remove floating button");
            interstitialShowCount = 0;
            if(homeInterstitialOverlay != null) {
                homeInterstitialOverlay.setVisibility(View.GONE);
            }
            removeAdFeedbackView();

            resetAdLoading("listener adClose");
            mainHandler.post(() -> openPendingPopupPage());
        }

        @Override
        public void onAdShowing() {
            resetAdLoading("listener onAdShowing");

            if(AdGlobalConfig.getInstance().getTgAdBean() != null && AdGlobalConfig.getInstance().getTgAdBean().feedbackBtnShow("device_list_interstitial")) {
                int time = AdGlobalConfig.getInstance().getTgAdBean().showFeedbackBtnDelayTime("device_list_interstitial");
                // 延时展示反馈按钮
                delayHandler.sendEmptyMessageDelayed(EVENT_CLOSE_AD_DELAY, time);
            }
        }

        @Override
        public void onAdLoadFail() {
            if(homeInterstitialOverlay != null) {
                homeInterstitialOverlay.setVisibility(View.GONE);
            }
            resetAdLoading("listener onAdLoadFail");
        }

        public final void onInterstitialShowStart(){
            TGLog.i(LOG_TAG, "adShow: interstitial ad show startCallShowCount: " + interstitialShowCount);
            if (interstitialShowCount == 0) {
                interstitialShowCount = interstitialShowCount + 1;
                triggerInterstitialAd();
            }
        }
    };

    public AdInfo currentAdInfo;

    public AdShowListener getInterstitialAdShowListener() {
        return adShowListener;
    }

    public DeviceListViewModel getDeviceListViewModel() {
        return viewModel;
    }


    public ViewGroup getHomeInterstitialOverlay() {
        return homeInterstitialOverlay;
    }

    public ViewGroup getHomeInterstitialContainer() {
        return interstitialContainer;
    }

    public ViewGroup getHomeInterstitialLogo() {
        return interstitialLogo;
    }

    public void removeChatLaunchCover() {
        if (launchCover != null) launchCover.setVisibility(View.GONE);
    }

    /**
     * The home counts as foreground only when resumed and when the application's current activity
     * is this instance. Another activity on top makes it false even during a brief resume.
     */
    public boolean isHomeForeground() {
        return !isFinishing() && !isDestroyed()
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                && TGApplicationBase.getInstance().getCurrentActivity() == this;
    }



    @Override
    public void onResume() {
        super.onResume();
        attachAdActivity();
        // True on every resume except the first after recreation. applyDeviceListState consumes it
        // to run the return-to-home popup or interstitial flow.
        returningFromChat = !restoredFromState;
        restoredFromState = false;
        // A resume that follows a pause while the upgrade dialog was showing ends the upgrade
        // step. Both dialog flags are cleared, upgradeComplete is set, and the ad priority gate is
        // released.
        if (upgradeDialogShowing && upgradeDialogPaused) {
            upgradeDialogShowing = false;
            upgradeDialogPaused = false;
            upgradeComplete = true;
            homeAdPriority.finishUpgrade();
        }
        if (AdStartupGate.isEnabled()) {
            AdHelper.getInstance().showBannerAd(AdHelper.getInstance().isHomeBannerEnabled());
        }
        viewModel.getStartupSync().resume();
        AppUpgradeManager.checkPendingInstallFileIfNeeded();
        if (AdStartupGate.isEnabled() && OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper.getInstance().setDeviceListPageVisible(true, "home resumed");
        }
        // With an intent still pending, the door-lock call check is skipped; onPostResume handles
        // the intent first.
        if (!pendingIntent) {
            DoorLockLaunchHelper.checkIfExistNewCall(this);
        }
        // Restarts chat preparation after a stop or a failed attempt. It is skipped while a
        // preparation is already running.
        if (isHomeChatVisible() && !chatPreparing) {
            prepareFlutterChat();
        }

    }

    @Override
    public void onStart() {
        // Re-registering lets this instance reclaim provider ownership from another home instance.
        // The ad gate is then synced to the snapshot.
        if (viewModel != null) {
            FeatureFlutterNavigator.registerChatDeviceListProvider(providerToken, viewModel);
        }
        AdStartupGate.setEnabled(viewModel.getCurrent().getSnapshot().getAdvertisingEnabled());
        super.onStart();
    }

    @Override
    public void onStop() {
        // A native tab load still pending is invalidated, so its queued showNativeHomeTab exits.
        // onPostResume later restarts the switch.
        if (chatLoadPending) chatSessionId++;
        dismissLoadingDialog();
        clearBackExitState();
        if (FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)
                && AdStartupGate.isEnabled()
                && OtherAppAdHelper.isOtherApp()
                && !isFinishing()) {
            OtherAppAdHelper.getInstance().onDeviceListPageHidden(
                    !isHomeChatVisible(),
                    homeInterstitialOverlay != null && homeInterstitialOverlay.getVisibility() == View.VISIBLE);
            OtherAppAdHelper.getInstance().setDeviceListPageVisible(false, "home stopped");
        }
        if (isHomeChatVisible()) FeatureFlutterNavigator.onChatPageHidden(this);
        if (FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)
                && AdStartupGate.isEnabled()) {
            AdHelper.getInstance().showBannerAd(false);
        }
        super.onStop();
    }

    public final void attachAdActivity() {
        // Does nothing while advertising is off in the snapshot. adAttached tells resetHomeSession
        // whether an interstitial may need closing.
        if (!viewModel.getCurrent().getSnapshot().getAdvertisingEnabled()) {
            return;
        }
        adAttached = true;
        if (OtherAppAdHelper.isOtherApp()) {
            AdHelper.getInstance().attachCommonAdActivity(this);
            OtherAppAdHelper.getInstance().attachActivity(this);
            OtherAppAdHelper.getInstance().addShowListener(adShowListener);
        } else {
            AdHelper.getInstance().attachActivity(this);
            AdHelper.getInstance().addShowListener(adShowListener);
        }
    }

    public void handleHomeBackPressed() {
        // Back handling in priority order: close a visible interstitial, let the native pages
        // consume back, then apply the exit rule. Example: a press at 10000 ms stores the time and
        // shows a toast. One at 11500 ms is within 2000 ms and sends the task back. One at 12500
        // ms would instead start a new first press.
        if (homeInterstitialOverlay != null
                && homeInterstitialOverlay.getVisibility() == View.VISIBLE) {
            if (OtherAppAdHelper.isOtherApp()) {
                OtherAppAdHelper.getInstance().closeInterstitialAdvert();
            } else {
                AdHelper.getInstance().closeInterstitialAdvert();
            }
            return;
        }
        if (!isHomeChatVisible() && deviceListFragment != null
                && deviceListFragment.consumeNativeBackPressed()) {
            clearBackExitState();
            return;
        }
        if (!isHomeChatVisible() && homeFragment != null
                && homeFragment.consumeNativeBackPressed()) {
            clearBackExitState();
            return;
        }
        if (!requiresDoubleBackToExit()) {
            moveTaskToBack(true);
            CameraHub.getInstance().removeAll();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastBackPressTime >= 0L && now - lastBackPressTime < 2000L) {
            clearBackExitState();
            moveTaskToBack(true);  // 第二次按下，退到后台
            return;
        }
        lastBackPressTime = now;
        if (exitToast == null) {
            exitToast = Toast.makeText(
                    this,
                    com.welveto.custom.R.string.text_press_again_to_exit,
                    Toast.LENGTH_SHORT
            );
        }
        exitToast.show();
    }

    @Override
    public void onRestart() {
        TGLog.i("SplashAdvertLog", "onRestart ");
        super.onRestart();

        TGLog.i(LOG_TAG, "onRestart: Removing device WiFi binding");
        BizWiFiUtil.removeDeviceWifi();

        // With neither native fragment created, as on a tabbed home still on chat, the loaded
        // device pages are refreshed through the view model.
        if (homeFragment == null && deviceListFragment == null) {
            viewModel.refreshLoadedDevicePages();
        }
        if (homeFragment != null) homeFragment.onActivityRestart();
        if (deviceListFragment != null) deviceListFragment.onActivityRestart();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_DEVICE_HOME_TAB, homeTab);
        outState.putString("home_ad_scope", accountScope);
        outState.putBoolean("native_upgrade_complete", upgradeComplete);
        outState.putBoolean("home_interstitial_allowed", homeAdPriority.getCanShowInterstitial());
        outState.putBoolean("native_upgrade_dialog", upgradeDialogShowing);
        // The popup flag is saved as true only when no request is in flight and no popup is
        // pending. A recreated activity then asks again instead of treating an unfinished request
        // as done.
        outState.putBoolean("home_popup_requested", popupRequested && !homeAdPriority.getRequestInFlight() && !homeAdPriority.getPopupPending());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        if (upgradeDialogShowing) upgradeDialogPaused = true;
        super.onPause();
    }

    // 重写 Activity 的 onPostResume 方法
    @Override
    public void onPostResume() {
        super.onPostResume();
        // The device tab was chosen but its load was cancelled, for example by onStop, and no
        // loading dialog shows. homeTab is set back to -1 so switchHomeTab runs again.
        if (chatTabEnabled && chatLoadPending && homeTab == TAB_DEVICE
                && (loadingDialog == null || !loadingDialog.isShowing())) {
            homeTab = -1;
            switchHomeTab(TAB_DEVICE);
        }
        // With the chat frame shown but advertising still off, the check that enables ads is
        // queued again.
        if (isHomeChatVisible() && flutterFirstFrame
                && !viewModel.getCurrent().getSnapshot().getAdvertisingEnabled()) {
            postChatVisibleCheck();
        }
        processPendingActions();
        // The notification prompt comes only after the upgrade step, and only on the device tab.
        if (upgradeComplete && isDeviceTabVisible()) {
            showNotificationDialog();
        }
        applyDeviceListState(viewModel.getState().getValue());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TGLog.i(LOG_TAG, "onActivityResult requestCode = " + requestCode);
        if (deviceListFragment != null) {
            deviceListFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
        // A result code of 10 from any request triggers the location permission check.
        if (resultCode == 10) {
            new PermissionUtil(this).checkPermissionFirst(null, null, true, null, null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePush(MessagePushEvent messagePushEvent) {
        if (!FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)) return;
        setIntent(messagePushEvent.getIntent());
        pendingIntent = true;
        processPendingActions();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingIntent = true;
        processPendingActions();
        TGLog.d("DevceListActivity onNewIntent " + intent.getExtras());
        TGLog.i(LOG_TAG, "[onNewIntent] intent = " + intent);
        TGLog.i(LOG_TAG, "[onNewIntent] intent.extras = " + intent.getExtras());
    }

    public void setCustomerServiceVisible(boolean enabled) {
        // bottomTabsView exists only in the tabbed layout; otherwise the call does nothing.
        if (bottomTabsView != null) {
            bottomTabsView.findViewById(R.id.bottom_tab_second_root).setVisibility(
                    enabled ? View.VISIBLE : View.GONE
            );
        }
    }

    public boolean isHomeChatVisible() {
        return chatTabEnabled && homeTab == TAB_CHAT;
    }

    public boolean ownsHomeTabs() {
        return chatTabEnabled;
    }

    /**
     * Invalidates the chat session, removes the Flutter fragment, and hides the container and
     * cover. resetHomeSession then runs and the ad gate turns off, so no ad work continues for the
     * old account.
     */
    public void detachChatForLogout() {
        chatSessionId++;
        chatLoadPending = false;
        dismissLoadingDialog();
        chatPreparing = false;
        FeatureFlutterNavigator.removeChatFragment(getSupportFragmentManager());
        if (flutterContainer != null) {
            flutterContainer.setVisibility(View.GONE);
        }
        removeChatLaunchCover();
        resetHomeSession();
        AdStartupGate.setEnabled(false);
    }

    /**
     * The scope and epoch at request time travel with the callback. onHomeAdConfigLoaded drops the
     * result if the session has changed.
     */
    public void refreshHomeAdConfig() {
        if (!AdStartupGate.isEnabled()) return;
        final String scope = accountScope;
        final long epoch = accountEpoch;
        TGGlobalConfigHelper.getInstance().getGlobalConfigFromServer(
                tgAdBean -> runOnUiThread(() -> onHomeAdConfigLoaded(scope, epoch, tgAdBean))
        );
    }

    public final void onHomeAdConfigLoaded(String scope, long epoch, TGAdBean tgAdBean) {
        if (!isSessionCurrent(scope, epoch)) {
            return;
        }
        // The bean is stored before requestHomeBanner, which returns while homeAdBean is null.
        homeAdBean = tgAdBean;
        AdHelper.getInstance().setAd(tgAdBean);
        loadAdConfig();
        DeviceListFragment page = getDeviceListPage();
        if (page != null) {
            page.onHomeAdConfigChanged(tgAdBean);
        }
        requestHomeBanner();
    }

    public final void processPushIntent(Intent intent) {
        if (intent == null) return;
        // Every extra is copied into JSON, and a message_type_google value replaces message_type.
        // When a type is present the notification page opens and both type extras are removed, so
        // a later call on the same intent does not open it again.
        Bundle extras = intent.getExtras();
        JSONObject payload = null;
        if (extras != null) {
            payload = new JSONObject();
            for (String key : extras.keySet()) payload.put(key, extras.get(key));
            if (payload.containsKey("message_type_google")) {
                payload.put("message_type", payload.get("message_type_google"));
            }
            PushEventBean eventBean = payload.toJavaObject(PushEventBean.class);
            if (eventBean != null && !TextUtils.isEmpty(eventBean.message_type)) {
                BrirolinMessageReceiver.openNotificationActivity(
                        this, eventBean, null, true, payload.toJSONString());
                intent.removeExtra("message_type");
                intent.removeExtra("message_type_google");
            }
        }
        String notificationUid = intent.getStringExtra(EXT_NOTIFICATION_UUID);
        // The uuid extra is removed before the query so it is handled once. The device page opens
        // only if the activity is alive and the chat account scope still matches the one captured
        // here.
        if (!TextUtils.isEmpty(notificationUid)) {
            intent.removeExtra(EXT_NOTIFICATION_UUID);
            final String scope = FeatureFlutterEngineManager.INSTANCE.currentChatAccountScope(this);
            notificationDisposables.add(DeviceQuery.INSTANCE.querySingleFull(notificationUid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                if (!isFinishing() && !isDestroyed()
                                        && scope.equals(FeatureFlutterEngineManager.INSTANCE.currentChatAccountScope(this))
                                        && response.isSuccess && response.content != null) {
                                    DeviceHelper.openDeviceHomePage(this, 1, (DeviceItem) response.content,
                                            viewModel.getStartupSync().getFullDevices().getValue());
                                }
                            },
                            e -> TGLog.e(LOG_TAG, "Notification device query failed", e)));
        }

        // A positive id opens the 4G service reminder once. The extra is removed first, and a
        // missing extra defaults to 0 and is skipped.
        long addDeviceSucceedID = intent.getLongExtra("ext_add_device_succeed_ID", 0);
        if (addDeviceSucceedID > 0) {
            intent.removeExtra("ext_add_device_succeed_ID");
            Buy4GServiceReminderActivity.launch(this, addDeviceSucceedID,
                    intent.getStringExtra("device_type"),
                    intent.getStringExtra("device_uuid"));
        }
    }

    public final void switchHomeTab(int target) {
        // No switch happens in the single-page layout, while finishing, after state is saved, or
        // when the tab is already selected.
        if (!chatTabEnabled || isFinishing() || getSupportFragmentManager().isStateSaved()
                || homeTab == target) {
            return;
        }

        long clickTime = SystemClock.uptimeMillis();
        homeTab = target;
        returningFromChat = false;
        bottomTabsView.setVisibility(View.VISIBLE);
        // Switching to the device tab starts a new session, so chat callbacks already queued are
        // dropped. chatPreparing is cleared so a later return to chat can prepare again.
        if (target == TAB_DEVICE) {
            long sessionId = ++chatSessionId;
            chatPreparing = false;
            showChatWithLoading(sessionId, clickTime);
        } else {
            chatLoadPending = false;
            dismissLoadingDialog();
            // For chat, native home fragments are hidden and capped at STARTED, which pauses them.
            // The launch cover stays up until a Flutter frame is shown.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DeviceListFragment || fragment instanceof HomeFragment) {
                    transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                }
            }
            transaction.commitNow();
            childContainer.setVisibility(View.GONE);
            flutterContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            if (!flutterFirstFrame) {
                launchCover.setVisibility(View.VISIBLE);
            }
            prepareFlutterChat();
        }
        // The selected tab gets the pressed color and icon, and the other tab the default ones.
        int selectedColor = getResources().getColor(com.welveto.custom.R.color.global_menu_press_color);
        int normalColor = getResources().getColor(com.welveto.custom.R.color.global_menu_default_color);
        TextView chatText = bottomTabsView.findViewById(R.id.bottom_tab_chat_text);
        TextView homeText = bottomTabsView.findViewById(R.id.bottom_tab_home_text);
        ImageView chatIcon = bottomTabsView.findViewById(R.id.bottom_tab_chat_icon);
        ImageView homeIcon = bottomTabsView.findViewById(R.id.bottom_tab_home_icon);
        chatText.setTextColor(target == TAB_CHAT ? selectedColor : normalColor);
        homeText.setTextColor(target == TAB_DEVICE ? selectedColor : normalColor);
        chatIcon.setImageResource(target == TAB_CHAT
                ? com.welveto.custom.R.drawable.ic_home_chat_press
                : com.welveto.custom.R.drawable.ic_home_chat_);
        homeIcon.setImageResource(target == TAB_DEVICE
                ? com.welveto.custom.R.drawable.ic_home_device_press
                : com.welveto.custom.R.drawable.ic_home_device_);

    }

    public int getHomeLayoutStyle() {
        return getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_home_page_style);
    }

    public final void logNotificationChannels() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotificationChannel channel : manager.getNotificationChannels()) {
               TGLog.i(LOG_TAG,"NotificationChannel channel: "+channel.getId()+" name:"+channel.getName()+" "+channel.getDescription()+" "+channel.getGroup());

            }
        }

    }

    /**
     * Places the ad feedback button over a window. When no parent is given it uses the activity's
     * decor view. A width or height of 0 falls back to the screen size.
     */
    public final void addOverlayButton(Activity activity,View buttonParent) {
        TGLog.i(LOG_TAG, "addOverlayButton: start adding overlay button, activity = " + activity + ", buttonParent = " + buttonParent);
        if (buttonParent == null&&activity!=null) {
            buttonParent = activity.getWindow().getDecorView();
        }
        TGLog.i(LOG_TAG, "adShow: decorView = " + buttonParent);
        TGLog.i(LOG_TAG, "addOverlayButton: decorView = " + buttonParent + ", class = " + (buttonParent != null ? buttonParent.getClass().getSimpleName() : "null"));
        // 创建自定义反馈View
        mAdFeedbackView = new AdFeedbackView(this);
        mAdFeedbackView.setAdFeedbackViewListener(currentAdInfo, () -> onAdFeedbackClosed());
        // 设置布局参数为WRAP_CONTENT，防止拉伸
        int width = buttonParent == null ? 0 : buttonParent.getMeasuredWidth();
        if(width == 0){
            width = buttonParent == null ? 0 : buttonParent.getWidth();
        }
        int height = buttonParent == null ? 0 : buttonParent.getMeasuredHeight();
        if(height == 0){
            height = buttonParent == null ? 0 : buttonParent.getHeight();
        }
        TGLog.i(LOG_TAG, "addOverlayButton: decorView width = " + width + ", height = " + height);
        int screenWidth = AppUtil.getScreenWidth(this);
        int screenHeight = AppUtil.getScreenHeight(this);
        width = width == 0 ? screenWidth : width;
        height = height == 0 ? screenHeight : height;
        TGLog.i(LOG_TAG, "addOverlayButton: decorView width = " + width + ", height = " + height + ", screen width = " + screenWidth + ", screen height = " + screenHeight);
        // 判断高度，在头部距离顶部80dp的位置
        if(height < screenHeight - DimenUtil.dp2px(this, 80.0F)){
            //布局外面
            TGLog.i(LOG_TAG, "addOverlayButton: 布局外面 activity = " + activity + "buttonParent = " + buttonParent);
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START|Gravity.TOP;
        layoutParams.topMargin = ((height) - screenHeight)/2 + DimenUtil.dp2px(this, 100.0F);
        layoutParams.leftMargin = ((width) - screenWidth)/2;
        // The view is attached only when the parent is a ViewGroup.
        if (buttonParent instanceof ViewGroup) {
            ((ViewGroup) buttonParent).addView(mAdFeedbackView, layoutParams);
        }
    }

    public final void removeAdFeedbackView() {
        // The field is cleared only after the view is removed from its parent. Exceptions are
        // logged and not thrown.
        try{
            if (mAdFeedbackView != null) {
                ViewGroup parent = (ViewGroup) mAdFeedbackView.getParent();
                if (parent != null) {
                    parent.removeView(mAdFeedbackView);
                    mAdFeedbackView = null;
                }
            }
            TGLog.e("TGAdvertLogDeviceListActivityTAG", "onAdFeedbackClick: removeAllViews= ");
        } catch (Exception e) {
            TGLog.e("TGAdvertLogDeviceListActivityTAG", "onAdFeedbackClick: onAdFeedbackClick: Exception = " + e.getMessage());
        }
    }

    /**
     * Closing the feedback view also closes the interstitial. If the top activity is not an app
     * activity as judged by isTGActivity, it is finished with no transition.
     */
    public final void onAdFeedbackClosed() {
        // 关闭反馈页面
        TGLog.e("TGAdvertLogDeviceListActivityTAG", "setAdFeedbackViewListener = ");
        removeAdFeedbackView();
        if (OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper.getInstance().closeInterstitialAdvert();
        } else {
            AdHelper.getInstance().closeInterstitialAdvert();
        }
        if (!HotStartAdActivity.isTGActivity(
                ActivityUtils.getTopActivity())) {
            TGLog.e("TGAdvertLogDeviceListActivityTAG", "onAdFeedbackClick: is DeviceListActivity = false");
            ActivityUtils.getTopActivity().finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs 500 ms after triggerInterstitialAd chose a page. If that page is still current the
     * button goes on its window; otherwise the window list is scanned.
     */
    public final void retryOverlayForActivity(Activity activity) {
        Activity currentActivity3 = TGApplicationBase.getInstance().getCurrentActivity();
        TGLog.i(LOG_TAG, "adShow activity3 == activity3 = " + currentActivity3);
        if (currentActivity3 == activity) {
            TGLog.i(LOG_TAG, "adShow activity3 == activity2 : decorView = " + activity.getWindow().getDecorView());
            addOverlayButton(activity,null);
        } else {
            TGLog.i(LOG_TAG, "adShow: current activity is not the same as activity3 = " + currentActivity3 + " activity2, = " + activity);
            retrieveDecorView();
        }
    }

    /**
     * Chooses the window for the feedback button. A finishing current activity, the hot-start,
     * camera, message and web pages get no button. When this home is current, the most recently
     * created activity decides: a live web page is skipped, a live other page is retried after 500
     * ms, and a finishing, missing or home page leads to a window scan. Any other activity gets
     * the button directly.
     */
    public final void triggerInterstitialAd() {
        TGLog.i(LOG_TAG, "adShow: interstitial ad show");
        Activity activity2 = TGApplicationBase.getInstance().getCurrentActivity();
        TGLog.i(LOG_TAG, "adShow: current activity = " + activity2 + ", class = " + (activity2 != null ? activity2.getClass().getSimpleName() : "null"));
        if (AppUtil.isActivityFinishingOrDestroyed(activity2)){
            TGLog.i(LOG_TAG, "adShow: activity is finishing, return");
        } else if (activity2 instanceof HotStartAdActivity) {
            TGLog.i(LOG_TAG, "adShow: activity is HotStartAdActivity, return");
        } else if (activity2 instanceof CameraViewActivity) {
            TGLog.i(LOG_TAG, "adShow: activity is CameraViewActivity, return");
        } else if (activity2 instanceof MessageActivity) {
            TGLog.i(LOG_TAG, "adShow: activity is MessageActivity, return");
        } else if (activity2 instanceof WebBaseActivity) {
            TGLog.i(LOG_TAG, "adShow: activity is WebBaseActivity, return");
        }else if (activity2 instanceof DeviceListActivity){
            TGLog.i(LOG_TAG, "adShow: activity is DeviceListActivity, cannot add overlay button");
            Activity currentCreateActivity = TGApplicationBase.getInstance().getCurrentCreateActivity();
            TGLog.i(LOG_TAG, "adShow: current create activity = " + currentCreateActivity + ", class = " + (currentCreateActivity != null ? currentCreateActivity.getClass().getSimpleName() : "null"));
            if(currentCreateActivity instanceof WebBaseActivity && !AppUtil.isActivityFinishingOrDestroyed(currentCreateActivity)){
                TGLog.i(LOG_TAG, "adShow: current create activity is WebBaseActivity, return");
            }else if (currentCreateActivity != null && !(currentCreateActivity instanceof DeviceListActivity)) {
                Activity activity2Class = TGApplicationBase.getInstance().getActivity(currentCreateActivity.getClass().getSimpleName());
                TGLog.i(LOG_TAG, "adShow: current create activity2 = " + activity2Class + ", class = " + (activity2Class != null ? activity2Class.getClass().getSimpleName() : "null"));
                if (activity2Class instanceof WebBaseActivity && !AppUtil.isActivityFinishingOrDestroyed(activity2Class)) {
                    TGLog.i(LOG_TAG, "adShow: current create activity2 is WebBaseActivity, return");
                } else {
                    boolean isActivity = AppUtil.isActivityFinishingOrDestroyed(activity2Class);
                    if(isActivity){
                        TGLog.i(LOG_TAG, "adShow: isActivityFinishingOrDestroyed activity2 = " + activity2Class);
                        retrieveDecorView();
                        return;
                    }
                    TGThreadPool.executeOnUiThreadDelayed(() -> retryOverlayForActivity(activity2Class), 500);
                }
            }else{
                TGLog.i(LOG_TAG, "adShow: current activity is null, retrieve DecorView");
                retrieveDecorView();
            }
        }else{
            addOverlayButton(activity2,null);
        }
    }

    /**
     * Reads the window manager's internal root list by reflection and takes each root's view. This
     * activity's decor, the device-list dialog view and the camera or device page decor are
     * skipped. The last remaining ViewGroup receives the button.
     */
    public final void retrieveDecorView(){
        // 当前不是CameraViewActivity或CameraViewActivity时，尝试获取当前设备的DecorView
        TGLog.i(LOG_TAG, "retrieveDecorView: start retrieving DecorView");
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Field field = wm.getClass().getDeclaredField("mGlobal");
            field.setAccessible(true);
            Object mGlobal = field.get(wm);
            Field field2 = mGlobal.getClass().getDeclaredField("mRoots");
            field2.setAccessible(true);
            Collection<?> mRoots = (Collection<?>) Objects.requireNonNull(field2.get(mGlobal));
            List<?> viewRootImpls = new ArrayList<>(mRoots);
            View ourDecor = getWindow().getDecorView();

            // 记录 camera/device 页面的 DecorView
            Activity cameraActivity = TGApplicationBase.getInstance().getActivity(CameraViewActivity.class.getSimpleName());
            if (cameraActivity == null) {
                cameraActivity = TGApplicationBase.getInstance().getActivity(DeviceViewActivity.class.getSimpleName());
            }
            View cameraView = cameraActivity != null ? cameraActivity.getWindow().getDecorView() : null;

            boolean foundParent = false;

            View current = null;
            for (Object viewRootImpl : viewRootImpls) {
                Field viewField = viewRootImpl.getClass().getDeclaredField("mView");
                viewField.setAccessible(true);
                View decorView = (View) viewField.get(viewRootImpl);
                TGLog.i(LOG_TAG, "retrieveDecorView: ViewRootImpl mView = " + decorView + ", class = " + (decorView != null ? decorView.getClass().getSimpleName() : "null"));
                if (decorView instanceof ViewGroup) {
                    if (ourDecor == decorView) {
                        TGLog.i(LOG_TAG, "retrieveDecorView: DecorView found in mViews, adding overlay button to current DecorView");
                        continue;
                    }
                    if(deviceListFragment != null && deviceListFragment.getDialogView() == decorView){
                        TGLog.i(LOG_TAG, "retrieveDecorView: DeviceListFragment dialog view found in mViews, adding overlay button to current DecorView");
                        continue;
                    }
                    if (decorView == cameraView) {
                        TGLog.i(LOG_TAG, "retrieveDecorView: camearDecorView dialog view found in mViews, adding overlay button to current DecorView");
                        continue;
                    }

                    current = decorView;
                    foundParent = true;
                }
            }
            if (foundParent) {
                TGLog.i(LOG_TAG, "retrieveDecorView: DecorView found in mViews, adding overlay button to current DecorView current = " + current + ", class = " + (current != null ? current.getClass().getSimpleName() : "null") + "");
                Context context = current.getContext();
                if(context instanceof Activity){
                    TGLog.i(LOG_TAG, "retrieveDecorView: DecorView found in mViews, current context is Activity, activity = " + context);
                }else{
                    TGLog.i(LOG_TAG, "retrieveDecorView: DecorView found in mViews, current context is not Activity, context = " + context);
                }
                addOverlayButton(this, current);
            } else {
                TGLog.i(LOG_TAG, "retrieveDecorView: DecorView found in mViews, adding overlay button to current DecorView startCallShowCount = " + interstitialShowCount);
                // If nothing is found on the first attempt, the whole trigger is retried once
                // after 1000 ms with the count at 2. A second miss calls addOverlayButton with no
                // parent. Any exception is logged.
                if (interstitialShowCount == 1) {
                    TGThreadPool.executeOnUiThreadDelayed(() -> {
                        interstitialShowCount = 2;
                        triggerInterstitialAd();
                    }, 1000);
                } else {
                    addOverlayButton(null,null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TGLog.i(LOG_TAG, "Error retrieving DecorView: Exception = " + e.getMessage());
        }
        return;
    }
    public final void onMissedCallsChanged(Boolean hasMissed) {
        // A null value counts as no missed call.
        missedCallPending = Boolean.TRUE.equals(hasMissed);
        processPendingActions();
    }

    public final void restoreFragmentRefs() {
        // After recreation this picks up restored fragments. It also removes chat fragments nested
        // inside them, so only the top-level Flutter container hosts chat.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceListFragment) {
                deviceListFragment = (DeviceListFragment) fragment;
            }
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            }
        }
        if (deviceListFragment != null) {
            FeatureFlutterNavigator.removeChatFragment(deviceListFragment.getChildFragmentManager());
        }
        if (homeFragment != null) homeFragment.removeLegacyNestedChat();
    }

    public final DeviceListFragment getDeviceListPage() {
        // In the single-page layout the device list lives inside HomeFragment.
        if (deviceListFragment != null) return deviceListFragment;
        return homeFragment == null ? null : homeFragment.getDeviceListPage();
    }

    public final void processPendingActions() {
        // Pending work runs only while resumed and alive. Each step clears its own flag so it runs
        // once.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The upgrade check starts only when the device tab is actually visible; otherwise it
        // stays pending for a later call.
        if (upgradeCheckPending && isDeviceTabVisible()) {
            startUpgradeCheck();
        }
        if (pendingShareRecognize) {
            pendingShareRecognize = false;
            ShareCodeManager.getInstance().recognize(
                    this, DeviceTypeStorage.readAllDevices(this),
                    true, false, () -> reloadDeviceList());
        }
        if (pendingIntent) {
            pendingIntent = false;
            processPushIntent(getIntent());
        }
        // The missed-call prompt waits while the notification or missed-call dialog shows. The
        // LiveData is reset to false so observers do not trigger it again. It uses the first
        // device that supports calls; with none, nothing shows but the flag is still cleared.
        if (missedCallPending && !isStartupPromptShowing()) {
            missedCallPending = false;
            viewModel.getStartupSync().getMissedCalls().setValue(false);
            List<DeviceItem> devices = viewModel.getStartupSync().getFullDevices().getValue();
            DeviceItem supportCallDevice = (devices == null ? Collections.<DeviceItem>emptyList() : devices)
                    .stream()
                    .filter(DeviceItemHelper::isSupportCalls)
                    .findFirst()
                    .orElse(null);
            if (supportCallDevice != null) {
                TGAlertDialog dialog = new TGAlertDialog(this);
                missedCallDialog = dialog.builder(
                                com.module.appcommon.R.layout.dialog_custom_device_list_notification_missed,
                                true)
                        .setCancelable(false)
                        .setMessage(getString(com.welveto.custom.R.string.door_lock_permission_request_setting_notification_missed))
                        .setPositiveButton(getString(com.welveto.custom.R.string.brirolin_cancel), v -> {
                        })
                        .setNegativeButton(getString(com.welveto.custom.R.string.permission_request_go_settings_2),
                                v -> openDeviceCallSettings(supportCallDevice, v));
                // Dismissing the dialog re-runs applyDeviceListState so the next startup steps,
                // which isStartupPromptShowing held back, can proceed.
                missedCallDialog.setOnDismissListener(d -> {
                    applyDeviceListState(viewModel.getState().getValue());
                });
                missedCallDialog.show();
            }
        }
    }

    public final void reloadDeviceList() {
        viewModel.getDeviceList(true).subscribe(ignored -> {
        }, ignored -> {
        });
    }

    /**
     * Example: chat visible in the default build gives false at once, since only other-app builds
     * allow chat interstitials. On the device tab it needs the upgrade done, no pending popup and
     * the priority's permission. In every case the scope must match the Flutter engine's account.
     */
    public boolean canShowHomeInterstitial() {
        return AdStartupGate.isEnabled()
                && isHomeForeground()
                && (!isHomeChatVisible() || OtherAppAdHelper.isOtherApp())
                && FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)
                && (isHomeChatVisible() ? true : homeAdPriority.canShowOnPage(false, null))
                && (isHomeChatVisible()
                || (isDeviceTabVisible() && upgradeComplete && pendingPopup == null))
                && accountScope.equals(
                FeatureFlutterEngineManager.INSTANCE.currentChatAccountScope(this));
    }

    /**
     * The native tab answers at once. The chat tab asks Flutter for its current route
     * asynchronously, then checks again with the captured session and epoch.
     */
    public void checkHomeInterstitialPage(Consumer<Boolean> callback) {
        if (!canShowHomeInterstitial()) {
            callback.accept(false);
            return;
        }
        if (!isHomeChatVisible()) {
            callback.accept(true);
            return;
        }
        final long sessionId = chatSessionId;
        final long epoch = accountEpoch;
        FeatureFlutterNavigator.getCurrentChatPage(routeName ->
                checkChatPageInterstitial(callback, sessionId, epoch, routeName));
    }

    public final void checkChatPageInterstitial(
            Consumer<Boolean> callback,
            long sessionId,
            long epoch,
            String routeName
    ) {
        // The route name lets the ad priority allow or refuse specific chat pages.
        callback.accept(sessionId == chatSessionId
                && epoch == accountEpoch
                && isHomeChatVisible()
                && canShowHomeInterstitial()
                && homeAdPriority.canShowOnPage(true, routeName));
    }

    /**
     * All three identifiers are captured before the asynchronous page check. A tab switch, reset
     * or account change in between cancels the load.
     */
    public final void requestFlutterInterstitial(
            String source,
            boolean forceAd,
            Long navigationId) {
        final long sessionId = chatSessionId;
        final long epoch = accountEpoch;
        final String scope = accountScope;
        checkHomeInterstitialPage(canShow -> {
            if (!canShow || sessionId != chatSessionId || !isSessionCurrent(scope, epoch)) {
                return;
            }
            tryLoadHomeInterstitial(source, forceAd, navigationId);
        });
    }

    public final void requestInterstitialWithReason(String reason, boolean forceAd) {
        requestFlutterInterstitial(reason, forceAd, null);
    }

    public final void applyDeviceListState(DeviceListState state) {
        if (!FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)) return;
        // A new account scope resets the home session before the scope is adopted, so no popup or
        // ad state carries over between accounts.
        if (!state.getSnapshot().getAccountScope().equals(accountScope)) {
            resetHomeSession();
            accountScope = state.getSnapshot().getAccountScope();
            if (isHomeChatVisible() && flutterFirstFrame) postChatVisibleCheck();
        }
        // The rest waits while advertising is being set up, while the gate is off, until the
        // snapshot is initialized, and while another activity is on top.
        if (advertisingSetupRunning || !AdStartupGate.isEnabled()
                || !state.getSnapshot().getInitialized() || !isHomeForeground()) return;
        requestHomeBanner();
        if (isHomeChatVisible()) {
            // In other-app builds a pending cold start asks for a chat interstitial, but only when
            // the config bean is loaded and the global ad switch for the given key is on.
            if (OtherAppAdHelper.isOtherApp()
                    && OtherAppAdHelper.getInstance().isColdStartPending()
                    && homeAdBean != null) {
                if (AdGlobalConfig.getInstance().isAdSwitch("b67a5d58579532")) {
                    requestInterstitialWithReason("Flutter 首页冷启动", false);
                }
            }
            // A real return to chat asks for an interstitial, forced when the app came back from
            // the background.
            if (returningFromChat) {
                returningFromChat = false;
                requestInterstitialWithReason("Flutter 首页真实返回", pendingInterstitialReturn);
                pendingInterstitialReturn = false;
            }
            return;
        }
        if (!isDeviceTabVisible()) return;
        // The device tab runs the upgrade step first. Prompts, popup and interstitial wait for
        // upgradeComplete.
        if (!upgradeComplete) {
            processPendingActions();
            return;
        }
        if (isStartupPromptShowing()) return;
        // Example: startupRevision 8 and a state at revision 8 that is not loading or refreshing
        // re-requests the launch popup. Without a pending reload the launch popup is asked once
        // per session. Later returns go to handleResumePopup.
        boolean hasCurrentStartup = startupRevision >= 0L
                && state.getListRevision() >= startupRevision
                && !state.getRefreshing()
                && !state.getLoading();
        if (!popupRequested || hasCurrentStartup) {
            popupRequested = true;
            startupRevision = -1L;
            returningFromChat = false;
            requestHomePopup(SOURCE_LAUNCH);
        } else if (returningFromChat || pendingPopup != null || homeInterstitialPending) {
            returningFromChat = false;
            handleResumePopup();
        }
    }

    public final void requestHomePopup(String source) {
        // The request needs the gate on, the home in the foreground, the device tab visible, the
        // upgrade done and the priority's permission.
        if (!AdStartupGate.isEnabled()
                || !isHomeForeground()
                || !isDeviceTabVisible()
                || !upgradeComplete
                || !homeAdPriority.getCanRequestPopup()) return;
        final long requestId = homeAdPriority.beginRequest();
        final String scope = accountScope;
        final long epoch = accountEpoch;
        final DeviceListState state = viewModel.getState().getValue();
        // With no devices the request completes at once with no popup, letting the priority move
        // on without a network call.
        if (state.getSnapshot().getTotal() <= 0) {
            handlePopupResult(requestId, source, null, false);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("from", "device_list");
        params.put("timestamp", System.currentTimeMillis() / 1000);
        params.put("click_page", source);
        params.put("scene", source);
        // A preference switch replaces the server call with a mock popup built from the same
        // parameters.
        if (PreferenceUtil.getBoolean(this,"com.tg.app.SP_POPUP_ENABLE")) {
            handlePopupResult(requestId, source, PopupWindowMockHelper.createMockPopup(params), false);
            return;
        }
        // The request runs on IO and delivers on the main thread. Its subscription joins
        // disposables, so add_device and resetHomeSession cancel it. Both error paths mark the
        // result for an interstitial retry.
        TGHttp.getInstance().getPopups(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new ClientObserver<PopWindowBean>() {
                    @Override
                    public void onResponseError(int code, String message) {
                        if (isSessionCurrent(scope, epoch)) {
                            handlePopupResult(requestId, source, null, true);
                        }
                    }

                    @Override
                    public void onOtherError(String error) {
                        if (isSessionCurrent(scope, epoch)) {
                            handlePopupResult(requestId, source, null, true);
                        }
                    }

                    @Override
                    public void onSuccess(PopWindowBean popup) {
                        if (isSessionCurrent(scope, epoch)) {
                            handlePopupResult(requestId, source, popup, false);
                        }
                    }
                });
    }

    public final void handlePopupResult(
            long requestId,
            String source,
            PopWindowBean popup,
            boolean retryInterstitialOnFailure) {
        // HomeAdPriority turns the result into an action. IGNORE covers a stale request id; POPUP
        // means a popup to show; other results let an interstitial follow.
        HomeAdPriority.Action action = homeAdPriority.complete(
                requestId,
                popup != null && popup.show,
                TIMER_SOURCE.equals(source),
                retryInterstitialOnFailure);
        if (action == HomeAdPriority.Action.IGNORE) {
            return;
        }
        if (action == HomeAdPriority.Action.POPUP) {
            pendingPopup = popup;
            if (SOURCE_LAUNCH.equals(source)) {
                TGApplicationBase.getInstance().putGlobalObject(
                        KEY_GET_APP_STARTUP_WINDOW_POP, true);
            }
            // A gap of 0 keeps the earlier delay instead of erasing it.
            if (popup.gap != 0) {
                popupGapSeconds = popup.gap;
            }
            if (!TextUtils.isEmpty(popup.content_url)) {
                Object hotSplashAd = TGApplicationBase.getInstance().getGlobalObject("hot_splash_ad");
                // The popup opens now unless a hot splash ad or the interstitial overlay is
                // showing. cancelPendingPopup clears pendingPopup, so it is set again before
                // opening. Otherwise opening is retried after the slot's ad load timeout plus 500
                // ms.
                boolean canOpenNow = !Boolean.TRUE.equals(hotSplashAd) && homeInterstitialOverlay.getVisibility() != View.VISIBLE;
                if (canOpenNow) {
                    cancelPendingPopup();
                    pendingPopup = popup;
                    openPendingPopupPage();
                } else {
                    if (popupTimeoutRunnable != null) mainHandler.removeCallbacks(popupTimeoutRunnable);
                    popupTimeoutRunnable = () -> {
                        popupTimeoutRunnable = null;
                        openPendingPopupPage();
                    };
                    mainHandler.postDelayed(popupTimeoutRunnable,
                            AdGlobalConfig.getInstance().getAdLoadTimeoutMs("b65d4c4d63f145") + 500L);
                }
            }
            return;
        }
        // For non-popup results any popup is dropped and the skip count goes up. Network failures
        // set homeInterstitialPending so the next resume asks for a popup again.
        pendingPopup = null;
        if (retryInterstitialOnFailure) homeInterstitialPending = true;
        popupSkipCount++;
        notifyPopupUnavailable();
        if (action == HomeAdPriority.Action.INTERSTITIAL) {
            requestInterstitialWithReason("运营弹窗未展示", pendingInterstitialReturn);
        }
    }

    public final void notifyPopupUnavailable() {
        DeviceListFragment devicePage = getDeviceListPage();
        if (devicePage != null) {
            devicePage.onHomePopupUnavailable(popupSkipCount);
        }
    }

    public final void openPendingPopupPage() {
        // pendingPopup is cleared only when the page actually opens. Calls blocked by the gate,
        // tab, splash or overlay keep it for adClose or handleResumePopup.
        if (pendingPopup == null || !isHomeForeground() || !isDeviceTabVisible() || !upgradeComplete || !AdStartupGate.isEnabled()) return;
        Object splash = TGApplicationBase.getInstance().getGlobalObject("hot_splash_ad");
        if (Boolean.TRUE.equals(splash) || homeInterstitialOverlay.getVisibility() == View.VISIBLE) return;
        PopWindowBean popup = pendingPopup;
        if (TextUtils.isEmpty(popup.content_url)) return;
        pendingPopup = null;
        ActivityHelper.gotoAddDeviceHelperPage(this, popup.content_url,popup.can_close,popup.popup_height,popup.popup_margin,popup.popup_position,popup.popup_transparent,"key_from_device_tip");
    }

    public final void cancelPendingPopup() {
        if (delayedPopupRunnable != null) mainHandler.removeCallbacks(delayedPopupRunnable);
        if (popupTimeoutRunnable != null) mainHandler.removeCallbacks(popupTimeoutRunnable);
        delayedPopupRunnable = null;
        popupTimeoutRunnable = null;
        pendingPopup = null;
    }

    public final void tryLoadHomeInterstitial(String source, boolean forceAd, Long navigationId) {
        // Loading needs the page allowed and at least one device.
        boolean pageReady = canShowHomeInterstitial();
        int deviceCount = viewModel.getState().getValue().getSnapshot().getTotal();
        TGLog.i("TGAdvertLogDeviceListActivityTAG", "Home interstitial check: source=" + source + ", canShow=" + pageReady + ", total=" + deviceCount + ", flutter=" + isHomeChatVisible() + ", upgradeComplete=" + upgradeComplete + ", popupRequest=" + homeAdPriority.getRequestInFlight() + ", popupPending=" + homeAdPriority.getPopupPending());
        if (!pageReady || deviceCount <= 0) return;
        Activity activity = TGApplicationBase.getInstance().getLastActivity();
        if (OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper helper = OtherAppAdHelper.getInstance();
            if (helper.isInterstitialAdLoading()) return;
            boolean coldStart = helper.isColdStartPending();
            // In other-app builds a chat interstitial also needs the priority's permission for
            // this cold start, force flag and navigation id. Without a navigation id the last
            // activity must be an app activity, unless a cold start is pending.
            if (isHomeChatVisible() && !homeAdPriority.canRequestFlutterInterstitial(coldStart, forceAd, navigationId)) {
                return;
            }
            if (navigationId == null && !HotStartAdActivity.isTGActivity(activity) && !coldStart) return;
            // Cold starts and non-navigation requests use the general show check. Flutter page
            // returns use the per-navigation check.
            boolean accepted = navigationId == null || coldStart
                    ? helper.showInterstitialAdvert(forceAd, false)
                    : helper.showFlutterPageReturnInterstitial(navigationId);
            if (!accepted) return;
            helper.attachActivity(this);
            helper.loadInterstitialAd(this, homeInterstitialOverlay, interstitialContainer, interstitialLogo, adShowListener);
        } else {
            AdHelper helper = AdHelper.getInstance();
            if (helper.isInterstitialAdLoading()) return;
            // The default build needs the same app-activity condition, but without a cold-start
            // exception.
            if (navigationId == null && !HotStartAdActivity.isTGActivity(activity)) return;
            if (!helper.showInterstitialAdvert(forceAd, false, navigationId)) return;
            helper.loadInterstitialAd(this, homeInterstitialOverlay, interstitialContainer, interstitialLogo, adShowListener);
        }
        TGLog.i("TGAdvertLogDeviceListActivityTAG", "Home interstitial request: " + source);
    }

    public final void postChatVisibleCheck() {
        final long sessionId = chatSessionId;
        final long epoch = accountEpoch;
        // Posting lets the check run after the current frame work. The captured ids discard it if
        // the tab or account changes first.
        mainHandler.post(() -> enableAdsIfVisible(sessionId, epoch));
    }

    public final void enableAdsIfVisible(long sessionId, long epoch) {
        if (sessionId == chatSessionId
                && epoch == accountEpoch
                && flutterFirstFrame
                && isHomeChatVisible()
                && isHomeForeground()
                && FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)) {
            enableAdvertisingAndLoad();
            return;
        }
    }

    public final void enableAdvertisingAndLoad() {
        long beginTime = SystemClock.uptimeMillis();
        // While this flag is set, applyDeviceListState returns at once, so nested calls do not
        // start popups mid-setup. A single apply runs at the end.
        advertisingSetupRunning = true;
        // Only the first enable initializes the ad SDK, loads config and preloads ads. Later calls
        // only re-attach and mark the page visible.
        boolean firstEnable = viewModel.enableAdvertising();
        AdStartupGate.setEnabled(true);
        if (firstEnable) {
            PrivacyInitManager.initAdvertising(this);
            loadAdConfig();
        }
        // Falls back to the config AdHelper already holds. The server refresh runs when this is
        // the first enable or no bean is known.
        if (homeAdBean == null) {
            homeAdBean = AdHelper.getInstance().getAd();
        }
        attachAdActivity();
        if (OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper.getInstance().setDeviceListPageVisible(
                    true, "home advertising enabled");
        }
        if (firstEnable) {
            if (!chatTabEnabled) {
                AdHelper.getInstance().getRewardVideoAd().preLoad(this);
                AdHelper.getInstance().loadHotScreenAdDirect(this, false);
            }
            if (OtherAppAdHelper.isOtherApp()) {
                OtherAppAdHelper.getInstance().preLoadInterstitialAd(
                        this, "home_first_frame");
            } else {
                AdHelper.getInstance().preLoadInterstitialAd(this, "home_first_frame");
            }
        }
        advertisingSetupRunning = false;
        if (firstEnable || homeAdBean == null) refreshHomeAdConfig();
        applyDeviceListState(viewModel.getState().getValue());
        Log.i("HomeTabTiming", "home tab: advertising setup took "
                + (SystemClock.uptimeMillis() - beginTime) + "ms");
    }
    public final void loadAdConfig() {
        // The config callback may arrive after a tab or account change, so the scope and epoch
        // travel with it.
        final String scope = accountScope;
        final long epoch = accountEpoch;
        AdvertManager.INSTANCE.loadConfig(this, true, () ->
                runOnUiThread(() -> preloadInterstitialOnConfig(scope, epoch)));
    }
    public final void preloadInterstitialOnConfig(String scope, long epoch) {
        if (!AdStartupGate.isEnabled() || !isSessionCurrent(scope, epoch)) {
            return;
        }
        if (OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper.getInstance().preLoadInterstitialAd(
                    this, "home_config_ready");
        } else {
            AdHelper.getInstance().preLoadInterstitialAd(this, "home_config_ready");
        }
        requestHomeBanner();
        applyDeviceListState(viewModel.getState().getValue());
    }

    public final boolean isSessionCurrent(String scope, long epoch) {
        // The scope is compared with the Flutter engine's current chat account, so an account
        // switch seen there invalidates callbacks before accountScope catches up.
        return !isFinishing()
                && !isDestroyed()
                && epoch == accountEpoch
                && scope.equals(FeatureFlutterEngineManager.INSTANCE.currentChatAccountScope(this))
                && FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken);
    }

    public final void resetHomeSession() {
        // The epoch bump comes first so outstanding callbacks fail isSessionCurrent. All popup,
        // banner and upgrade state then returns to the start of the sequence. An interstitial is
        // closed only if ads were attached.
        accountEpoch++;
        disposables.clear();
        homeAdPriority.reset();
        cancelPendingPopup();
        popupRequested = false;
        homeInterstitialPending = false;
        pendingInterstitialReturn = false;
        homeAdBean = null;
        bannerRevision = -1L;
        startupRevision = -1L;
        upgradeChecking = false;
        upgradeComplete = upgradeDialogShowing = upgradeDialogPaused = false;
        upgradeCheckPending = true;
        AdHelper.getInstance().releaseHomeBanner(this);
        if (adAttached) {
            if (OtherAppAdHelper.isOtherApp()) {
                OtherAppAdHelper.getInstance().closeInterstitialAdvert();
            } else {
                AdHelper.getInstance().closeInterstitialAdvert();
            }
        }
        adAttached = false;
    }

    public final void openDeviceCallSettings(DeviceItem item, View anchor) {
        Intent intent = new Intent(this, DeviceCallSettingsActivity.class);
        intent.putExtra("ext_device_info", item);
        startActivity(intent);
    }

    public final void resetAdLoading(String source) {
        if (OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper.getInstance().resetInterstitialAdLoading(source);
        } else {
            AdHelper.getInstance().resetInterstitialAdLoading();
        }
    }

    public void attachNativeHomeAdvertising(DeviceListFragment deviceListFragment) {
        // In the single-page layout the banner views come from the device fragment's own view.
        // Passing the known config, skip count and state brings a newly created page up to date.
        if (!chatTabEnabled && deviceListFragment.getView() != null) {
            bannerParent = deviceListFragment.getView().findViewById(R.id.rl_adview_container);
            bannerContainer = deviceListFragment.getView().findViewById(R.id.adview_container);
        }
        if (homeAdBean != null) deviceListFragment.onHomeAdConfigChanged(homeAdBean);
        notifyPopupUnavailable();
        requestHomeBanner();
        applyDeviceListState(viewModel.getState().getValue());
    }

    public void requestHomeBanner() {
        DeviceListState state = viewModel.getState().getValue();
        // No banner until the list is initialized and fully loaded, with hasMore false, and the ad
        // config is known. A disabled banner switch hides it and forces a reload when re-enabled.
        if (!AdStartupGate.isEnabled() || !isHomeForeground()
                || bannerParent == null || bannerContainer == null
                || !state.getSnapshot().getInitialized()
                || state.getSnapshot().getHasMore()
                || homeAdBean == null) {
            return;
        }
        if (!AdHelper.getInstance().isHomeBannerEnabled()) {
            // Banner 开关关闭时隐藏 Banner
            AdHelper.getInstance().showBannerAd(false);
            bannerRevision = -1L;
            return;
        }
        // Example: revision 5 loads the banner and stores 5, a later state at 5 does nothing, and
        // revision 6 loads it again. The single-page layout also needs its device page resumed and
        // shown.
        if (bannerRevision == state.getListRevision()) return;
        if (!chatTabEnabled) {
            Fragment currentPage = getDeviceListPage();
            if (currentPage == null
                    || !currentPage.isResumed()
                    || currentPage.isHidden()) {
                return;
            }
        }
        bannerRevision = state.getListRevision();
        AdHelper.getInstance().showBannerAd(true);
        AdHelper.getInstance().loadBannerAd(this, bannerContainer, bannerParent);
    }

    public final void onStateChanged(DeviceListState state) {
        // Only the owning instance drives the global ad gate.
        if (FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)) {
            AdStartupGate.setEnabled(state.getSnapshot().getAdvertisingEnabled());
        }
        // Flutter receives the snapshot once per new revision after initialization, not on each
        // loading flag change.
        if (state.getSnapshot().getInitialized()
                && state.getSnapshot().getRevision() != lastRevision) {
            lastRevision = state.getSnapshot().getRevision();
            FeatureFlutterNavigator.updateChatDeviceList(
                    providerToken, this, state.getSnapshot());
            TGLog.i(LOG_TAG, "home startup: devices ready "
                    + SystemClock.elapsedRealtime());

        }
        applyDeviceListState(state);
    }

    public final void bindTabViews(Bundle savedInstanceState) {
        bottomTabsView = findViewById(R.id.home_bottom_tabs);
        flutterContainer = findViewById(R.id.flutter_home_container);
        childContainer = findViewById(R.id.child_container);
        launchCover = findViewById(R.id.flutter_home_cover);
        flutterRetry = findViewById(R.id.flutter_home_retry);
        homeInterstitialOverlay = findViewById(R.id.home_interstitial_overlay);
        interstitialContainer = findViewById(R.id.home_interstitial_container);
        interstitialLogo = findViewById(R.id.home_interstitial_logo);

        bottomTabsView.findViewById(R.id.bottom_tab_chat_root)
                .setOnClickListener(this::onChatTabClick);
        bottomTabsView.findViewById(R.id.bottom_tab_home_root)
                .setOnClickListener(this::onDeviceTabClick);
        bottomTabsView.findViewById(R.id.bottom_tab_second_root).setVisibility(View.GONE);
        bottomTabsView.findViewById(R.id.bottom_tab_second_root).setOnClickListener(this::onCustomerServiceClick);
        flutterRetry.setOnClickListener(this::onRetryClick);
        keyboardLayoutListener = this::updateBottomTabsVisibility;
        findViewById(R.id.device_home_root).getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardLayoutListener);
        // homeTab is still -1, so this first switch always runs. It picks the saved tab after
        // recreation and chat on first launch.
        switchHomeTab(savedInstanceState == null
                ? TAB_CHAT
                : savedInstanceState.getInt(KEY_DEVICE_HOME_TAB, TAB_CHAT));
    }

    public final void onChatTabClick(View view) {
        switchHomeTab(TAB_CHAT);
    }

    public final void onDeviceTabClick(View view) {
        switchHomeTab(TAB_DEVICE);
    }

    public final void onCustomerServiceClick(View view) {
        if (deviceListFragment != null) deviceListFragment.openCustomerService();
    }

    public final void onRetryClick(View view) {
        prepareFlutterChat();
    }

    public final void updateBottomTabsVisibility() {
        // Runs on each layout pass, only on the chat tab. Example: root height 2400 and visible
        // bottom 1500 give an offset of 900, above the 360 threshold, so the tabs hide for the
        // keyboard. A bottom of 2400 shows them again.
        if (homeTab != TAB_CHAT) return;
        Rect rect = new Rect();
        View root = findViewById(R.id.device_home_root);
        root.getWindowVisibleDisplayFrame(rect);
        int offset = root.getRootView().getHeight() - rect.bottom;
        bottomTabsView.setVisibility(offset > root.getRootView().getHeight() * 0.15f
                ? View.GONE : View.VISIBLE);
    }

    public final void clearBackExitState() {
        lastBackPressTime = -1L;
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }
    }

    /**
     * The list contents are not used. Any full-list change reruns share-code recognition on the
     * next pending pass.
     */
    public final void onFullDevicesChanged(List<DeviceItem> items) {
        pendingShareRecognize = true;
        processPendingActions();
    }

    /**
     * A device fragment whose view exists is shown at once. Otherwise a loading dialog is shown,
     * and the fragment is mounted only after the dialog's first pre-draw plus a post, so the
     * dialog is drawn before mounting blocks the main thread.
     */
    public final void showChatWithLoading(long sessionId, long clickTime) {
        chatLoadPending = true;
        KeyboardUtils.hideSoftInput(this);
        Runnable showNative = () -> showNativeHomeTab(sessionId, clickTime);
        if (deviceListFragment != null && deviceListFragment.isAdded()
                && deviceListFragment.getView() != null) {
            dismissLoadingDialog();
            showNative.run();
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMsg(com.welveto.custom.R.string.loading);
        }
        loadingDialog.show();
        OneShotPreDrawListener.add(loadingDialog.getWindow().getDecorView(),
                () -> mainHandler.post(showNative));
    }

    public final void showNativeHomeTab(long sessionId, long clickTime) {
        // A changed session or tab, or a finishing activity, means this load is stale.
        if (sessionId != chatSessionId || homeTab != TAB_DEVICE
                || isFinishing() || isDestroyed()) {
            return;
        }
        // After state is saved no transaction may commit. chatLoadPending stays true so
        // onPostResume can start the switch again.
        if (getSupportFragmentManager().isStateSaved()) {
            dismissLoadingDialog();
            return;
        }
        chatLoadPending = false;
        // The chat page is paused and hidden from accessibility before the native container
        // appears.
        FeatureFlutterNavigator.onChatPageHidden(this);
        FeatureFlutterNavigator.pauseChatFragment(getSupportFragmentManager());
        flutterContainer.clearFocus();
        flutterContainer.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        childContainer.setVisibility(View.VISIBLE);
        try {
            if (deviceListFragment != null && deviceListFragment.isAdded()) {
                deviceListFragment.markHostTabResume();
            }
            showHomeFragment(BRIROLIN_GLOBAL_HOME_CHAT_STYLE);
        } catch (RuntimeException error) {
            dismissLoadingDialog();
            throw error;
        }
        Log.i("HomeTabTiming", "home tab: native mounted in "
                + (SystemClock.uptimeMillis() - clickTime) + "ms");
        removeChatLaunchCover();
        // Advertising starts only after the native container has drawn once.
        OneShotPreDrawListener.add(childContainer,
                () -> scheduleNativeDrawn(sessionId, clickTime));
    }

    public final void scheduleNativeDrawn(long sessionId, long clickTime) {
        mainHandler.post(() -> onNativeDrawn(sessionId, clickTime));
    }

    public final void onNativeDrawn(long sessionId, long clickTime) {
        if (sessionId != chatSessionId || homeTab != TAB_DEVICE
                || isFinishing() || isDestroyed()
                || !FeatureFlutterNavigator.isDeviceListProviderOwner(providerToken)) {
            return;
        }
        dismissLoadingDialog();
        // enterDeviceTab reports whether advertising is enabled for the first time. Only then is
        // the fragment told that ads are on.
        boolean firstEnable = viewModel.enterDeviceTab();
        Log.i("HomeTabTiming", "home tab: native drawn in "
                + (SystemClock.uptimeMillis() - clickTime) + "ms, enable ads");
        enableAdvertisingAndLoad();
        if (firstEnable && deviceListFragment != null) {
            deviceListFragment.onHomeAdvertisingEnabled();
        }
    }

    public final void dismissLoadingDialog() {
        // Nulling the field makes showChatWithLoading build a new dialog next time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public final void showHomeFragment(int style) {
        Fragment target;
        if (style == BRIROLIN_GLOBAL_HOME_CHAT_STYLE) {
            if (deviceListFragment == null) {
                // Created lazily with the launch intent's extras.
                deviceListFragment = DeviceListFragment.newInstance(true, getIntent().getExtras());
            }
            deviceListFragment.addAdShowListener(adShowListener);
            // The side drawer's Mine page shows the device count, as the Mine tab does in the tabbed home
            // (wired here once its view exists, else by the page when it creates its view).
            Fragment mine = getSupportFragmentManager().findFragmentById(R.id.home_mine_drawer);
            if (mine instanceof MineFragment) {
                ((MineFragment) mine).setDeviceListFragment(deviceListFragment);
                deviceListFragment.setMineViewContainer(((MineFragment) mine).mineViewContainer);
            }
            target = deviceListFragment;
        } else {
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance(getIntent().getExtras());
            }
            target = homeFragment;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other native home fragment is hidden and capped at STARTED. commitNow applies this
        // at once, so the state applied after it sees the new visibility.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != target
                    && (fragment instanceof DeviceListFragment || fragment instanceof HomeFragment)) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        if (!target.isAdded()) {
            transaction.add(R.id.child_container, target, TAG_NATIVE_DEVICE_HOME);
        }
        transaction.show(target).setMaxLifecycle(target, Lifecycle.State.RESUMED).commitNow();
        applyDeviceListState(viewModel.getState().getValue());
    }

    public final boolean isDeviceTabVisible() {
        // The device tab counts as visible only when chat is not showing and the page is resumed,
        // shown and has a view.
        if (isHomeChatVisible()) return false;
        Fragment devicePage = getDeviceListPage();
        return devicePage != null
                && devicePage.isResumed()
                && !devicePage.isHidden()
                && devicePage.getView() != null;
    }

    public final void requestNotificationPermission(View unused) {
        // On full grant the prompt flag is cleared. On a permanent denial a toast shows, the
        // settings page opens, and the flag is set so the dialog does not return.
        XXPermissions.with(this)
                .permission("android.permission.NOTIFICATION_SERVICE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            PreferenceUtil.setBoolean(DeviceListActivity.this, "tg_notification", false);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            Toast.makeText(DeviceListActivity.this, DeviceListActivity.this.getText(R.string.add_device_sound_permission_request), Toast.LENGTH_LONG).show();
                            XXPermissions.startPermissionActivity(DeviceListActivity.this, permissions);
                            PreferenceUtil.setBoolean(DeviceListActivity.this, "tg_notification", true);
                        }
                    }
                });
    }

    public final void showNotificationDialog() {
        // The flag is set right after showing, so the dialog appears at most once until a grant
        // clears it. Dismissing it continues the startup sequence.
        if (XXPermissions.isGranted(this, "android.permission.NOTIFICATION_SERVICE")
                || PreferenceUtil.getBoolean(this, "tg_notification", false)) return;
        notificationDialog = new TGAlertDialog(this)
                .builder()
                .setTitle(com.welveto.custom.R.string.notification_tilte)
                .setMessage(com.welveto.custom.R.string.notification_content)
                .setPositiveButton(com.welveto.custom.R.string.notification_set, this::requestNotificationPermission)
                .setNegativeButton(com.welveto.custom.R.string.brirolin_cancel, null);
        notificationDialog.setOnDismissListener(dialog -> {
                    processPendingActions();
                    applyDeviceListState(viewModel.getState().getValue());
                });
        notificationDialog.show();
        PreferenceUtil.setBoolean(this, "tg_notification", true);
    }

    public final void startUpgradeCheck() {
        // beginUpgrade holds popups and interstitials until finishUpgrade. The listener refuses to
        // show the upgrade dialog for a stale session or a hidden tab.
        if (upgradeChecking || upgradeDialogShowing || !isDeviceTabVisible()) return;
        upgradeCheckPending = false;
        upgradeChecking = true;
        homeAdPriority.beginUpgrade();
        final String scope = accountScope;
        final long epoch = accountEpoch;
        AppUpgradeManager.UpgradeCheckListener listener = new AppUpgradeManager.UpgradeCheckListener() {
            @Override
            public boolean canShowUpgrade() {
                return isSessionCurrent(scope, epoch)
                        && isDeviceTabVisible()
                        && isHomeForeground();
            }

            @Override
            public void onComplete(boolean showing) {
                if (!isSessionCurrent(scope, epoch)) return;
                upgradeChecking = false;
                // Three outcomes: a dialog shown, which onResume ends later; a check done while
                // visible, which finishes the step and moves on; or a check done while hidden,
                // which releases the priority but leaves the check pending.
                if (showing) {
                    upgradeDialogShowing = true;
                } else if (isDeviceTabVisible() && isHomeForeground()) {
                    upgradeComplete = true;
                    homeAdPriority.finishUpgrade();
                    showNotificationDialog();
                    applyDeviceListState(viewModel.getState().getValue());
                } else {
                    upgradeCheckPending = true;
                    homeAdPriority.finishUpgrade();
                }
            }
        };
        // When no check is started, completion is reported at once as nothing shown.
        if (!DeviceListFragment.checkUpgrade(this, listener)) {
            listener.onComplete(false);
        }
    }

    public final void prepareFlutterChat() {
        // A new session id is taken for this preparation. A true result from
        // prepareChatForCurrentAccount means the chat page must draw afresh, so the cover returns
        // until its first frame.
        if (chatPreparing || homeTab != TAB_CHAT) return;
        chatPreparing = true;
        flutterRetry.setVisibility(View.GONE);
        final long sessionId = ++chatSessionId;
        if (FeatureFlutterNavigator.prepareChatForCurrentAccount(getSupportFragmentManager(), this)) {
            flutterFirstFrame = false;
            launchCover.setVisibility(View.VISIBLE);
        }
        FeatureFlutterEngineManager.INSTANCE.prepareChatEngine(
                this,
                engine -> onChatEngineReady(sessionId, engine),
                error -> onChatPrepareFailed(sessionId, error)
        );
    }
    public final kotlin.Unit onChatEngineReady(long sessionId, FlutterEngine engine) {
        // The callback returns Unit for its Kotlin caller. chatPreparing is cleared before the
        // saved-state check, so a preparation stopped by saved state is restarted from onResume.
        if (sessionId != chatSessionId
                || isFinishing()
                || isDestroyed()
                || homeTab != TAB_CHAT) {
            return kotlin.Unit.INSTANCE;
        }
        chatPreparing = false;
        if (getSupportFragmentManager().isStateSaved()) return kotlin.Unit.INSTANCE;
        TGLog.i(LOG_TAG, "home startup: Flutter engine ready "
                + SystemClock.elapsedRealtime());
        if (FeatureFlutterNavigator.showChatFragment(
                getSupportFragmentManager(),
                flutterContainer,
                this,
                this)) {
            TGLog.i(LOG_TAG, "home startup: Flutter mounted "
                    + SystemClock.elapsedRealtime());
            FeatureFlutterNavigator.onChatPageShown(this);
            if (flutterFirstFrame) removeChatLaunchCover();
        }
        return kotlin.Unit.INSTANCE;
    }

    public boolean isStartupPromptShowing() {
        // True while the notification or missed-call dialog shows, which holds back popups and the
        // other dialog.
        return notificationDialog != null && notificationDialog.isShowing()
                || missedCallDialog != null && missedCallDialog.isShowing();
    }
    public final kotlin.Unit onChatPrepareFailed(long sessionId, Throwable error) {
        // Failure leaves the cover visible and shows the retry button, which calls
        // prepareFlutterChat.
        if (sessionId == chatSessionId && !isFinishing() && !isDestroyed()) {
            chatPreparing = false;
            launchCover.setVisibility(View.VISIBLE);
            flutterRetry.setVisibility(View.VISIBLE);
            TGLog.e(LOG_TAG, "Flutter engine preparation failed", error);
        }
        return kotlin.Unit.INSTANCE;
    }

    public final void handleResumePopup() {
        // Nothing is done while a popup request is in flight.
        if (homeAdPriority.getRequestInFlight()) {
            return;
        }
        // Coming back from the popup page allows interstitials again and schedules a timer popup
        // after the gap. This path keeps pendingInterstitialReturn.
        if (TGApplicationBase.getInstance().getLastActivity() instanceof AddDeviceHelperActivity) {
            homeAdPriority.restoreInterstitialPermission(true);
            schedulePopupDelay(popupGapSeconds);
            return;
        }
        // A waiting popup opens now unless its timeout runnable is still queued. A pending
        // interstitial retry waits for the gap if the overlay shows, and otherwise asks for a
        // foreground popup. With nothing pending an interstitial is requested.
        if (pendingPopup != null) {
            if (popupTimeoutRunnable == null) openPendingPopupPage();
        } else if (homeInterstitialPending) {
            homeInterstitialPending = false;
            if (homeInterstitialOverlay.getVisibility() == View.VISIBLE) {
                schedulePopupDelay(popupGapSeconds);
            } else {
                requestHomePopup(SOURCE_FOREGROUND);
            }
        } else {
            requestInterstitialWithReason("首页返回，运营弹窗无待展示内容", pendingInterstitialReturn);
        }
        pendingInterstitialReturn = false;
    }

    public final void schedulePopupDelay(long seconds) {
        // Example: a gap of 30 fires after 30000 ms and replaces any earlier timer. If the home is
        // then not ready, the popup is dropped and homeInterstitialPending is set, so the next
        // resume asks again.
        if (seconds == 0L) return;
        if (delayedPopupRunnable != null) mainHandler.removeCallbacks(delayedPopupRunnable);
        delayedPopupRunnable = () -> {
            delayedPopupRunnable = null;
            if (isHomeForeground() && isDeviceTabVisible() && upgradeComplete && AdStartupGate.isEnabled()) {
                requestHomePopup(TIMER_SOURCE);
            } else {
                homeInterstitialPending = true;
                pendingPopup = null;
            }
        };
        mainHandler.postDelayed(delayedPopupRunnable, seconds * 1000L);
    }

}
