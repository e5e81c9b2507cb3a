package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.tg.appcommon.android.ResourcesUtil;
import com.zaldefen.view.LoadingDialog;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set on attach (some subclasses set it again when their view is created). */
    protected Activity mActivity;

    private LoadingDialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * The fragment's resources while it is attached, else the app's, so callbacks that arrive
     * after the fragment is detached do not throw.
     */
    public Resources safetyGetResources() {
        if (isAdded() && getContext() != null) {
            return getResources();
        }
        return ResourcesUtil.getResources();
    }

    /** Shows the loading dialog, if the fragment is still attached. */
    public void showLoading() {
        if (getContext() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(requireContext());
        }
        mLoadingDialog.show();
    }

    /** Shows the loading dialog; like BaseActivity, the message applies when the dialog is first made. */
    public void showLoading(String msg) {
        if (getContext() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(requireContext());
            mLoadingDialog.setMsg(msg);
        }
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    /** The width of the screen in pixels. */
    public int getScreenWidth() {
        return safetyGetResources().getDisplayMetrics().widthPixels;
    }
}
