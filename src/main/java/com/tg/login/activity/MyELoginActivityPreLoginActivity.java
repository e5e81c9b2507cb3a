/*
 * Runs a one-tap phone-number login screen on the GYManager SDK. The activity shows the number and
 * privacy text, makes sure a valid pre-login result exists, then hands its own views to
 * eAccountLogin so the SDK drives the login button. A successful SDK login yields a token, which
 * is stored globally and sent through GYHelper.verify. The verify answer routes to a lock-bell
 * password page, a password page for new accounts, or bindUser for existing accounts in bind_phone
 * mode. The startType and bindInfo fields, read from the intent in onCreate, choose the labels,
 * the verify type and each of these routes.
 */
package com.tg.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.BaseActivity;
import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.builtin.account.third.ThirdAccount;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LoginBean;
import com.tg.login.R;
import com.tg.login.helper.GYHelper;
import com.tg.loginex.helper.LoginHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MyELoginActivityPreLoginActivity extends BaseActivity {
    public static final String LOG_TAG = "GYHelper";

    public String startType; // 启动类型：register_user-注册，bind_phone-绑定手机, forget_password-忘记密码, lock_bell_forget_password-门铃忘记密码, lock_bell_setting_password-门铃设置密码
    public TextView numberTextView;
    public TextView sloganTextView;
    public TextView privacyTextView;
    public CheckBox privacyCheckBox;
    public View loginButton;
    /**
     * Holds the agreement dialog opened last, so showDialogIfActive can dismiss it before opening
     * another and at most one is on screen.
     */
    public TGAlertDialog dialog;
    public String bindInfo; // 绑定信息
    // 标记是否正在等待 eAccountLogin 回调
    public final AtomicBoolean loginInProgress = new AtomicBoolean(false);

    /**
     * Each launch overload funnels into the four-argument one. An empty bindInfo is left out of
     * the intent, so onCreate then reads null for it.
     */
    public static void launch(Activity act, String startType) {
        launch(act, startType, "");
    }

    public static void launch(Activity act, String startType, DeviceItem bindDevice) {
        launch(act, startType, "", bindDevice);
    }

    public static void launch(Activity act, String startType, String bindInfo) {
        launch(act, startType, bindInfo, null);
    }

    public static void launch(Activity act, String startType, String bindInfo, DeviceItem bindDevice) {
        Intent intent = new Intent(act, MyELoginActivityPreLoginActivity.class);

        intent.putExtra("start_type", startType);
        if (!StringUtils.isEmpty(bindInfo)) {
            intent.putExtra("start_bind_info", bindInfo);
        }
        // The device is read back only in onOtherLoginClick, where the lock-bell flows forward it
        // to UserVerifyActivity.
        if (bindDevice != null) {
            intent.putExtra("ext_device_info", bindDevice);
        }
        act.startActivity(intent);
    }

    public final void onDialogAgreeClick(View view) {
        // The checkbox is ticked before the click is re-issued on the login button, so that click
        // is made with the privacy box already checked.
        privacyCheckBox.setChecked(true);
        loginButton.performClick();
    }

    public final void onBackClick(View view) {
        finish();
    }

    /**
     * 提示用户先同意协议
     * @param activity 授权页 activity
     * @param startType 启动类型
     */
    public final void showAgreementDialog(final Activity activity, final String startType) {
        TGLog.i(LOG_TAG, "showDialog: " + activity.isFinishing() + "  " + activity.isDestroyed() + " startType:" + startType);

        // Picks the agree-button label from startType: bind_phone gives the bind label,
        // register_user the register label, and any other value, null included, the verify label.
        String agreePrivacy = "";
        if (StringUtils.equals(startType, "bind_phone")) {
            agreePrivacy = "同意并绑定";
        } else if (StringUtils.equals(startType, "register_user")) {
            agreePrivacy = "同意并注册";
        } else {
            agreePrivacy = "同意并验证";
        }
        final String finalAgreePrivacy = agreePrivacy;
        // The dialog is posted to the UI thread, so it is built there whichever thread called this
        // method; the finishing check is repeated inside.
        activity.runOnUiThread(() -> showDialogIfActive(activity, finalAgreePrivacy));
    }

    public final void initPrivacyText(TextView tvPrivacy) {
        GyPreloginResult resp = GYManager.getInstance().getPreLoginResult();
        TGLog.i(LOG_TAG, "initPrivacyTv preLoginResult:" + resp);
        // The operator from the pre-login result is shown in the slogan view, so sloganTextView
        // must already be assigned when this runs.
        sloganTextView.setText(resp.getOperator());
        GYHelper.initPrivacy(this, tvPrivacy, resp);
    }

    /**
     * 检查预登录结果是否仍然有效，
     * 若无效则重新进行预登录
     */
    public final void refreshPreLoginResult() {

        boolean isPreLoginResultValid = GYManager.getInstance().isPreLoginResultValid();
        TGLog.i(LOG_TAG, "onResume isPreLoginResultValid:" + isPreLoginResultValid);
        // The SDK callbacks only log, so this refresh changes no views; it only renews the SDK's
        // stored pre-login result.
        if (!isPreLoginResultValid) {
            GYManager.getInstance().ePreLogin(5000, new GyCallBack() {
                @Override
                public void onSuccess(GYResponse response) {
                    TGLog.i(LOG_TAG, "启动授权页再预登录-预登录成功 response" + response);
                }

                @Override
                public void onFailed(GYResponse response) {
                    TGLog.i(LOG_TAG, "启动授权页再预登录-预登录失败 response" + response);
                }
            });
        }
    }

    @Override
    public void initView() {
        // Loading stays visible until it is known whether a pre-login result is usable. On the
        // fast path it is hidden before the SDK page opens.
        showLoading();
        initViews();
        if (GYManager.getInstance().isPreLoginResultValid()) {
            hideLoading();
            // 预登录结果有效，直接调起授权页
            startAccountLogin();
            return;
        }

        // The same 5000 timeout is passed as in refreshPreLoginResult. On success the login page
        // opens through the static helper, because the callback runs inside an anonymous class.
        GYManager.getInstance().ePreLogin(5000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                TGLog.i(LOG_TAG, "启动授权页再预登录-预登录成功 response" + response);
                hideLoading();
                // 预登录成功则调起授权页
                invokeStartAccountLogin(MyELoginActivityPreLoginActivity.this);
            }

            @Override
            public void onFailed(GYResponse response) {
                TGLog.i(LOG_TAG, "启动授权页再预登录-预登录失败 response" + response);
                hideLoading();
                // On failure the screen stays open with its views set up, but eAccountLogin is
                // never started.
                showToast("启动授权页再预登录-预登录失败 response" + response);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_login_prelogin);
        startType = getIntent().getStringExtra("start_type");
        // The intent is read here, before initView, because initViews chooses button labels from
        // startType.
        bindInfo = getIntent().getStringExtra("start_bind_info");

        StatusBarUtil.setStatusBarTransparent(this);
        // initView must follow setContentView, since every findViewById in initViews depends on
        // the inflated layout.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the first resume checks pre-login validity
        // again while initView's own pre-login may still be pending.
        refreshPreLoginResult();
    }

    public final void onLoginClick(View view) {
        TGLog.i(LOG_TAG, "一键登录按钮 onLoginClick:");
        // With the box unticked, the agreement dialog is scheduled and the method exits by
        // throwing, so showLoading is reached only with the box checked.
        if (!privacyCheckBox.isChecked()) {
            showAgreementDialog(this, startType);
            throw new IllegalStateException("请先仔细阅读协议并勾选，然后再点击登录");
        }
        showLoading();
    }

    /**
     * 向 eLogin 鉴权
     */
    public final void requestGyToken() {
        String token = GYHelper.getGyToken();
        String gyUid = GYHelper.getGyUID();
        TGLog.i(LOG_TAG, "requestGYToken: hasToken = " + !StringUtils.isEmpty(token) +", gyUID = " + gyUid + ", startType = " + startType);
        // Maps startType to the verify type. For example, lock_bell_setting_password gives FORGET,
        // and a null startType with a non-empty bindInfo gives BIND. Any other combination leaves
        // type empty.
        String type = "";
        if (StringUtils.equals(startType, "register_user")) {
            type = "REGISTER";
        } else if (StringUtils.equals(startType, "forget_password")
                || StringUtils.equals(startType, "lock_bell_forget_password")
                || StringUtils.equals(startType, "lock_bell_setting_password")) {
            type = "FORGET";
        } else if (StringUtils.equals(startType, "bind_phone")
                || !StringUtils.isEmpty(bindInfo)) {
            // 有设备绑定动作
            type = "BIND";
        }
        GYHelper.verify(token, gyUid, type, bindInfo, new LoginHelper.LoginListener<ThirdAccount.VerifyResp>() {
            @Override
            public void onSuccess(ThirdAccount.VerifyResp data) {
                // A null answer ends the flow silently, leaving the screen as it is.
                if (data == null) {
                    return;
                }
                // The lock-bell flows take priority over the account-exists check and pass this
                // activity's intent on to the next page.
                if (StringUtils.equals(getStartType(MyELoginActivityPreLoginActivity.this), "lock_bell_forget_password")
                        || StringUtils.equals(getStartType(MyELoginActivityPreLoginActivity.this), "lock_bell_setting_password")) {
                    GYHelper.goToLockBellSetPasswordActivity(MyELoginActivityPreLoginActivity.this, data.getPhone(), data.getCode(), getStartType(MyELoginActivityPreLoginActivity.this), getIntent());
                    return;
                }
                if (!data.getAccountExist()) {
                    GYHelper.goToPasswordActivity(MyELoginActivityPreLoginActivity.this, data.getPhone(), data.getCode(), false, getStartType(MyELoginActivityPreLoginActivity.this), getBindInfo(MyELoginActivityPreLoginActivity.this));
                } else {
                    // For an existing account, only bind_phone leads anywhere. Other start types,
                    // such as forget_password, take no branch here.
                    if (!StringUtils.isEmpty(getStartType(MyELoginActivityPreLoginActivity.this))
                            && getStartType(MyELoginActivityPreLoginActivity.this).equals("bind_phone")) {
                        MyELoginActivityPreLoginActivity.this.bindUser(data.getPhone(), "", data.getCode(), getBindInfo(MyELoginActivityPreLoginActivity.this));
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                TGToast.showToast(msg);
                // After a verify error the pre-login result is refreshed, so a later login attempt
                // can use a valid result.
                refreshPreLoginFromCallback(MyELoginActivityPreLoginActivity.this);
            }

            @Override
            public void onFinish() {}
        });
    }

    public final void initViews() {
        numberTextView = findViewById(R.id.number_textview);
        sloganTextView = findViewById(R.id.slogan_textview);
        // The button and checkbox are first held in locals and then copied into the fields below.
        // The fields are what startAccountLogin and onDialogAgreeClick use.
        Button loginButton = findViewById(R.id.login_button);
        CheckBox privacyCheckBox = findViewById(R.id.privacy_checkbox);
        privacyTextView = findViewById(R.id.privacy_textview);
        TextView otherLoginText = findViewById(R.id.other_login_texview);
        otherLoginText.setOnClickListener(v -> {
            onOtherLoginClick(v);
        });
        this.privacyCheckBox = privacyCheckBox;
        this.loginButton = loginButton;

        numberTextView.setText(GYHelper.getGyPhone());
        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));
        // Must follow the sloganTextView lookup above, because initPrivacyText writes the operator
        // name into that view.
        initPrivacyText(privacyTextView);
        TextView deviceName = findViewById(R.id.device_name);
        TextView tvOppose = findViewById(R.id.textView);

        // 根据启动类型设置按钮文字
        if (StringUtils.equals(startType, "register_user")) {
            loginButton.setText(com.welveto.custom.R.string.login_gy);
            deviceName.setText(com.welveto.custom.R.string.login_gy);
            otherLoginText.setText(com.welveto.custom.R.string.login_other);
        } else if (StringUtils.equals(startType, "bind_phone")) {
            loginButton.setText(com.welveto.custom.R.string.bind_gy);
            deviceName.setText(com.welveto.custom.R.string.bind_gy);
            otherLoginText.setText(com.welveto.custom.R.string.bind_other);
        } else {
            loginButton.setText(com.welveto.custom.R.string.title_gy);
            deviceName.setText(com.welveto.custom.R.string.title_gy);
            otherLoginText.setText(com.welveto.custom.R.string.verify_other);
            tvOppose.setVisibility(View.GONE);
        }
    }

    public final void showDialogIfActive(final Activity activity, final String agreePrivacy) {
        // Opening a dialog on a finishing or destroyed activity would fail, so the call is dropped
        // instead.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = GYHelper.openDialog(activity, agreePrivacy, v -> onDialogAgreeClick(v));
    }

    public final void startAccountLogin() {
        // The SDK receives this activity's own views and listeners, so the SDK page reuses this
        // layout and routes login clicks to onLoginClick and UI errors to onUiError.
        EloginActivityParam params = new EloginActivityParam()
                .setActivity(this)
                .setNumberTextview(numberTextView)
                .setSloganTextview(sloganTextView)
                .setLoginButton(loginButton)
                .setPrivacyCheckbox(privacyCheckBox)
                .setPrivacyTextview(privacyTextView)
                .setUiErrorListener(this::onUiError)
                .setLoginOnClickListener(this::onLoginClick);
        // 标记登录流程进行中
        loginInProgress.set(true);
        GYManager.getInstance().eAccountLogin(params, 5000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                loginInProgress.set(false);
                TGLog.i(LOG_TAG, "登录成功 response:" + response);
                hideLoading();
                try {
                    // The message is parsed as JSON holding a data object with token and
                    // expiredTime. A missing key throws, and the catch below only prints it,
                    // leaving the screen open with loading hidden.
                    JSONObject jsonObject = new JSONObject(response.getMsg());
                    JSONObject json = jsonObject.getJSONObject("data");
                    String token = json.getString("token");
                    long expiredTime = json.getLong("expiredTime");
                    String gyUID = GYHelper.getGyUID();
                    TGLog.i(LOG_TAG, "hasToken:" + !StringUtils.isEmpty(token) + "  expiredTime:" + expiredTime + " gyUID:" + gyUID);
                    // Without both a token and a gyUID, verify cannot be called, so the flow stops
                    // here.
                    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(gyUID)) {
                        return;
                    }
                    if (StringUtils.isEmpty(getStartType(MyELoginActivityPreLoginActivity.this))) {
                        return;
                    }
                    // The token is stored globally under gy_token before verify runs.
                    TGApplicationBase.getInstance().putGlobalObject("gy_token", token);
                    MyELoginActivityPreLoginActivity.invokeRequestGyToken(MyELoginActivityPreLoginActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(GYResponse response) {
                loginInProgress.set(false);
                TGLog.i(LOG_TAG, "登录失败 response:" + response);
                hideLoading();
                // A failed SDK login closes this screen, returning the user to the previous page.
                finish();
            }
        });
    }

    /**
     * 授权页 UI 错误回调。
     * @param msg 错误消息
     */
    public final void onUiError(String msg) {
        Log.e(LOG_TAG, "UIErrorListener.onError:" + msg);
        // Only hides loading, so the user can act on the SDK page again after a UI error.
        hideLoading();
    }

    /**
     * 跳转至其他方式的登录或验证页面。
     * @param view 视图（忽略）
     */
    public final void onOtherLoginClick(View view) {
        Intent intent = new Intent();
        // The lock-bell flows go to UserVerifyActivity with the device from the launch intent, and
        // all other flows go to RegisterActivity. Both keep startType and any bindInfo.
        if (StringUtils.equals(startType, "lock_bell_forget_password")
                || StringUtils.equals(startType, "lock_bell_setting_password")) {
            intent.setClass(this, UserVerifyActivity.class);

            DeviceItem deviceItem = getIntent().getParcelableExtra("ext_device_info");
            if (deviceItem != null) {
                intent.putExtra("ext_device_info", deviceItem);
            }
        } else {
            intent.setClass(this, RegisterActivity.class);
        }
        intent.putExtra("start_type", startType);
        if (!StringUtils.isEmpty(bindInfo)) {
            intent.putExtra("start_bind_info", bindInfo);
        }
        startActivity(intent);
        // This screen is finished, so pressing back on the next page does not return to the
        // one-tap page.
        finish();
    }

    /**
     * 绑定用户，成功后进入设备列表页。
     * @param phone 电话号码
     * @param verify 验证信息
     * @param code 验证码
     * @param bindInfo 绑定信息
     */
    public final void bindUser(String phone, String verify, String code, String bindInfo) {

        LoginHelper.bindUser(phone, verify, code, bindInfo, true, new LoginHelper.LoginListener<LoginBean>() {


            @Override
            public void onSuccess(LoginBean data) {
                // On success the device list opens and this screen closes.
                TGBusiness.getAppModule().goToDeviceListPage(MyELoginActivityPreLoginActivity.this);
                MyELoginActivityPreLoginActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                MyELoginActivityPreLoginActivity.this.showToast(msg);
            }

            @Override
            public void onFinish() {
                // Loading is hidden here rather than in the success and error branches.
                MyELoginActivityPreLoginActivity.this.hideLoading();
            }
        });
    }

    /**
     * These static wrappers let anonymous callbacks reach instance state and methods by taking the
     * activity explicitly.
     */
    public static String getStartType(MyELoginActivityPreLoginActivity activity) {
        return activity.startType;
    }

    public static void invokeRequestGyToken(MyELoginActivityPreLoginActivity activity) {
        activity.requestGyToken();
    }

    public static void invokeStartAccountLogin(MyELoginActivityPreLoginActivity activity) {
        activity.startAccountLogin();
    }

    public static AtomicBoolean getLoginInProgress(MyELoginActivityPreLoginActivity activity) {
        return activity.loginInProgress;
    }

    public static String getBindInfo(MyELoginActivityPreLoginActivity activity) {
        return activity.bindInfo;
    }

    public static void bindUserFor(MyELoginActivityPreLoginActivity activity, String phone, String verify, String code, String bindInfo) {
        activity.bindUser(phone, verify, code, bindInfo);
    }

    public static void refreshPreLoginFromCallback(MyELoginActivityPreLoginActivity activity) {
        activity.refreshPreLoginResult();
    }
}
