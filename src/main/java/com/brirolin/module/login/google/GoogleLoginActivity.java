/*
 * Runs a Google sign-in and then trades the account's ID token for a backend login, handing the
 * outcome back to the caller through setResult. onCreate shows a loading dialog that cannot be
 * cancelled. It reuses a cached Google account if that account has not expired; otherwise it opens
 * the Google sign-in screen, but only when Play services are available. Both paths reach
 * loginWithTg through notifySuccess, which posts the token to the server. On success the token,
 * name and id are returned with RESULT_OK and the device list page opens. Most failures finish
 * with a toast, but the first server response error signs out of Google and restarts sign-in once,
 * which retryCount tracks.
 */
package com.brirolin.module.login.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zaldefen.view.LoadingDialog;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.ILoginModule;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.http.entity.LoginBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class GoogleLoginActivity extends Activity {

    public static final String LOG_TAG = "GoogleLoginActivityTAG";

    /**
     * Request code for the Google sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int REQUEST_CODE_SIGN_IN = 1988;
    public static final int SIGN_IN_FLAG = 1;

    /**
     * Created lazily by showLoading and cancelled by hideLoading from onDestroy, so it stays up
     * through both the sign-in and the backend exchange.
     */
    public LoadingDialog loadingDialog;

    /**
     * Retries already used after a server response error. onResponseError retries only while this
     * is below 1, so each activity instance gets at most one sign-out-and-retry.
     */
    public int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this);
        setContentView(R.layout.activity_google_login);
        // The dialog is shown before branching so it covers both the sign-in screen launch and the
        // cached-account backend call.
        showLoading();

        TGLog.i(LOG_TAG, "onCreate: ");
        // A cached account that exists and has not expired skips the interactive sign-in entirely.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null || account.isExpired()) {
            // Without Play services the sign-in intent cannot run, so the activity cancels
            // instead, putting a localized message in the msg extra.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                startGoogleLogin();
            } else {
                TGLog.i(LOG_TAG, "onCreate: no google service found");
                Intent intent = new Intent();
                intent.putExtra("msg", getResources().getString(com.welveto.custom.R.string.login_been_canceled));
                setResult(RESULT_CANCELED, intent);
                finish();
                TGToast.showToast(com.welveto.custom.R.string.google_app_not_installed);
            }
        } else {
            TGLog.i(LOG_TAG, "onCreate: login success before !");
            // 如果之前登陆成功过 则直接进入首页
            notifySuccess(account);
        }
    }

    /**
     * Builds sign-in options that request an ID token for the configured client id, so the
     * returned account carries the token that loginWithTg sends to the server. The result arrives
     * in onActivityResult under REQUEST_CODE_SIGN_IN. restartGoogleLogin calls this again after a
     * sign-out retry.
     */
    public final void startGoogleLogin() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.brirolin_third_login_google_client_id))
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        Intent signIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signIntent, REQUEST_CODE_SIGN_IN);
        TGLog.i(LOG_TAG, "startNewGoogleLogin: start a new login ...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TGLog.i(LOG_TAG, "[onActivityResult]");
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch block
            // then cancels the activity, passing the exception message in the msg extra.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A successful task is still rejected when the account is missing or expired, and
                // the activity cancels with a fixed message.
                if(account==null||account.isExpired()){
                    TGLog.i(LOG_TAG, "[onActivityResult] account null or expired");
                    Intent intent = new Intent();
                    intent.putExtra("msg", "account null or expired");
                    TGToast.showToast("[Google Error] account null or expired");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }else {
                    TGLog.i(LOG_TAG, "[onActivityResult] account.getId() : " + account.getId());
                    TGLog.i(LOG_TAG, "[onActivityResult] account.getEmail() : " + account.getEmail());
                    TGLog.i(LOG_TAG, "[onActivityResult] account.getDisplayName() : " + account.getDisplayName());
                    notifySuccess(account);
                }
            } catch (ApiException e) {
                TGLog.i(LOG_TAG, "[onActivityResult] error status : " + e.getStatusMessage());
                TGLog.i(LOG_TAG, "[onActivityResult] error msg : " + e.getMessage());
                TGLog.i(LOG_TAG, "[onActivityResult] error detail : " + Log.getStackTraceString(e));
                TGToast.showToast("[Google Error] " + e.getMessage());
                Intent intent = new Intent();
                intent.putExtra("msg", e.getMessage());
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    /**
     * Shared entry point for the cached-account path and the sign-in result; a null account is
     * dropped here without finishing the activity.
     */
    public final void notifySuccess(GoogleSignInAccount account) {
        TGLog.i(LOG_TAG, "[notifySuccess] account = " + account);
        if (account != null) {
            loginWithTg(account);
        }
    }

    /**
     * Sends the account's ID token to the server with channel google and the device's country
     * code, and sends the other credential fields as empty strings. Results come back on the main
     * thread through the ClientObserver callbacks below; each one ends in finish, a retry, or
     * saveLoginResult.
     */
    public final void loginWithTg(final GoogleSignInAccount account) {
        if (account == null) {
            TGLog.i(LOG_TAG, "loginWithTG: account is null");
            TGToast.showToast("account is null");
            return;
        }
        // 显示名为空时使用默认名称
        final String googleName = TextUtils.isEmpty(account.getDisplayName()) ? "Google User" : account.getDisplayName();
        HashMap<String, String> map = new HashMap<>();
        map.put("username", "");
        map.put("pwd", "");
        map.put("channel_id", "");
        map.put("channel", "google");
        map.put("code", "");
        // 此处传递给后台的是google account的id属性 token值
        map.put("identity_token", account.getIdToken());
        map.put("access_token", "");

        String lang = LanguageUtils.getCountry(this);
        map.put("country_code", lang);
        // 日志中不输出 identity_token
        HashMap<String, String> logMap = new HashMap<>(map);
        logMap.put("identity_token", "***");
        TGLog.i(LOG_TAG, "loginWithTG: loginMap = " + logMap);
        TGHttp.getInstance()
                .googleToken(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LoginBean>() {
                    // Network or parsing failures finish without calling setResult, so the caller
                    // gets the activity's default canceled result.
                    @Override
                    public void onError(Throwable e) {
                        TGToast.showToast("[TG-ERROR] " + e.getMessage());
                        TGLog.i(LOG_TAG, "loginWithTG: onError: " + Log.getStackTraceString(e));
                        GoogleLoginActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        TGLog.i(LOG_TAG, "loginWithTG: onSuccess: " + loginBean);
                        // Saving runs as a task posted to the main looper, so it happens after
                        // this callback returns.
                        new Handler(Looper.getMainLooper()).post(() -> saveLoginResult(loginBean, account, googleName));
                    }

                    @Override
                    public void onOtherError(String httpErrorInfo) {
                        TGLog.i(LOG_TAG, "loginWithTG: onOtherError: " + httpErrorInfo);
                        TGToast.showToast("[TG-ERROR] " + httpErrorInfo);
                        GoogleLoginActivity.this.finish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.i(LOG_TAG, "loginWithTG: onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        // On the first response error this signs out of Google to clear the cached
                        // account, then starts a fresh sign-in. That result re-enters
                        // onActivityResult and calls loginWithTg again. A second response error
                        // shows the code and message and then finishes.
                        if (retryCount < 1) {
                            retryCount++;
                            TGLog.i(LOG_TAG, "loginWithTG: onResponseError: retry ... ");
                            GoogleLoginProxy.logout(GoogleLoginActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    TGLog.i(LOG_TAG, "loginWithTG: onResponseError: start new login ");
                                    restartGoogleLogin(GoogleLoginActivity.this);
                                }
                            });
                        } else {
                            TGToast.showToast("[TG-ERROR] " + errorCode + " , " + errorInfo);
                            GoogleLoginActivity.this.finish();
                        }
                    }

                    // Returns the server token, the Google display name and the server user id
                    // with RESULT_OK. It then records privacy consent and notifies the login
                    // module if one is registered. Next it stores the user info under googleName
                    // (the display name, or the default name), records Google as the last login
                    // channel and opens the device list page. finish is called early, but every
                    // later step still runs in this same call.
                    public final void saveLoginResult(LoginBean loginBean, GoogleSignInAccount account, String name) {
                        String token = loginBean.getToken();
                        String userName = name;

                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        intent.putExtra("name", account.getDisplayName());
                        intent.putExtra("id", loginBean.getId());
                        GoogleLoginActivity.this.setResult(RESULT_OK, intent);
                        GoogleLoginActivity.this.finish();
                        PrivacyConsentHelper.grantPrivacyConsent(GoogleLoginActivity.this);
                        ILoginModule mILoginModule = TGBusiness.getLoginModule();
                        if (mILoginModule != null) {
                            TGLog.i(LOG_TAG, "agreeProtocol: user agreed, notify ILoginModule");
                            mILoginModule.agreeProtocol(GoogleLoginActivity.this);
                        }
                        LoginHelper.saveUserInfo(loginBean, userName, "", false);
                        LoginHelper.saveLastLoginChannel("LOGIN_CHANNEL_GOOGLE");
                        TGBusiness.getAppModule().goToDeviceListPage(GoogleLoginActivity.this);
                    }
                });
    }

    /**
     * Cancels the loading dialog if it is still showing when the activity is torn down.
     */
    @Override
    public void onDestroy() {
        TGLog.i(LOG_TAG, "[onDestroy]");
        super.onDestroy();
        hideLoading();
    }

    /**
     * Back is swallowed for the whole activity, so the user cannot leave mid-login; the activity
     * ends only through the sign-in and server callbacks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TGLog.i(LOG_TAG, "ignore KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the dialog once, not cancelable. It is shown only while the activity is neither
     * finishing nor destroyed, so it is never attached to a window that is going away.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMsg(com.welveto.custom.R.string.loging);
            loadingDialog.setCancelable(false);
        }
        if(!isFinishing()&&!isDestroyed()){
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Static hook used by the sign-out callback in onResponseError to start a new sign-in on the
     * given activity.
     */
    public static void restartGoogleLogin(GoogleLoginActivity googleLoginActivity) {
        googleLoginActivity.startGoogleLogin();
    }
}
