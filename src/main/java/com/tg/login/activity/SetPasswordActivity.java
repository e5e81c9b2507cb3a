/*
 * Collects a new password typed twice, checks it and sends it to one of several account or device
 * endpoints. onCreate reads the intent extras, including start_type, before initView, because
 * initView and later handlers branch on them. In lock-bell mode the minimum length drops to six,
 * an on-screen keypad feeds both fields, and the password is hashed with EcKey before
 * LockBellUserHelper sends it. Other modes require letters or digits and go through
 * submitPassword, which picks bind, change, reset or register. Two TextWatchers keep the
 * right/error icons current, and updateLoginButtonEnable enables the button only when both fields
 * are long enough and equal.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.zaldefen.view.VirtualKeyboardView;
import com.zaldefen.view.VirtualKeyboardViewHelper;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.EcKey;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.SetPasswordBean;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.LockBellUserHelper;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.LoginVerify;
import com.widget.TGButton;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPasswordActivity";
    private TGButton loginButton;
    private TGEditText passwordEditText;
    private TGEditText confirmEditText;
    /**
     * Read from the isModifyPassword extra; in the forgot flow, the value 1 selects changing the
     * password with the old one instead of a code-based reset.
     */
    private int modifyPasswordType = 0;
    /**
     * Shared visibility state for both fields, flipped by the checkbox on the confirm field.
     */
    private boolean passwordVisible = false;
    private boolean isForget;
    /**
     * Forwarded to bindUser; onCreate turns a missing extra into an empty string so it is never
     * null.
     */
    private String startBindInfo = "";
    /**
     * Minimum length read by both TextWatchers, the focus handler and updateLoginButtonEnable: 8
     * by default, set to 6 in initView for lock-bell mode before any listener is attached.
     */
    private int passwordMinLength = 8;
    private boolean fromByPhone = false;
    private boolean existUser = false;
    private String verifyCode;
    private String account;
    /**
     * Created only in lock-bell mode and null otherwise, which is why most callers check it first.
     */
    VirtualKeyboardViewHelper virtualKeyboardViewHelper;
    private String startType;
    /**
     * Loaded from the ext_device_info extra only in lock-bell mode; its uuid is both the hashing
     * input and the target of the request.
     */
    private DeviceItem deviceItem;
    /**
     * Passed as the input-filter length in lock-bell mode, so that mode filters with 8 while
     * requiring at least 6.
     */
    private final static int MAX_PASSWORD_LENGTH = 8;
    private final static int LOCK_BELL_PASSWORD_LENGTH = 6;
    /**
     * 初始化数据
     */
    private void initData() {
        // Each setText fires the TextWatchers, which reset the icons; the explicit call below
        // still re-evaluates the button afterwards.
        confirmEditText.setText("");
        passwordEditText.setText("");
        updateLoginButtonEnable();
    }

    /**
     * 注册点击了确定
     *
     */
    private void onConfirmClicked(View view) {
        // Trimmed so it matches the trimmed values updateLoginButtonEnable compared when it
        // enabled the button.
        String password = passwordEditText.getText().trim();
        if(virtualKeyboardViewHelper != null){
            virtualKeyboardViewHelper.hideVirtualKeyboardView();
        }
        // Lock-bell passwords skip the letters-or-digits check and the account flows entirely.
        if (StringUtils.equalsIgnoreCase("lock_bell_setting_password", startType)){
            setLockBellPassword(password);
            return;
        }
        if (!StringUtils.isEnOrNum(password)) {
            TGToast.showToast(R.string.pwd_isenandnum);
            return;
        }
            submitPassword(password);
    }

    private void setLockBellPassword(String password) {
        // With no device there is nothing to address, so the tap does nothing and shows no
        // message.
        if(deviceItem == null)return;
        String encryptPwd = encryptPassword(deviceItem.uuid, password);
        // The server receives only the hashed value, never the typed password.
        LockBellUserHelper.lockBellSetPwd(deviceItem.uuid, encryptPwd, new LoginHelper.LoginListener<EmptyBean>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                // The toast is posted to the UI thread because the callback is not assumed to run
                // there.
                TGThreadPool.executeOnUiThread(() -> showToast(errorInfo));
            }

            @Override
            public void onSuccess(EmptyBean content) {
                TGLog.d("content = " + content);
                notifySetPasswordSuccess();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private String encryptPassword(String ssid, String password) {
        // The stored user id is one of the hash inputs, so the same password hashes differently
        // for each user and device.
        int user_id = PreferenceUtil.getInt(this, "pre_user_id");
        String md5Password = "";
        try {
            // Inputs are the plain password, the user id as decimal text (for example 42 becomes
            // "42") and the device uuid.
            md5Password = EcKey.calcH1(password, String.valueOf(user_id), ssid);
        } catch (Exception e) {
            // On any exception the hash falls back to an empty string, and that value is still
            // sent.
            md5Password = "";
        }
        return md5Password;
    }

    private void notifySetPasswordSuccess() {
        showSuccessDialogOnUiThread();
    }

    private void showSuccessDialogOnUiThread() {
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSuccessDialog();
            }
        });
    }

    private void showSuccessDialog(){
         // Confirming this dialog clears both fields instead of leaving the screen, so the user
         // stays on the lock-bell form.
         new TGAlertDialog(this).builder(com.module.appcommon.R.layout.dialog_custom_style2)
                .setMessage(R.string.txt_password_success)
                .setPositiveButton(R.string.sure, this::onClearClicked).show();
    }

    /**
     * Used after a successful change; confirming goes to the device list and closes this screen.
     */
    private void showMessageDialog(int message) {
        new TGAlertDialog(this).builder()
                .setMessage(message)
                .setPositiveButton(R.string.brirolin_confirm, this::onMessageDialogConfirmed)
                .show();
    }

    private void onMessageDialogConfirmed(View view) {
            TGBusiness.getAppModule().goToDeviceListPage(SetPasswordActivity.this);
            finish();
    }

    @Override
    public void initView() {
        setClickBack(this::onBackClicked);
        loginButton = findViewById(com.tg.login.R.id.login);
        passwordEditText = findViewById(com.tg.login.R.id.editText);
        confirmEditText = findViewById(com.tg.login.R.id.editText2);
        passwordEditText.setTypeface(FontUtil.getMedium());
        confirmEditText.setTypeface(FontUtil.getMedium());
        confirmEditText.setCheckBoxClickListener(this::onCheckBoxClicked);
        // Lock-bell setup: six-character minimum, numeric hint and the custom keypad in place of
        // normal typing.
        if(StringUtils.equalsIgnoreCase("lock_bell_setting_password", startType)){
            passwordMinLength = LOCK_BELL_PASSWORD_LENGTH;
            passwordEditText.setHint(R.string.txt_input_num6);
            passwordEditText.setInputType(16);
            confirmEditText.setInputType(16);
            passwordEditText.setLetterOrDigitFilterSymbolsLength(MAX_PASSWORD_LENGTH);
            confirmEditText.setLetterOrDigitFilterSymbolsLength(MAX_PASSWORD_LENGTH);
            if(virtualKeyboardViewHelper == null){
                virtualKeyboardViewHelper = new VirtualKeyboardViewHelper();
            }
            // The keypad reports the whole text for a view id, which onVirtualKeyInput writes back
            // into the matching field.
            virtualKeyboardViewHelper.initVirtualKeyboardView(this,
                    (VirtualKeyboardView) findViewById(com.tg.login.R.id.virtual_keyboardView), this::onVirtualKeyInput);
            virtualKeyboardViewHelper.showLayoutBack();
            virtualKeyboardViewHelper.hideSoftInputMode(this, passwordEditText.getEditText());
            virtualKeyboardViewHelper.hideSoftInputMode(this, confirmEditText.getEditText());
            // Focus and click both open the keypad, so it appears on the first tap and again on
            // later taps while the field already has focus.
            passwordEditText.setOnFocusChangeListener(this::onPasswordFocusChanged);
            passwordEditText.setOnClickListener(this::onPasswordClicked);
        }else{
            // The no-argument filter variant is used for ordinary account passwords.
            passwordEditText.setLetterOrDigitFilterSymbolsLength();
            confirmEditText.setLetterOrDigitFilterSymbolsLength();
        }

        loginButton.setOnClickListener(this);
        // Both fields are still empty here, so the button starts disabled.
        updateLoginButtonEnable();
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                String confirm = confirmEditText.getText();
                TGLog.d(TAG, "s.length = " + password.length() + ", text.length = " + confirm.length());
                // Sets a provisional icon visibility that the branches below refine.
                passwordEditText.setImageVisibility(password.length() >= passwordMinLength ? View.VISIBLE : View.GONE);
                if (StringUtils.isEmpty(password) && StringUtils.isEmpty(confirm)) {
                    passwordEditText.setImageVisibility(View.GONE);
                    confirmEditText.setImageVisibility(View.GONE);
                } else if (password.length() >= passwordMinLength) {
                    passwordEditText.setImageResource(com.tg.login.R.mipmap.right);
                    passwordEditText.setImageVisibility(View.VISIBLE);
                    if (password.equals(confirm)) {
                        confirmEditText.setImageResource(com.tg.login.R.mipmap.right);
                    } else {
                        confirmEditText.setImageResource(com.tg.login.R.mipmap.error);
                    }
                    confirmEditText.setImageVisibility(View.VISIBLE);
                } else {
                    if (!StringUtils.isEmpty(confirm)) {
                        confirmEditText.setImageResource(com.tg.login.R.mipmap.error);
                    }
                }
                updateLoginButtonEnable();
            }
        });
        confirmEditText.setOnFocusChangeListener(this::onConfirmFocusChanged);
        // Only lock-bell mode needs click handling on the confirm field, to reopen the keypad.
        if(StringUtils.equalsIgnoreCase("lock_bell_setting_password", startType)){
            confirmEditText.setOnClickListener(this::onConfirmEditTextClicked);
        }
        confirmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirm = s.toString();
                String password = passwordEditText.getText();
                TGLog.d(TAG, "s.length = " + confirm.length() + ", text.length = " + password.length());
                // Flags the password first so a too-short password shows an error whatever the
                // confirm field holds.
                if (password.length() < passwordMinLength) {
                    passwordEditText.setImageResource(com.tg.login.R.mipmap.error);
                }

                // Icons show only when at least one field has text; clearing both hides them.
                if (StringUtils.isEmpty(confirm) && StringUtils.isEmpty(password)) {
                    passwordEditText.setImageVisibility(View.GONE);
                    confirmEditText.setImageVisibility(View.GONE);
                } else {
                    passwordEditText.setImageVisibility(View.VISIBLE);
                    confirmEditText.setImageVisibility(View.VISIBLE);
                    // Checked in this order: a short password wins, then equality marks both
                    // right, otherwise confirm is wrong.
                    if (password.length() < passwordMinLength) {
                        passwordEditText.setImageResource(com.tg.login.R.mipmap.error);
                    } else if (password.equals(confirm)) {
                        passwordEditText.setImageResource(com.tg.login.R.mipmap.right);
                        confirmEditText.setImageResource(com.tg.login.R.mipmap.right);
                    } else {
                        confirmEditText.setImageResource(com.tg.login.R.mipmap.error);
                    }
                    // A short confirm overrides a right mark. Example with minimum 6: password
                    // "12345" and confirm "12345" leave both icons as errors.
                    if (confirm.length() < passwordMinLength) {
                        confirmEditText.setImageResource(com.tg.login.R.mipmap.error);
                    }
                }
                updateLoginButtonEnable();
            }
        });
        // Hides icons that may have been set while the listeners were being attached.
        passwordEditText.setImageVisibility(View.GONE);
        confirmEditText.setImageVisibility(View.GONE);
    }

    /**
     * Focusing the confirm field validates the first field early: a short password or a mismatched
     * confirm shows an error before any typing.
     */
    private void onConfirmFocusChanged(View view, boolean hasFocus) {
        TGLog.d(TAG, "hasFocus = " + hasFocus);
        if(hasFocus) {
            if (StringUtils.equalsIgnoreCase("lock_bell_setting_password", startType)) {
                String pwdContent = confirmEditText.getText();
                if (virtualKeyboardViewHelper != null) {
                    // The keypad is pointed at the confirm field and seeded with its current text
                    // so new keys append to it.
                    virtualKeyboardViewHelper.showVirtualKeyboardView(confirmEditText.getId());
                    virtualKeyboardViewHelper.setCurEditText(pwdContent);
                }
            }
            String password = passwordEditText.getText();
            String confirm = confirmEditText.getText();
            if (password.length() < passwordMinLength) {
                passwordEditText.setImageResource(com.tg.login.R.mipmap.error);
                passwordEditText.setImageVisibility(View.VISIBLE);
            }
            // With an empty confirm and a non-empty password this marks confirm as an error as
            // soon as the field gains focus.
            if (!confirm.equals(password)) {
                confirmEditText.setImageResource(com.tg.login.R.mipmap.error);
                confirmEditText.setImageVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered only in lock-bell mode, where the keypad helper has already been created.
     */
    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        if(hasFocus){
            String pwdContent = passwordEditText.getText();
            virtualKeyboardViewHelper.showVirtualKeyboardView(passwordEditText.getId());
            virtualKeyboardViewHelper.setCurEditText(pwdContent);
        }
    }

    private void onPasswordClicked(View view) {
        String pwdContent = passwordEditText.getText();
        if (virtualKeyboardViewHelper != null) {
            virtualKeyboardViewHelper.showVirtualKeyboardView(passwordEditText.getId());
            virtualKeyboardViewHelper.setCurEditText(pwdContent);
        }
    }

    /**
     * The keypad sends the full new text for the given id; the cursor moves to the end, and
     * setText triggers that field's TextWatcher.
     */
    private void onVirtualKeyInput(int id, String pwd){
        if(id == passwordEditText.getId()){
            passwordEditText.setText(pwd);
            passwordEditText.setSelection(pwd.length());
        }else if(id == confirmEditText.getId()){
            confirmEditText.setText(pwd);
            confirmEditText.setSelection(pwd.length());
        }
    }

    /**
     * Button rule: both trimmed fields non-empty, each at least passwordMinLength, and equal.
     * Example with minimum 8: "abcd1234" and "abcd1234 " trim to the same value, so the button is
     * enabled.
     */
    private void updateLoginButtonEnable() {
        String password = passwordEditText.getText().trim();
        String confirm = confirmEditText.getText().trim();
        if (TextUtils.isEmpty(password)
                || TextUtils.isEmpty(confirm)
                || password.length() < passwordMinLength
                || confirm.length() < passwordMinLength
                || !password.equals(confirm)) {
            LoginHelper.setButtonEnable(loginButton, false);
        } else {
            LoginHelper.setButtonEnable(loginButton, true);
        }
    }

    private void onBackClicked(View view) {
        showExitConfirmDialog();
    }

    /**
     * Lock-bell mode closes immediately; other modes ask first, where confirm finishes and cancel
     * does nothing.
     */
    private void showExitConfirmDialog() {
        if(StringUtils.equalsIgnoreCase("lock_bell_setting_password", startType)){
            finish();
            return;
        }
        DialogUtil.openDialog(this, getString(R.string.register_dialog_tile),
                null, getString(R.string.brirolin_confirm), getString(R.string.brirolin_cancel),
                this::onCancelClicked,
                view -> {},
                ResourcesUtil.getResources().getColor(R.color.drive_btn_record_selected));
    }

    private void onCancelClicked(View view){
        finish();
    }

    private void onCheckBoxClicked(View view) {
        togglePasswordVisibility();
    }

    /**
     * One flag drives both fields, so they are always shown or masked together, and only the
     * confirm checkbox icon changes.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        TGLog.d(TAG + "-log", "isCheckBox =" + passwordVisible);
        confirmEditText.getCheckBox().setBackgroundResource(passwordVisible ? R.drawable.ic_brirolin_global_icon_password_visible : R.drawable.ic_brirolin_global_icon_password_invisible);
        if (passwordVisible) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEditText.getText().trim();
        if (charSequence.length() > 0) {
            // Uses the trimmed length, so with trailing spaces the cursor lands before them.
            passwordEditText.setSelection(passwordEditText.getText().trim().length());
        }
        charSequence = confirmEditText.getText().trim();
        if (charSequence.length() > 0) {
            confirmEditText.setSelection(confirmEditText.getText().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        // Both the login button and a shared text-button id lead to the same submit path.
        int id = v.getId();
        if (id == com.tg.login.R.id.login) {
            onConfirmClicked(v);
        } else if (id == com.module.commonui.R.id.button_with_text) {
            onConfirmClicked(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TGResources.redirectLayout(this, com.tg.login.R.layout.activity_setpwd_register,
                LoginActivity.class.getSimpleName()));
        Intent intent = getIntent();
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        // Extras are read before initView because the view setup branches on startType.
        startType = getIntent().getStringExtra("start_type");
        fromByPhone = getIntent().getBooleanExtra("gy_phone", false);
        account = intent.getStringExtra("account");
        verifyCode = intent.getStringExtra("code");
        startBindInfo = intent.getStringExtra("start_bind_info");
        existUser = intent.getBooleanExtra("existUser", false);
        TGLog.i(TAG, "chanelid = " + startBindInfo + ", existUser = " + existUser + ", fromByPhone = " + fromByPhone);
        if (startBindInfo == null) {
            startBindInfo = "";
        }
        // The device is read only in lock-bell mode; other modes work with the account and
        // verification code.
        if(StringUtils.equalsIgnoreCase("lock_bell_setting_password", startType)){
            deviceItem = getIntent().getParcelableExtra("ext_device_info");
        }
        modifyPasswordType = intent.getIntExtra("isModifyPassword", 0);
        isForget = intent.getBooleanExtra("isForget", false);
        initView();
    }

    /**
     * Routing: start type exactly "bind_phone" binds the account; otherwise the forgot flow either
     * changes the password with the old one (type 1) or resets it with the code, and every other
     * case registers.
     */
    private void submitPassword(String password) {
        if (!StringUtils.isEmpty(startType) && startType.equals("bind_phone")) {
            bindUserAccount(account, password, verifyCode, startBindInfo);
        } else {
            if (isForget) {//忘记密码流程
                if (1 == modifyPasswordType) {//通过旧密码修改
                    // The old password comes straight from the pre_user_password extra, not from
                    // either field.
                    changePassword(getIntent().getStringExtra("pre_user_password"), password);
                } else {//忘记密码，密码忘掉找回
                    resetForgottenPassword(account, password, verifyCode);
                }
            } else {//注册流程
                registerPassword(account, password, verifyCode);
            }
        }
    }

    private void changePassword(String prePassword, String user_password) {
        LoginVerify.changePwd(prePassword, user_password, new LoginHelper.LoginListener<EmptyBean>() {
            @Override
            public void onFinish() {
                // hideLoading runs through onFinish here and in the other account flows.
                hideLoading();
            }

            @Override
            public void onSuccess(EmptyBean content) {
                showMessageDialog(R.string.modify_password_success);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                showToast(errorInfo);
            }
        });
    }

    private void bindUserAccount(String account, String password, String code, String startBindInfo) {
        // existUser is passed so the bind call knows whether the account already exists.
        LoginHelper.bindUser(account, password, code, startBindInfo, existUser, new LoginHelper.LoginListener<LoginBean>() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(LoginBean content) {
                // A successful bind goes straight to the device list with no dialog.
                TGBusiness.getAppModule().goToDeviceListPage(SetPasswordActivity.this);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                showToast(errorInfo);
            }
        });
    }

    private void resetForgottenPassword(String userName, String password, String verifyCode) {
        LoginVerify.forgetPwd(userName, password, verifyCode, new LoginHelper.LoginListener<String>() {

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(String content) {
                Intent intent = new Intent();
                // The new-task and clear-task flags make the login screen the only screen left
                // once the dialog is confirmed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A modify_password start returns to the device list instead of the login screen.
                if ("modify_password".equals(startType)) {
                    showMessageDialog(R.string.modify_password_success);
                } else {
                    intent.setClass(SetPasswordActivity.this, LoginActivity.class);
                    showMessageDialogWithIntent(R.string.change_password_success, intent);
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                showToast(errorInfo);
            }
        });
    }

    private void registerPassword(String account, String password, String code) {
        LoginVerify.setPasswordByRegister(account, password, code,
                new LoginHelper.LoginListener<SetPasswordBean>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(SetPasswordBean content) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // After registering, the user is sent back to log in with the new password
                        // on a cleared task.
                        intent.setClass(SetPasswordActivity.this, LoginActivity.class);
                        showMessageDialogWithIntent(R.string.register_success, intent);
                    }

                    @Override
                    public void onError(int errorCode, String errorInfo) {
                        showToast(errorInfo);
                    }
                });
    }

    /**
     * Navigation waits for the user to confirm, then starts the intent and finishes this screen.
     */
    private void showMessageDialogWithIntent(int message, Intent intent) {
        new TGAlertDialog(this).builder()
                .setMessage(message)
                .setPositiveButton(R.string.brirolin_confirm, (view) -> {
                    startActivityAndFinish(intent,view);
                }).show();
    }
    private void startActivityAndFinish(Intent intent, View view){
        startActivity(intent);
        finish();
    }

    /**
     * After a lock-bell success both fields are emptied so another password can be entered.
     */
    private void onClearClicked(View view){
        initData();
    }
    /**
     * Mirrors onPasswordClicked for the confirm field so the keypad targets it again.
     */
    private void onConfirmEditTextClicked(View view) {
        String pwdContent = confirmEditText.getText();
        if (virtualKeyboardViewHelper != null) {
            virtualKeyboardViewHelper.showVirtualKeyboardView(confirmEditText.getId());
            virtualKeyboardViewHelper.setCurEditText(pwdContent);
        }
    }
}
