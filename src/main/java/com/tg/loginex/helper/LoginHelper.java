/*
 * Manages the app's login session. It reads and writes the stored username, encrypted password,
 * auto-login flags and session token in preferences. It also issues the password-login,
 * account-binding, third-party-token, country-code and login-config requests through TGHttp. Each
 * request subscribes on the io scheduler and delivers on the Android main thread, where a
 * ClientObserver forwards the outcome to a caller-supplied listener. After a password login or a
 * bind succeeds, saveUserInfo installs the user id and token in preferences, HttpConfigurations
 * and the global object store, so later requests carry the session.
 */
package com.tg.loginex.helper;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.data.structure.Response;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGDESDecrypt;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.ManualLogoutHelper;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.LoginConfig;
import com.tg.data.http.entity.BaseBean;
import com.tg.data.http.entity.CountryInfo;
import com.tg.data.http.entity.LoginBean;
import com.tg.network.socket.http.TGHttp;
import com.widget.TGButton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class LoginHelper {
    public static final String Global = "Global";
    public static final String CHINA = "中国大陆";
    public static final String TAG = "LoginHelper";

    /**
     * TYPE_BIND is compared with the type argument of LoginVerify.getVerNum, which decides whether
     * channel fields are sent with a code request.
     */
    public static final String TYPE_MODIFY_PWD = "modify_password";
    public static final String TYPE_BIND = "bind_phone";
    public static final String TYPE_FORGETPWD = "forget_password";
    public static final String TYPE_REGISTER = "register_user";
    public static final String LOCK_BELL_ADD_DEVICE_PASSWORD = "lock_bell_add_device_password";
    public static final String LOCK_BELL_SETTING_PASSWORD = "lock_bell_setting_password";
    public static final String LOCK_BELL_FORGET_PASSWORD = "lock_bell_forget_password";
    public static final String START_TYPE = "start_type";


    public static final String START_BIND_INFO = "start_bind_info";

    /**
     * These fields mirror the persisted credentials. initParam fills them, and password stays in
     * its encrypted form until decryptPassword runs.
     */
    public String account;
    public String password;
    public boolean autoLogin;
    public boolean autoLoginByWeChat;
    public boolean mustClearAutoLoginFlag = false;
    /**
     * Set to true by saveUserInfo and never reset in this class, so it stays true for the rest of
     * the process once a login has been saved.
     */
    public static boolean loginSuccessCurrentRuntime = false;

    /**
     * Shared callback contract for the request helpers here and in LoginVerify. onFinish is a hook
     * separate from the success and error outcomes.
     */
    public interface LoginListener<T> {
        void onSuccess(T loginBean);

        void onError(int errorCode, String errorInfo);

        void onFinish();
    }

    public interface OnLoginConfigListener {
        void onSuccess(boolean supportOneKeyLogin);
    }

    public interface OnCountryPhoneCodeListener {
        void onError(String errorInfo);

        void onSuccess(List<CountryInfo> countryInfoList);
    }

    public static final String LOGIN_MUST_CLEAR_AUTO_LOGIN = "auto_login_clear";

    /**
     * Loads the last saved username, the still-encrypted password and both auto-login flags.
     * Missing flags read as false. Call decryptPassword afterwards before using password.
     */
    public void initParam() {
        account = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_username");
        password = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_user_password");
        autoLogin = PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login", false);
        autoLoginByWeChat = PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login_type", false);
        logStatus();
    }

    public final void logStatus() {
        TGLog.d(TAG, "account = " + account);
        TGLog.d(TAG, "autoLogin = " + autoLogin);
        TGLog.d(TAG, "autoLoginByWeChat = " + autoLoginByWeChat);
    }

    /**
     * Defaults to true when nothing has been stored; updateRememberedCredentials writes this flag.
     */
    public boolean isRememberPassword() {
        return PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_remember_password", true);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isMustClearAutoLoginFlag() {
        return !mustClearAutoLoginFlag;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isAutoLoginByWchar() {
        return autoLoginByWeChat;
    }

    /**
     * Decrypts the field in place, so it should run once after each initParam. An empty password
     * is left as it is.
     */
    public void decryptPassword() {
        if (StringUtils.isEmpty(password)) {
            return;
        }
        password = TGDESDecrypt.getInstance().decrypt(password);
    }

    /**
     * Sends a password login with the fixed area_code "86". On success it stores the returned area
     * code, then saves the session through loginSuccess, and only then notifies the listener, so
     * the listener sees a fully saved login. Thrown failures and other errors report code -999,
     * while server-side errors keep the server's code.
     */
    public void login(final String account, final String providedPassword, final LoginListener<LoginBean> loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("pwd", providedPassword);
        params.put("area_code", "86");
        TGHttp.getInstance().login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        // Only a non-empty returned code overwrites the last selected country
                        // code.
                        if (loginBean != null && !TextUtils.isEmpty(loginBean.getArea_code())) {
                            PreferenceUtil.setStringCommit(TGApplicationBase.getApplicationContext(),
                                    "LAST_SELECTED_COUNTRY_PHONE_CODE", loginBean.getArea_code());
                        }
                        loginSuccess(loginBean, account, providedPassword);
                        if (loginListener != null) {
                            loginListener.onSuccess(loginBean);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Calls this observer's own onFinish first, so on a thrown failure the
                        // listener's onFinish runs before its onError.
                        onFinish();
                        if (loginListener != null) {
                            // exceptionHandler is inherited from ClientObserver and turns the
                            // throwable into a message string.
                            String message = exceptionHandler(throwable);
                            loginListener.onError(-999, message);
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.d(TAG, "errorInfo = " + errorInfo);
                        if (loginListener != null) {
                            loginListener.onError(errorCode, errorInfo);
                        }
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.d(TAG, "error" + error);
                        if (loginListener != null) {
                            loginListener.onError(-999, error);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (loginListener != null) {
                            loginListener.onFinish();
                        }
                    }
                });
    }

    public void setMustClearAutoLoginFlag(boolean mustClearAutoLoginFlag) {
        this.mustClearAutoLoginFlag = mustClearAutoLoginFlag;
    }

    /**
     * Order matters here. The manual-logout mark is cleared and the Wi-Fi helper is called before
     * the credentials are written. The app module's user definition is set only after saveUserInfo
     * has installed the id and token.
     */
    public final void loginSuccess(LoginBean loginBean, String account, String currentPassword) {
        TGLog.d(TAG, "LoginBean = " + loginBean);
        ManualLogoutHelper.clearManualLogout("LoginHelper.loginSuccess");

        BizWiFiUtil.saveNetworkWifi();

        saveUserInfo(loginBean, account, currentPassword, false);
        // Records the password channel, the same value bindUser stores.
        saveLastLoginChannel("LOGIN_CHANNEL_BRIROLIN");

        TGBusiness.getAppModule().setUserDefine(TGApplicationBase.getApplication());
    }

    public static void saveLastLoginChannel(String channel) {
        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "LAST_LOGIN_CHANNEL", channel);
    }

    public static String getLastLoginChannel() {
        return PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "LAST_LOGIN_CHANNEL", "");
    }

    /**
     * Synchronized on the class, so two login completions cannot interleave their writes.
     * Integer.parseInt throws NumberFormatException if the bean's id is not a decimal integer. An
     * empty password leaves the previously stored encrypted password unchanged.
     */
    public static synchronized void saveUserInfo(LoginBean loginBean, String account, String currentPassword, boolean isWeChatLogin) {
        ManualLogoutHelper.clearManualLogout("LoginHelper.saveUserInfo");
        int userId = Integer.parseInt(loginBean.getId());

        TGBusiness.getAppModule().setUserInfo(userId, loginBean.getToken());
        // An empty device_num is stored as 0; for example "" becomes "0" and then 0, while "3" is
        // stored as 3.
        int deviceCount = Integer.parseInt(StringUtils.isEmpty(loginBean.getDevice_num()) ? "0" : loginBean.getDevice_num());
        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", account);

        if (!StringUtils.isEmpty(currentPassword)) {
            String password = TGDESDecrypt.getInstance().encrypt(currentPassword);
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_password", password);
        }
        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_nick_name", loginBean.getNickname());

        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), "pre_user_id", userId);
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), "pre_device_num", deviceCount);


        // The token goes to three places: preferences for later launches, HttpConfigurations for
        // outgoing requests, and the global object store under TGApp_token.
        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_token", loginBean.getToken());
        loginBean.saveCreatedAtTimestamp(TGApplicationBase.getApplicationContext());

        HttpConfigurations.getInstance().setUserId(userId);
        HttpConfigurations.getInstance().setUserToken(loginBean.getToken());

        TGApplicationBase.getInstance().putGlobalObject("TGApp_token", loginBean.getToken());


        HttpConfigurations.getInstance().setUserId(userId);

        // Turns auto-login on and records whether this was a third-party login; initParam reads
        // this pair back.
        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login", true);
        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_auto_login_type", isWeChatLogin);


        // Disables local AP connection in the camera hub once a user session has been saved.
        CameraHub.getInstance().setEnableLocalApConnect(false);
        TGLog.i(TAG, "setEnableLocalApConnect  false CameraViewActivity saveUserInfo");
        TGLog.i(TAG, "[saveUserInfo] updatePushID");

        // This block takes the same class monitor that the synchronized method already holds; Java
        // monitors are re-entrant, so it does not block.
        synchronized (LoginHelper.class) {
            loginSuccessCurrentRuntime = true;
        }
    }


    public static synchronized boolean isLoginSuccessCurrentRuntime() {
        return loginSuccessCurrentRuntime;
    }

    /**
     * Binds a username to a third-party channel account using a captcha. A non-empty channelId
     * with isNewUser true calls bindOldUser. Otherwise a non-empty password adds pwd and calls
     * bindNewUser; failing both, bindOldUser is called. For example, channelId "abc", isNewUser
     * false and password "x" go to bindNewUser. On success the session is saved as in a password
     * login. The listener is used without null checks.
     */
    public static void bindUser(final String userName, final String password, String captcha, final String channelId, final boolean isNewUser, @NonNull LoginListener<LoginBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("captcha", captcha);
        params.put("channel", "wechat");
        params.put("channel_id", channelId);
        Observable<BaseBean<LoginBean>> observable;
        if (!StringUtils.isEmpty(channelId) && isNewUser) {//老用户使用第三方登录绑定的场景
            observable = TGHttp.getInstance().bindOldUser(params);
        } else if (!StringUtils.isEmpty(password)) {//新用户注册绑定
            params.put("pwd", password);
            observable = TGHttp.getInstance().bindNewUser(params);
        } else {//老用户使用验证码登录绑定
            observable = TGHttp.getInstance().bindOldUser(params);
        }
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        TGLog.d(TAG, "LoginBean = " + loginBean);
                        saveUserInfo(loginBean, userName, password, false);
                        saveLastLoginChannel("LOGIN_CHANNEL_BRIROLIN");
                        listener.onSuccess(loginBean);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listener.onFinish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        listener.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * Besides enabling the button, it fades the button's parent to 0.2 alpha when disabled and
     * restores 1.0 when enabled. A parent that is not a View is left alone.
     */
    public static void setButtonEnable(@NonNull Button button, boolean enable) {
        button.setEnabled(enable);
        ViewParent parent = button.getParent();
        if (parent instanceof View) {
            View view = (View) parent;
            float alpha = enable ? 1f : 0.2f;
            view.setAlpha(alpha);
        }
    }

    public static void setButtonEnable(@NonNull TGButton button, boolean enable) {
        button.setButtonEnable(enable);
    }


    /**
     * Exchanges an authorization code for a login bean but saves no user info itself; persisting
     * the session is left to the callback. A thrown failure runs this observer's onFinish first
     * and then reports -999.
     */
    public static void loginWcharTask(final String authorizationCode, @NonNull LoginListener<LoginBean> callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("code", authorizationCode);
        TGHttp.getInstance().wechatToken(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {

                    @Override
                    public void onError(Throwable throwable) {
                        onFinish();
                        String message = exceptionHandler(throwable);
                        callback.onError(-999, message);
                    }

                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        TGLog.d(TAG, "LoginBean = " + loginBean);
                        callback.onSuccess(loginBean);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }

                    @Override
                    public void onOtherError(String message) {
                        callback.onError(-999, message);
                    }

                });
    }

    /**
     * The encrypted value is stored only when encryption returns a non-empty string.
     */
    public static void setPassword(String currentPassword) {
        String encryptCurrentPassword = TGDESDecrypt.getInstance().encrypt(currentPassword);
        if (!StringUtils.isEmpty(encryptCurrentPassword)) {
            PreferenceUtil.setString(TGApplicationBase.getBaseContext(), "pre_user_password", encryptCurrentPassword);
        }
    }

    /**
     * Records the credentials in AccountHistoryStore under the current area code first. When
     * remembering is off, only the stored password is blanked, and the saved username stays.
     */
    public static void updateRememberedCredentials(String username, String currentPassword, boolean rememberPwdSaveAccount) {
        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_remember_password", rememberPwdSaveAccount);
        AccountHistoryStore.record(username, currentPassword, AccountHistoryStore.currentAreaCode(), rememberPwdSaveAccount);
        if (rememberPwdSaveAccount) {
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_username", username);
            //保存用户密码(加密保存)
            setPassword(currentPassword);
        } else {
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_password", "");
        }
    }

    /**
     * Fetches the country calling-code list with an empty parameter map. Every failure path logs
     * and reduces to one string for the callback; server errors are formatted as "code : info",
     * for example "500 : busy". callback may be null.
     */
    public static void requestCountryPhoneCode(OnCountryPhoneCodeListener callback) {
        TGHttp.getInstance().countryCodePhoneCode(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<CountryInfo>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        TGLog.i(TAG, "requestCountryPhoneCode: onError: " + Log.getStackTraceString(throwable));
                        if (callback != null) {
                            callback.onError(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.i(TAG, "requestCountryPhoneCode: onResponseError: errorCode = " + errorCode
                                + " , errorInfo = " + errorInfo);
                        if (callback != null) {
                            callback.onError(errorCode + " : " + errorInfo);
                        }
                    }

                    @Override
                    public void onOtherError(String errorInfo) {
                        TGLog.i(TAG, "requestCountryPhoneCode: onOtherError: " + errorInfo);
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }


                    @Override
                    public void onSuccess(List<CountryInfo> countryInfoList) {
                        TGLog.i(TAG, "requestCountryPhoneCode: onSuccess: " + countryInfoList);
                        if (callback != null) {
                            callback.onSuccess(countryInfoList);
                        }
                    }

                });

    }

    /**
     * Passes only the one-click-login support flag to the listener. Server response errors are
     * swallowed, so the listener gets no call for them.
     */
    public void getLoginConfig(OnLoginConfigListener listener) {
        HashMap<String, String> param = new HashMap<>();
        TGHttp.getInstance().getLoginConfig(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginConfig>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(LoginConfig loginConfig) {
                        if (listener != null) {
                            listener.onSuccess(loginConfig.getSupportOneClickLogin());
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                    }
                });
    }
}
