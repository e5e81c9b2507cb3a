/*
 * Wraps the TGHttp endpoints for verification codes, password checks and password setting that
 * registration, recovery, password change and binding rely on. Each method builds a parameter map,
 * subscribes on the io scheduler, observes on the main thread, and forwards success, server errors
 * and finish to a required LoginHelper.LoginListener. After a password change or a
 * forgotten-password reset succeeds, the remembered password in AccountHistoryStore is refreshed
 * before the listener is told.
 */
package com.tg.loginex.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.AccountValidatorUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.SetPasswordBean;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class LoginVerify {

    public static final String TAG = "LoginVerify";

    /**
     * The username and area code are captured before sending. The history entry updated on success
     * is therefore the one current when the request started, even if preferences change in the
     * meantime.
     */
    public static void changePwd(final String originPwd, final String newPwd, @NonNull LoginHelper.LoginListener<EmptyBean> callback) {
        final HashMap<String, String> param = new HashMap<>();
        final String currentUsername = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_username");
        final String areaCode = AccountHistoryStore.currentAreaCode();
        param.put("old", originPwd);
        param.put("new", newPwd);
        TGHttp.getInstance().userChangePwd(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean response) {
                        AccountHistoryStore.updatePasswordIfRemembered(currentUsername, areaCode, newPwd);
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }


    /**
     * Checks a password against the server with no local side effects; only success, server errors
     * and finish are forwarded.
     */
    public static void verifyPwd(String pes, @NonNull LoginHelper.LoginListener<EmptyBean> callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("pwd", pes);
        TGHttp.getInstance().verifyPwd(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * keyType names the field that holds keyValue, so the same builder serves verify (scene) and
     * the password setters (pwd). For example, buildParams("a", "reg", "1234", "scene") gives
     * username=a, scene=reg and captcha=1234.
     */
    public static HashMap<String, String> buildParams(String account, String keyValue, String captcha, String keyType) {
        HashMap<String, String> param = new HashMap<>();
        param.put("username", account);
        param.put(keyType, keyValue);
        param.put("captcha", captcha);
        return param;
    }

    /**
     * Checks a captcha for the given scene, with the fixed area code "86" added after the shared
     * fields.
     */
    public static void verify(String account, String captcha, String scene, @NonNull LoginHelper.LoginListener<String> callback) {
        HashMap<String, String> param = buildParams(account, scene, captcha, "scene");
        param.put("area_code", "86");
        TGHttp.getInstance().compareVerifyCode(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    public void onSuccess(String string) {
                        callback.onSuccess(string);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * 注册后设置密码
     */
    public static void setPasswordByRegister(String account, String pwd, String captcha, @NonNull LoginHelper.LoginListener<SetPasswordBean> callback) {
        // Unlike forgetPwd, this does not touch AccountHistoryStore on success.
        HashMap<String, String> param = buildParams(account, pwd, captcha, "pwd");
        param.put("area_code", "86");
        TGHttp.getInstance().setPasswordByRegister(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SetPasswordBean>() {
                    @Override
                    public void onSuccess(SetPasswordBean setPasswordBean) {
                        callback.onSuccess(setPasswordBean);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }

    /**
     * 忘记密码后设置密码
     */
    public static void forgetPwd(String account, String pwd, String captcha, @NonNull LoginHelper.LoginListener<String> callback) {
        // On success the remembered password for this account is replaced under area code "86",
        // the same code sent in the request, before the callback fires.
        HashMap<String, String> param = buildParams(account, pwd, captcha, "pwd");
        param.put("area_code", "86");
        TGHttp.getInstance().setPasswordByForgetEx(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    public void onSuccess(String setPasswordBean) {
                        AccountHistoryStore.updatePasswordIfRemembered(account, "86", pwd);
                        callback.onSuccess(setPasswordBean);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }


    /**
     * 获取验证码
     */
    public static void getVerNum(String account, String scene, String type, String channelId,
                                 String validate, @NonNull LoginHelper.LoginListener<VerifyCodeBean> callback) {
        // Builds the map step by step. Channel fields are added only when type equals TYPE_BIND,
        // validate only when it is non-empty, and area_code "86" only when isMobile accepts the
        // account. An account that fails isMobile is sent without an area code. Besides server
        // errors, other errors report -999.
        HashMap<String, String> param = new HashMap<>();
        param.put("username", account);
        param.put("scene", scene);
        if (LoginHelper.TYPE_BIND.equals(type)) {
            param.put("channel", "wechat");
            param.put("channel_id", channelId);
        }
        if (!TextUtils.isEmpty(validate)) {
            param.put("validate", validate);
        }
        if (AccountValidatorUtil.isMobile(account)) {
            param.put("area_code", "86");
        }
        TGHttp.getInstance().sendVerifyMessage(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<VerifyCodeBean>() {
                    @Override
                    public void onSuccess(VerifyCodeBean setPasswordBean) {
                        callback.onSuccess(setPasswordBean);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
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

}
