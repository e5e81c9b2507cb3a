/*
 * Runs the overseas login screen: it restores the checkbox for the user-protocol preference, hooks
 * up the social-login buttons and the register link, and may start a login on its own when the
 * screen is created. A login can come from a stored channel (LINE, Facebook, Google), which
 * reports back through onActivityResult. It can also come from a remembered account and password,
 * which go through login() and LoginHelper callbacks. Either success sets RESULT_OK and finishes,
 * so the caller of launch learns the outcome. mainHandler and alertView carry delayed work:
 * clipboard share-code recognition after resume, and an emergency notice banner.
 */
package com.tg.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.zaldefen.view.MoreClickView;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.login.OverseaLoginManager;
import com.brirolin.module.share.ShareCodeManager;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.business.ILoginModule;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.router.TGModuleRouter;
import com.tg.data.http.entity.LoginBean;
import com.tg.login.helper.AppsHelper;
import com.tg.login.helper.EmergencyNoticeManager;
import com.tg.loginex.helper.AccountHistoryStore;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.UserProtocolHelper;
import com.tg.push.TGPushUtils;
import com.widget.MarqueeAlertView;

public class OverSeaLoginActivity extends BaseActivity {

    public static final String TAG = "OverSeaLoginActivityTAG";
    /**
     * Three distinct request codes let onActivityResult tell results from the social-login flows
     * apart from any other activity result and drop the rest.
     */
    public static final int REQUEST_FACEBOOK_LOGIN = 8001;
    public static final int REQUEST_GOOGLE_LOGIN = 8002;
    public static final int REQUEST_LINE_LOGIN = 8003;

    /**
     * Both helpers live for the whole activity; loginHelper holds the account, password and
     * auto-login flags that initParam fills in onCreate.
     */
    public final UserProtocolHelper userProtocolHelper = new UserProtocolHelper();
    public final LoginHelper loginHelper = new LoginHelper();
    public CheckBox protocolCheckBox;
    public MarqueeAlertView alertView;
    // set once a login was started automatically from onCreate
    public boolean autoLoginStarted = false;

