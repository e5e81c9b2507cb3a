/*
 * Lets a user prove they own an email or mobile account with a one-time code, then moves on to
 * setting a password. onCreate reads the start extras and calls initView, which wires two text
 * watchers that keep the send-code label and the submit button in step with the account and code
 * inputs. Tapping the label asks LoginVerify for a code. A captcha-required reply opens the
 * captcha, whose success repeats the request with its validate token; a normal reply starts a
 * 60-second countdown that blocks resending. Submitting checks the inputs, calls
 * LoginVerify.verify, and on success hands the account, code and forwarded extras to
 * LockBellSetPasswordActivity, then finishes.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.AccountValidatorUtil;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.LoginVerify;
import com.tg.wxapi.WXAPIHelper;
import com.widget.TGButton;

/**
 * Serves as the click listener for both the send-code label and the submit button, and onClick
 * tells them apart by view id.
 */
public class UserVerifyActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Verify-type values. getVerifyType returns FORGET, which goes to both the code request and
     * the verification.
     */
    public static final String REGISTER = "REGISTER";
    public static final String FORGET = "FORGET";
    public static final String BIND = "BIND";
    /**
     * Matched in onRequestPermissionsResult, where the outcome is only logged.
     */
    public static final int REQUEST_PERMISSION = 888;
    /**
     * Request code for the country picker; onActivityResult acts only on results carrying it.
     */
    public static final int REQUEST_COUNTRY_CODE = 999;
    public static final String TAG = "UserVerifyActivity";
    public TGEditText accountEdit;
    public TGButton loginButton;
    public TextView orTextView;
    public TGEditText codeEdit;
    public DeviceItem deviceItem;
    /**
     * Set true once a code request succeeds without a captcha; from then on the back action asks
     * for confirmation.
     */
    public boolean codeSent = false;

    /**
     * Written by the code watcher with the trimmed account. onClick uses a local variable of the
     * same name instead.
     */
    public String account;
    /**
     * Taken from the "start_type" extra; it selects the title and is forwarded to the next screen.
     */
    public String startType;
    public boolean exist = false;
    /**
     * Non-null only while a resend countdown runs. It is cancelled and cleared by
     * updateSendCodeState(true), onResume and onDestroy.
     */
    public CountDownTimer countDownTimer;

    public TextView countryCodeTextView;

    /**
     * Once a code has been sent, leaving asks first: confirm finishes through onDialogConfirm,
     * cancel does nothing.
     */
    private void onBackClicked(View view) {
        if (codeSent) {
            DialogUtil.openDialog(this,
                    getString(R.string.register_dialog_tile),
                    null, getString(R.string.brirolin_confirm), getString(R.string.brirolin_cancel),
                    view1 -> onDialogConfirm(view1), view1 -> {
                    }, ResourcesUtil.getResources().getColor(R.color.drive_btn_record_selected));
        } else {
            exitPage();
        }
    }

    private void exitPage() {
        this.finish();
    }

    /**
     * The label's clickable flag doubles as the countdown marker. Passing false only disables and
     * greys the label and keeps its text, so countdown text stays visible. Passing true resets the
     * text and colour.
     */
    private void updateSendCodeState(boolean clickable) {
        if (clickable) {
            // An unclickable label means a countdown may be running; cancel it so a later tick
            // cannot overwrite the reset text.
            if (!accountEdit.getCodeText().isClickable()) {
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
            accountEdit.getCodeText().setText(R.string.get_validate_code);
            accountEdit.refreshSendCodeViewLocation();
        }
        accountEdit.getCodeText().setClickable(clickable);
        accountEdit.getCodeText().setTextColor(clickable ?
                ResourcesUtil.getResources().getColor(R.color.global_customize_main_color) :
                ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_gray));
    }

    private void onDialogConfirm(View view) {
        exitPage();
    }


    /**
     * The null check makes the lookup happen once, although the account watcher calls this on
     * every non-empty edit. The view stays hidden, while onActivityResult still writes the picked
     * code into it.
     */
    public void initCountryPhoneCode() {
        if (null != countryCodeTextView) {
            return;
        }
        countryCodeTextView = findViewById(com.tg.login.R.id.country_code_tv);
        countryCodeTextView.setVisibility(View.GONE);
    }


    /**
     * Launches the picker with REQUEST_COUNTRY_CODE so its result reaches onActivityResult.
     */
    private void openCountryPicker(View view) {
        CountryPhoneCodeActivity.launch(this, REQUEST_COUNTRY_CODE);
    }

    @Override
    public void initView() {

        TextView mTvTitle = findViewById(com.tg.login.R.id.tv_title);
        // The title changes only for this start type, compared ignoring case; other flows keep the
        // layout's title.
        if (StringUtils.equalsIgnoreCase("lock_bell_forget_password", startType)) {
            mTvTitle.setText(R.string.forget_pwd);
        }

        orTextView = findViewById(com.tg.login.R.id.text_or_tv);

        loginButton = findViewById(com.tg.login.R.id.login);

        setClickBack(this::onBackClicked);

        // Submit starts disabled until the watchers see a valid account and a six-character code.
        setLoginButtonEnabled(false);

        loginButton.setOnClickListener(this);

        accountEdit = findViewById(com.tg.login.R.id.editText);
        accountEdit.setCodeTextTypeface(FontUtil.getMedium());
        accountEdit.setSendCodeClickListener(this);

        // A saved username is filled in and locked. Send-code is enabled at once, without the
        // format check the watcher applies.
        String preUsername = PreferenceUtil.getString(this, "pre_username");
        if (!StringUtils.isEmpty(preUsername)) {
            accountEdit.setText(preUsername);
            accountEdit.getEditText().setEnabled(false);
            updateSendCodeState(true);
        }

        codeEdit = findViewById(com.tg.login.R.id.editText2);

        // onResume later sets this visibility again from the app language, showing it only for
        // languages starting with "zh".
        if (orTextView != null) orTextView.setVisibility(View.GONE);

        if (orTextView != null) {
            orTextView.setVisibility(View.VISIBLE);
        }

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty account disables both submit and send-code and skips the format checks.
                if (TextUtils.isEmpty(editable.toString())) {
                    setLoginButtonEnabled(false);
                    updateSendCodeState(false);
                    return;
                }
                String user = editable.toString().trim();
                String verCode = codeEdit.getText();
                TGLog.d(TAG, "user = " + user);
                initCountryPhoneCode();

                if (!AccountValidatorUtil.isEmail(user) && !AccountValidatorUtil.isMobile(user)) {
                    setLoginButtonEnabled(false);
                    updateSendCodeState(false);
                } else {
                    TGLog.d(TAG, "isEmail = " + AccountValidatorUtil.isEmail(user));
                    TGLog.d(TAG, "isMobile = " + AccountValidatorUtil.isMobile(user));
                    // By operator precedence an email always enables the label, but a value
                    // isMobile accepts enables it only when it is exactly 11 characters long.
                    updateSendCodeState(AccountValidatorUtil.isEmail(user) || AccountValidatorUtil.isMobile(user) && user.length() == 11);
                    // Submit is only switched on here. A code of any other length leaves its
                    // current state, which the code watcher manages.
                    if (verCode.length() == 6) {
                        setLoginButtonEnabled(true);
                    }
                }
            }
        });


        // Drops an insertion only when it is exactly one space. A pasted "a b" passes unchanged,
        // which is why both watchers and onClick trim.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            } else {
                return null;
            }
        };
        accountEdit.setTypeface(FontUtil.getMedium());
        accountEdit.setFilters(new InputFilter[]{filter});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied code field disables submit without looking at the account.
                if (TextUtils.isEmpty(editable.toString())) {
                    setLoginButtonEnabled(false);
                    return;
                }
                String pwd = editable.toString();
                account = accountEdit.getText().trim();
                if (!TextUtils.isEmpty(account)) {
                    if (AccountValidatorUtil.isMobile(account) || AccountValidatorUtil.isEmail(account)) {
                        // Submit needs a non-empty account that passes isMobile or isEmail, plus a
                        // code of exactly six characters: "12345" keeps it off, "123456" turns it
                        // on.
                        setLoginButtonEnabled(pwd.length() == 6);
                    } else {
                        setLoginButtonEnabled(false);
                    }
                } else {
                    setLoginButtonEnabled(false);
                }
            }
        });
        codeEdit.setTypeface(FontUtil.getMedium());

        // An "account" extra replaces any saved username text. Send-code is enabled only when the
        // value passes a format check, and the field stays editable.
        String acount = getIntent().getStringExtra("account");
        if (!StringUtils.isEmpty(acount)) {
            accountEdit.setText(acount);
            if (AccountValidatorUtil.isEmail(acount) || AccountValidatorUtil.isMobile(acount)) {
                updateSendCodeState(true);
            }
        }


        initCountryPhoneCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when all three hold: the picker's request code, RESULT_OK and non-null data.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && null != data) {
            String code = data.getStringExtra("code");
            if (null != countryCodeTextView) {
                countryCodeTextView.setText("+" + code);
            }
            // Stores the picked code with a commit, so the value is written before this call
            // returns.
            PreferenceUtil.setStringCommit(TGApplicationBase.getApplicationContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", code);
        }
    }

    @Override
    public void onClick(View v) {
        String account = accountEdit.getText().trim();
        String code = codeEdit.getText().trim();

        int id = v.getId();
        // A send-code tap goes straight to the request with an empty validate token; the label's
        // clickable state is the only gate.
        if (id == com.tg.login.R.id.tv_get_code) {
            requestVerifyCode(account, getVerifyType(), "");
            return;
        }
        // Both the login id and button_with_text submit; any other id is ignored.
        if (id != com.tg.login.R.id.login && id != com.module.commonui.R.id.button_with_text) {
            return;
        }

        if (account.length() <= 0) {
            TGToast.showToast(R.string.please_input_account);
            return;
        }

        if (code.length() <= 0) {
            TGToast.showToast(R.string.input_code);
            return;
        }

        if (!AccountValidatorUtil.isEmail(account) && !AccountValidatorUtil.isMobile(account)) {
            TGToast.showToast(R.string.account_format_error);
            return;
        }
        if (code.length() != 6) {
            TGToast.showToast(R.string.verify_code_error);
            return;
        }

        verifyCode(account, code);
    }

    /**
     * onError and onFinish hide the loading state. onSuccess goes to goSetPassword, which finishes
     * this screen.
     */
    private void verifyCode(String account, String code) {
        LoginVerify.verify(account, code, getVerifyType(), new LoginHelper.LoginListener<String>() {
            @Override
            public void onError(int errorCode, String error) {
                hideLoading();
                TGToast.showToast(error);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                goSetPassword(account, code);
            }
        });
    }

    /**
     * Returns FORGET for every start type.
     */
    private String getVerifyType() {
        return FORGET;
    }

    /**
     * Sends the fixed purpose "modify_password" and the forwarded "start_bind_info" extra.
     * validate is "" for a plain request and the captcha token on a retry.
     */
    private void requestVerifyCode(String username, String verifyType, String validate) {
        LoginVerify.getVerNum(username, verifyType, "modify_password",
                getIntent().getStringExtra("start_bind_info"), validate, new LoginHelper.LoginListener<VerifyCodeBean>() {
                    @Override
                    public void onError(int errorCode, String error) {
                        // The error shows in a dialog that can't be cancelled and closes only
                        // through its button.
                        TGAlertDialog dialog = new TGAlertDialog(UserVerifyActivity.this);
                        dialog.builder().setTitle(R.string.dialog_notice)
                                .setCancelable(false)
                                .setMessage(error)
                                .setPositiveButton(R.string.message_filter_submit, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(VerifyCodeBean verifyCodeBean) {
                        // A null bean does nothing. A captcha reply opens the captcha without
                        // marking the code sent or starting the countdown.
                        if (null != verifyCodeBean) {
                            if (verifyCodeBean.isCaptcha()) {
                                showCaptcha();
                                return;
                            }
                            codeSent = true;
                            startCountDown();
                            TGToast.showToast(R.string.tips_send_code_success);
                            exist = verifyCodeBean.isExist();
                            // The registered-account toast appears only when the server reports
                            // the account exists and WXAPIHelper reports no login.
                            if (exist && !WXAPIHelper.isLogin()) {
                                TGToast.showToast(R.string.text_account_registered);
                            }
                        }
                    }
                });
    }


    private void setLoginButtonEnabled(boolean enabled) {
        LoginHelper.setButtonEnable(loginButton, enabled);
    }

    /**
     * Builds an enum name from the language. "zh-CN" becomes "zh_CN", then "ZH_CN", then
     * LANG_ZH_CN; "en-us" becomes "en", then LANG_EN. valueOf throws IllegalArgumentException when
     * no constant has that name.
     */
    private CaptchaConfiguration.LangType getCaptchaLangType() {
        String lang = LanguageUtils.getLanguage(this).replace("-us", "").replace("-", "_").toUpperCase();
        return CaptchaConfiguration.LangType.valueOf(String.format("LANG_%s", lang));
    }

    private void showCaptcha() {
        CaptchaConfiguration captchaConfig = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_NETEASE_CAPTCHA_ID")
                .languageType(getCaptchaLangType())
                .listener(new CaptchaListener() {
                    @Override
                    public void onValidate(String result, String validate, String message, String yh, String appKey) {
                        // Only a "true" result retries. The token becomes the validate argument of
                        // a second getVerNum call for the current trimmed account.
                        if (TextUtils.equals("true", result)) {
                            requestVerifyCode(accountEdit.getText().trim(), getVerifyType(), validate);
                        }
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        // 用户主动关闭验证码的回调
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // 验证码加载错误回调
                        msg = "code:" + errorCode + " msg:" + msg;
                        TGLog.i(TAG, msg);
                        TGToast.showToast(msg);
                    }

                    @Override
                    public void onCaptchaShow() {
                        // 验证码显示
                    }
                })
                .build(this);

        // The shared instance is initialised again with a fresh configuration on each call.
        Captcha captcha = Captcha.getInstance();
        // 将验证码配置信息传递给验证码
        captcha.init(captchaConfig);
        // 启动验证码验证
        captcha.validate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.login.R.layout.activity_user_verify);
        hideActionBar();
        // Extras are read before initView, because initView checks startType for the title.
        startType = getIntent().getStringExtra("start_type");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        StatusBarUtil.setStatusBarTransparent(this);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission outcome is only logged; no other action depends on it.
        if (requestCode == REQUEST_PERMISSION) {

            if (!PermissionUtil.verifyPermissions(grantResults)) {
                TGLog.d(TAG, "onRequestPermissionsResult = false");
            } else {
                TGLog.d(TAG, "onRequestPermissionsResult = true");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String lang = LanguageUtils.getLanguage(getBaseContext());
        // A null or empty language counts as non-Chinese and hides the view.
        if (!TextUtils.isEmpty(lang) && lang.startsWith("zh")) {
            if (orTextView != null) {
                orTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (orTextView != null) {
                orTextView.setVisibility(View.GONE);
            }
        }

        // Every resume, including the first after onCreate, drops a running countdown and resets
        // the label text. A dropped countdown makes the label tappable again, as its end would.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
            updateSendCodeState(true);
        }
        accountEdit.getCodeText().setText(R.string.get_validate_code);
        accountEdit.refreshSendCodeViewLocation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its ticks no longer touch the views after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Forwards the verified account and code along with the incoming extras; isModifyPassword
     * defaults to 0 when absent. Finishing means back on the next screen doesn't return here.
     */
    public final void goSetPassword(String account, String code) {
        Intent intent = new Intent(this, LockBellSetPasswordActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("code", code);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("start_type", startType);
        intent.putExtra("pre_user_password", getIntent().getStringExtra("pre_user_password"));
        intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
        intent.putExtra("isModifyPassword", getIntent().getIntExtra("isModifyPassword", 0));
        startActivity(intent);
        this.finish();
    }


    /**
     * Disables the label first, which makes it the countdown marker that updateSendCodeState
     * checks.
     */
    private void startCountDown() {
        updateSendCodeState(false);
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division gives whole seconds left: 59500 ms shows as "59".
                String cacheCode = String.format(getString(R.string.reget_phone_code), millisUntilFinished / 1000 + "");
                accountEdit.getCodeText().setText(cacheCode);
                accountEdit.refreshSendCodeViewLocation();
            }

            @Override
            public void onFinish() {

                // The label is still unclickable at this point, so updateSendCodeState(true) also
                // cancels this timer and clears the field before the text is reset.
                updateSendCodeState(true);

                accountEdit.getCodeText().setText(R.string.get_validate_code);
                accountEdit.refreshSendCodeViewLocation();

            }
        }.start();
    }
}
