/*
 * Wraps two lock-bell HTTP calls, one fetching a token for a device uuid and one setting a
 * password. Their results are turned into LoginHelper.LoginListener callbacks delivered on the
 * main thread. getLockBellPassword chains the token call into a local signing step: the returned
 * token is combined with the uuid, password and owner user id through EcKey. The signature then
 * replaces the token in the bean passed on. Failures without a server code are reported as -999.
 */
package com.tg.loginex.helper;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.EcKey;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LockBellTokenBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class LockBellUserHelper {
    public static final String TAG = "LockBellUserHelper";

    public static void getLockBellPassword(String uuid, String password,
                                           @NonNull final LoginHelper.LoginListener<LockBellTokenBean> listener) {
        lockBellToken(uuid, new LoginHelper.LoginListener<LockBellTokenBean>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(LockBellTokenBean content) {
                // A null bean, an empty token or an empty signature each end as error -999 with no
                // message. On success the bean's token field is overwritten with the signature, so
                // callers receive the signed value rather than the raw token. owner_user_id is
                // passed in its string form as the userID argument.
                TGLog.d(TAG, "content = " + content);
                if (content == null
                        || StringUtils.isEmpty(content.token)) {

                    listener.onError(-999, null);
                } else {
                    TGLog.d(TAG, "token = " + content.token);
                    String signature = signUnlockRequest(uuid, password, content.token, String.valueOf(content.owner_user_id));
                    if (StringUtils.isEmpty(signature)) {
                        listener.onError(-999, null);
                    } else {
                        content.token = signature;
                        listener.onSuccess(content);
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                listener.onError(errorCode, errorInfo);
            }

            // Left empty, so the caller's onFinish is never invoked on this path, unlike
            // lockBellSetPwd and lockBellToken, which forward it.
            @Override
            public void onFinish() {
            }
        });
    }

    public static void lockBellSetPwd(String uuid, String password,
                                      @NonNull final LoginHelper.LoginListener<EmptyBean> listener) {
        // The password is sent exactly as passed in, under "password" next to "uuid".
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("password", password);

        // The request runs on the io scheduler and callbacks are observed on the Android main
        // thread. onOtherError maps to code -999 with its message, and onResponseError forwards
        // the server code. onFinish is forwarded after the base class handling.
        TGHttp.getInstance().lockBellSetPwd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listener.onFinish();
                    }

                    @Override
                    public void onOtherError(String msg) {
                        listener.onError(-999, msg);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        listener.onError(errorCode, errorInfo);
                    }

                    @Override
                    public void onSuccess(EmptyBean content) {
                        TGLog.d(TAG, "LoginBean = " + content);
                        listener.onSuccess(content);
                    }
                });
    }

    public static void lockBellToken(String uuid,
                                     @NonNull final LoginHelper.LoginListener<LockBellTokenBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);

        // Uses the same threading and error mapping as lockBellSetPwd. The token bean is passed on
        // unmodified; signing happens only in getLockBellPassword.
        TGHttp.getInstance().lockBellToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LockBellTokenBean>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listener.onFinish();
                    }

                    @Override
                    public void onOtherError(String msg) {
                        listener.onError(-999, msg);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        listener.onError(errorCode, errorInfo);
                    }

                    @Override
                    public void onSuccess(LockBellTokenBean content) {
                        TGLog.d(TAG, "LoginBean = " + content);
                        listener.onSuccess(content);
                    }
                });
    }

    /**
     * 计算带签名的 token
     *
     * @param uuid   UUID
     * @param pwd    门锁密码
     * @param token  门铃生成的 token 值
     * @param userID 云服务的 userID
     * @return 返回带签名的 token
     */
    public static String calcUnlockSignature(String uuid, String pwd, String token, String userID) {
        // Starts as null, so a throw from EcKey.calcUnlockReq returns null, which
        // getLockBellPassword reports as -999. The arguments go to calcUnlockReq in the order pwd,
        // userID, uuid, token, not in this method's parameter order.
        String signature = null;
        try {
            signature = EcKey.calcUnlockReq(pwd, userID, uuid, token);
            TGLog.d(TAG, "signature: " + signature);
            return signature;
        } catch (Exception e) {
            e.printStackTrace();
            TGLog.d(TAG, "Exception: " + e.getMessage());
            return signature;
        }
    }

    /**
     * Delegates with the argument order unchanged. getLockBellPassword calls this method rather
     * than calcUnlockSignature.
     */
    public static String signUnlockRequest(String uuid, String pwd, String token, String userID) {
        return calcUnlockSignature(uuid, pwd, token, userID);
    }
}
