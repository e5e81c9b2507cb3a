/*
 * Runs the login screen. onCreate restores saved credentials through LoginHelper, builds the
 * views, registers a network receiver and may start an automatic login before the user acts.
 * Watchers on the account and password fields keep the login button enabled only for a valid
 * account and a password of at least eight characters. A login tap goes through the protocol
 * checkbox, or the agreement dialog, to doLogin. Its success path prefetches the global config and
 * opens the device list once, with an AtomicBoolean and a 1.5 s timeout racing each other.
 * Lifecycle and network callbacks share two popup helpers for the no-network and device-hotspot
 * prompts, and isFirstAttach decides whether onResume or onAttachedToWindow does the first network
 * check.
 */
package com.tg.login.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.zaldefen.view.MoreClickView;
import com.zaldefen.view.PopupWindowHelper;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.NetworkType;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.development.toolkit.HttpInterceptNotification;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.share.ShareCodeManager;
import com.tg.appcommon.android.AccountValidatorUtil;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.FixAndroidMemoryLeakUtils;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.broadcast.NetStateChangeReceiver;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.business.ILoginModule;
import com.tg.appcommon.helper.LogoutDialogHelper;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.appcommon.listener.NetStateChangeObserver;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.router.TGModuleRouter;
import com.tg.appcommon.util.ChannelUtil;
import com.tg.data.bean.TGGlobalConfig;
import com.tg.data.http.entity.LoginBean;
import com.tg.login.R;
import com.tg.login.helper.AccountHistoryController;
import com.tg.login.helper.AgreementTextHelper;
import com.tg.login.helper.AppsHelper;
import com.tg.login.helper.EmergencyNoticeManager;
import com.tg.login.helper.GYHelper;
import com.tg.login.view.AgreeDialog;
import com.tg.login.view.TGEditText;
import com.tg.login.view.TGSelectLocationView;
import com.tg.loginex.helper.AccountHistoryStore;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.UserProtocolHelper;
import com.tg.network.socket.http.TGHttp;
import com.tg.push.TGPushUtils;
import com.tg.wxapi.WXAPIHelper;
import com.widget.MarqueeAlertView;
import com.widget.TGButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登录页：账号/密码输入、隐私协议、第三方登录（微信）、地区选择等入口。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, NetStateChangeObserver {

    /**
     * Stays true until onAttachedToWindow runs. onAttachedToWindow does the first network check
     * itself, so onResume skips its own check while this is still true, and the popups are not
     * checked twice.
     */
    public boolean isFirstAttach = true;

    public MarqueeAlertView alertView;
    public View loginButton;
    public TGSelectLocationView selectLocationView;
    public TGEditText accountEditText;
    public TGEditText passwordEditText;
    public CheckBox protocolCheckBox;
    public CheckBox rememberPasswordCheckBox;
    public TextView countryCodeTextView;
    public final UserProtocolHelper userProtocolHelper = new UserProtocolHelper();
    /**
     * Incremented at the end of each onResume, before the check. The first resume makes it 1 and
     * the second makes it 2. The value 2 therefore marks the first return to this page, for
     * example after initData has handed off to the WXAPIHelper login.
     */
    public int resumeCount = 0;
    public AccountHistoryController accountHistoryController;
    public AgreeDialog agreeDialog;

    /**
     * initData attempts an automatic login only while this is true, then clears it. Any later call
     * shows the login_new view instead.
     */
    public boolean isFirstRun = true;
    public final LoginHelper loginHelper = new LoginHelper();
    /**
     * Set when initData starts a login on its own. While it is true, onResume does not schedule
     * clipboard share-code recognition.
     */
    public boolean autoLoginTriggered = false;
    /**
     * Bound to the main looper. It carries the 200 ms share-code retry from onResume and the
     * config timeout from onLoginSucceeded.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public NetStateChangeReceiver netStateChangeReceiver;

    public static final String TAG = "LoginActivity";
    /**
     * Holds "0" or "1". fetchGlobalConfig resets it to "0" first, the timeout path writes "0", and
     * only a successful config response can write "1".
     */
    public static final String PRE_NOT_SHOW_EXCHANGE_KEY = "pre_not_show_exchange";

    /**
     * How long onLoginSucceeded waits for the global config before it opens the device list
     * anyway.
     */
    public static final long PREFETCH_TIMEOUT_MS = 1500L;

    /**
     * Request codes let onActivityResult tell the country-code picker apart from the oversea login
     * page.
     */
    public static final int COUNTRY_CODE_REQUEST_CODE = 1020;

    public static final int OVERSEA_LOGIN_REQUEST_CODE = 5858;

    /**
     * ==================== 生命周期：创建/恢复/销毁 ====================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logVersionInfo();
        TGLog.i(TAG, "onCreate google-play = false");
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);

        // Read from the launch intent and defaulting to false. initData starts an automatic login
        // only when this flag is true, so a plain launch never logs in by itself.
        loginHelper.setMustClearAutoLoginFlag(getIntent().getBooleanExtra("auto_login_clear", false));
        loginHelper.initParam();
        // Inflates whatever layout TGResources.redirectLayout returns for this class name, based
        // on the login layout id.
        setContentView(TGResources.redirectLayout(this, R.layout.activity_login, LoginActivity.class.getSimpleName()));
        // Must follow setContentView because it looks views up. Before that, both lookups return
        // null and the null checks make the call do nothing.
        updateLogoVisibility();
        PreferenceUtil.setLong(getBaseContext(), "pre_user_login_updated_at", System.currentTimeMillis()); //记录app最后一次登录时间

        FixAndroidMemoryLeakUtils.flushStackLocalLeaks(Looper.getMainLooper());

        // Runs after loginHelper.initParam, so the prefill in setupAccountInput and
        // setupPasswordInput reads the account and password state the helper already holds.
        initView();

        Intent intent = getIntent();
        logPushExtras(intent);
        // The receiver lives from here until onDestroy. Observer registration is separate and
        // follows onResume and onPause.
        netStateChangeReceiver = new NetStateChangeReceiver();
        netStateChangeReceiver.registerReceiver(this);
        // Needs the views from initView. It toggles login_new and may call doLogin, which reads
        // rememberPasswordCheckBox.
        initData();

        printDisplayInfo(this);
        TGApplicationBase.getInstance().setAppLoginStatusChangeListener(LogoutDialogHelper.getInstance());
        // onPrivacyAgreed is passed as the callback, so modules and SDKs that depend on consent
        // start only after the user agrees.
        userProtocolHelper.userProtocol(this, this::onPrivacyAgreed);
        adjustBackgroundLayout();
    }

    /**
     * 根据渠道更新 Logo 区域的可见性：
     * 指定渠道时 hibirdLogo 显示、welcome 隐藏，否则相反。
     */
    public final void updateLogoVisibility() {
        // Exactly one of the two logo views ends up visible: hibirdLogo when
        // AppsHelper.isHibirds() is true, welcome otherwise. A view missing from the layout is
        // skipped.
        boolean visible = AppsHelper.isHibirds();
        View hibirdLogo = findViewById(R.id.hibirdLogo);
        View welcome = findViewById(R.id.welcome);
        if (hibirdLogo != null) {
            hibirdLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (welcome != null) {
            welcome.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 恢复登录页时刷新登录配置、公告、微信入口，并检查网络状态。
     */
    @Override
    public void onResume() {
        TGLog.d("TG_", "XXX onResume:" + resumeCount);
        super.onResume();
        String language = LanguageUtils.getLanguage(LoginActivity.this);
        // Only clients whose language starts with "zh" fetch the login config to set the GYHelper
        // flag. Every other language forces the flag to false.
        if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
            // 中文客户端才需要进行判断
            loginHelper.getLoginConfig(bean -> {
                GYHelper.setLocalGy(bean);
            });
        } else {
            GYHelper.setLocalGy(false);
        }
        TGApplicationBase.getInstance().printActivity();

        HttpInterceptNotification.showNotification(this);
        requestEmergencyNotice();
        // 已同意隐私协议时，延迟重新识别剪贴板中的分享码
        if (userProtocolHelper != null && UserProtocolHelper.isAgreeProtocol(this) && !autoLoginTriggered) {
            TGLog.i(TAG, "onResume: privacy agreed, retry recognize share code from clipboard");
            // Recognition is delayed 200 ms. It is skipped after an automatic login so that login
            // is not interrupted.
            mainHandler.postDelayed(this::recognizeShareCode, 200);
        }
        resumeCount++;
        // Paired with unRegisterObserver in onPause, so network callbacks arrive only while the
        // page is in the foreground.
        netStateChangeReceiver.registerObserver(this);
        // On the second resume with the WXAPIHelper auto-login flag set, the manual login views
        // are shown again.
        if (resumeCount == 2 && loginHelper.isAutoLoginByWchar()) {
            View loginNew = findViewById(R.id.login_new);
            loginNew.setVisibility(View.VISIBLE);
        }

        // The location selector is re-initialised on every resume, so the region read by the
        // account watcher reflects current state.
        if (selectLocationView != null) {
            selectLocationView.init(this);
        }

        language = LanguageUtils.getLanguage(getBaseContext());
        TGLog.i(TAG, "onResume google-c = " + language);
        if (StringUtils.equalsIgnoreCase(language, "ar")) {
            // 阿拉伯语，由右向左排版
            countryCodeTextView.post(() -> {
                adjustCountryCodeMargin();
            });
        }
        View select_wechat = findViewById(R.id.tg_select_wechat);
        View select_wechat_space = findViewById(R.id.tg_select_wechat_space);
        // The WeChat entry and its spacer are shown only for "zh" languages on channels where
        // ChannelUtil.isSupportWxPay() is true. adjustLayoutForScreen uses the same test to choose
        // its 830 dp minimum.
        if (!TextUtils.isEmpty(language) && language.startsWith("zh") && ChannelUtil.isSupportWxPay()) {
            select_wechat.setVisibility(View.VISIBLE);
            select_wechat_space.setVisibility(View.VISIBLE);
        } else {
            select_wechat.setVisibility(View.GONE);
            select_wechat_space.setVisibility(View.GONE);
        }

        // 窗口附着前由 onAttachedToWindow 负责网络检查
        if (!isFirstAttach) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                // 无网络连接
                showNoNetworkPopup();
            } else {
                // The method returns true when the hotspot popup is showing. Otherwise the network
                // is up and the phone is not on a device hotspot, so both prompts are closed.
                if (!showWifiApPopupIfNeeded()) {
                    dismissPopups();
                }
            }
        }
    }

    /** 在背景布局完成测量后，按屏幕高度调整其尺寸。 */
    public final void adjustBackgroundLayout() {
        RelativeLayout relativeLayout = findViewById(R.id.rl_bkg);
        TGLog.d(TAG, "relativeLayout  = " + relativeLayout);
        if (relativeLayout != null) {
            // Posted so the size adjustment runs once the background view is attached to the
            // laid-out content.
            relativeLayout.post(() -> adjustLayoutForScreen(relativeLayout));
        }
    }

    public final void adjustCountryCodeMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countryCodeTextView.getLayoutParams();
        // Sets a 10 dp end margin on the country code view. adjustCountryCodeMargin is called only
        // for Arabic.
        layoutParams.setMarginEnd(DimenUtil.dp2px(this, 10.0f));
        countryCodeTextView.setLayoutParams(layoutParams);
    }

    /** 输出启动 intent 中的推送 extras 到日志，便于排查消息跳转问题。 */
    public final void logPushExtras(Intent intent) {
        Bundle bundle;
        if (intent != null && (bundle = intent.getExtras()) != null) {
            // Logs every extra key and value of the launch intent. Nothing is changed.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.i(TAG, "getHmsData data from push, key = " + key + ", content = " + value);
            }
        }
    }

    /**
     * ==================== 版本与环境日志 ====================
     */
    public final void logVersionInfo() {
        // Writes the app, SDK and device build details to the log between two separator lines.
        String versionName = AppUtil.getVersionName(this);
        int versionCode = AppUtil.getVersionCode(this);
        String commitVersion = AppUtil.commitVersionCode(this);
        String separator = "====================================";
        TGLog.i(TAG, separator);
        TGLog.i(TAG, "Version Name:    " + versionName);
        TGLog.i(TAG, "Core Version:    2026.1008.1729.22213");
        TGLog.i(TAG, "Version Code:    " + versionCode);
        TGLog.i(TAG, "Version No:    " + AppUtil.sdkVersion());
        TGLog.i(TAG, "Commit Version:    " + commitVersion);
        TGLog.i(TAG, "Google Play:    false");
        TGLog.i(TAG, "Debug:    false");
        TGLog.i(TAG, "手机品牌:    " + Build.MANUFACTURER);
        TGLog.i(TAG, "手机型号:    " + Build.MODEL);
        TGLog.i(TAG, separator);
    }

    /**
     * ==================== 数据初始化 / 自动登录 ====================
     */
    private void initData() {

        if (isFirstRun) {
            // WXAPIHelper auto login needs both the WXAPIHelper flag and the clear flag from the
            // intent. It takes priority over the password auto login.
            if (loginHelper.isAutoLoginByWchar() && loginHelper.isMustClearAutoLoginFlag()) {
                WXAPIHelper.setLogin(true);
                WXAPIHelper.login();
                autoLoginTriggered = true;
            } else if (!TextUtils.isEmpty(loginHelper.getAccount()) && !TextUtils.isEmpty(loginHelper.getPassword()) && loginHelper.isAutoLogin() && loginHelper.isMustClearAutoLoginFlag() && !loginHelper.isAutoLoginByWchar()) {
                View loginNew = findViewById(R.id.login_new);
                // INVISIBLE, not GONE, hides the manual login views but keeps their space. onError
                // in doLogin makes them visible again if the silent login fails.
                loginNew.setVisibility(View.INVISIBLE);
                // Passes true as isAutoLogin, so no loading dialog appears for this login.
                doLogin(loginHelper.getAccount(), loginHelper.getPassword(), true);
                autoLoginTriggered = true;
            } else {
                View loginNew = findViewById(R.id.login_new);
                loginNew.setVisibility(View.VISIBLE);
            }
        } else {
            View loginNew = findViewById(R.id.login_new);
            loginNew.setVisibility(View.VISIBLE);
        }

        TGLog.d(TAG, "account = " + loginHelper.getAccount());

        // Cleared on every path, so a second initData call on this instance only shows the login
        // views.
        isFirstRun = false;
    }

    /**
     * ==================== 视图初始化 / 输入框与协议 ====================
     */
    @Override
    public void initView() {
        alertView = findViewById(R.id.alert_view);

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(view -> onLoginClick(view));
        selectLocationView = findViewById(R.id.tg_select_location);

        // The button starts disabled. Only the two text watchers set by setupAccountInput and
        // setupPasswordInput enable it.
        setLoginButtonEnabled(false);

        findViewById(R.id.forgetpw).setOnClickListener(this);
        findViewById(R.id.register_user).setOnClickListener(this);

        findViewById(R.id.tg_select_wechat).setOnClickListener(this);

        accountEditText = findViewById(R.id.editText);
        passwordEditText = findViewById(R.id.editText2);

        TextView protocolTextView = findViewById(R.id.textView);
        protocolTextView.setText(ClickableSpanHelper.getClickableSpan(this.getString(com.welveto.custom.R.string.user_login_protocol_text), this));
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox = findViewById(R.id.protocol_checkbox);
        protocolCheckBox.setOnClickListener(view -> onProtocolCheckClick(view));
        rememberPasswordCheckBox = findViewById(R.id.remember_password_checkbox);
        // Checked by default. doLogin reads it when the request starts to decide whether the
        // credentials are remembered.
        rememberPasswordCheckBox.setChecked(true);

        setupAccountInput();
        setupPasswordInput();
        setupThirdPartyBackButton();

        MoreClickView devToolsView = findViewById(R.id.toolbar_dev_tools);
        devToolsView.setOnMoreClickListener((count, auto) -> onDevToolsMoreClick(count, auto));

        // The first call binds the country code view and hides it.
        initCountryPhoneCode();
        // The area selection always reports "86" and ignores selections. AccountHistoryController
        // therefore works with a fixed area code.
        accountHistoryController = new AccountHistoryController(this, accountEditText, passwordEditText,
            new AccountHistoryController.AreaSelection() {
                @Override
                public String current() {
                    return "86";
                }

                @Override
                public void select(String areaCode) {
                }
            });
    }
    public final void onDevToolsMoreClick(int clickCount, boolean commit) {
            // Acts only when the click view reports a commit. It opens the developer tools through
            // ILoginModule if the router returns one.
            if (commit) {
                android.content.Context context = this;
                ILoginModule loginModule = TGModuleRouter.getInstance().getBusinessModule(ILoginModule.class);
                if (loginModule != null) {
                    loginModule.startDevToolsActivity(context);
                }
            }
        
    }

    /** 隐私协议同意后：勾选协议、初始化依赖用户同意的模块与 SDK，并识别剪贴板分享码。 */
    public final void onPrivacyAgreed() {
        // Order matters. The checkbox is ticked first, then the app module runs its
        // consent-dependent setup and reads device ids, GYHelper starts its SDK, and the clipboard
        // is checked for a share code.
        markProtocolCheckboxAgreed("privacy dialog");
        TGBusiness.getAppModule().initOnUserAgreed(this);
        TGBusiness.getAppModule().getDeviceIds();
        // 初始化工营
        GYHelper.initSdk(TGApplicationBase.getApplication());
        // 隐私协议通过后，识别剪贴板中的分享码
        TGLog.i(TAG, "privacy agreed, start recognize share code from clipboard");
        recognizeShareCode();
    }

    public void initCountryPhoneCode() {
        // Binds and hides the view on the first call only. Later calls, such as from every account
        // text change, return at once.
        if (countryCodeTextView != null) {
            return;
        }

        countryCodeTextView = findViewById(R.id.country_code_tv);
        countryCodeTextView.setVisibility(View.GONE);
    }

    /** 打开「国家/地区选择」页，request code 用于结果回调（例如选中新的地区码）。 */
    public final void onCountryCodeClick(View view) {
        // 打开国家分区页面
        CountryPhoneCodeActivity.launch(this, COUNTRY_CODE_REQUEST_CODE);
    }

    /** 打开海外登录入口，结果在 onActivityResult 中按 OVERSEA_LOGIN_REQUEST_CODE 处理。 */
    private void openOverseaLogin(View view) {
        OverSeaLoginActivity.launch(this, OVERSEA_LOGIN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the oversea login ends this page. Any other result can carry a flag
        // asking to clear the remembered password.
        if (requestCode == OVERSEA_LOGIN_REQUEST_CODE) {
            // 海外登录回传：
            //  - resultCode == RESULT_OK：直接结束当前页面。
            if (resultCode == RESULT_OK) {
                finish();
                //  - 其他：若携带 remembered_password_failed 标记，需要清理本地保存的记住密码。
            } else if (data != null && data.getBooleanExtra("remembered_password_failed", false)) {
                String failedAccount = data.getStringExtra("failed_account");
                String failedAreaCode = data.getStringExtra("failed_area");
                //  - 必须保证当前输入框内容与返回的 failedAccount 一致，且地区码匹配，避免误清空其他输入。
                if (accountEditText.getText().trim().equals(failedAccount) && (
                    failedAccount.contains("@") || AccountHistoryStore.currentAreaCode().equals(failedAreaCode))) {
                    passwordEditText.setText("");
                }
                // Reloads LoginHelper's state after the stored password may have changed.
                loginHelper.initParam();
            }
        }
        if (requestCode == COUNTRY_CODE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String countryCode = data.getStringExtra("code");
            // Picking an area code different from AccountHistoryStore.currentAreaCode() clears the
            // password field. A password typed for one area is not sent with another.
            if (passwordEditText != null && !StringUtils.equalsIgnoreCase(countryCode, AccountHistoryStore.currentAreaCode())) {
                passwordEditText.setText("");
            }
            if (countryCodeTextView != null) {
                countryCodeTextView.setText("+" + countryCode);
            }
            // Persists the picked code under the same key that onLoginClick updates.
            PreferenceUtil.setStringCommit(TGApplicationBase.getApplicationContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", countryCode);
        }
    }
    /** 保存协议勾选状态。 */
    private void onProtocolCheckClick(View view) {
        TGLog.d(TAG, "protocolCheckBox onClick");
        // Stores the checkbox state after a user tap. A programmatic setChecked does not trigger
        // this listener.
        PreferenceUtil.setBoolean(this, "pre_protocol_agree", protocolCheckBox.isChecked());
    }

    /** 窗口附着后：无网络时弹出无网提示，否则检查是否连接了设备热点。 */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TGLog.d(TAG, "onAttachedToWindow");
        // From now on, onResume performs the network check itself.
        isFirstAttach = false;
        if (!NetworkUtil.isNetworkConnected(this)) {
            // 无网络连接
            showNoNetworkPopup();
        } else {
            showWifiApPopupIfNeeded(); // 在WiFi热点模式下应展示
        }
    }

    /** 返回键直接回到桌面。 */
    @Override
    public void onBackPressed() {
        try {
            // Sends the app to the home screen instead of finishing this page. Any exception from
            // AppUtil is swallowed, so back never crashes here.
            AppUtil.goToHome(this);
        } catch (Throwable e) {
            // ignored
        }
    }

    /** 页面销毁清理：关闭公告与账号历史弹窗、隐藏提示弹窗并注销网络广播。 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertView != null) {
            // Closes the notice dialog and the history dropdown, hides both prompts, and
            // unregisters the receiver registered in onCreate.
            alertView.dismissDialogIfNeeded();
        }
        if (accountHistoryController != null) {
            accountHistoryController.dismiss();
        }
        dismissPopups();
        NetStateChangeReceiver netStateChangeReceiver = this.netStateChangeReceiver;
        if (netStateChangeReceiver != null) {
            netStateChangeReceiver.unRegisterReceiver();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is logged. Both paths return super's result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TGLog.i(TAG, "ignore KEYCODE_BACK");
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ==================== 点击事件 ====================
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        int id = view.getId();
        // Register and forgot-password take the same route. A non-empty GYHelper UID plus
        // GYHelper.effectiveGy() opens the pre-login page with the start type. Otherwise
        // RegisterActivity opens with that type, and forgot-password also passes the current
        // account.
        if (id == R.id.register_user) {
            String gyUID = GYHelper.getGyUID();
            TGLog.i(TAG, "gyUID = " + gyUID);
            if (!StringUtils.isEmpty(gyUID) && GYHelper.effectiveGy()) {
                // 工营预登陆
                MyELoginActivityPreLoginActivity.launch(this, "register_user");
                return;
            } else {
                // 进入注册页
                intent.setClass(this, RegisterActivity.class);
                intent.putExtra("start_type", "register_user");
                startActivity(intent);
            }
        } else if (id == R.id.forgetpw) {
            String gyUID = GYHelper.getGyUID();
            TGLog.i(TAG, "gyPhone = " + gyUID);
            if (!StringUtils.isEmpty(gyUID) && GYHelper.effectiveGy()) {
                // 工营预登陆
                MyELoginActivityPreLoginActivity.launch(this, "forget_password");
                return;
            } else {
                // 进入找回密码页
                intent.setClass(this, RegisterActivity.class);
                intent.putExtra("start_type", "forget_password");
                intent.putExtra("account", accountEditText.getText());
                startActivity(intent);
            }
        } else if (id == R.id.back_toolbar_btn) {
            // The app module is notified with message 4 and "login" before this page closes. The
            // button is visible only in third-party apps.
            TGBusiness.getAppModule().notifyMessage(4, "login");
            finish();
        } else if (id == R.id.tg_select_wechat) {
            // The WeChat entry requires the protocol checkbox. When it is ticked, consent is
            // recorded before the WXAPIHelper login starts.
            if (!protocolCheckBox.isChecked()) {
                TGToast.showToast(com.welveto.custom.R.string.protocol_disagree);
            } else {
                agreeProtocol();
                WXAPIHelper.setLogin(true);
                WXAPIHelper.login();
            }
        }
    }

    /** 解绑网络监听。 */
    @Override
    public void onPause() {
        TGLog.d(TAG, "XXX onPause");
        super.onPause();
        // Pairs with registerObserver in onResume, so no callbacks arrive while paused.
        netStateChangeReceiver.unRegisterObserver(this);
    }

    /**
     * ==================== 网络状态回调 ====================
     */
    @Override
    public void onNetConnected(NetworkType type) {
        TGLog.d("onNetConnected");
        // The no-network prompt always closes on connect. On WiFi, a device-hotspot SSID keeps or
        // opens the hotspot prompt and returns early. Any other connection closes that prompt too.
        networkPopupHelper.dismissPopupWindow();
        if (type == NetworkType.NETWORK_WIFI
                && showWifiApPopupIfNeeded()) {
            return;
        }
        localApPopupHelper.dismissPopupWindow();
    }

    @Override
    public void onNetDisconnected() {
        TGLog.d("onNetDisconnected");
        // Shown through the guard in showNoNetworkPopup, so repeated disconnects do not stack
        // popups.
        showNoNetworkPopup();
    }

    /**
     * ==================== 分享码识别 ====================
     */
    public final void recognizeShareCode() {
        // Called from onPrivacyAgreed and from the delayed onResume retry. ShareCodeManager
        // handles the clipboard.
        ShareCodeManager.getInstance().recognize(this);
    }

    /**
     * ==================== 输入框监听 ====================
     */
    public final void setupAccountInput() {
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String account = s.toString().trim();
                    String password = passwordEditText.getText();
                    initCountryPhoneCode();
                    if (AccountValidatorUtil.isEmail(account) || AccountValidatorUtil.isMobile(account)) {
                        TGLog.d(TAG, "isEmail = " + AccountValidatorUtil.isEmail(account));
                        TGLog.d(TAG, "isMobile = " + AccountValidatorUtil.isMobile(account));
                        if (selectLocationView != null) {
                            if ("Global".equalsIgnoreCase(selectLocationView.getCountry())) {
                                // 邮箱
                                setLoginButtonEnabled(AccountValidatorUtil.isEmail(account));
                            } else if ("中国大陆".equals(selectLocationView.getCountry())) {
                                setLoginButtonEnabled(AccountValidatorUtil.isMobile(account) && account.length() == 11);
                            } else {
                                setLoginButtonEnabled(true);
                            }
                        } else {
                            setLoginButtonEnabled(true);
                        }
                        if (password.length() <= 7) {
                            setLoginButtonEnabled(false);
                        }
                    } else {
                        setLoginButtonEnabled(false);
                    }
                } else {
                    setLoginButtonEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Rejects input only when the inserted text is exactly one space. Text pasted together
        // with spaces is not equal to " " and passes. setFilters replaces any filters set before.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";//不让输入空格
            }
            return null;
        };
        accountEditText.setFilters(new InputFilter[]{filter});
        accountEditText.setTypeface(FontUtil.getMedium());
        if (!TextUtils.isEmpty(loginHelper.getAccount())) {
            if (accountEditText != null) {
                // The watcher is attached before this prefill, so setting the stored account also
                // runs the validation once.
                accountEditText.setText(loginHelper.getAccount());
            }
        }
    }

    /**
     * ==================== 登录按钮与地区选择 ====================
     */
    public final void setLoginButtonEnabled(boolean enabled) {
        // Only Button and TGButton are handled. Any other view type leaves the button state
        // unchanged.
        if (loginButton instanceof Button) {
            LoginHelper.setButtonEnable((Button) loginButton, enabled);
        } else if (loginButton instanceof TGButton) {
            LoginHelper.setButtonEnable((TGButton) loginButton, enabled);
        }
    }


    /**
     * ==================== 工具方法 ====================
     */
    public final boolean isAutoLoginDisabled() {
        // Always returns false.
        return false;
    }

    public final void setupPasswordInput() {
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String password = s.toString();
                    // Each password change copies the trimmed account into LoginHelper. The button
                    // is enabled for a mobile or email account with a password longer than 7
                    // characters, with no region check here.
                    loginHelper.setAccount(accountEditText.getText().trim());
                    if (!TextUtils.isEmpty(loginHelper.getAccount())) {
                        if (AccountValidatorUtil.isMobile(loginHelper.getAccount()) || AccountValidatorUtil.isEmail(loginHelper.getAccount())) {
                            setLoginButtonEnabled(password.length() > 7);
                        } else {
                            setLoginButtonEnabled(false);
                        }
                    } else {
                        setLoginButtonEnabled(false);
                    }
                } else {
                    setLoginButtonEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        passwordEditText.setTypeface(FontUtil.getMedium());
        passwordEditText.setLetterOrDigitFilterSymbolsLength();
        if (loginHelper.isRememberPassword() && !TextUtils.isEmpty(loginHelper.getAccount())) {
            if (passwordEditText != null) {
                // decryptPassword runs before getPassword, so the field is filled with the value
                // prepared for display. The transformation then masks it.
                loginHelper.decryptPassword();
                passwordEditText.setText(loginHelper.getPassword());
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    public final void showGlobalNotice(String content) {
        // Skipped when the page is gone, alertView is missing or the content is empty. Such
        // content never clears a notice already shown.
        if (isDestroyed() || isFinishing() || alertView == null) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        // The top margin equals the status bar height, because onCreate made the status bar
        // transparent over the content.
        alertView.updateTopMargin(statusBarHeight);
        alertView.updateContent(content);
        alertView.setVisibility(View.VISIBLE);
    }

    /**
     * 第三方应用中显示并响应返回按钮。
     */
    public final void setupThirdPartyBackButton() {
        // The back button is shown and wired only inside a third-party app. onClick handles it
        // under back_toolbar_btn.
        if (TGBusiness.getAppModule().isThirdPartyApp()) {
            findViewById(R.id.back_toolbar_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.back_toolbar_btn).setOnClickListener(this);
        }
    }

    /** 真正发起登录：
     * - 非自动登录时显示 loading，成功后根据记住密码保存凭据；
     * - 登录失败清理本地历史（可能错误保存的密码）。 */
    public final void doLogin(String account, String password, boolean isAutoLogin) {
        if (!isAutoLogin) {
            showLoading(getString(com.welveto.custom.R.string.loging));
        }
        // Read once when the call starts. Toggling the checkbox while the request runs does not
        // change what onSuccess saves.
        boolean rememberPassword = rememberPasswordCheckBox != null && rememberPasswordCheckBox.isChecked();
        loginHelper.login(account, password, new LoginHelper.LoginListener<LoginBean>() {
            @Override
            public void onFinish() {
                // hideLoading runs even for automatic logins, where no loading was shown.
                hideLoading();
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                // Credentials are updated before navigation, using the values and the remember
                // choice captured at call time.
                LoginHelper.updateRememberedCredentials(account, password, rememberPassword);
                IAppModule appModule = TGBusiness.getAppModule();
                onLoginSucceeded(appModule);
            }

            @Override
            public void onError(int code, String msg) {
                // When clearFailedPassword reports a cleared entry for area "86", the field is
                // emptied only if it still shows the same account and password, and the account is
                // an email or the current area is "86". LoginHelper is then reloaded.
                if (AccountHistoryStore.clearFailedPassword(account, "86", password)) {
                    if (account.equals(accountEditText.getText().trim()) && password.equals(passwordEditText.getText()) && (
                        account.contains("@") || "86".equals(AccountHistoryStore.currentAreaCode()))) {
                        passwordEditText.setText("");
                    }
                    loginHelper.initParam();
                }
                View loginNew = findViewById(R.id.login_new);
                // Brings back the manual login views that an automatic login made invisible.
                loginNew.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msg)) {
                    // Messages starting with "[Error]" get the generic text, the code in brackets
                    // and the message on a new line. An empty message gives only the generic text
                    // plus code, for example "… [1001]". Any other message is shown as is.
                    if (msg.startsWith("[Error]")) {
                        TGToast.showToast(getString(com.welveto.custom.R.string.login_error_tips_all) + " [" + code + "]\n" + msg);
                    } else {
                        TGToast.showToast(msg);
                    }
                } else {
                    TGToast.showToast(getString(com.welveto.custom.R.string.login_error_tips_all) + " [" + code + "]");
                }
            }
        });
    }

    public final void dismissPopups() {
        // Hides both prompts. Called from onResume and onDestroy.
        networkPopupHelper.dismissPopupWindow();
        localApPopupHelper.dismissPopupWindow();
    }

    /**
     * An anonymous PopupWindowHelper created when the activity is constructed. Its touch
     * interceptor returns false, so it never consumes touches. The three buttons in
     * pop_launcher_not_network close the popup, open system settings, or open the local device
     * list.
     */
    public final PopupWindowHelper networkPopupHelper = new PopupWindowHelper(1.0f) {
        @Override
        public void setTouchable() {
            setTouchableImpl(true, false, false);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void setPopupWindowListener(@NonNull View contentView) {
            // 使得过滤点击离开当前已经打开的popupwindow
            getPopupWindow().setTouchInterceptor((View v, MotionEvent event) -> false);
            View noNetworkCloseBtn = contentView.findViewById(R.id.no_network_pop_close_btn);
            noNetworkCloseBtn.setOnClickListener(this::dismissOnNoNetworkClose);

            View checkNetworkBtn = contentView.findViewById(R.id.check_network_pop_btn);
            checkNetworkBtn.setOnClickListener(this::openNetworkSettings);

            View localDeviceBtn = contentView.findViewById(R.id.lan_preview_pop_brn);
            localDeviceBtn.setOnClickListener(this::openLocalDeviceList);
        }

        /**
         * 关闭无网提示弹窗。
         */
        private void dismissOnNoNetworkClose(View v) {
            this.dismissPopupWindow();
        }

        private void openNetworkSettings(View v) {
            // Dismisses before starting the settings screen, so the popup is gone when the user
            // returns.
            dismissPopupWindow();
            LoginActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

        private void openLocalDeviceList(View v) {
            TGBusiness.getAppModule().jump2LocalDeviceListActivity(LoginActivity.this);
            dismissPopupWindow();
        }
    };
    /**
     * Same construction as the no-network helper, for pop_launcher_local_ap. The casts below
     * require the close id to be an ImageButton and the network id to be a Button in that layout.
     */
    public final PopupWindowHelper localApPopupHelper = new PopupWindowHelper(1.0f) {
        @Override
        public void setTouchable() {
            setTouchableImpl(true, false, false);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void setPopupWindowListener(@NonNull View contentView) {
            // 使得过滤点击离开当前已经打开的popupwindow
            getPopupWindow().setTouchInterceptor((View v, MotionEvent event) -> false);
            View localApCloseBtn = (ImageButton) contentView.findViewById(R.id.local_ap_pop_close_btn);
            View btnNetworkAp = (Button) contentView.findViewById(R.id.btn_network_ap);
            localApCloseBtn.setOnClickListener(this::dismissOnLocalApClose);
            btnNetworkAp.setOnClickListener(this::openLocalDeviceListFromAp);
        }

        /**
         * 关闭设备热点提示弹窗。
         */
        private void dismissOnLocalApClose(View v) {
            this.dismissPopupWindow();
        }

        private void openLocalDeviceListFromAp(View v) {
            dismissPopupWindow();
            TGBusiness.getAppModule().jump2LocalDeviceListActivity(LoginActivity.this);
        }
    };
    /** 展示无网络提示框，条件：activity 存活且提示框未显示。 */
    public final void showNoNetworkPopup() {
        // Not shown on a finishing or destroyed activity, and never shown twice at once.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (networkPopupHelper != null && !networkPopupHelper.isShowing()) {
            networkPopupHelper.showPopupWindow(this, R.layout.pop_launcher_not_network,
                null, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }
    }

    /** 展示设备热点提示弹窗。 */
    @SuppressLint("ClickableViewAccessibility")
    public final void showLocalAPPopup() {
        // Has no isShowing guard of its own. showWifiApPopupIfNeeded checks before calling it.
        localApPopupHelper.showPopupWindow(this, R.layout.pop_launcher_local_ap,
            null, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    /** 检查权限并展示 WiFi AP 提示：
     * - 要求用户同意隐私协议。
     * - 需要定位权限以获取 SSID。
     * - 若 SSID 以设备热点前缀开头，未显示时弹出；返回提示是否在显示。 */
    public final boolean showWifiApPopupIfNeeded() {
        // The popup needs privacy consent and both fine and coarse location permission, because
        // the SSID is read through NetworkUtil. Without them the method returns false.
        if (!PrivacyConsentHelper.isPrivacyAgreed(this)) {
            TGLog.i(TAG, "canShowWifiAp skipped: privacy not agreed");
            return false;
        }
        PermissionUtil permissionUtil = new PermissionUtil(this);
        boolean hasLocationPermission = permissionUtil.check(Manifest.permission.ACCESS_FINE_LOCATION);
        hasLocationPermission = hasLocationPermission && permissionUtil.check(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocationPermission) {
            return false;
        }
        try {
            WifiAp connected = NetworkUtil.getConnectWifiSSID(this);
            TGLog.d("wifi SSID: " + connected.ssid);
            // An SSID starting with the hotspot prefix from ApScanConfiguration returns true
            // whether the popup was just opened or already open. Any exception while reading the
            // SSID is logged and yields false.
            if (connected.ssid.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) { // 如果是wifi热点模式
                if (!localApPopupHelper.isShowing()) {
                    showLocalAPPopup();
                    return true;
                }
                if (localApPopupHelper.isShowing()) {
                    return true;
                }
            }
        } catch (Exception e) {
            TGLog.d("canShowWifiAp ----- 没有权限");
        }
        return false;
    }

    /**
     * 屏幕高度（dp）低于最小高度时，缩小背景布局的高度。
     * 显示微信登录入口时最小高度为 830，否则为 680。
     *
     * @param rl_bkg 背景布局
     */
    public final void adjustLayoutForScreen(RelativeLayout rl_bkg) {
        int minH;
        // The minimum height is 830 dp when the WeChat entry is shown and 680 dp otherwise.
        // Example: 1920 px real height at density 3.0 is 640 dp, below 680, so the layout shrinks
        // by 40 dp. With the WeChat entry it shrinks by 190 dp.
        String language = LanguageUtils.getLanguage(getBaseContext());
        if (!TextUtils.isEmpty(language) && language.startsWith("zh") && ChannelUtil.isSupportWxPay()) {
            minH = 830;
        } else {
            minH = 680;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int h = dm.heightPixels;
        float density = getResources().getDisplayMetrics().density;
        // Guards the division. When density is 0, nothing is adjusted.
        if (density != 0) {
            h = (int) (h / density);
            TGLog.d(TAG, "minH h = " + h);
            int finalMinH = minH;
            int finalH = h;
            if (finalH < finalMinH) {
                TGThreadPool.executeOnUiThread(() -> {
                    shrinkLayoutHeight(rl_bkg, finalMinH, finalH);
                });
            }
        }
    }

    /**
     * 按高度差缩小背景布局；结果小于 0 时改用 80dp。
     *
     * @param minH 最小长度
     */
    public final void shrinkLayoutHeight(RelativeLayout rl_bkg, int minH, int h) {
        ViewGroup.LayoutParams llp = rl_bkg.getLayoutParams();
        TGLog.d(TAG, "layoutParams.height = " + llp.height);
        // Subtracts the missing height converted to pixels. Example at density 3: a height of 1500
        // px minus 40 dp (120 px) gives 1380. A WRAP_CONTENT (-2) or MATCH_PARENT (-1) height
        // turns negative, so it falls back to 80 dp, which is 240 px.
        llp.height -= DimenUtil.dp2px(this, minH - h);
        if (llp.height < 0) {
            llp.height = DimenUtil.dp2px(this, 80);
        }
        rl_bkg.setLayoutParams(llp);
    }

    /**
     * Logs screen size, density and player height metrics for diagnosis. Nothing is changed.
     */
    public static void printDisplayInfo(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int h = (int) (context.getResources().getDisplayMetrics().heightPixels);
        int w450 = (int) (DimenUtil.dp2px(context, 450));
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels);
        int density = (int) (context.getResources().getDisplayMetrics().densityDpi);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float density_dp = context.getResources().getDisplayMetrics().density;
        int barHeight = StatusBarUtil.getStatusBarHeight();
        float maxP = context.getResources().getDimension(com.welveto.custom.R.dimen.camera_view_player_height_max);

        TGLog.i(TAG, "UIUtil.getScreenHeight = " + UIUtil.getScreenHeight(context) + "barHeight = " + barHeight + ", w " + w + " h:" + h + " rel h:" + dm.heightPixels + " w450: " + w450 + " density " + density_dp + " densityDpi:" + density + " h dp " + DimenUtil.px2dp(context, w) + " scaledDensity: " + scaledDensity);
        TGLog.i(TAG, "playerMaxHeight = " + maxP + " h dp " + DimenUtil.px2dp(context, (int) maxP) + " : " + DimenUtil.px2dp(context, (int) h));
    }

    /** 请求公告并在条件允许时展示，公告不为空时才显示。 */
    private void requestEmergencyNotice() {
        if (alertView == null) {
            return;
        }
        // Returns early without alertView. Otherwise EmergencyNoticeManager hands the fetched
        // content to onEmergencyNoticeReady.
        EmergencyNoticeManager.requestGlobalNotice(this, content -> onEmergencyNoticeReady(content));
    }

    /** 延迟 1 秒展示公告。 */
    public final void onEmergencyNoticeReady(String content) {
        // After the 1 s delay, showGlobalNotice rechecks whether the activity is still alive and
        // whether the content is empty.
        alertView.postDelayed(() -> {
            showGlobalNotice(content);
        }, 1000);
    }

    /**
     * 根据协议勾选状态执行登录；若未勾选则引导用户阅读并同意。
     */
    private void onLoginClick(View view) {
        // The account is trimmed but the password is sent exactly as typed.
        String account = accountEditText.getText().trim();
        String password = passwordEditText.getText();
        // 手机号且显示区号时，记录非 +86 的区号
        if (AccountValidatorUtil.isMobile(account) && countryCodeTextView.getVisibility() == View.VISIBLE) {
            String countryCodeText = countryCodeTextView.getText().toString();
            String defaultRegion = "86";
            if (!StringUtils.equalsIgnoreCase(countryCodeText, "+" + defaultRegion)) {
                String phoneCode = countryCodeText.substring(1);
                if (!StringUtils.isEmpty(phoneCode)) {
                    PreferenceUtil.setStringCommit(TGApplicationBase.getApplicationContext(),
                        "LAST_SELECTED_COUNTRY_PHONE_CODE", phoneCode);
                }
            }
        }
        if (!protocolCheckBox.isChecked()) {
            // The login does not start here. onAgree only ticks the checkbox and records consent,
            // so the user taps login again.
            showAgreeDialog(this, account, password);
        } else {
            agreeProtocol();
            doLogin(account, password, false);
        }
    }

    /** 登录成功后的跳转策略：
     * 1) 拉取全局配置，拿到结果后跳转；
     * 2) 超过 PREFETCH_TIMEOUT_MS 仍未返回时记 0 并跳转；
     * 3) 通过单次标记保证只执行一次跳转逻辑。 */
    public final void onLoginSucceeded(IAppModule appModule) {
        // One flag is shared by the config callback and the timeout. If the config answers at 800
        // ms, goNext navigates and the 1500 ms timeout sees the flag and returns. If the config is
        // slow, the timeout writes "0" and navigates, and the later callback fails compareAndSet.
        AtomicBoolean jumped = new AtomicBoolean(false);
        Runnable goNext = () -> goToDeviceListOnce(jumped, appModule);
        fetchGlobalConfig(goNext);
        mainHandler.postDelayed(() -> {
            if (jumped.get()) {
                return; // 已经回调过，直接跳过
            }
            // 配置超时时不阻塞跳转，仅记录
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), PRE_NOT_SHOW_EXCHANGE_KEY, "0");
            TGLog.i(TAG, "login prefetch global config timeout, continue");
            goNext.run();
        }, PREFETCH_TIMEOUT_MS);
    }

    /** 保证跳转只执行一次，push 场景下带上原 intent 的 extras。 */
    public final void goToDeviceListOnce(AtomicBoolean jumped, IAppModule appModule) {
        // compareAndSet lets only the first caller through, whichever of the two paths it is.
        if (!jumped.compareAndSet(false, true)) {
            return;
        }
        // When TGPushUtils finds a push message in the launch intent, its extras are forwarded
        // with from_ui_page added. Otherwise a fresh bundle carries only from_ui_page.
        if (TGPushUtils.isIntentContainsVivoMessage(getIntent())) {
            Log.i(TAG, "[login] onSuccess: go with extra");
            Bundle data = getIntent().getExtras();
            if (data == null) {
                data = new Bundle();
                data.putString("from_ui_page", LoginActivity.class.getSimpleName());
            } else {
                data.putString("from_ui_page", LoginActivity.class.getSimpleName());
            }
            appModule.goToDeviceListPage(LoginActivity.this, data);
        } else {
            Log.i(TAG, "[login] onSuccess: go ");
            Bundle data = new Bundle();
            data.putString("from_ui_page", LoginActivity.class.getSimpleName());
            appModule.goToDeviceListPage(LoginActivity.this, data);
        }
        // The login page finishes after the device list opens.
        finish();
    }

    /** 展示协议同意对话框，同意后勾选协议复选框。 */
    public final void showAgreeDialog(Activity activity, String account, String password) {
        // While a dialog is showing, further taps do nothing.
        if (agreeDialog != null && agreeDialog.isShowing()) {
            return;
        }

        agreeDialog = new AgreeDialog(activity, 0, new AgreeDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
                // Agreeing records consent and ticks the checkbox. Disagreeing leaves both as they
                // were. The dialog cannot be cancelled, so the user must pick one.
                PrivacyConsentHelper.grantPrivacyConsent(activity);
                markProtocolCheckboxAgreed("login agreement dialog");
            }

            @Override
            public void onDisagree() {

            }
        });
        agreeDialog.setDimBehind(true);
        agreeDialog.setTextTitleSpannable(AgreementTextHelper.create(activity));
        agreeDialog.setCancelable(false);
        agreeDialog.show();
    }

    /** 记录隐私同意并通知登录模块。 */
    public final void agreeProtocol() {
        // Stores consent, then notifies ILoginModule if the router provides one. Called before
        // every manual or WXAPIHelper login.
        PrivacyConsentHelper.grantPrivacyConsent(this);
        TGLog.i(TAG, "agreeProtocol: user agreed, notify ILoginModule");
        ILoginModule loginModule = TGBusiness.getLoginModule();
        if (loginModule != null) {
            loginModule.agreeProtocol(this);
        }
    }

    /** 直接勾选协议复选框，用于协议弹窗后保持一致。 */
    public final void markProtocolCheckboxAgreed(String from) {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            // A programmatic setChecked does not fire onProtocolCheckClick, so this path does not
            // write "pre_protocol_agree".
            protocolCheckBox.setChecked(true);
        }
        TGLog.i(TAG, "markProtocolCheckboxAgreed: source=" + from);
    }

    /** 预取全局配置，记录是否显示兑换提示，完成后执行回调。 */
    public final void fetchGlobalConfig(Runnable onDone) {
        // Written as "0" first, so the key reads "1" only if this request succeeds with
        // notShowExchange set.
        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(),
            PRE_NOT_SHOW_EXCHANGE_KEY, "0");
        TGLog.i(TAG, "login prefetch global config start");
        HashMap<String, String> params = new HashMap<>();
        // The request runs on the io scheduler and the callback on the main thread, so onDone can
        // finish the activity. Only onSuccess is overridden, so a failed request leaves the jump
        // to the timeout in onLoginSucceeded.
        TGHttp.getInstance().getGlobalConfig(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ClientObserver<TGGlobalConfig>() {
                @Override
                public void onSuccess(TGGlobalConfig bean) {
                    String value = bean != null && bean.isNotShowExchange() ? "1" : "0";
                    PreferenceUtil.setString(TGApplicationBase.getApplicationContext(),
                        PRE_NOT_SHOW_EXCHANGE_KEY, value);
                    TGLog.i(TAG, "login prefetch global config success, notShowExchange=" + value);
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            });
    }
}