    /**
     * Started for a result, so the calling activity receives RESULT_OK after a successful login,
     * or RESULT_CANCELED from the account button or a failed remembered password.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, OverSeaLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Bound to the main looper so posted UI work runs on the UI thread; onDestroy clears it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tg.login.R.layout.activity_oversea_login);
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);

        // Must run after setContentView, since it looks up the logo and welcome views in the
        // inflated layout.
        updateLogoVisibility();

        // Account history is loaded before any auto-login, because login() later reads the current
        // area code from this store.
        AccountHistoryStore.load();
        loginHelper.initParam();

        protocolCheckBox = findViewById(com.tg.login.R.id.protocol_checkbox);
        protocolCheckBox.setOnClickListener(this::onProtocolCheckBoxClick);

        TextView textView = findViewById(com.tg.login.R.id.textView);
        textView.setText(ClickableSpanHelper.getClickableSpan(getString(R.string.user_login_protocol_text), this));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Per its log line, the callback runs once privacy is agreed: it asks the app module for
        // device ids, then scans the clipboard for a share code.
        userProtocolHelper.userProtocol(this, new Runnable() {
            @Override
            public void run() {
                IAppModule appModule = TGBusiness.getAppModule();
                appModule.getDeviceIds();
                TGLog.i(TAG, "privacy agreed, start recognize share code from clipboard");
                ShareCodeManager.getInstance().recognize(OverSeaLoginActivity.this);
            }
        });

        // The root consumes taps and only logs them, so clicks on empty space do nothing.
        findViewById(com.tg.login.R.id.login_root).setOnClickListener(v -> TGLog.i(TAG, "onClick: ignore"));
        findViewById(com.tg.login.R.id.btn_facebook).setOnClickListener(this::onFacebookLoginClick);
        findViewById(com.tg.login.R.id.btn_google).setOnClickListener(this::onGoogleLoginClick);
        findViewById(com.tg.login.R.id.btn_line).setOnClickListener(this::onLineLoginClick);
        // The account button acts as back: it returns RESULT_CANCELED, which is the only way out
        // besides a login result, because the back key is swallowed.
        findViewById(com.tg.login.R.id.btn_account).setOnClickListener(this::onBackClick);

        TextView registerUserTextView = findViewById(com.tg.login.R.id.register_user);
        registerUserTextView.setText(buildRegisterText());
        registerUserTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Auto-login follows a fixed priority: a saved LINE, Facebook or Google channel wins, and
        // stored credentials are tried only when no channel matches. Whichever path starts sets
        // autoLoginStarted, which blocks the onResume share-code retry.
        String lastChannel = LoginHelper.getLastLoginChannel();
        TGLog.i(TAG, "onCreate: lastChannel = " + lastChannel);
        if ("LOGIN_CHANNEL_LINE".equals(lastChannel)) {
            autoLoginStarted = true;
            OverseaLoginManager.loginLine(this, REQUEST_LINE_LOGIN);
        } else if ("LOGIN_CHANNEL_FACEBOOK".equals(lastChannel)) {
            autoLoginStarted = true;
            OverseaLoginManager.loginFacebook(this, REQUEST_FACEBOOK_LOGIN);
        } else if ("LOGIN_CHANNEL_GOOGLE".equals(lastChannel)) {
            autoLoginStarted = true;
            OverseaLoginManager.loginGoogle(this, REQUEST_GOOGLE_LOGIN);
        } else if (!TextUtils.isEmpty(loginHelper.getAccount()) && !TextUtils.isEmpty(loginHelper.getPassword()) && loginHelper.isAutoLogin()) {
            autoLoginStarted = true;
            loginHelper.decryptPassword();
            login(loginHelper.getAccount(), loginHelper.getPassword(), true);
        } else {
            TGLog.i(TAG, "onCreate: can not auto login ");
        }

        alertView = findViewById(com.tg.login.R.id.alert_view);

        // All three social-login layouts are hidden and a spacer is shown instead, whatever the
        // auto-login result.
        findViewById(com.tg.login.R.id.btn_facebook_layout).setVisibility(View.GONE);
        findViewById(com.tg.login.R.id.btn_google_layout).setVisibility(View.GONE);
        findViewById(com.tg.login.R.id.btn_line_layout).setVisibility(View.GONE);
        findViewById(com.tg.login.R.id.extra_space).setVisibility(View.VISIBLE);
        MoreClickView moreClickView = findViewById(com.tg.login.R.id.toolbar_dev_tools);
        // The dev-tools screen opens only when the view reports dev mode and an ILoginModule is
        // registered with the router.
        moreClickView.setOnMoreClickListener((what,dev_mode) -> {
            if (dev_mode) {
                ILoginModule iLoginModule = TGModuleRouter.getInstance().getBusinessModule(ILoginModule.class);
                if (iLoginModule != null) {
                    iLoginModule.startDevToolsActivity(this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // drop pending callbacks
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity cannot be closed that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TGLog.i(TAG, "ignore KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestEmergencyNotice();

        // isProtocolOK reflects the checkbox preference, while isAgreeProtocol is the helper's
        // separate privacy-agreement check; only the latter gates the share-code retry.
        boolean isProtocolOK = PreferenceUtil.getBoolean(this, "pre_protocol_agree");
        boolean isAgreeProtocol = userProtocolHelper != null && UserProtocolHelper.isAgreeProtocol(this);
        // The retry is skipped once an automatic login has begun, so the clipboard is not scanned
        // while that login is in flight. The 200 ms delay goes through mainHandler so onDestroy
        // can cancel it.
        if (isAgreeProtocol && !autoLoginStarted) {
            TGLog.i(TAG, "onResume: privacy agreed, retry recognize share code from clipboard");
            mainHandler.postDelayed(OverSeaLoginActivity.this::recognizeShareCode, 200);
        }

        // The checkbox is re-synced from the preference on every resume, so a value saved
        // elsewhere shows up here.
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(isProtocolOK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, as is a non-OK result, which only logs
        // and leaves the user on the screen.
        if (requestCode != REQUEST_FACEBOOK_LOGIN && requestCode != REQUEST_GOOGLE_LOGIN && requestCode != REQUEST_LINE_LOGIN) {
            return;
        }

        if (resultCode == RESULT_OK) {
            TGLog.i(TAG, "onActivityResult: login success !");
            // Privacy consent is granted, then the login module is told the protocol was agreed,
            // before RESULT_OK is propagated to the caller.
            PrivacyConsentHelper.grantPrivacyConsent(this);
            ILoginModule loginModule = TGBusiness.getLoginModule();
            if (loginModule != null) {
                TGLog.i(TAG, "agreeProtocol: user agreed, notify ILoginModule");
                loginModule.agreeProtocol(this);
            }

            setResult(RESULT_OK);
            finish();
        } else {
            TGLog.i(TAG, "onActivityResult: login NOT success !");
        }
    }

    public final void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The checked state is saved right away; onResume reads it back and the social-login clicks
     * check it.
     */
    private void onProtocolCheckBoxClick(View view) {
        TGLog.d("OverSeaLoginActivityTAG", "protocolCheckBox onClick");
        PreferenceUtil.setBoolean(this, "pre_protocol_agree", protocolCheckBox.isChecked());
    }

