/*
 * Detects a device share code on the clipboard, asks the user in a dialog whether to accept it,
 * and sends it to the server to add the shared device. recognize posts work to the activity's
 * decor view. processClipboard then checks privacy consent, uses or skips a cached pendingCode,
 * reads and normalizes the clipboard, parses the device id and shows the dialog. The dialog's
 * buttons either call addDevice right away or store the code in pendingCode for a later recognize
 * outside login. One shared instance holds pendingCode and the current dialog, so every caller
 * sees the same cached code.
 */
package com.brirolin.module.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.data.http.entity.SimpleStatusBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class ShareCodeManager {
    public static final String TAG = "ShareCodeManager";
    public static final int MIN_CODE_LENGTH = 12;
    public static final String PREFIX = "SC://";
    public static final String COLON_SEPARATOR = ":";
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so no thread sees
     * a partly built instance.
     */
    public static volatile ShareCodeManager instance;

    /**
     * Code the user accepted during login (valid false); empty or null means none is cached. Every
     * addDevice result callback clears it, and so does the refuse button when valid is true.
     */
    public String pendingCode;
    /**
     * Last dialog built, kept so a new prompt can dismiss the previous one first.
     */
    public TGAlertDialog dialog;

    public static ShareCodeManager getInstance() {
        if (instance == null) {
            synchronized (ShareCodeManager.class) {
                if (instance == null) {
                    instance = new ShareCodeManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public static boolean isActivityUnusable(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    public static boolean isShareCode(String pasteContent) {
        return !TextUtils.isEmpty(pasteContent)
                && pasteContent.startsWith(PREFIX)
                && pasteContent.length() > MIN_CODE_LENGTH;
    }

    /**
     * Sends the code as the single "code" parameter; the request runs on an io thread and results
     * arrive on the main thread.
     */
    public void addDevice(String code, final Runnable runnable) {
        TGLog.i(TAG, "addDevice: ...");
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        TGLog.i(TAG, "addDevice: params = " + params);
        TGHttp.getInstance().verifyShareCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SimpleStatusBean>() {

                    @Override
                    public void onError(Throwable e) {
                        // Every failure path, this one and the two below, shows a toast and clears
                        // pendingCode so a failed code is not replayed by the next recognize.
                        TGLog.i(TAG, "addDevice onError" + Log.getStackTraceString(e));
                        TGToast.showToast(e.getMessage());
                        pendingCode = "";
                    }

                    @Override
                    public void onFinish() {
                        TGLog.i(TAG, "addDevice onFinish");
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.i(TAG, "addDevice onOtherError " + error);
                        TGToast.showToast(error);
                        pendingCode = "";
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        TGLog.i(TAG, "addDevice onResponseError  = " + code + " , " + message);
                        TGToast.showToast(message);
                        pendingCode = "";
                    }

                    @Override
                    public void onSuccess(SimpleStatusBean data) {
                        TGLog.i(TAG, "addDevice onSuccess, refresh device list now ");
                        // runnable is optional; it is posted to the main looper, so it runs on a
                        // later pass of the main message loop after this callback returns.
                        if (runnable != null) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                        pendingCode = "";
                    }
                });
    }

    public void dismissDialogIfNeeded() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shorthand for the login case: no known device list, keep the code for later (valid false),
     * and ignore any cached code (inLogin true).
     */
    public void recognize(Activity activity) {
        recognize(activity, null, false, true, null);
    }

    /**
     * @param activity activity
     * @param uuids    device list
     * @param valid    true to add the device right away, false to keep the code until login
     * @param inLogin  true to ignore a cached share code
     * @param runnable callback
     */
    public void recognize(Activity activity, List<String> uuids, boolean valid, boolean inLogin, Runnable runnable) {
        if (isActivityUnusable(activity) || activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            TGLog.i(TAG, "recognize: activity == null or env not support");
            return;
        }
        // Deferred with post so the clipboard is read on the UI thread after the current message;
        // the activity may be gone by then, so processClipboard checks it again.
        activity.getWindow().getDecorView().post(() -> processClipboard(activity, inLogin, runnable, uuids, valid));
    }

    public final void processClipboard(Activity activity, boolean inLogin, Runnable runnable, List<String> uuids, boolean valid) {
        TGLog.i(TAG, "recognize: ...");
        if (isActivityUnusable(activity)) {
            TGLog.i(TAG, "recognize: activity destroyed.");
            return;
        }
        // Without privacy consent nothing happens at all, not even use of a cached code.
        if (!PrivacyConsentHelper.isPrivacyAgreed(activity)) {
            TGLog.i(TAG, "recognize: skip clipboard because privacy not agreed");
            return;
        }
        // 如果已经有了带接入的二维码
        if (!TextUtils.isEmpty(pendingCode)) {
            // During login the cached code stays in place unused; a later call with inLogin false
            // adds it.
            if (inLogin) {
                TGLog.i(TAG, "recognize: has share code cache , ignore it because in login process.");
                return;
            }
            // 不在登录的时候才可以 API 直接添加
            TGLog.i(TAG, "recognize: has share code cache , use it");
            // The cached code goes straight to the server without a dialog, since the user already
            // confirmed it.
            addDevice(pendingCode, runnable);
            return;
        }
        String pasteContent = ClipboardUtils.paste(activity);
        TGLog.i(TAG, "recognize: " + "get content from clipboard after privacy agreed");
        if (TextUtils.isEmpty(pasteContent)) {
            TGLog.i(TAG, "recognize: empty clipboard.");
            return;
        }

        TGLog.i(TAG, "recognize: " + "pasteContent = [" + pasteContent + "]");

        pasteContent = pasteContent.trim().replace("\n", "");
        TGLog.i(TAG, "recognize: " + "pasteContent (after fix) = [" + pasteContent + "]");
        if (!isShareCode(pasteContent)) {
            TGLog.i(TAG, "recognize: not a share code, skip");
            return;
        }

        final String code = pasteContent;
        String tempStr = pasteContent.replace(PREFIX, "");
        TGLog.i(TAG, "recognize: " + "tempStr = " + tempStr);
        String[] tempStrArr = tempStr.split(COLON_SEPARATOR);


        if (tempStrArr == null || tempStrArr.length < 1) {
            TGLog.i(TAG, "recognize: parsing error tempStrArr = null");
            return;
        }
        int len = tempStrArr.length;

        for (int i = 0; i < len; i++) {
            TGLog.i(TAG, "recognize: " + "tempStrArr item = " + tempStrArr[i]);
        }

        String uid = tempStrArr[0];
        TGLog.i(TAG, "recognize: uuid = " + uid);
        TGLog.i(TAG, "recognize: exitsUuids = " + uuids);

        if (TextUtils.isEmpty(uid)) {
            TGLog.i(TAG, "recognize: parsing error uuid null");
            ClipboardUtils.clear(activity);
            return;
        }

        // A null or empty device list skips this check; a known device id drops the code and
        // clears the clipboard without asking.
        if (uuids != null && uuids.size() > 0) {
            if (uuids.contains(uid)) {
                TGLog.i(TAG, "recognize: already exist this device");
                ClipboardUtils.clear(activity);
                return;
            }
        }

        // The full string, prefix included, is what is later sent to the server, not the parsed
        // id.
        showConfirmDialog(activity, code, valid, runnable);
    }

    public final void showConfirmDialog(Activity activity, String code, boolean valid, Runnable runnable) {
        if (isActivityUnusable(activity)) return;
        // The activity is re-checked before building and before showing, so no dialog is built or
        // shown for a finishing or destroyed activity.
        dismissDialogIfNeeded();
        if (isActivityUnusable(activity)) return;
        // Not cancelable, so the user must pick one of the two buttons; valid selects which
        // message text is shown.
        dialog = new TGAlertDialog(activity)
                .builder(R.layout.brirolin_dialog_receive_share_code)
                .setCancelable(false)
                .setMessage(ResourcesUtil.getString(valid ? com.welveto.custom.R.string.share_code_received_in_list : com.welveto.custom.R.string.share_code_received_in_login))
                .setPositiveButton(ResourcesUtil.getString(com.welveto.custom.R.string.share_code_received_sure), v -> onConfirmClicked(valid, code, runnable, activity, v))
                .setNegativeButton(ResourcesUtil.getString(com.welveto.custom.R.string.share_code_received_refuse), v -> onRefuseClicked(activity, valid, v));
        if (isActivityUnusable(activity)) return;
        dialog.show();
    }

    public final void onRefuseClicked(Activity activity, boolean valid, View v) {
        TGLog.i(TAG, "dialog: click refuse , clear clipboard.");
        ClipboardUtils.clear(activity);
        // In the login case (valid false) refusing leaves pendingCode as it was; in the list case
        // it is emptied.
        if (valid) {
            pendingCode = "";
        }
    }

    public final void onConfirmClicked(boolean valid, String code, Runnable runnable, Activity activity, View v) {
        if (valid) {
            TGLog.i(TAG, "dialog: click OK, add device now");
            addDevice(code, runnable);
            // Emptied at once as well as in addDevice's callbacks; with valid false the code is
            // stored instead for the next non-login recognize.
            pendingCode = "";
        } else {
            TGLog.i(TAG, "dialog: click OK, will add device after login");
            pendingCode = code;
        }
        // Cleared in both branches so the same clipboard code is not offered again.
        ClipboardUtils.clear(activity);
    }
}
