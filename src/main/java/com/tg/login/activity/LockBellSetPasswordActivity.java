/*
 * Lets a user choose and confirm a new password for a lock bell device, entered through an
 * on-screen virtual keyboard, then sends a digest of it to the server. onCreate reads the start
 * type and extras, picks a layout, and calls initView, which wires two text watchers, focus and
 * click handlers and the keyboard helper. Each edit re-runs updateLoginButtonState, so the submit
 * button is enabled only while both fields match and reach passwordLength. On submit,
 * submitPassword derives a digest via encryptPassword and calls LockBellUserHelper. On success it
 * runs returnAfterPasswordSet, whose destination, like goBack and the page title, depends on
 * startType.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.zaldefen.view.VirtualKeyboardView;
import com.zaldefen.view.VirtualKeyboardViewHelper;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.EcKey;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EmptyBean;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.LockBellUserHelper;
import com.tg.loginex.helper.LoginHelper;
import com.widget.TGButton;

public class LockBellSetPasswordActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Passed to both fields' setLetterOrDigitFilterSymbolsLength and used as the starting value of
     * passwordLength, which initView then overrides with NEW_PASSWORD_LENGTH.
     */
    public static final int DEFAULT_PASSWORD_LENGTH = 8;
    public static final int NEW_PASSWORD_LENGTH = 6;
    public static final String TAG = "LockBellSetPasswordActivity";
    /**
     * Device whose uuid, when present, takes precedence over wifiUuid in submitPassword; also
     * forwarded by gotoSuccessPage.
     */
    public DeviceItem deviceItem;
    public TGButton loginButton;
    /**
     * Value of the "start_type" extra; "lock_bell_add_device_password" picks the add-device layout
     * and sends success and back to the device list, while "lock_bell_forget_password" changes the
     * title.
     */
    public String startType;
    public String verifyCode;
    public String wifiUuid;
    /**
     * Current show-password state flipped by changeShowPassword; false means both fields are
     * masked.
     */
    public boolean isCheckBox = false;
    public TGEditText newPwdEdit;
    public TGEditText confirmPwdEdit;
    public String account;
    /**
     * Never null after onCreate, which replaces a missing extra with an empty string.
     */
    public String startBindInfo = "";

    /**
     * Minimum length both fields must reach before icons show success and the button enables; set
     * to 6 in initView before any watcher runs.
     */
    public int passwordLength = DEFAULT_PASSWORD_LENGTH;
    VirtualKeyboardViewHelper virtualKeyboardViewHelper;

    @Override
    public void initView() {

        // The forget-password flow reuses the register layout but retitles the page.
        if (StringUtils.equalsIgnoreCase("lock_bell_forget_password", startType)) {
            TextView tvTitle = findViewById(com.tg.login.R.id.tv_title);
            tvTitle.setText(R.string.forget_pwd);
        }

        setClickBack(this::onBackClicked);
        loginButton = findViewById(com.tg.login.R.id.login);
        newPwdEdit = findViewById(com.tg.login.R.id.editText);
        confirmPwdEdit = findViewById(com.tg.login.R.id.editText2);

        newPwdEdit.setTypeface(FontUtil.getMedium());
        confirmPwdEdit.setTypeface(FontUtil.getMedium());

        confirmPwdEdit.setCheckBoxClickListener(this::onCheckBoxClick);

        // Set before the watchers are attached, so every length check below compares against 6,
        // not 8.
        passwordLength = NEW_PASSWORD_LENGTH;
        newPwdEdit.setHint(R.string.txt_input_num6);

        newPwdEdit.setInputType(16);
        confirmPwdEdit.setInputType(16);

        newPwdEdit.setLetterOrDigitFilterSymbolsLength(DEFAULT_PASSWORD_LENGTH);
        confirmPwdEdit.setLetterOrDigitFilterSymbolsLength(DEFAULT_PASSWORD_LENGTH);

        // Reuses an existing helper if initView runs again.
        if (virtualKeyboardViewHelper == null) {
            virtualKeyboardViewHelper = new VirtualKeyboardViewHelper();
        }
        VirtualKeyboardView view = findViewById(com.tg.login.R.id.virtual_keyboardView);
        // Key presses come back through fillVirtualKeyboardValue with the target field's view id
        // and its full text.
        virtualKeyboardViewHelper.initVirtualKeyboardView(this,
                view, this::fillVirtualKeyboardValue);
        virtualKeyboardViewHelper.showLayoutBack();
        // Suppresses the system soft keyboard on both fields so input comes from the virtual
        // keyboard.
        virtualKeyboardViewHelper.hideSoftInputMode(this, newPwdEdit.getEditText());
        virtualKeyboardViewHelper.hideSoftInputMode(this, confirmPwdEdit.getEditText());

        newPwdEdit.setOnFocusChangeListener(this::onNewPwdFocusChange);
        newPwdEdit.setOnClickListener(this::onNewPwdFieldClick);
        loginButton.setOnClickListener(this);
        // The button starts disabled because both fields are empty at this point.
        updateLoginButtonState();

        newPwdEdit.addTextChangedListener(new TextWatcher() {
                                              @Override
                                              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                              }

                                              @Override
                                              public void onTextChanged(CharSequence s, int start, int before, int count) {

                                              }

                                              @Override
                                              public void afterTextChanged(Editable editable) {
                                                  // Reacts to edits in the new-password field, judging
                                                  // them against the confirm field's current text.
                                                  String s = editable.toString();
                                                  String text = confirmPwdEdit.getText();
                                                  TGLog.d(TAG, "s.length = " + s.length() + ", text.length = " + text.length());
                                                  // Shows the new field's icon only once it reaches
                                                  // passwordLength; in the too-short branch below,
                                                  // this GONE is what stays in effect.
                                                  newPwdEdit.setImageVisibility(s.length() >= passwordLength ? View.VISIBLE : View.GONE);
                                                  // Both empty: hide both icons so a cleared form
                                                  // shows no error marks.
                                                  if (StringUtils.isEmpty(s) && StringUtils.isEmpty(text)) {
                                                      newPwdEdit.setImageVisibility(View.GONE);
                                                      confirmPwdEdit.setImageVisibility(View.GONE);
                                                      updateLoginButtonState();
                                                      return;
                                                  }
                                                  // With passwordLength 6, new "123456" and confirm
                                                  // "123456" gives two right icons; confirm "12345"
                                                  // gives right on new and error on confirm.
                                                  if (s.length() >= passwordLength) {
                                                      newPwdEdit.setImageResource(com.tg.login.R.mipmap.right);
                                                      newPwdEdit.setImageVisibility(View.VISIBLE);
                                                      if (s.equals(text)) {
                                                          confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.right);
                                                      } else {
                                                          confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                                                      }
                                                      confirmPwdEdit.setImageVisibility(View.VISIBLE);
                                                      updateLoginButtonState();
                                                  } else {
                                                      // New password still too short: an existing confirm
                                                      // entry is marked wrong, though its visibility is
                                                      // left as it was.
                                                      if (!StringUtils.isEmpty(text)) {
                                                          confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                                                      }
                                                      updateLoginButtonState();
                                                  }
                                              }
                                          }
        );

        confirmPwdEdit.setOnFocusChangeListener(this::onConfirmFocusChange);
        confirmPwdEdit.setOnClickListener(this::onConfirmFieldClick);

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable editable) {
                                                      // Mirror of the first watcher for the confirm field;
                                                      // here the new-password icon is judged by its
                                                      // length, and the confirm icon by equality and its
                                                      // own length.
                                                      String s = editable.toString();
                                                      String text = newPwdEdit.getText();
                                                      TGLog.d(TAG, "s.length = " + s.length() + ", text.length = " + text.length());
                                                      // Sets the error resource early, so it is already in
                                                      // place even if the both-empty branch returns.
                                                      if (text.length() < passwordLength) {
                                                          newPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                                                      }
                                                      if (StringUtils.isEmpty(s) && StringUtils.isEmpty(text)) {
                                                          newPwdEdit.setImageVisibility(View.GONE);
                                                          confirmPwdEdit.setImageVisibility(View.GONE);
                                                          updateLoginButtonState();
                                                          return;
                                                      }
                                                      // At least one field has text, so both icons become
                                                      // visible.
                                                      newPwdEdit.setImageVisibility(View.VISIBLE);
                                                      confirmPwdEdit.setImageVisibility(View.VISIBLE);
                                                      //新密码错误，显示错误图标
                                                      if (text.length() < passwordLength) {
                                                          newPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                                                      } else {
                                                          if (text.equals(s)) {
                                                              newPwdEdit.setImageResource(com.tg.login.R.mipmap.right);
                                                              confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.right);
                                                          } else {
                                                              confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                                                          }
                                                      }

                                                      //确认密码错误，显示错误图标
                                                      if (s.length() < passwordLength) {
                                                          // This length check runs last, so a short confirm
                                                          // value always shows error; e.g. both "123" gives
                                                          // error on new (too short) and error on confirm.
                                                          confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                                                      }
                                                      updateLoginButtonState();
                                                  }
                                              }
        );
        // Both icons start hidden; the watchers reveal them once text is entered.
        newPwdEdit.setImageVisibility(View.GONE);
        confirmPwdEdit.setImageVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        goBack();
    }

    /**
     * Tapping the field opens the virtual keyboard for it and hands the helper the field's current
     * text.
     */
    private void onConfirmFieldClick(View view) {
        String text = confirmPwdEdit.getText();
        if (virtualKeyboardViewHelper != null) {
            virtualKeyboardViewHelper.showVirtualKeyboardView(confirmPwdEdit.getId());
            virtualKeyboardViewHelper.setCurEditText(text);
        }
    }

    private void onNewPwdFieldClick(View view) {
        String value = newPwdEdit.getText();
        if (virtualKeyboardViewHelper != null) {
            virtualKeyboardViewHelper.showVirtualKeyboardView(newPwdEdit.getId());
            virtualKeyboardViewHelper.setCurEditText(value);
        }
    }

    private void onCheckBoxClick(View view) {
        changeShowPassword();
    }

    @Override
    public void onClick(View v) {
        // Either the login button or a view with the common button_with_text id triggers
        // submission.
        int id = v.getId();
        if (id == com.tg.login.R.id.login
                || id == com.module.commonui.R.id.button_with_text) {
            // Only the trimmed new password is sent; the confirm value is not rechecked here,
            // since updateLoginButtonState gates whether the button is enabled.
            String pwd = newPwdEdit.getText().trim();
            if (virtualKeyboardViewHelper != null) {
                virtualKeyboardViewHelper.hideVirtualKeyboardView();
            }
            submitPassword(pwd);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android requires window features to be requested before
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // Read before setContentView because the layout choice depends on it.
        startType = getIntent().getStringExtra("start_type");
        if (StringUtils.equalsIgnoreCase("lock_bell_add_device_password", startType)) {
            setContentView(TGResources.redirectLayout(this, com.tg.login.R.layout.activity_add_loclbell_setpwd
                    ,LoginActivity.class.getSimpleName()));
        } else {
            setContentView(TGResources.redirectLayout(this, com.tg.login.R.layout.activity_loclbell_setpwd_register
                    ,LoginActivity.class.getSimpleName()));
        }
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        account = intent.getStringExtra("account");
        verifyCode = intent.getStringExtra("code");
        wifiUuid = intent.getStringExtra("wifi_uuid");
        startBindInfo = intent.getStringExtra("start_bind_info");
        if (startBindInfo == null) {
            startBindInfo = "";
        }
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // Runs last so startType, the layout and the extras are all in place before views are
        // looked up.
        initView();
    }


    public final void returnAfterPasswordSet() {
        // Posts to the UI thread so navigation, finish and the toast run there whichever thread
        // delivers the success callback.
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The add-device flow jumps to the device list without finishing here; other flows
                // close the page and confirm with a toast.
                if (StringUtils.equalsIgnoreCase("lock_bell_add_device_password", startType)) {
                    TGBusiness.getAppModule().goToDeviceListPage(LockBellSetPasswordActivity.this);
                } else {
                    finish();
                    TGToast.showToast(R.string.modify_password_success);
                }
            }
        });
    }


    public final void goBack() {
        // In the add-device flow the device list is opened before this page finishes; other flows
        // just finish.
        if (StringUtils.equalsIgnoreCase("lock_bell_add_device_password", startType)) {
            TGBusiness.getAppModule().goToDeviceListPage(this);
        }
        finish();
    }


    public final void fillVirtualKeyboardValue(int key, String value) {
        // key is the view id passed by the keyboard helper; ids matching neither field are
        // ignored, and the cursor is moved to the end after the text is replaced.
        if (key == newPwdEdit.getId()) {
            newPwdEdit.setText(value);
            newPwdEdit.setSelection(value.length());
        } else if (key == confirmPwdEdit.getId()) {
            confirmPwdEdit.setText(value);
            confirmPwdEdit.setSelection(value.length());
        }
    }

    public final void submitPassword(String password) {
        // A device's uuid wins over wifiUuid; with neither, the method returns without any
        // feedback.
        String uuid = wifiUuid;
        if (deviceItem != null) {
            uuid = deviceItem.uuid;
        }
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // The server receives this digest, not the plain password.
        String digest = encryptPassword(uuid, password);
        LockBellUserHelper.lockBellSetPwd(uuid, digest, new LoginHelper.LoginListener<EmptyBean>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                // Any failure shows a generic send-failed toast; errorCode and errorInfo are only
                // logged.
                TGToast.showToast(R.string.camera_send_failed);
            }

            @Override
            public void onSuccess(EmptyBean content) {
                TGLog.d("content = " + content);
                returnAfterPasswordSet();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * When the confirm field gains focus, opens the keyboard for it and flags problems at once: a
     * short new password, or a confirm value that differs from it; e.g. new "123456" with confirm
     * "" marks only the confirm field as error.
     */
    public final void onConfirmFocusChange(View v, boolean hasFocus) {
        TGLog.d(TAG, "hasFocus = " + hasFocus);
        if (hasFocus) {
            String text = confirmPwdEdit.getText();
            if (virtualKeyboardViewHelper != null) {
                virtualKeyboardViewHelper.showVirtualKeyboardView(confirmPwdEdit.getId());
                virtualKeyboardViewHelper.setCurEditText(text);
            }
            String value = newPwdEdit.getText();
            String confirmPasswordValue = confirmPwdEdit.getText();
            //新密码错误，显示错误图标
            if (value.length() < passwordLength) {
                newPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                newPwdEdit.setImageVisibility(View.VISIBLE);
            }
            //确认密码错误，显示错误图标
            if (!confirmPasswordValue.equals(value)) {
                confirmPwdEdit.setImageResource(com.tg.login.R.mipmap.error);
                confirmPwdEdit.setImageVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike the click handlers, there is no null check: initView creates the helper before
     * registering this listener.
     */
    public final void onNewPwdFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String value = newPwdEdit.getText();
            virtualKeyboardViewHelper.showVirtualKeyboardView(newPwdEdit.getId());
            virtualKeyboardViewHelper.setCurEditText(value);
        }
    }

    /**
     * Combines the password with the user id stored under "pre_user_id" and the device uuid
     * through EcKey.calcH1; any exception yields an empty string instead of propagating.
     */
    public final String encryptPassword(String camUUID, String pwd) {

        int uid = PreferenceUtil.getInt(this, "pre_user_id");
        try {
            return EcKey.calcH1(pwd, String.valueOf(uid), camUUID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否显示密码
     */
    public final void changeShowPassword() {
        // One checkbox, on the confirm field, drives the masking of both fields.
        isCheckBox = !isCheckBox;
        TGLog.d(TAG + "-log", "isCheckBox =" + isCheckBox);
        confirmPwdEdit.getCheckBox().setBackgroundResource(isCheckBox ? R.drawable.ic_brirolin_global_icon_password_visible : R.drawable.ic_brirolin_global_icon_password_invisible);
        if (isCheckBox) {
            //是否显示密码
            newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //是否显示密码
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Places the cursor at the trimmed text length, skipping empty fields; e.g. "123456" puts
        // it after the sixth character.
        if (newPwdEdit.getText().trim().length() > 0) {
            newPwdEdit.setSelection(newPwdEdit.getText().trim().length());
        }
        if (confirmPwdEdit.getText().trim().length() > 0) {
            confirmPwdEdit.setSelection(confirmPwdEdit.getText().trim().length());
        }
    }

    /**
     * Forwards account, device and the original intent's password, bind-info and isModifyPassword
     * extras to the success page under start type "lock_bell_setting_password", then closes this
     * page.
     */
    public final void gotoSuccessPage() {
        Intent intent = new Intent(LockBellSetPasswordActivity.this,
                LockBellSetPasswordSuccessActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("start_type", "lock_bell_setting_password");
        String password = getIntent().getStringExtra("pre_user_password");
        intent.putExtra("pre_user_password", password);
        intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
        int isModifyPassword = getIntent().getIntExtra("isModifyPassword",0);
        intent.putExtra("isModifyPassword", isModifyPassword);
        startActivity(intent);
        finish();
    }

    /**
     * Enables the button only when both trimmed values are non-empty, at least passwordLength long
     * and equal; e.g. "123456"/"123456" enables it, while "123456"/"123457" or "12345"/"12345"
     * disables it.
     */
    public final void updateLoginButtonState() {
        String newPassword = newPwdEdit.getText().trim();
        String confirmPassword = confirmPwdEdit.getText().trim();
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            LoginHelper.setButtonEnable(loginButton, false);
            return;
        }
        if (newPassword.length() >= passwordLength
                && confirmPassword.length() >= passwordLength) {
            if (newPassword.equals(confirmPassword)) {
                LoginHelper.setButtonEnable(loginButton, true);
            } else {
                LoginHelper.setButtonEnable(loginButton, false);
            }
        } else {
            LoginHelper.setButtonEnable(loginButton, false);
        }
    }

}
