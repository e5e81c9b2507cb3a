/*
 * Hosts a web page in a WebView for cloud-service purchase and detail screens, choosing its URL
 * from intent extras and global config and wiring the toolbar, status bar and back handling around
 * it. onCreate either resolves a configured link for the service type and hands it to loadWebUrl,
 * or builds a shop URL on the API host; both routes end in initWeb, toolbar setup and a top margin
 * that keeps the page below the toolbar. Script calls into the page are queued and sent one at a
 * time, only after the page has finished loading, with one delayed retry each. Labels the page
 * reports and popup state are sent once when the activity is destroyed, and a static weak
 * reference lets other code reach the live instance.
 */
package com.tg.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.WebSoftInputHelper;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.PopupWindowEventReporter;
import com.tg.data.helper.UmengEventReporter;

import com.tg.app.WebViewHelper;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 独立的WebView页面,用来在原生App中嵌入Web页面。 目前用于云服务页面的独立显示。
 */
public class CloudServiceActivity extends WebBaseActivity implements
        WebViewHelper.OnUploadUIListener,
        WebViewHelper.OnPermissionListener,
        WebViewHelper.OnReportEventListener {

    /**
     * Prefix on every log line written by the toolbar back flow, so one click's decision path can
     * be followed in the log.
     */
    public static final String BACK_INTERCEPT_LOG_PREFIX = "[WebviewBackIntercept] ";

    /**
     * Intent extra key; only when it holds 555 does the system back key close this screen.
     */
    public final static String REQUEST_CODE = "REQUEST_CODE";
    public final static int RESULT_NOT_BACKPRESS = 555;

    public final static String CLOUD_SERVICE_FROM = "cloud_service_from";

    public final static String ARG_SPM = "arg_spm";
    public final static String ARG_GO_HOME = "arg_nav_home";
    public final static String ARG_H5_FUNCTION_NAME = "arg_h5_function_name";
    public final static String ARG_H5_FUNCTION_ARG = "arg_h5_function_arg";
    /**
     * Intent extra selecting which service page to open; onCreate falls back to 1 (storage) when
     * it is absent.
     */
    public final static String EXT_CLOUD_SERVICE_TYPE = "ext_cloud_service_type";
    public static final int EXT_CLOUD_SERVICE_TYPE_STORAGEORCAR = 1;// 存储或者联网车
    public static final int EXT_CLOUD_SERVICE_TYPE_AI = 2;// Ai设备
    public static final int EXT_CLOUD_SERVICE_TYPE_SIM = 3;// 4g IPC联网设备
    public static final int EXT_CLOUD_SERVICE_TYPE_SUPER_AI = 4;// 智能管家设备
    public static final int EXT_DOORBELL_SERVICE_TYPE_STORAGEORCAR = 5;// 存储或者联网门铃
    public static final int EXT_LOCKBELL_SERVICE_TYPE_STORAGEORCAR = 6;// 存储或者联网锁
    public static final int EXT_BIRD_FEEDER_SERVICE_TYPE_STORAGEORCAR = 7;// 存储或者联网鸟食盘
    public static final int EXT_SIM_BIRD_FEEDER_SERVICE_STORAGEORCAR = 8;// 4G联网鸟食盘
    /**
     * Device read from the "ext_device_info" extra; its uuid and device kind feed
     * reportCloudServiceEvents, and it stays null if reading the extra fails.
     */
    public DeviceItem deviceItem;
    /**
     * Set by onPageFinished and never reset, so once any page has loaded, later queued script
     * calls are sent without waiting.
     */
    public boolean pageFinished;
    /**
     * True while a script call waits for the page's answer; callPendingH5Function refuses to start
     * a second call meanwhile.
     */
    public boolean h5FunctionPending;
    /**
     * True while a 500 ms retry is posted on the WebView; cleared by retryCallPendingH5Function
     * just before it runs.
     */
    public boolean h5RetryScheduled;
    /**
     * True once the current script call succeeded or gave up; enqueueH5Function then starts the
     * next queued call at once.
     */
    public boolean h5FunctionCalled;
    /**
     * Guards reportCloudServiceEvents so the joined label path is sent at most once.
     */
    public boolean eventsReported;
    /**
     * Labels in the order the page reported them, with back-to-back repeats collapsed by
     * onReportEventLabel.
     */
    public final List<String> eventLabels = new ArrayList<>();
    /**
     * Last URL the page opened in an external browser; reportPopupWindowEvent prefers it over
     * mWebUrl.
     */
    public String openedInBrowserUrl = "";
    /**
     * Increases on every toolbar back click so each asynchronous back decision can be matched to
     * its click in the log.
     */
    public int backClickId;
    /**
     * Weak, so this static holder does not keep a finished activity alive; set in onCreate and
     * cleared in onDestroy only when it still points at the instance being destroyed.
     */
    public static WeakReference<CloudServiceActivity> activityRef;

    /**
     * Returns false and queues nothing when no live instance exists; true only means the call was
     * queued, not that the page accepted it. Only the argument length is logged, never its
     * content.
     */
    public static boolean callCurrentH5Function(String functionName, Object arguments) {
        final CloudServiceActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            TGLog.w("CloudServiceActivity", "callCurrentH5Function failed, reason=no_active_activity"
                    + ", functionName=" + functionName
                    + ", argumentLength=" + (arguments == null ? 0 : String.valueOf(arguments).length()));
            return false;
        }

        TGLog.i("CloudServiceActivity", "callCurrentH5Function enqueue, functionName=" + functionName
                + ", argumentLength=" + (arguments == null ? 0 : String.valueOf(arguments).length()));
        activity.enqueueH5Function(functionName, arguments);
        return true;
    }

    /**
     * Returns 0 when the theme is fullscreen; otherwise the system status_bar_height dimension in
     * pixels, or 0 when that resource cannot be found.
     */
    public static int getStatusBarHeight(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        boolean isFullscreen = a.getBoolean(0, false);
        // Styled attribute arrays must be recycled once read.
        a.recycle();

        if (isFullscreen) {
            // 全屏主题下没有状态栏遮挡，偏移量为0
            return 0;
        } else {
            //非全屏主题，获取状态栏高度
            int statusBarHeight = 0;
            // getIdentifier returns 0 when the resource does not exist, which leaves the height at
            // 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            return statusBarHeight;
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the launching intent carried REQUEST_CODE 555 does the system back key set
        // RESULT_OK, remove the view and finish. With any other value, or none (read as -1), the
        // press is consumed and nothing happens, so leaving goes through the toolbar button.
        Intent intent = getIntent();
        int requestCode = intent.getIntExtra(REQUEST_CODE, -1);
        if (requestCode == RESULT_NOT_BACKPRESS) {
            setResult(RESULT_OK);
            removeView();
            super.onBackPressed();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TGLog.i("WebViewHelper", "CloudServiceActivity onCreate");
        // Registered before anything else so callCurrentH5Function can already queue calls; they
        // still wait for onPageFinished before being sent.
        activityRef = new WeakReference<>(CloudServiceActivity.this);
        // A window feature must be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service);
        WebSoftInputHelper.assistActivity(this);
        webViewHelper.setOnUploadUIListener(this);
        webViewHelper.setOnPermissionListener(this);
        webViewHelper.setOnReportEventListener(this);
        // A function name passed by the launcher becomes the first pending call; while it is set
        // and not finished, enqueueH5Function only queues new calls behind it.
        h5FunctionName = getIntent().getStringExtra(ARG_H5_FUNCTION_NAME);
        String h5Arg = getIntent().getStringExtra(ARG_H5_FUNCTION_ARG);
        // A missing argument becomes "" because callPendingH5Function skips entirely when the
        // argument is null.
        h5FunctionArg = h5Arg == null ? "" : h5Arg;
        // Each finished page load tries to send the pending script call.
        webViewHelper.setOnPageFinishedListener(this::onPageFinished);
        webViewHelper.setOnPageOpenInBrowserListener(this::onPageOpenInBrowser);
        // Popup extras are kept for reportPopupWindowEvent, which only reports when this flag is
        // true.
        isPopupEvent = getIntent().getBooleanExtra("extra_is_popup_event", false);
        popupRawUrl = getIntent().getStringExtra("extra_popup_raw_url");
        // 状态栏透明，内容延伸到状态栏下
        Window window = getWindow();
        // The translucent flag is cleared, the layout extends under the status bar and the bar is
        // drawn transparent, so content sits under the bar; adjustToolbarTopMargin later pushes
        // the toolbar down by the bar height to compensate.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        hideActionBar();
        toolbarLayout = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back_toolbar);
        tvTitle = findViewById(R.id.device_name);
        setTvTitle(tvTitle);
        tvTitle.setOnLongClickListener(this::onTitleLongClick);
        // The toolbar back button first asks the page whether it wants to handle back; see
        // requestBackIntercept.
        findViewById(R.id.back_toolbar).setOnClickListener(this::onToolbarBackClick);
        mWebview = findViewById(R.id.cloud_service_webview);
        webViewHelper.setWebView(mWebview);

        int userid = PreferenceUtil.getInt(this, "pre_user_id");
        Intent intent = getIntent();
        String from = intent.getStringExtra(CLOUD_SERVICE_FROM);
        DeviceSettingsInfo settingsinfo = null;
        // Reading the parcelable can throw; settingsinfo then stays null, which sends onCreate to
        // the plain key_weburl branch further down.
        try {
            settingsinfo = intent.getParcelableExtra("settings_ext_device_info");
        } catch (Exception e) {
            TGLog.i("WebBaseActivity", "webveiw getfile: no permission");
        }
        try {
            deviceItem = intent.getParcelableExtra("ext_device_info");
        } catch (Exception e) {
            TGLog.i("WebBaseActivity", "webview get deviceItem: no permission");
        }
        webViewHelper.setDeviceSettingsInfo(settingsinfo);
        webViewHelper.setDeviceItem(deviceItem);
        // The test button only triggers webViewHelper.jsCallFunc.
        findViewById(R.id.testBtn).setOnClickListener(this::onTestButtonClick);
        // Every defined type is positive, so the first branch is skipped only for an explicit zero
        // or negative type or when settingsinfo is missing.
        int type = intent.getIntExtra(EXT_CLOUD_SERVICE_TYPE, EXT_CLOUD_SERVICE_TYPE_STORAGEORCAR);
        if (type > 0 && settingsinfo != null) {
            // Page segment for the built shop URL, used only when the config gives no link for the
            // type; an unknown type such as 9 matches no case and keeps "index".
            String _open_page = "index";
            switch (type) {
                // A settings-page origin uses the jump link, any other origin the detail link; a
                // non-empty link is loaded through loadWebUrl and returns, skipping the built shop
                // URL.
                case EXT_CLOUD_SERVICE_TYPE_SIM: {
                    String title = getString(com.welveto.custom.R.string.settings_device_sim);
                    String url;
                    if (StringUtils.equalsIgnoreCase(from, "cloud_service_from_setting_page")) {
                        url = TGGlobalConfigHelper.getInstance().getPageSimJumpLink();
                    } else {
                        url = TGGlobalConfigHelper.getInstance().getSimServiceDetail();
                    }
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, title, userid);
                        return;
                    }
                    _open_page = "sim";
                    break;
                }
                // Both AI types share this path; for the super type the super link replaces the AI
                // link only when it is non-empty, e.g. an empty super link with a set AI link
                // still loads the AI link.
                case EXT_CLOUD_SERVICE_TYPE_SUPER_AI:
                case EXT_CLOUD_SERVICE_TYPE_AI:
                    String title = getString(com.welveto.custom.R.string.settings_device_ai);
                    String url;
                    if (StringUtils.equalsIgnoreCase(from, "cloud_service_from_setting_page")) {
                        url = TGGlobalConfigHelper.getInstance().getPageAiJumpLink();
                    } else {
                        url = TGGlobalConfigHelper.getInstance().getAiServiceDetail();
                    }
                    if (type == EXT_CLOUD_SERVICE_TYPE_SUPER_AI) {
                        String superAiUrl;
                        if (StringUtils.equalsIgnoreCase(from, "cloud_service_from_setting_page")) {
                            superAiUrl = TGGlobalConfigHelper.getInstance().getSetPageSuperAiJumpLink();
                        } else {
                            superAiUrl = TGGlobalConfigHelper.getInstance().getSuperAiService();
                        }
                        if (!StringUtils.isEmpty(superAiUrl)) {
                            url = superAiUrl;
                        }
                    }
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, title, userid);
                        return;
                    }
                    _open_page = "ai";
                    break;
                // title and url were declared in the case above and stay in scope for the rest of
                // the switch, so they are reassigned here.
                case EXT_SIM_BIRD_FEEDER_SERVICE_STORAGEORCAR:
                    title = getString(com.welveto.custom.R.string.device_4g_birdfeede);
                    url = TGGlobalConfigHelper.getInstance().getSimBirdFeederServiceBuy();
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, title, userid);
                        return;
                    }
                    _open_page = "sim";
                    break;
                // Storage, doorbell, lock and bird feeder links are loaded with an empty title, so
                // no title query parameter is added and the toolbar title is blank.
                case EXT_CLOUD_SERVICE_TYPE_STORAGEORCAR:
                    if (StringUtils.equalsIgnoreCase(from, "cloud_service_from_setting_page")) {
                        url = TGGlobalConfigHelper.getInstance().getPageStorageJumpLink();
                    } else {
                        url = TGGlobalConfigHelper.getInstance().getStorageServiceDetail();
                    }
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, "", userid);
                        return;
                    }
                    _open_page = "index";
                    break;
                case EXT_DOORBELL_SERVICE_TYPE_STORAGEORCAR:
                    url = TGGlobalConfigHelper.getInstance().getStorageServiceDetailDoorbell();
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, "", userid);
                        return;
                    }
                    _open_page = "index";
                    break;
                case EXT_LOCKBELL_SERVICE_TYPE_STORAGEORCAR:
                    url = TGGlobalConfigHelper.getInstance().getLockbellServiceDetail();
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, "", userid);
                        return;
                    }
                    _open_page = "index";
                    break;
                case EXT_BIRD_FEEDER_SERVICE_TYPE_STORAGEORCAR:
                    url = TGGlobalConfigHelper.getInstance().getBirdfeederServiceDetail();
                    if (!StringUtils.isEmpty(url)) {
                        loadWebUrl(url, "", userid);
                        return;
                    }
                    _open_page = "index";
                    break;
            }

            String webUrl = CoreApiUrl.TG_HOST;
            if (webUrl.endsWith("/")) {
                webUrl = webUrl.substring(0, webUrl.length() - 1);
            }
            // A device ID of 0 is treated as absent and left out of the query.
            if (settingsinfo.deviceID != 0) {
                mWebUrl = String.format(Locale.US, "%s/shop/%s?user_id=%d&device_id=%d", webUrl, _open_page, userid, settingsinfo.deviceID,
                        AppUtil
                                .getVersionName(CloudServiceActivity.this));
            } else {
                mWebUrl = String.format(Locale.US, "%s/shop/%s?user_id=%d", webUrl, _open_page, userid, AppUtil.getVersionName(CloudServiceActivity
                        .this));
            }
            // 4g IPC联网和鸟食盘的地址带上设备UUID
            if (type == EXT_CLOUD_SERVICE_TYPE_SIM || type == EXT_SIM_BIRD_FEEDER_SERVICE_STORAGEORCAR) {
                // For the SIM and 4G bird feeder types the uuid is appended as raw text, without
                // URL encoding.
                mWebUrl = String.format("%s&uuid=%s", mWebUrl, settingsinfo.uuid);
            }

            // Unlike loadWebUrl, this path does not append the spm parameter before the page is
            // set up.
            if (!TextUtils.isEmpty(mWebUrl)) {
                TGLog.d("WebViewHelper", "mWeburl =" + mWebUrl);
                initWeb();
                modifyToolBar();
                adjustToolbarTopMargin();
                setContentFullScreen(false);
            }
        } else {
            // No service type or device info: the URL and title come straight from the intent;
            // loadWebUrl returns early when neither this URL nor a redirect URL is set.
            String url = intent.getStringExtra("key_weburl");
            String title = intent.getStringExtra("key_title");
            loadWebUrl(url, title, userid);
        }
    }

    @Override
    public void onDestroy() {
        // A newer instance may already own the reference, so it is cleared only when it still
        // points here.
        if (activityRef != null && activityRef.get() == this) {
            activityRef.clear();
            activityRef = null;
        }
        // Listeners are detached first so no page callback reaches this activity while it is torn
        // down.
        webViewHelper.setOnBackInterceptListener(null);
        webViewHelper.setOnPageFinishedListener(null);
        webViewHelper.setOnPageOpenInBrowserListener(null);
        // Both reports run before the view is removed and before super.onDestroy, while the intent
        // and collected state are still available.
        reportPopupWindowEvent();
        reportCloudServiceEvents();
        removeView();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent does not re-read its extras; only a redirect URL already held by
        // webViewHelper is loaded.
        loadRedirectUrl();
    }

    @Override
    public void onPermission(boolean granted) {
        // Shows the camera permission banner when permission is refused and hides it when granted.
        if (granted) {
            findViewById(R.id.ll_camera_permission).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_camera_permission).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReportEventLabel(String label) {
        // Empty labels are ignored; a label equal to the last stored one is not stored again, e.g.
        // A, A, B, A gives A, B, A, while lastEventLabel is updated every time.
        if (!TextUtils.isEmpty(label)) {
            if (eventLabels.isEmpty() || !TextUtils.equals(eventLabels.get(eventLabels.size() - 1), label)) {
                eventLabels.add(label);
            }
            lastEventLabel = label;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only hides the permission banner; showing it is left to onPermission.
        if (PermissionUtil.isLegacyStoragePermissionGranted(this)) {
            findViewById(R.id.ll_camera_permission).setVisibility(View.GONE);
        }
    }

    public void setBackButton(boolean visible) {
        // Null-safe because the button may not be bound yet.
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateBackBtnColor(int resId) {
        // The value is used as a color and tints the icon with SRC_IN, replacing its own colors.
        backButton.setColorFilter(resId, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void updateBackBtnColor(boolean whiteVisible) {
        // The tint is removed first so the plain white or dark drawable shows unaltered.
        backButton.clearColorFilter();
        backButton.setImageResource(whiteVisible ? com.welveto.custom.R.drawable.ic_back_btn_white : com.welveto.custom.R.drawable.ic_back_btn);
    }

    @Override
    public void updateToolBarAndToolBarBackgroundColor(String color) {
        int colorInt = -1;
        boolean parsed = false;
        // A color string Color.parseColor cannot read leaves the toolbar unchanged; on success the
        // toolbar and the status bar get the same color.
        try {
            colorInt = Color.parseColor(color);
            parsed = true;
        } catch (Throwable ignore) {

        }
        if (!parsed) {
            return;
        }
        toolbarLayout.setBackgroundColor(colorInt);
        BarUtils.setStatusBarColor(this, colorInt);
    }

    @Override
    public void updateToolBarBackgroundColor(String color) {
        int colorInt = -1;
        // A color string that fails to parse leaves the toolbar unchanged.
        try {
            colorInt = Color.parseColor(color);
        } catch (Throwable ignore) {

        }
        if (colorInt == -1) {
            return;
        }
        toolbarLayout.setBackgroundColor(colorInt);
    }

    @Override
    public void updateToolBarTextColor(String color) {
        int colorInt = -1;
        boolean parsed = false;
        // A color string that fails to parse leaves the title color unchanged.
        try {
            colorInt = Color.parseColor(color);
            parsed = true;
        } catch (Throwable ignore) {

        }
        if (!parsed) {
            return;
        }
        tvTitle.setTextColor(colorInt);
    }

    @Override
    public void updateStatusBarColor(String color) {
        int colorInt = -1;
        // A color string that fails to parse leaves the status bar unchanged.
        try {
            colorInt = Color.parseColor(color);
        } catch (Throwable ignore) {

        }
        if (colorInt == -1) {
            return;
        }
        StatusNavUtils.setStatusBarColor(this, colorInt);
    }

    @Override
    public void updateStatusBarTextColor(boolean isBlack) {
        // The flag is passed on as the light status bar setting.
        StatusBarUtil.setLightStatusBar(this, isBlack);
    }

    public final void enqueueH5Function(String functionName, Object argument) {
        // Calls without a name are dropped; a null argument is stored as "".
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        h5FunctionQueue.add(new AbstractMap.SimpleImmutableEntry<>(functionName, argument == null ? "" : argument));
        // The next call starts at once only when no call is current, either because the last one
        // finished or because no name was ever set; otherwise onPendingH5FunctionResult advances
        // the queue.
        if (h5FunctionCalled || TextUtils.isEmpty(h5FunctionName)) {
            processNextH5Function();
        }
    }

    public final void loadRedirectUrl() {
        // The redirect URL is used once and then cleared, so a later new intent does not load it
        // again.
        String redirectUrl = webViewHelper.getRedirecUrl();
        if (!TextUtils.isEmpty(redirectUrl)) {
            mWebview.loadUrl(redirectUrl);
            webViewHelper.setRedirecUrl("");
        }
    }

    public final void callPendingH5Function(boolean fromRetry) {
        // Skips when the current call is done, the page has not finished, an answer is awaited, a
        // retry is posted, no name is set or the argument is null; onPageFinished and the retry
        // call this again later.
        if (h5FunctionCalled || !pageFinished || h5FunctionPending || h5RetryScheduled
                || TextUtils.isEmpty(h5FunctionName) || h5FunctionArg == null) {
            TGLog.i(logTag, "callPendingH5Function skipped"
                    + ", hasCalled=" + h5FunctionCalled
                    + ", nameEmpty=" + TextUtils.isEmpty(h5FunctionName)
                    + ", argNull=" + (h5FunctionArg == null)
                    + ", retry=" + fromRetry);
            return;
        }

        TGLog.i(logTag, "callPendingH5Function start"
                + ", name=" + h5FunctionName
                + ", argumentLength=" + String.valueOf(h5FunctionArg).length()
                + ", retry=" + fromRetry);
        // Set before the call so another page-finished event cannot send the same function twice
        // while its answer is awaited.
        h5FunctionPending = true;
        webViewHelper.callH5Function(h5FunctionName, h5FunctionArg, result -> onPendingH5FunctionResult(fromRetry, result));
    }

    public final void processNextH5Function() {
        // FIFO order; on an empty queue the last function's state stays, with h5FunctionCalled
        // true so the next enqueue starts immediately.
        Map.Entry<String, Object> next = h5FunctionQueue.poll();
        if (next == null) {
            return;
        }

        h5FunctionName = next.getKey();
        Object arguments = next.getValue();
        h5FunctionArg = arguments == null ? "" : arguments;
        // Flags are reset for the new entry; the call is still held back until a page has finished
        // loading.
        h5FunctionCalled = false;
        h5RetryScheduled = false;
        TGLog.i(logTag, "enqueueH5Function"
                + ", name=" + h5FunctionName
                + ", argumentLength=" + String.valueOf(h5FunctionArg).length());
        callPendingH5Function(false);
    }

    public final void onPendingH5FunctionResult(boolean fromRetry, String result) {
        h5FunctionPending = false;
        // Only the answers "true" and "1" count as success; "false", null or anything else is a
        // failure.
        boolean called = "true".equals(result) || "1".equals(result);

        TGLog.i(logTag, "callPendingH5Function"
                + " name=" + h5FunctionName
                + ", argumentLength=" + String.valueOf(h5FunctionArg).length()
                + ", success=" + called
                + ", result=" + result);
        if (called) {
            h5FunctionCalled = true;
            processNextH5Function();
            return;
        }

        // A first failure posts one retry after 500 ms; if that retry also fails, or no WebView
        // exists, the call is marked done and the queue moves on, so each function is tried at
        // most twice.
        if (!fromRetry && !h5RetryScheduled && mWebview != null) {
            h5RetryScheduled = true;
            mWebview.postDelayed(this::retryCallPendingH5Function, 500L);
            return;
        }

        h5FunctionCalled = true;
        processNextH5Function();
    }

    public final void retryCallPendingH5Function() {
        // The flag is cleared first because callPendingH5Function skips while a retry is marked as
        // scheduled.
        h5RetryScheduled = false;
        callPendingH5Function(true);
    }

    @Override
    public void setContentFullScreen(boolean enter) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        // contentTopMargin is 0 until adjustToolbarTopMargin has run, so the page would then start
        // at the top edge.
        params.topMargin = enter ? 0 : contentTopMargin;
        mWebview.setLayoutParams(params);
    }

    /**
     * Status bar height plus the 50 dp toolbar, set by adjustToolbarTopMargin and used by
     * setContentFullScreen.
     */
    public int contentTopMargin;
    public RelativeLayout toolbarLayout;
    public ImageButton backButton;

    public final void adjustToolbarTopMargin() {
        // E.g. a 72 px status bar and 50 dp at density 3 (150 px) move the toolbar down 72 px and
        // give the page a 222 px top margin.
        final int topMargin = getStatusBarHeight(this);
        View headerLayout = findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.topMargin = topMargin;// 此处为设置距离顶部的位置
        headerLayout.setLayoutParams(params);
        contentTopMargin = topMargin + UIUtil.dip2px(this, 50);
    }

    public final void onToolbarBackClick(View view) {
        TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "toolbar back clicked");
        // Each click asks the page afresh; the original back runs only if the page declines.
        requestBackIntercept(this::performOriginalBack);
    }

    public final void performOriginalBack() {
        // Order of checks: go home, reset a payment redirect page, step back in web history, leave
        // the authentication page, and only then finish.
        if (getIntent().getBooleanExtra(ARG_GO_HOME, false)) {
            TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "perform original back: go home");
            ActivityHelper.gotoDeviceListPage(this);
            return;
        }
        // On a payment redirect page the history is cleared and the start URL reloaded, so back
        // cannot return to the payment step and the screen stays open.
        if (webViewHelper.isPayRedirectUrl() && mWebview != null) {
            TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "perform original back: reset pay redirect page");
            mWebview.clearHistory();
            mWebview.loadUrl(mWebUrl);
            return;
        }
        if (mWebview != null && mWebview.canGoBack()) {
            TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "perform original back: WebView.goBack");
            mWebview.goBack();
            return;
        }
        // This checks the start URL, not the page currently shown.
        if (mWebUrl != null && mWebUrl.contains("#/pages/authentication/unicom?iccid=")) {
            TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "perform original back: leave authentication page");
            ActivityHelper.gotoDeviceListPage(this);
            return;
        }
        TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "perform original back: finish activity");
        setResult(RESULT_OK);
        finish();
    }

    public final void requestBackIntercept(Runnable callback) {
        // The id only ties the asynchronous decision to its click in the log; earlier clicks are
        // not cancelled.
        final int clickId = ++backClickId;
        TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "requestToolbarBackIntercept: clickId=" + clickId);
        webViewHelper.handleWebviewBackPress(intercepted -> {
            TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "H5 back decision received: clickId=" + clickId
                    + ", intercepted=" + intercepted);
            // When the page intercepts, only this click is consumed; the next click asks again.
            if (intercepted) {
                TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "intercepted by H5, consume this click only: clickId=" + clickId);
                return;
            }
            TGLog.i(logTag, BACK_INTERCEPT_LOG_PREFIX + "not intercepted, continue original back: clickId=" + clickId);
            callback.run();
        });
    }

    public final void loadWebUrl(String url, String title, int userid) {
        // The title is shown even when no URL is found and the method returns early.
        tvTitle.setText(title);

        // The static environment is set up before the static host is read.
        EnvironmentProxy.initStatic();
        String target = CoreApiUrl.TG_STATIC;

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                mWebUrl = url;
            } else {
                if (url.startsWith("/#/")) {
                    url = url.replace("/#/", "#/");
                }
                if (target.endsWith("/") && url.startsWith("/")) {
                    url = url.substring(1);
                }
                mWebUrl = String.format("%s%s", target, url);
            }
            // Parameters are added with Uri.Builder, which encodes them and places them in the
            // query ahead of any fragment.
            Uri.Builder uriBuilder = Uri.parse(mWebUrl).buildUpon();
            uriBuilder.appendQueryParameter("user_id", String.valueOf(userid));
            uriBuilder.appendQueryParameter("enable_qr_share", String.valueOf(true));
            DeviceSettingsInfo deviceSettingsInfo = webViewHelper.getDeviceSettingsInfo();
            if (deviceSettingsInfo != null) {
                if (deviceSettingsInfo.deviceID != 0) {
                    uriBuilder.appendQueryParameter("device_id", String.valueOf(deviceSettingsInfo.deviceID));
                }
                if (!TextUtils.isEmpty(deviceSettingsInfo.uuid)) {
                    uriBuilder.appendQueryParameter("uuid", deviceSettingsInfo.uuid);
                }
                // An order ID of -1 means no order and adds no "id" parameter.
                if (deviceSettingsInfo.orderId != -1) {
                    uriBuilder.appendQueryParameter("id", String.valueOf(deviceSettingsInfo.orderId));
                }
            }
            if (!StringUtils.isEmpty(title)) {
                uriBuilder.appendQueryParameter("title", title);
            }
            mWebUrl = uriBuilder.toString();
        } else {
            // With no URL the redirect URL is loaded as is, without user or device parameters.
            mWebUrl = webViewHelper.getRedirecUrl();
        }
        // Empty result: the page is never set up and the WebView stays blank.
        if (TextUtils.isEmpty(mWebUrl)) {
            return;
        }
        TGLog.d(logTag, "mWebUrl =" + mWebUrl);
        // spm is appended last, after the user, device and title parameters.
        appendSpmToUrl();
        initWeb();
        modifyToolBar();
        adjustToolbarTopMargin();
        setContentFullScreen(false);
        TGLog.d("SPM_WEB", mWebUrl);
    }

    /**
     * Name of the current script call; empty means none, which lets enqueueH5Function start the
     * next call at once.
     */
    public String h5FunctionName = "";
    public Object h5FunctionArg = "";
    /**
     * FIFO of queued script calls, each stored as a name and argument pair.
     */
    public final ArrayDeque<Map.Entry<String, Object>> h5FunctionQueue = new ArrayDeque<>();

    public String logTag = "CloudServiceActivity";

    /**
     * Most recent label from the page, kept even when it repeats; sent with the popup report.
     */
    public String lastEventLabel = "";
    public boolean isPopupEvent;
    public String popupRawUrl = "";
    /**
     * Guards reportPopupWindowEvent so a popup is reported at most once.
     */
    public boolean popupEventReported;

    public final void onTestButtonClick(View view) {
        webViewHelper.jsCallFunc();
    }

    public final void onPageOpenInBrowser(String url) {
        // Only recorded here; reportPopupWindowEvent uses it when the activity is destroyed.
        openedInBrowserUrl = url;
    }

    public final void reportPopupWindowEvent() {
        // Runs once and only for pages opened as a popup.
        if (!isPopupEvent || popupEventReported) {
            return;
        }
        popupEventReported = true;

        // With neither a label nor a browser URL, only a close is reported with the raw popup URL;
        // otherwise an open is reported with the browser URL, or mWebUrl when none, plus the last
        // label.
        if (TextUtils.isEmpty(lastEventLabel) && TextUtils.isEmpty(openedInBrowserUrl)) {
            // No spm available — report close only
            PopupWindowEventReporter.reportClose(this, popupRawUrl);
        } else {
            // Has spm — report open with spm-appended URL
            String eventUrl = PopupWindowEventReporter.buildUrlWithSpm(
                    TextUtils.isEmpty(openedInBrowserUrl) ? mWebUrl : openedInBrowserUrl,
                    lastEventLabel);
            PopupWindowEventReporter.reportOpen(this, eventUrl);
        }
    }

    public final void reportCloudServiceEvents() {
        if (eventsReported || eventLabels.isEmpty()) {
            return;
        }
        // Labels are joined in order, e.g. ["home", "pay"] gives "home->pay".
        String label = TextUtils.join("->", eventLabels);

        if (!TextUtils.isEmpty(label)) {
            String uuid = "";
            if (deviceItem != null) {
                uuid = deviceItem.uuid;
            }
            String spm = getIntent().getStringExtra("arg_spm");
            String event = getIntent().getStringExtra("key_event_type");
            // 4G IPC 或喂食设备改用 CLOUD_SERVICE_AI_CLAW 事件
            if("CLOUD_SERVICE_WX_CLAW".equals(event) && DeviceItemHelper.is4gIpcOrFeedDevice(deviceItem)) {
                event = "CLOUD_SERVICE_AI_CLAW";
            }

            // Null event, spm and uuid are sent as empty strings.
            UmengEventReporter.getInstance().reportCloudServiceEvent(event == null ? "" : event, label,
                    spm == null ? "" : spm, uuid != null ? uuid : "");
            // The flag and the cleared list together keep a second call from reporting again.
            eventsReported = true;
            eventLabels.clear();
        }
    }

    public final void appendSpmToUrl() {
        String spm = getIntent().getStringExtra(ARG_SPM);
        // Without an spm extra the URL is left unchanged.
        if (TextUtils.isEmpty(spm)) {
            return;
        }
        Uri.Builder uriBuilder = Uri.parse(mWebUrl).buildUpon();
        uriBuilder.appendQueryParameter("spm", spm);
        mWebUrl = uriBuilder.toString();
    }

    public final void onPageFinished(String url) {
        // Called on every page load; the guards in callPendingH5Function keep a call from being
        // sent twice.
        pageFinished = true;
        callPendingH5Function(false);
    }

    public final boolean onTitleLongClick(View v) {
        // Copy current url when logging is enabled
        if (PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), "com.tg.app.SP_PRE_LOG_ENABLE")) {
            String url = mWebview.getUrl();
            if (TextUtils.isEmpty(url)) {
                TGToast.showToast("url empty ...");
            } else {
                ClipboardUtils.copyToClipboard(v.getContext(), url);
                TGToast.showToast("copied to clipboard");
            }
        }
        // Returns false, so the long click is not consumed and other handlers still see it.
        return false;
    }
}
