/*
 * Drives a phone-or-email verification screen that serves four flows picked by the "start_type"
 * extra: register_user, bind_phone, forget_password and modify_password. initView and onResume set
 * titles, hints and which entries are visible, and text watchers enable the send-code and submit
 * controls as the user types. Sending a code goes through LoginVerify.getVerNum, with an optional
 * captcha round trip, and starts a 60-second countdown. Submitting either binds an existing
 * account through LoginHelper.bindUser or checks the code with LoginVerify.verify and opens
 * SetPasswordActivity. The flags isCodeSent and isAccountExists, set by the send-code callback,
 * later decide how back and submit behave.
 */
package com.tg.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.base.BaseActivity;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.AccountValidatorUtil;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.CountryUtils;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.util.ChannelUtil;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.login.R;
import com.tg.login.helper.AgreementTextHelper;
import com.tg.login.view.AgreeDialog;
import com.tg.login.view.TGEditText;
import com.tg.login.view.TGSelectLocationView;
import com.tg.login.view.WechatView;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.LoginVerify;
import com.tg.wxapi.WXAPIHelper;
import com.widget.TGButton;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public static final String LOG_TAG = "RegisterActivity";

    /**
     * Action types passed to LoginVerify; getActionType maps startType onto one of them.
     */
    public static final String REGISTER = "REGISTER";
    public static final String BIND = "BIND";
    public static final String FORGET = "FORGET";
    /**
     * Request code for CountryPhoneCodeActivity; onActivityResult reads the "code" extra when it
     * returns.
     */
    public static final int REQUEST_COUNTRY_CODE = 999;
    public static final int REQUEST_PERMISSION = 888;
    /**
     * A RESULT_OK for this request closes this screen as well.
     */
    public static final int REQUEST_FINISH = 1000;

    public TGSelectLocationView selectLocationView;
    /**
     * Read from the "start_type" intent extra in onCreate before initView runs. The compared
     * values are register_user, bind_phone, forget_password and modify_password; null falls into
     * the forget branch of getActionType.
     */
    public String startType;
    /**
     * Set only after the server accepts a send-code request; after that, back asks for
     * confirmation instead of leaving at once.
     */
    public boolean isCodeSent = false;
    public TGEditText accountEdit;
    public TGEditText codeEdit;
    public TGButton loginButton;
    public CheckBox protocolCheckBox;
    /**
     * Copied from the last successful send-code response; validateAndSubmit uses it to choose
     * binding over verification.
     */
    public boolean isAccountExists = false;
    /**
     * Written by the code-field watcher; onClick reads a local of the same name instead.
     */
    public String account;
    /**
     * Non-null only while a countdown is running; it is cancelled and cleared on re-enable, on a
     * country change and in onDestroy.
     */
    public CountDownTimer countDownTimer;
    public AgreeDialog agreeDialog;
    public TextView textOrTv;
    public AppCompatTextView overseaHintView;

    /**
     * 初始化国家代码
     */
    public void initCountryPhoneCode() {
        // Runs on every account edit, so the guard keeps findViewById to the first call; the view
        // is then hidden in every flow.
        if (countryCodeView != null) {
            return;
        }
        countryCodeView = findViewById(R.id.country_code_tv);
        countryCodeView.setVisibility(View.GONE);
    }

    /**
     * Wires every view and chooses texts by startType, so onCreate must set startType first. Both
     * the submit button and the send-code control start disabled until the account watcher finds a
     * valid value.
     */
    @Override
    public void initView() {
        textOrTv = findViewById(R.id.text_or_tv);
        loginButton = findViewById(R.id.login);
        selectLocationView = findViewById(R.id.tg_select_location);
        setClickBack(v -> onBackClicked(v));
        // The submit button stays off until the account is a mobile or email and the code has six
        // characters.
        setLoginButtonEnabled(false);

        loginButton.setOnClickListener(this);
        accountEdit = findViewById(R.id.editText);
        accountEdit.setCodeTextTypeface(FontUtil.getMedium());
        // The send-code control inside the account field reports to onClick as R.id.tv_get_code.
        accountEdit.setSendCodeClickListener(this);
        codeEdit = findViewById(R.id.editText2);

        TextView view = findViewById(R.id.textView);
        // The throwable is swallowed, so a failure here only leaves the protocol text without
        // clickable spans.
        try {
            view.setText(ClickableSpanHelper.getClickableSpan(getString(com.welveto.custom.R.string.user_register_protocol_text), this));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable e) {
        }

        WechatView selectWechat = findViewById(R.id.tg_select_wechat);
        selectWechat.setOnClickListener(this);
        selectWechat.setText(com.welveto.custom.R.string.text_wechat_register);

        protocolCheckBox = findViewById(R.id.protocol_checkbox);
        protocolCheckBox.setOnClickListener(v -> {
            TGLog.d(LOG_TAG, "protocolCheckBox onClick");
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        if (textOrTv != null) {
            textOrTv.setVisibility(View.GONE);
        }
        // register_user leaves the protocol unchecked so the user must agree. The other flows
        // pre-check it and hide it, so submit never shows the agree dialog.
        if ("register_user".equals(startType)) {
            tvTitle.setText(com.welveto.custom.R.string.register_user);
            protocolCheckBox.setChecked(false);
            if (textOrTv != null) {
                textOrTv.setVisibility(View.VISIBLE);
            }
        } else if ("bind_phone".equals(startType)) {
            tvTitle.setText(com.welveto.custom.R.string.text_bind_phone);
            loginButton.setText(com.welveto.custom.R.string.message_filter_submit);
            protocolCheckBox.setChecked(true);

            protocolCheckBox.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
            tvTitle.setText(com.welveto.custom.R.string.forget_pwd);
            protocolCheckBox.setChecked(true);

            protocolCheckBox.setVisibility(View.GONE);
        }

        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the account disables both controls and skips the checks below.
                if (TextUtils.isEmpty(s.toString())) {
                    setLoginButtonEnabled(false);
                    setSendCodeEnabled(false);
                    return;
                }
                String user = s.toString().trim();
                String code = codeEdit.getText();
                TGLog.d(LOG_TAG, "user = " + user);
                // Lazily binds countryCodeView on the first non-empty input.
                initCountryPhoneCode();

                // An email enables send-code at any length, but a mobile needs exactly 11
                // characters. For example, "1380013800" passes isMobile but stays disabled at 10
                // digits.
                if (AccountValidatorUtil.isEmail(user) || AccountValidatorUtil.isMobile(user)) {
                    TGLog.d(LOG_TAG, "isEmail = " + AccountValidatorUtil.isEmail(user));
                    TGLog.d(LOG_TAG, "isMobile = " + AccountValidatorUtil.isMobile(user));
                    boolean canSendCode = false;
                    if (AccountValidatorUtil.isEmail(user)) {
                        canSendCode = true;
                    } else if (AccountValidatorUtil.isMobile(user) && user.length() == 11) {
                        canSendCode = true;
                    }
                    setSendCodeEnabled(canSendCode);
                    // This only turns submit on when the code already has six characters;
                    // otherwise submit keeps its last state.
                    if (code.length() == 6) {
                        setLoginButtonEnabled(true);
                    }
                } else {
                    setLoginButtonEnabled(false);
                    setSendCodeEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Drops an insertion only when the inserted text is exactly one space; pasted text that
        // has spaces inside it passes. Returning null keeps the input as typed.
        InputFilter inputFilter1 = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        };
        accountEdit.setTypeface(FontUtil.getMedium());
        accountEdit.setFilters(new InputFilter[]{inputFilter1});

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    setLoginButtonEnabled(false);
                    return;
                }
                String code = s.toString();
                // Stores the trimmed account into the field shared with the rest of the class.
                account = accountEdit.getText().trim();
                if (!TextUtils.isEmpty(account)) {
                    if (AccountValidatorUtil.isMobile(account)
                            || AccountValidatorUtil.isEmail(account)) {
                        // Submit needs a code of exactly six characters and an account that is a
                        // mobile or email.
                        setLoginButtonEnabled(code.length() == 6);
                        return;
                    }
                }
                setLoginButtonEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        codeEdit.setTypeface(FontUtil.getMedium());

        // A prefilled account turns send-code on without the 11-digit length check the watcher
        // uses.
        String accountInfo = getIntent().getStringExtra("account");
        if (!StringUtils.isEmpty(accountInfo)) {
            accountEdit.setText(accountInfo);
            if (AccountValidatorUtil.isEmail(accountInfo)
                    || AccountValidatorUtil.isMobile(accountInfo)) {
                setSendCodeEnabled(true);
            }
        }

        updateWechatVisibility();

        // modify_password locks the account field and hides the location picker. onResume also
        // skips its country logic for this flow.
        if ("modify_password".equals(startType)) {
            selectLocationView.setVisibility(View.GONE);
            accountEdit.setEnabled(false);
        }

        initCountryPhoneCode();
        adjustBackgroundLayout();

        initOverseaHint();
    }

    /**
     * Two separate checks: a REQUEST_FINISH result closes the page, and a country result shows
     * "+code" and commits it under LAST_SELECTED_COUNTRY_PHONE_CODE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FINISH && resultCode == RESULT_OK)
            finish();

        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            String countryPhoneCode = data.getStringExtra("code");
            if (countryCodeView != null) {
                countryCodeView.setText("+" + countryPhoneCode);
            }
            PreferenceUtil.setStringCommit(TGApplicationBase.getApplicationContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", countryPhoneCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TGResources.redirectLayout(this, R.layout.activity_register, LoginActivity.class.getSimpleName()));
        hideActionBar();

        // This must come before initView and every later startType check.
        startType = getIntent().getStringExtra("start_type");
        // 设置状态栏透明
        StatusBarUtil.setStatusBarTransparent(this);
        initView();
    }

    /**
     * 页面click响应
     *
     * @param v click view
     */
    @Override
    public void onClick(View v) {
        // Both values are trimmed before any branch uses them.
        String account = accountEdit.getText().trim();
        String verCode = codeEdit.getText().trim();
        int id = v.getId();
        if (id == R.id.tg_select_wechat) {// 微信登录页面
            // The social entry is refused until the protocol box is ticked.
            if (!protocolCheckBox.isChecked()) {
                TGToast.showToast(com.welveto.custom.R.string.protocol_disagree);
                return;
            }
            WXAPIHelper.setLogin(false);
            WXAPIHelper.login();
            return;
        } else if (id == R.id.tv_get_code) {// 获取验证码
            // An empty captcha value is sent on the first attempt; showCaptcha resends with the
            // validated token.
            sendVerifyCode(account, getActionType(), "");
            return;
        } else if (id == R.id.login || id == com.module.commonui.R.id.button_with_text) {// 注册登录按钮
            // When the box is unchecked, submit only opens the agree dialog; the user has to press
            // submit again afterward.
            if (!protocolCheckBox.isChecked()) {
                showProtocolDialog(this, account, verCode);
                return;
            }
            validateAndSubmit(account, verCode);
        }
    }

    private void showProtocolDialog(final Activity activity, String userAccount, String verCode) {
        // Skips creating a second dialog while one is showing.
        if (agreeDialog != null && agreeDialog.isShowing())
            return;

        agreeDialog = new AgreeDialog(activity, 0, new AgreeDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
                // Agreeing ticks the box and saves "pre_protocol"; no submit follows from it.
                protocolCheckBox.setChecked(true);
                PreferenceUtil.setBoolean(activity, "pre_protocol", true);
            }

            @Override
            public void onDisagree() {
            }
        });
        agreeDialog.setDimBehind(true);
        agreeDialog.setTextTitleSpannable(AgreementTextHelper.create(activity));
        // It is not cancelable, so the user must pick agree or disagree to close it.
        agreeDialog.setCancelable(false);
        agreeDialog.show();
    }

    /**
     * 校验验证码，成功后进入设置密码页面
     *
     * @param userAccount 用户账号
     * @param verCode     指向获取到的验证码
     */
    public final void verifyAndLogin(final String userAccount, final String verCode) {
        // A successful check opens SetPasswordActivity and passes the account and code along. On
        // error the message is toasted.
        LoginVerify.verify(userAccount, verCode, getActionType(), new LoginHelper.LoginListener<String>() {
            @Override
            public void onSuccess(String s) {
                // This page stays open; it closes only when a REQUEST_FINISH result arrives or
                // back is pressed.
                jumpToSetPassword(userAccount, verCode, false);
            }

            @Override
            public void onError(int code, String err) {
                hideLoading();
                TGToast.showToast(err);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    private void onBackConfirmed(View v) {
        exitPage();
    }

    private void onBackClicked(View v) {
        // After a code has gone out, leaving needs confirmation; the confirm button calls
        // onBackConfirmed, which leads to exitPage.
        if (isCodeSent) {
            DialogUtil.openDialog(this, getString(com.welveto.custom.R.string.register_dialog_tile), null, getString(com.welveto.custom.R.string.brirolin_confirm), getString(com.welveto.custom.R.string.brirolin_cancel), this::onBackConfirmed, view -> {

            }, ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.drive_btn_record_selected));
        } else {
            exitPage();
        }
    }

    /**
     * 关闭当前账号注册页面
     */
    public final void exitPage() {
        // When leaving bind_phone, auto-login is switched off. If WXAPIHelper still reports a
        // login, LoginActivity is reopened with auto_login_clear before this page finishes.
        if ("bind_phone".equals(startType)) {
            PreferenceUtil.setBoolean(getBaseContext(), "pre_auto_login_type", false);
            Intent intent = new Intent();
            if (WXAPIHelper.isLogin()) {
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("auto_login_clear", true);
                startActivity(intent);
            }
        }
        finish();
    }

    private void openCountryPicker(View v) {
        CountryPhoneCodeActivity.launch(this, REQUEST_COUNTRY_CODE);
    }

    /**
     * Runs on every return to the page, so hints, entry visibility and the send-code state follow
     * language and country changes made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        String language = LanguageUtils.getLanguage(getBaseContext());
        // For Arabic, the margin change is posted so it runs after countryCodeView has been laid
        // out.
        if (StringUtils.equalsIgnoreCase(language, "ar")) {
            countryCodeView.post(this::adjustCountryViewMargin);
        }

        if (protocolCheckBox != null) {
            PreferenceUtil.getBoolean(this, "pre_protocol_agree");
        }

        boolean isModifyPass = "modify_password".equals(startType);

        if (!isModifyPass) {
            String country = CountryUtils.getCountry(TGApplicationBase.getBaseContext());
            // forget_password always shows the account hint. Other flows show it only for a
            // country containing the mainland label or "china" in any case, and otherwise ask for
            // an email.
            if ("forget_password".equals(startType) || (!StringUtils.isEmpty(country)
                    && (country.contains("中国大陆") || country.toLowerCase().contains("china")))) {
                accountEdit.setHint(com.welveto.custom.R.string.login_account_edit_hint);
            } else {
                accountEdit.setHint(com.welveto.custom.R.string.input_email);
            }

            View wechatLayout = findViewById(R.id.tg_select_wechat);
            View llTextOr = findViewById(R.id.ll_6);
            // A "zh" language shows the social entry. updateWechatVisibility runs after this, so
            // its hiding rules win.
            if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
                wechatLayout.setVisibility(View.VISIBLE);
                llTextOr.setVisibility(View.VISIBLE);

                if (textOrTv != null) {
                    textOrTv.setVisibility(View.VISIBLE);
                }

            } else {
                wechatLayout.setVisibility(View.GONE);
                llTextOr.setVisibility(View.GONE);
                if (textOrTv != null) {
                    textOrTv.setVisibility(View.GONE);
                }
            }

            updateWechatVisibility();

            // Reinitialising only when the stored country differs from the picker's avoids
            // resetting the form on every resume. A change cancels the countdown and clears the
            // typed code.
            if (!country.equalsIgnoreCase(selectLocationView.getCountry())) {
                selectLocationView.init(this);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                if (!StringUtils.isEmpty(selectLocationView.getCountry())) {
                    codeEdit.setText("");
                    String user = accountEdit.getText();

                    if (AccountValidatorUtil.isEmail(user) || AccountValidatorUtil.isMobile(user)) {
                        TGLog.d(LOG_TAG, "isEmail = " + AccountValidatorUtil.isEmail(user));
                        TGLog.d(LOG_TAG, "isMobile = " + AccountValidatorUtil.isMobile(user));
                        // Same rule as the account watcher: any email, or a mobile of exactly 11
                        // characters.
                        boolean canSendCode = false;
                        if (AccountValidatorUtil.isEmail(user)) {
                            canSendCode = true;
                        } else if (AccountValidatorUtil.isMobile(user) && user.length() == 11) {
                            canSendCode = true;
                        }
                        setSendCodeEnabled(canSendCode);
                    } else {
                        setSendCodeEnabled(false);
                    }
                }

                // The "get code" label is restored even when the country is empty, because the
                // countdown was just cancelled.
                accountEdit.getCodeText().setText(com.welveto.custom.R.string.get_validate_code);
                accountEdit.refreshSendCodeViewLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to the views of a finished activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        TGLog.d("Register onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Only the permission result is logged; nothing else depends on it.
            boolean result = PermissionUtil.verifyPermissions(grantResults);
            if (!result) {
                TGLog.d(LOG_TAG, "onRequestPermissionsResult = " + result);
            } else {
                TGLog.d(LOG_TAG, "onRequestPermissionsResult = " + true);
            }
        }
    }

    private void adjustBackgroundLayout() {
        // The height fit applies to the register flow only.
        if (!"register_user".equals(startType)) {
            return;
        }
        RelativeLayout relativeLayout = findViewById(R.id.rl_bkg);
        TGLog.d(LOG_TAG, "relativeLayout  = " + relativeLayout);
        if (relativeLayout != null) {
            // Posting defers the measurement until the background layout is attached and sized.
            relativeLayout.post(() -> adjustForScreenHeight(relativeLayout));
        }
    }

    public final void adjustCountryViewMargin() {
        ViewGroup.LayoutParams layoutParams = countryCodeView.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        // Adds a 10 dp end margin to countryCodeView; it must sit in a RelativeLayout, or the cast
        // fails.
        params.setMarginEnd(DimenUtil.dp2px(this, 10.0F));
        countryCodeView.setLayoutParams(params);
    }

    public final void validateAndSubmit(String userAccount, String verCode) {
        // Checks run in order, and the first failure shows its toast and stops. Empty account,
        // empty code, bad format, then code length.
        if (userAccount.length() <= 0) {
            TGToast.showToast(com.welveto.custom.R.string.please_input_account);
            return;
        }
        if (verCode.length() <= 0) {
            TGToast.showToast(com.welveto.custom.R.string.input_code);
            return;
        }
        // 判断邮箱 手机号
        if (!AccountValidatorUtil.isEmail(userAccount)
                && !AccountValidatorUtil.isMobile(userAccount)) {
            TGToast.showToast(com.welveto.custom.R.string.account_format_error);
            return;
        }
        if (verCode.length() != 6) {
            TGToast.showToast(com.welveto.custom.R.string.verify_code_error);
            return;
        }
        // isAccountExists comes from the last send-code response, so an account that the server
        // reported as existing is bound rather than sent to set a password.
        if (isAccountExists) {
            // The "start_bind_info" extra is passed as the channel id for binding.
            String chanelId = getIntent().getStringExtra("start_bind_info");
            TGLog.d(LOG_TAG, "chanelId =" + chanelId);
            bindAccount(userAccount, verCode, chanelId);

        } else {
            verifyAndLogin(userAccount, verCode);
        }

    }

    /**
     * Compares the real screen height in dp with a minimum and shrinks the background when the
     * screen is smaller. An empty language counts as Chinese.
     */
    public final void adjustForScreenHeight(RelativeLayout relativeLayout) {
        String currentLanguage = LanguageUtils.getLanguage(getBaseContext());
        int MIN_DP_HEIGHT;
        // 如果支持微信登录，且为中文环境，需要调整布局
        if (TextUtils.isEmpty(currentLanguage) || currentLanguage.startsWith("zh")) {
            // With the social entry supported, the Chinese layout needs 760 dp; every other case
            // uses 590 dp.
            if (ChannelUtil.isSupportWxPay()) {
                MIN_DP_HEIGHT = 760; // 中文且支持微信 增加其布局已适应屏幕
            } else {
                MIN_DP_HEIGHT = 590; // 中文且不支持微信 延用原布局
            }
        } else {
            MIN_DP_HEIGHT = 590; // 非中文 延用原布局
        }
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bars, so h is the full physical height in pixels.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int h = dm.heightPixels;
        float dp = getResources().getDisplayMetrics().density;
        // A zero density would make the division below meaningless, so the method stops.
        if (dp == 0) {
            return;
        }
        // Pixels become dp by dividing by density. For example, 1600 px at density 2.75 gives 581
        // dp after truncation.
        int minH = (int) (h / dp);// dp

        TGLog.d(LOG_TAG, "minH h = " + minH + ", MIN_DP_HEIGHT = " + MIN_DP_HEIGHT);
        // For 581 dp against 590 dp, the shortfall of 9 dp is passed on for reduceLayoutHeight to
        // remove.
        if (minH < MIN_DP_HEIGHT) {
            TGThreadPool.executeOnUiThread(() -> reduceLayoutHeight(relativeLayout, MIN_DP_HEIGHT, minH));
        }
    }

    /**
     * Removes the dp shortfall from the background height. If the result falls below 95 dp, it is
     * fixed at 65 dp and the toolbar's top margin is cleared.
     */
    public final void reduceLayoutHeight(RelativeLayout relativeLayout, int MIN_DP_HEIGHT, int minH) {
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        TGLog.d(LOG_TAG, "layoutParams.height = " + layoutParams.height);
        // Continuing the example, a 9 dp shortfall at density 2.75 removes about 25 px from the
        // current height.
        layoutParams.height -= DimenUtil.dp2px(this, MIN_DP_HEIGHT - minH);
        // The 95 dp bound and the 65 dp fallback are separate values, so a height between them is
        // replaced by 65 dp.
        if (layoutParams.height < DimenUtil.dp2px(this, 95.0F)) {
            layoutParams.height = DimenUtil.dp2px(this, 65.0F);
            RelativeLayout relativeLayout1 = findViewById(R.id.rl_toolbar);
            TGLog.d(LOG_TAG, "relativeLayout1 = " + relativeLayout1);
            if (relativeLayout1 != null) {
                ViewGroup.LayoutParams layoutParams1 = relativeLayout1.getLayoutParams();
                TGLog.d(LOG_TAG, "layoutParams1 = " + layoutParams1);
                // The top margin is zeroed only when the toolbar sits in a RelativeLayout; the
                // params are set again either way.
                if (layoutParams1 instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams1).topMargin = 0;
                }
                relativeLayout1.setLayoutParams(layoutParams1);
            }
        }
        TGLog.d(LOG_TAG, "layoutParams.height2 = " + layoutParams.height);
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * register_user maps to REGISTER and bind_phone to BIND. Every other value, null included,
     * maps to FORGET, which covers forget_password and modify_password.
     */
    private String getActionType() {
        String type = FORGET;
        if (startType == null) {
            return type;
        }
        switch (startType) {
            case "register_user":
                type = REGISTER;
                break;
            case "bind_phone":
                type = BIND;
                break;
            default:
                type = FORGET;
                break;
        }
        return type;
    }

    public final boolean isAccountAllowed(String account) {
        return !StringUtils.isEmpty(account)
                && !account.contains("中国大陆")
                && ("register_user".equals(startType) || "bind_phone".equals(startType));
    }

    // =========== 验证码是业务 ==============
    public final void sendVerifyCode(String account, String actionType, String captchaValue) {
        // The bind info and startType go to the server with every send-code request.
        String bindInfo = getIntent().getStringExtra("start_bind_info");
        LoginVerify.getVerNum(account, actionType, startType, bindInfo, captchaValue, new LoginHelper.LoginListener<VerifyCodeBean>() {
            @Override
            public void onSuccess(VerifyCodeBean verifyCodeBean) {
                if (verifyCodeBean != null) {
                    // The server can ask for a captcha first. No countdown starts then, and
                    // showCaptcha repeats this call once the captcha passes.
                    if (verifyCodeBean.isCaptcha()) {
                        // 需要先通过滑块验证
                        showCaptcha();
                        return;
                    }
                    // isCodeSent and the countdown are set only on a real send. A null bean
                    // changes nothing.
                    isCodeSent = true;
                    // 启动发送验证码计时
                    startCountdown();

                    TGToast.showToast(com.welveto.custom.R.string.tips_send_code_success);

                    // It is overwritten on each successful send, so the latest response decides
                    // the submit path.
                    isAccountExists = verifyCodeBean.isExist();

                    if ("bind_phone".equals(startType)) {
                        // In bind_phone, an existing account gets an extra toast unless
                        // WXAPIHelper reports a login.
                        if (isAccountExists && !WXAPIHelper.isLogin()) {
                            TGToast.showToast(com.welveto.custom.R.string.text_account_registered);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String err) {
                // Errors appear in a modal notice that only its own button can dismiss.
                TGAlertDialog tgAlertDialog = new TGAlertDialog(RegisterActivity.this);
                tgAlertDialog.builder().setTitle(com.welveto.custom.R.string.dialog_notice)
                        .setCancelable(false)
                        .setMessage(err)
                        .setPositiveButton(com.welveto.custom.R.string.message_filter_submit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tgAlertDialog.cancel();
                            }
                        }).show();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {
        // Disabling first makes the control unclickable during the countdown.
        // setSendCodeEnabled(true) relies on that to spot a running timer.
        setSendCodeEnabled(false);
        // The countdown runs 60 s and ticks once per second.
        countDownTimer = new CountDownTimer(60_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds shown are whole seconds, rounded down. For example, 42,300 ms left
                // shows "42".
                String time = String.format(getString(com.welveto.custom.R.string.reget_phone_code), "" + millisUntilFinished / 1000);
                accountEdit.getCodeText().setText(time);
                accountEdit.refreshSendCodeViewLocation();
            }

            @Override
            public void onFinish() {
                // On finish, setSendCodeEnabled(true) sees the unclickable control and a non-null
                // timer, so it cancels this timer and clears the field.
                setSendCodeEnabled(true);
                accountEdit.getCodeText().setText(com.welveto.custom.R.string.get_validate_code);
                accountEdit.refreshSendCodeViewLocation();
            }
        };
        countDownTimer.start();
    }

    public final void bindAccount(String user, String code, String channelId) {
        // The password argument is null, so binding relies only on the verification code and
        // channel id. Success opens the device list and closes this page.
        LoginHelper.bindUser(user, null, code, channelId, false, new LoginHelper.LoginListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                TGBusiness.getAppModule().goToDeviceListPage(RegisterActivity.this);
                finish();
            }

            @Override
            public void onError(int code, String err) {
                TGToast.showToast(err);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    public final void showCaptcha() {
        // The captcha uses the language from getCaptchaLanguage; its listener is the only way back
        // into sendVerifyCode.
        CaptchaConfiguration config = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")
                .languageType(getCaptchaLanguage())
                .listener(new CaptchaListener() {

                    @Override
                    public void onValidate(String result, String validate, String message, String seccode, String key) {
                        // Only a result of exactly "true" resends, passing validate as the captcha
                        // value; the current account text is read again at that moment.
                        if (TextUtils.equals("true", result)) {
                            sendVerifyCode(accountEdit.getText().trim(), getActionType(), validate);
                        }
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Captcha errors are both logged and toasted with the code and message.
                        String temp = "code:" + errCode + " msg:" + errMsg;
                        TGLog.i(LOG_TAG, temp);
                        TGToast.showToast(temp);
                    }

                    @Override
                    public void onCaptchaShow() {

                    }
                })
                .build(this);

        Captcha captcha = Captcha.getInstance();
        // init must come before validate, which shows the captcha.
        captcha.init(config);
        captcha.validate();
    }

    /**
     * Builds an enum name from the app language. "en-us" drops the lowercase "-us" and becomes
     * LANG_EN; "zh-CN" becomes LANG_ZH_CN. valueOf needs a constant with exactly that name.
     */
    public final CaptchaConfiguration.LangType getCaptchaLanguage() {
        String temp = LanguageUtils.getLanguage(this);
        temp = String.format("LANG_%s", temp.replace("-us", "").replace("-", "_").toUpperCase());
        return CaptchaConfiguration.LangType.valueOf(temp);
    }

    private void setLoginButtonEnabled(boolean enable) {
        LoginHelper.setButtonEnable(loginButton, enable);
    }

    /**
     * Drives the send-code control's click state, colour and label together.
     */
    public final void setSendCodeEnabled(boolean enable) {
        if (enable) {
            // Enabling while the control is unclickable and a timer exists means a countdown is
            // running. The timer is stopped so that ticks stop overwriting the label.
            if (!accountEdit.getCodeText().isClickable() && countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            accountEdit.getCodeText().setText(com.welveto.custom.R.string.get_validate_code);
            accountEdit.refreshSendCodeViewLocation();
        }
        // Runs for both states; disabling leaves the current label, such as the countdown text, in
        // place.
        accountEdit.getCodeText().setClickable(enable);
        accountEdit.getCodeText().setTextColor(enable ? ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.global_customize_main_color) : ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_gray));
    }

    /**
     * Bound lazily by initCountryPhoneCode; onActivityResult writes "+code" into it, and onResume
     * may post a margin change to it.
     */
    public TextView countryCodeView;

    /**
     * Forwards the account, the code and this page's own extras to SetPasswordActivity. isForget
     * is true for forget_password and modify_password.
     */
    public final void jumpToSetPassword(String userAccount, String verCode, boolean phoneRegister) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("account", userAccount);
        intent.putExtra("code", verCode);
        intent.putExtra("gy_phone", phoneRegister);

        boolean isForget = "forget_password".equals(startType) || "modify_password".equals(startType);
        intent.putExtra("isForget", isForget);
        String preUserPassword = getIntent().getStringExtra("pre_user_password");
        intent.putExtra("pre_user_password", preUserPassword);
        intent.putExtra("start_type", startType);
        intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
        // isModifyPassword defaults to 0 when this page was opened without it.
        intent.putExtra("isModifyPassword", getIntent().getIntExtra("isModifyPassword", 0));

        startActivity(intent);
    }

    /**
     * 隐藏海外注册提示
     */
    public final void initOverseaHint() {
        // Bound and hidden on every initView, in every flow.
        overseaHintView = findViewById(R.id.tv_oversea_reg_hint);
        overseaHintView.setVisibility(View.GONE);
    }

    /**
     * 非注册页面或不支持微信时，隐藏微信注册入口
     */
    public final void updateWechatVisibility() {
        // The first branch is empty: the social entry and its dividers stay as they are only for
        // register_user on a channel that supports it. In every other case ll_4, ll_5, ll_6, the
        // entry and the "or" text are hidden.
        if ("register_user".equals(startType) && ChannelUtil.isSupportWxPay()) {
        } else {
            findViewById(R.id.tg_select_wechat).setVisibility(View.GONE);
            if (textOrTv != null) {
                textOrTv.setVisibility(View.GONE);
            }
            findViewById(R.id.ll_4).setVisibility(View.GONE);
            findViewById(R.id.ll_5).setVisibility(View.GONE);
            findViewById(R.id.ll_6).setVisibility(View.GONE);
        }
    }
}
