/*
 * Provides a shared base for screens. On creation it reads a title from the launching intent, can
 * tint the status bar, and hides the navigation bar. Each later setContentView call moves the
 * toolbar below the status bar and writes the stored title into it. Connectivity monitoring is
 * registered on resume and unregistered on pause, so it runs only while the screen is in the
 * foreground. One lazily created loading dialog is shared by the show and hide methods and
 * released in onDestroy, and the remaining helpers show toasts and push views clear of the status
 * bar using window insets.
 */
package com.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.zaldefen.view.LoadingDialog;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.helper.ConnectivityManagerHelper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Intent extra key whose string value onCreate stores in mTitle; a launching screen must use
     * this key for its title to reach the toolbar.
     */
    public static final String SETTING_ITEM_TITLE = "device_setting_item_title";
    /**
     * Created by the first showLoading call and reused afterwards; onDestroy cancels it and clears
     * the field.
     */
    public LoadingDialog mLoadingDialog;
    /**
     * Toolbar title; first taken from the intent extra, replaced by modifyToolBar whenever it gets
     * a non-empty title, and reapplied by every setContentView call.
     */
    protected String mTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before a subclass calls setContentView, because setContentView is where the
        // stored title is written into the toolbar.
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra(SETTING_ITEM_TITLE);
        }
        if (shouldSetStatusBarColor()) {
            setStatusBarColor();
        }
        // Runs on every creation, including recreation, so the navigation bar is hidden again each
        // time.
        NavigationBarUtils.hideNavigationBar(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a visible dialog so it is not left on the window of a destroyed activity;
        // clearing the field makes a later showLoading build a new one.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
        mLoadingDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume so monitoring runs only while this screen is resumed.
        ConnectivityManagerHelper.getInstance().unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectivityManagerHelper.getInstance().register();
    }

    public int statusBarColor() {
        // Subclasses may override this to change the tint; it is used only through
        // setStatusBarColor, which onCreate calls only when shouldSetStatusBarColor returns true.
        return this.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray);
    }

    public void setStatusBarColor() {
        StatusNavUtils.setStatusBarColor(this, statusBarColor());
    }
    
    /**
     * Return whether to adjust Toolbar position for status bar
     * Override this method to control whether to apply status bar adjustment logic
     */
    public boolean shouldAdjustToolbarForStatusBar() {
        // Follows the status bar tint setting by default, so a tinted screen also gets its toolbar
        // pushed below the status bar.
        return shouldSetStatusBarColor();
    }

    /**
     * Initializes views; implemented by subclasses.
     */
    public abstract void initView();

    public boolean shouldSetStatusBarColor() {
        // Off by default; subclasses opt in. It also drives toolbar adjustment unless
        // shouldAdjustToolbarForStatusBar is overridden.
        return false;
    }

    public void setClickBack(@Nullable View.OnClickListener listener) {
        // Prefers iv_back_toolbar and falls back to back_toolbar; if neither exists nothing is
        // wired. A null listener installs the default, which finishes the activity.
        View backToolbar = this.findViewById(R.id.iv_back_toolbar);
        if (backToolbar == null) {
            backToolbar = this.findViewById(R.id.back_toolbar);
        }
        if (null != backToolbar) {
            if (listener != null) {
                backToolbar.setOnClickListener(listener);
            } else {
                backToolbar.setOnClickListener(v -> onBackButtonClick(v));
            }
        }
    }

    public void modifyToolBar(String title) {
        modifyToolBar(title, true);
    }

    public void modifyToolBar(@StringRes int resId) {
        modifyToolBar(ResourcesUtil.getString(resId), true);
    }

    public void modifyToolBar() {
        // The null resolves to the String overload; since empty titles are skipped, the shown text
        // and mTitle stay as they are and only the toolbar colors are reapplied.
        modifyToolBar(null);
    }

    public void modifyToolBar(String title, boolean backVisible) {
        // Does nothing when the layout has no toolbar; the background is recolored even if the
        // title view is missing.
        RelativeLayout modifyToolBar = this.findViewById(R.id.toolbar);
        if (modifyToolBar != null) {
            modifyToolBar.setBackgroundColor(this.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray));
            TextView tv = modifyToolBar.findViewById(R.id.device_name);
            if (tv == null) {
                return;
            }
            if (!backVisible) {
                tv.setVisibility(View.GONE);
                return;
            }
            tv.setVisibility(View.VISIBLE);
            tv.setTextColor(this.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
            // A null or empty title keeps both the current text and mTitle.
            if (!StringUtils.isEmpty(title)) {
                tv.setText(title);
                mTitle = title;
            }
        }
    }

    public void showCenterBlackToast(String toast) {
        // Colors are ARGB, giving an opaque black background with white text, centered with no
        // offset.
        ToastUtils.make()
                .setGravity(Gravity.CENTER, 0, 0)
                .setBgColor(0xff000000)
                .setTextColor(0xffffffff)
                .show(toast);
    }

    public void showCenterBlackToast(@StringRes int resId) {
        ToastUtils.make()
                .setGravity(Gravity.CENTER, 0, 0)
                .setBgColor(0xff000000)
                .setTextColor(0xffffffff)
                .show(resId);
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void showToast(String message) {
        // Posting to the UI thread lets worker threads call this; the toast is built with the
        // application context rather than this activity.
        this.runOnUiThread(() -> {
            Toast toast = Toast.makeText(TGApplicationBase.getApplication(), message, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public void showToast(int resId) {
        this.runOnUiThread(() -> {
            Toast toast = Toast.makeText(TGApplicationBase.getApplication(), resId, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public void showLongToast(int str_id,int offset){
        // Shows a long toast at the top, offset pixels down, from any thread by running
        // showTopToast on the UI thread.
        runOnUiThread(()->{
            showTopToast(str_id,offset);
        });
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // Showing a dialog for a finishing or destroyed activity can fail, so in that state the
        // dialog is only created, not shown.
        if (!isFinishing() && !isDestroyed())
            mLoadingDialog.show();
    }

    public void showLoading(String msg) {

        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setMsg(msg);
        }
        if (!isFinishing() && !isDestroyed())
            mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout must be inflated before the toolbar can be found; the toolbar is then shifted
        // and the stored title reapplied, so an intent title appears without subclass code.
        super.setContentView(layoutResID);
        adjustToolbarForStatusBar();
        if (!StringUtils.isEmpty(mTitle)) {
            modifyToolBar(mTitle);
        }
    }
    
    /**
     * Adjust Toolbar position for status bar
     * Apply status bar insets to the toolbar after setting the layout
     */
    public final void adjustToolbarForStatusBar() {
        // Looks up R.id.toolbar in the layout just set; layouts without it are left alone.
        if (shouldAdjustToolbarForStatusBar()) {
            View toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                // 对toolbar视图应用状态栏的顶部外边距
                applyStatusBarInsets(toolbar);
            }
        }
    }

    /**
     * Finishes the activity when the back button is clicked
     */
    public final void onBackButtonClick(View v) {
        finish();
    }
    
    /**
     * Determine whether the status bar color is enabled
     */
    public final boolean isStatusBarColorEnabled() {
        return shouldSetStatusBarColor();
    }

    public final void showTopToast(int str_id,int offset){
        // Any Throwable while building or positioning the top toast falls back to a short default
        // toast through showToast.
        try {
            Toast toast = Toast.makeText(TGApplicationBase.getApplication(), str_id, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, offset);
            toast.show();
        }catch (Throwable throwable){
            showToast(str_id);
        }
    }

    /**
     * 获取状态栏高度
     * */
    public int getStatusBarHeightBase() {
        int statusBarHeight = 0;
        // Reads the platform dimension by name, so the result is a resource value, not a live
        // inset; 0 when the resource is absent.
        int resourceId = this.getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 对控件顶部应用状态栏高度的padding
     * @param view 需要应用padding的视图
     */
    public void applyStatusBarPadding(View view) {
        if (view == null) return;

        // Each insets dispatch replaces the top padding with the status bar inset instead of
        // adding to it. For example, 20px of XML padding under an 80px status bar becomes 80, not
        // 100. Returning CONSUMED keeps these insets from reaching the view's children.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            
            int newPaddingTop = statusBars.top;
            
            v.setPadding(
                v.getPaddingLeft(),
                newPaddingTop, // WindowInsets已经返回了正确的状态栏高度
                v.getPaddingRight(),
                v.getPaddingBottom()
            );
            return WindowInsetsCompat.CONSUMED;
        });
        
        // Requests a dispatch so the padding is applied without waiting for the next layout
        // change.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * 对控件顶部应用状态栏高度的padding（通过资源ID）
     * @param viewResId 需要应用padding的视图资源ID
     */
    public void applyStatusBarPadding(@IdRes int viewResId) {
        View view = findViewById(viewResId);
        applyStatusBarPadding(view);
    }

    /**
     * 为特定控件按状态栏高度调整顶部外边距，并与xml中设置的外边距组合
     * @param view 需要处理的视图
     */
    public void applyStatusBarInsets(View view) {
        // Only views whose layout params carry margins can be shifted; anything else is ignored.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Captured once, so every later dispatch works from the XML margin instead of compounding
        // earlier additions.
        int originalTopMargin = lp.topMargin;

        ViewCompat.setOnApplyWindowInsetsListener(view, (targetView, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());

            // Deferred with post so the on-screen position is read after layout has placed the
            // view.
            targetView.post(() -> {
                if (targetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams currentLp =
                            (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
                    int[] location = new int[2];
                    targetView.getLocationOnScreen(location);
                    // Finds where the top would sit with only the original margin. With an 80px
                    // status bar, a 0 original margin and the view at y 0, currentTop is 0, so 80
                    // is added. On the next pass the view is at y 80 with margin 80, currentTop is
                    // again 0, and the margin stays 80 with no further layout.
                    int currentTop = location[1] - currentLp.topMargin + originalTopMargin;
                    int additionalMargin = Math.max(0, insets.top - currentTop);

                    int newTopMargin = originalTopMargin + additionalMargin;
                    if (currentLp.topMargin != newTopMargin) {
                        currentLp.topMargin = newTopMargin;
                        targetView.setLayoutParams(currentLp);
                    }
                }
            });
            // Insets are passed on unconsumed so other views still receive them.
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * 为特定控件按状态栏高度调整顶部外边距（通过资源ID）
     * @param viewResId 需要处理的视图资源ID
     */
    public void applyStatusBarInsets(@IdRes int viewResId) {
        View view = findViewById(viewResId);
        applyStatusBarInsets(view);
    }

    /**
     * 子类可覆写。
     */
    public boolean shouldUseWindowInsetsForToolbarOffset() {
        return false;
    }
}