    private void updateLogoVisibility() {
        // The two views are mutually exclusive: the logo is shown when AppsHelper reports Hibirds,
        // and the welcome view otherwise.
        boolean hibirds = AppsHelper.isHibirds();
        View hibirdLogo = findViewById(com.tg.login.R.id.hibirdLogo);
        View welcome = findViewById(com.tg.login.R.id.welcome);
        hibirdLogo.setVisibility(hibirds ? View.VISIBLE : View.GONE);
        welcome.setVisibility(!hibirds ? View.VISIBLE : View.GONE);
    }

    private void recognizeShareCode() {
        ShareCodeManager.getInstance().recognize(this);
    }

    private void onFacebookLoginClick(View v) {
        // Each social login is refused with a toast until the protocol checkbox is ticked; the
        // same gate repeats in the Google and LINE handlers.
        if (!protocolCheckBox.isChecked()) {
            TGToast.showToast(R.string.protocol_disagree);
            return;
        }
        OverseaLoginManager.loginFacebook(this, REQUEST_FACEBOOK_LOGIN);
    }

    private void onGoogleLoginClick(View v) {
        if (!protocolCheckBox.isChecked()) {
            TGToast.showToast(R.string.protocol_disagree);
            return;
        }
        OverseaLoginManager.loginGoogle(this, REQUEST_GOOGLE_LOGIN);
    }

    private void onLineLoginClick(View v) {
        if (!protocolCheckBox.isChecked()) {
            TGToast.showToast(R.string.protocol_disagree);
            return;
        }
        OverseaLoginManager.loginLine(this, REQUEST_LINE_LOGIN);
    }

