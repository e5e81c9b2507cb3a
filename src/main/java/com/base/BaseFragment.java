package com.base;

import android.app.Activity;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.tg.appcommon.android.ResourcesUtil;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, which subclasses set when their view is created. */
    protected Activity mActivity;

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

    /** Shows the host activity's loading dialog, when the host is a BaseActivity. */
    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void showLoading(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    /** The width of the display in pixels. */
    public int getScreenWidth() {
        return safetyGetResources().getDisplayMetrics().widthPixels;
    }
}
