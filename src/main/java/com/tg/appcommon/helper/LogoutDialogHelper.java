/*
 * Shows a non-cancelable logout dialog when the login status becomes 2, and defers it while the
 * app is in the background. Control runs onLoginStatusChange → showLogoutDialog, which sends
 * third-party apps a notifyMessage and otherwise posts to the UI thread → showLogoutDialogImpl.
 * That method either builds the dialog on the current non-finishing activity or records mustDialog
 * and dialogParam and registers itself once as the activity-start listener. onActivityStart and
 * checkAndShowPendingDialog replay the pending dialog once the app is in the foreground. The
 * confirm button runs performLogout, which clears stored login preferences and opens the login
 * page.
 */
package com.tg.appcommon.helper;

import android.app.Activity;
import android.view.View;

import com.welveto.custom.R;
import com.welveto.custom.app.AppLoginStatusChangeListener;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.app.AppLifecycleCallbacks;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.router.TGBusiness;

public class LogoutDialogHelper implements AppLoginStatusChangeListener,
        AppLifecycleCallbacks.ActivityStartListener {

    public static final String TAG = "LogoutDialogHelper";

    /**
     * The dialog currently owned by this helper; set to null after a cancel, after a failed show,
     * and after logout.
     */
    public TGAlertDialog alertDialog;
    /**
     * True while a logout dialog is owed but could not be shown; cleared whenever a foreground
     * show is attempted or a third-party app is detected.
     */
    public boolean mustDialog = false;
    /**
     * The time argument kept for the pending dialog and passed again on replay.
     */
    public String dialogParam;
    /**
     * Prevents registering this helper as the activity-start listener more than once.
     */
    public boolean listenerRegistered = false;

    public static LogoutDialogHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 检查是否有待显示的登出弹窗，并在App回到前台时显示
     */
    public void checkAndShowPendingDialog() {
        TGLog.d(TAG, "checkAndShowPendingDialog: mMustDialog=" + mustDialog);
        
        // Calls the impl directly, not through showLogoutDialog, so it must already run on the UI
        // thread, and the third-party check is not repeated.
        if (mustDialog&& !TGApplicationBase.isBackGround()) {
            TGLog.d(TAG, "checkAndShowPendingDialog: showing pending logout dialog");
            showLogoutDialogImpl(dialogParam);
        }
    }

    /**
     * @return the dialogParam
     */
    public String getDiaLogParam() {
        return dialogParam;
    }

    /**
     * 判断是否有对话框在显示
     *
     * @return true: 显示, false: 没有显示
     */
    public boolean isDialogShow() {
        // Returns true only when the dialog exists, is showing and the app is not in the
        // background; the early returns below repeat the first two tests for logging.
        boolean isDialogShow = alertDialog != null && alertDialog.isShowing();
        TGLog.d(TAG, "isDialogShow: dialog=" + alertDialog + ", isShowing=" + isDialogShow);
        
        if (alertDialog == null) {
            TGLog.d(TAG, "isDialogShow: dialog is null, returning false");
            return false;
        }
        
        if (!alertDialog.isShowing()) {
            TGLog.d(TAG, "isDialogShow: dialog is not showing, returning false");
            return false;
        }
        
        try {
            TGLog.d(TAG, "isDialogShow: dialog is showing, checking context validity");
        } catch (Exception e) {
            TGLog.w(TAG, "isDialogShow: error checking context validity", e);
        }
        
        // 检查App是否在前台
        boolean isAppForeground = TGApplicationBase.isBackGround();
        TGLog.d(TAG, "isDialogShow: isAppForeground=" + !isAppForeground);
        
        if (isAppForeground) {
            TGLog.d(TAG, "isDialogShow: app is in background, dialog may not be visible to user");
            return false;
        }
        
        TGLog.d(TAG, "isDialogShow: dialog is showing and app is in foreground, returning true");
        return true;
    }

    public boolean isMustDialog() {
        return mustDialog;
    }

    @Override
    public void onActivityStart(Activity activity, boolean isAppSwitchToForeground) {
        TGLog.d(TAG, "onActivityStart: activity=" + activity + ", isAppSwitchToForeground=" + isAppSwitchToForeground);
        
        // 只在App从后台切换到前台时检查
        if (isAppSwitchToForeground && mustDialog) {
            TGLog.d(TAG, "App switched to foreground and logout dialog is required, showing dialog");
            showLogoutDialogImpl(dialogParam);
        }
    }

    public static class InstanceHolder {
        public static final LogoutDialogHelper INSTANCE = new LogoutDialogHelper();

        public static LogoutDialogHelper getInstance() {
            return INSTANCE;
        }
    }

    @Override
    public void onLoginStatusChange(int status) {
        TGLog.i("LoginStatusChange", "loginStatusLogoutDialog = " + status + ",LogoutDialogHelper.getInstance().isDialogShow() =" + (LogoutDialogHelper.getInstance().isDialogShow()));
           // status 为 2 且没有弹窗显示时，显示登出弹窗
            if (status == 2) {
                if (!LogoutDialogHelper.getInstance().isDialogShow()) {
                    LogoutDialogHelper.getInstance().showLogoutDialog(null);
                }
            }
    }


    public void showLogoutDialog(final String time) {
        TGLog.trace("showLogoutDialog: time=" + time);
        // Third-party apps get a message instead of a dialog, and the pending flag is cleared so
        // no later foreground switch shows one.
        if (TGBusiness.getAppModule().isThirdPartyApp()) {
            TGLog.d(TAG, "showLogoutDialog: third party app, notifying message");
            mustDialog = false;
            TGBusiness.getAppModule().notifyMessage(0, "account logout!!!");
            return;
        }

        // Posted to the UI thread because showLogoutDialogImpl creates and shows a dialog.
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                TGLog.d(TAG, "showLogoutDialog: executing on UI thread");
                getInstance().showLogoutDialogImpl(time);
            }
        });
    }

    public void showLogoutDialogImpl(String time) {
        TGLog.d(TAG, "showLogoutDialogImpl: time=" + time + ", isBackGround=" + TGApplicationBase.isBackGround());
        IAppModule app = TGBusiness.getAppModule();
        // Runs before the background check, so cameras are removed on every attempt, including
        // deferred ones and each replay.
        app.removeAllCamera();
        if (!TGApplicationBase.isBackGround()) {
            // Flag and parameter are cleared up front; each failure path below sets the flag
            // again.
            mustDialog = false;
            dialogParam = null;
            
            // Cancelling the old dialog first keeps at most one logout dialog from this helper on
            // screen.
            if (alertDialog != null) {
                TGLog.d(TAG, "showLogoutDialogImpl: canceling existing dialog");
                alertDialog.cancel();
                alertDialog = null;
            }

            int textSureButtonResourceId = R.string.brirolin_confirm;
            String logoutTitle = ResourcesUtil.getString(R.string.user_has_logged_out);
            
            // A missing or finishing activity leaves the dialog pending for
            // checkAndShowPendingDialog or the next foreground switch.
            Activity activity = TGApplicationBase.getInstance().getNoFinishActivity();
            if (activity == null) {
                TGLog.w(TAG, "showLogoutDialogImpl: no valid activity found");
                // dialogParam stays null on this path and the next, so a later replay passes null
                // rather than time.
                mustDialog = true;
                alertDialog = null;
                return;
            }
            if(activity.isFinishing()) {
                TGLog.w(TAG, "showLogoutDialogImpl: activity is finishing");
                mustDialog = true;
                alertDialog = null;
                return;
            }
            
            try {
                TGLog.d(TAG, "showLogoutDialogImpl: creating new dialog for activity=" + activity);
                alertDialog = new TGAlertDialog(activity).builder();
                alertDialog.setTitle(logoutTitle);
                // The confirm text goes on the negative button slot; its click runs performLogout.
                alertDialog.setNegativeButton(textSureButtonResourceId, v -> performLogout(app, v));
                // Non-cancelable, so the only way to dismiss the dialog is the confirm button,
                // which logs out.
                alertDialog.setCancelable(false);
                alertDialog.show();
                TGLog.d(TAG, "showLogoutDialogImpl: dialog shown successfully");
            } catch (Exception e) {
                TGLog.e(TAG, "showLogoutDialogImpl: error showing dialog", e);
                // time is restored along with the flag, so checkAndShowPendingDialog or the next
                // foreground switch retries with it.
                alertDialog = null;
                mustDialog = true;
                dialogParam = time;
            }
        } else {
            TGLog.d(TAG, "showLogoutDialogImpl: app is in background, setting must dialog flag");
            // In the background the dialog is deferred, and time is kept for the replay.
            mustDialog = true;
            dialogParam = time;
            // Registration happens once, and nothing in this class removes the listener
            // afterwards.
            if (!listenerRegistered) {
                TGApplicationBase.getAppLifecycleCallbacks().setActivityStartListener(this);
                listenerRegistered = true;
                TGLog.d(TAG, "Registered activity start listener for foreground detection");
            }
        }
    }


    public final void performLogout(IAppModule app, View v) {
        TGLog.i(TAG, "showLogoutDialogImpl: negative button clicked, logging out");

        // clear user id
        PreferenceUtil.setInt(TGApplicationBase.getApplication().getBaseContext(), "pre_user_id", 0);
        // All stored login state is reset before the login page starts, so it opens with user id
        // 0, both auto-login flags false and an empty token.
        PreferenceUtil.setBoolean(TGApplicationBase.getApplication().getBaseContext(), "pre_auto_login", false);
        PreferenceUtil.setBoolean(TGApplicationBase.getApplication().getBaseContext(), "pre_auto_login_type", false);
        // clear user token
        PreferenceUtil.setString(TGApplicationBase.getApplication().getBaseContext(), "pre_token", "");
        // start login page
        app.startLoginActivity(TGApplicationBase.getApplication().getBaseContext());
        // Dropping the reference lets the next status-2 change build a new dialog instead of
        // seeing this one.
        alertDialog = null;
    }

}