    /**
     * Joins the two strings with a space and makes only the second part clickable and
     * link-colored. For example, with an 11-character first part, the link starts at index 12 and
     * spans create.length() characters.
     */
    public final SpannableString buildRegisterText() {
        String signUp = ResourcesUtil.getString(R.string.sign_up_but_no_account);
        String create = ResourcesUtil.getString(R.string.create_a_new_account);
        String text = signUp + " " + create;
        SpannableString spannableString = new SpannableString(text);
        int index = text.indexOf(create);
        // The spans are applied only when create is found past position 0; otherwise the text is
        // returned with no link.
        if (index > 0) {
            RegisterClickableSpan registerClickableSpan = new RegisterClickableSpan(this);
            spannableString.setSpan(registerClickableSpan, index, index + create.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_link)),
                    index, index + create.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private void requestEmergencyNotice() {
        if (alertView != null) {
            // Runs only once alertView is bound; a notice delivered by the manager is shown after
            // the delay in scheduleEmergencyNotice.
            EmergencyNoticeManager.requestGlobalNotice(this, noticeText -> scheduleEmergencyNotice(noticeText));
        }
    }

    public final void scheduleEmergencyNotice(String noticeText) {
        // Posted on the view with a one-second delay, so showEmergencyNotice must re-check the
        // activity state when it finally runs.
        alertView.postDelayed(() -> showEmergencyNotice(noticeText), 1000);
    }

    private void showEmergencyNotice(String noticeText) {
        // Drops the notice if the activity is gone or finishing, the view is missing, or the text
        // is empty.
        if (isDestroyed() || isFinishing() || alertView == null || StringUtils.isEmpty(noticeText)) {
            return;
        }

        // The banner's top margin is set to the status bar height so it sits below the transparent
        // status bar.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        alertView.updateTopMargin(statusBarHeight);
        alertView.updateContent(noticeText);
        alertView.setVisibility(View.VISIBLE);
    }

    /**
     * Only an automatic login shows the loading dialog; onFinish hides it whether the request
     * succeeded or failed.
     */
    private void login(String account, String password, boolean isAutoLogin) {
        if (isAutoLogin) {
            showLoading(getString(R.string.loging));
        }

        // The area code is captured before the request, so onError clears the password stored for
        // the area that was used.
        String areaCode = AccountHistoryStore.currentAreaCode();
        loginHelper.login(account, password, new LoginHelper.LoginListener<LoginBean>() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                // Saves or forgets the credentials according to the remember-password flag, before
                // leaving the screen.
                LoginHelper.updateRememberedCredentials(account, password, loginHelper.isRememberPassword());

                IAppModule appModule = TGBusiness.getAppModule();
                // When the launching intent carries a vivo push message, its extras are forwarded
                // to the device list so that message can be handled there.
                if (TGPushUtils.isIntentContainsVivoMessage(getIntent())) {
                    TGLog.i(TAG, "[login] onSuccess: go with extra");
                    appModule.goToDeviceListPage(OverSeaLoginActivity.this, getIntent().getExtras());
                } else {
                    TGLog.i(TAG, "[login] onSuccess: go ");
                    appModule.goToDeviceListPage(OverSeaLoginActivity.this);
                }

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                // When clearFailedPassword returns true, the caller gets RESULT_CANCELED with the
                // failed account and area as extras; the error toast below still runs afterwards.
                if (AccountHistoryStore.clearFailedPassword(account, areaCode, password)) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("remembered_password_failed", true);
                    resultIntent.putExtra("failed_account", account);
                    resultIntent.putExtra("failed_area", areaCode);
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }

                TGLog.i(TAG, "[login] onError: errorCode = " + errorCode);
                TGLog.i(TAG, "[login] onError: errorInfo = " + errorInfo);

                // Errors tagged "[Error]" get the generic tip and code as a prefix. For example,
                // code 1001 with "[Error] timeout" shows the tip, " [1001]", a newline and the
                // message. Other messages are shown as they are, and an empty message shows only
                // the tip and code.
                if (!TextUtils.isEmpty(errorInfo)) {
                    if (errorInfo.startsWith("[Error]")) {
                        TGToast.showToast(getString(R.string.login_error_tips_all) + " [" + errorCode + "]" + "\n" + errorInfo);
                    } else {
                        TGToast.showToast(errorInfo);
                    }
                } else {
                    TGToast.showToast(getString(R.string.login_error_tips_all) + " [" + errorCode + "]");
                }
            }
        });
    }

    /**
     * Clickable span for the register link. Clicking it opens RegisterActivity with start_type
     * "register_user" and leaves this activity running.
     */
    public static class RegisterClickableSpan extends ClickableSpan implements View.OnClickListener {

        public final Activity activity;

        public RegisterClickableSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent();
            intent.setClass(activity, RegisterActivity.class);
            intent.putExtra("start_type", "register_user");
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The base style is applied first, then the link color replaces it and the underline
            // is removed, so the link matches the ForegroundColorSpan set in buildRegisterText.
            super.updateDrawState(ds);
            ds.setColor(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_link));
            ds.setUnderlineText(false);
        }

    }
}
