/*
 * Asks the user for their current password before changing it. The next button is enabled only
 * once the input is at least eight characters long; for example, seven characters keep it disabled
 * and eight enable it. Next verifies the trimmed text through LoginVerify.verifyPwd, and on
 * success opens SetPasswordActivity with the saved username and the old password. Forget-password
 * goes to the one-tap page in forget_password mode when a GY uid is present and
 * GYHelper.effectiveGy() holds, and otherwise to RegisterActivity in modify_password mode.
 */
package com.tg.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.data.http.entity.EmptyBean;
import com.tg.login.R;
import com.tg.login.helper.GYHelper;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.LoginVerify;
import com.widget.TGButton;

public class OldPasswordActivity extends BaseActivity {
    public TGButton nextButton;
    public TGEditText passwordEdit;

    @Override
    @SuppressLint("WrongViewCast")
    public void initView() {
        // initView runs from onCreate after setContentView, so each view lookup below targets the
        // redirected layout.
        setClickBack(null);
        findViewById(R.id.text_forgetpw).setOnClickListener(this::onForgetPasswordClick);
        passwordEdit = findViewById(R.id.edt_password);
        passwordEdit.setTypeface(FontUtil.getMedium());
        passwordEdit.setLetterOrDigitFilterSymbolsLength();
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // The length is counted before trimming, while verification sends the trimmed
                    // text.
                    setNextButtonEnabled(s.length() > 7);
                } else {
                    setNextButtonEnabled(false);
                }
            }
        });
        nextButton = findViewById(R.id.btn_old_next);
        nextButton.setOnClickListener(this::onNextClick);
        // The button starts disabled until the text watcher sees enough input.
        setNextButtonEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TGResources.redirectLayout(this, R.layout.activity_modifypwd, LoginActivity.class.getSimpleName()));
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        initView();
    }

    public final void verifyOldPassword() {
        // A failed check only shows the server message and keeps the user on this screen.
        String oldPassword = passwordEdit.getText().trim();
        LoginVerify.verifyPwd(oldPassword, new LoginHelper.LoginListener<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean data) {
                goToSetPasswordActivity(oldPassword);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {
                TGLog.d("onFinish");
            }
        });
    }


    private void onNextClick(View view) {
        verifyOldPassword();
    }

    public final void goToSetPasswordActivity(String oldPassword) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        // The account comes from the stored pre_username preference, and the verified old password
        // travels as pre_user_password. This activity is not finished, so back returns here.
        intent.putExtra("account", PreferenceUtil.getString(getBaseContext(), "pre_username"));
        intent.putExtra("isForget", true);
        intent.putExtra("isModifyPassword", 1);
        intent.putExtra("action", "FORGET");
        intent.putExtra("pre_user_password", oldPassword);
        startActivity(intent);
    }

    private void onForgetPasswordClick(View view) {
        String gyUID = GYHelper.getGyUID();
        TGLog.i("GYHelper", "gyUID = " + gyUID);
        // Both a non-empty gyUID and effectiveGy() are required before one-tap verification is
        // offered.
        if (!StringUtils.isEmpty(gyUID) && GYHelper.effectiveGy()) {
            MyELoginActivityPreLoginActivity.launch(this, "forget_password");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity.class);
            intent.putExtra("start_type", "modify_password");
            intent.putExtra("account", PreferenceUtil.getString(this, "pre_username"));
            startActivity(intent);
        }
    }

    private void setNextButtonEnabled(boolean enabled) {
        LoginHelper.setButtonEnable(nextButton, enabled);
    }

    public static void invokeGoToSetPassword(OldPasswordActivity activity, String oldPassword) {
        activity.goToSetPasswordActivity(oldPassword);
    }

    public static void invokeSetNextButtonEnabled(OldPasswordActivity activity, boolean enabled) {
        activity.setNextButtonEnabled(enabled);
    }
}
