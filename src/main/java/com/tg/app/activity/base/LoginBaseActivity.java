/*
 * Base for login-flow screens that shows toasts through TGToast and owns one lazily built loading
 * dialog. showLoading creates the dialog on first use and reuses it on later calls. hideLoading
 * and onDestroy cancel it only while it is showing, and onDestroy also drops the reference.
 */
package com.tg.app.activity.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.zaldefen.view.LoadingDialog;
import com.tg.appcommon.android.TGToast;

public abstract class LoginBaseActivity extends BaseActivity {

    public static final String ACTION_USER_STATUS_LOGOUT = "Intent_action_user_status_logout";
    public static long lastTimestamp = 0;
    public static final int DEFAULT_DELAY = 1000;
    LoadingDialog mLoadingDialog;

    @Override
    public void showLoading() {
        // The loading text is set only when the dialog is first built, so later calls reuse
        // whatever message it got then.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setMsg(R.string.loading);
        }
        mLoadingDialog.show();
    }

    @Override
    public void showLoading(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            // A message passed after the dialog already exists is ignored; the earlier text stays.
            mLoadingDialog.setMsg(msg);
        }
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    @Override
    public void showToast(String msg) {
        TGToast.showToast(msg);
    }

    @Override
    public void showToast(int resId) {
        TGToast.showToast(resId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public abstract void initView();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
        // Cleared after cancelling so a destroyed activity keeps no dialog bound to it.
        mLoadingDialog = null;
    }
}
