/*
 * Shows and hides a full-screen, transparent, non-focusable Dialog over an Activity through one
 * lazily created shared instance. prepare can build the Dialog early, and showOverlay checks the
 * ad filter and the visible flag, rebuilds the Dialog when it belongs to another Activity, then
 * shows it. hideOverlay schedules dismissDialog on the UI thread after a delay, and dismissDialog
 * always clears both visible and dialog, so the next show builds a fresh Dialog. prepare,
 * showOverlay and hideOverlay lock on the instance, but dismissDialog does not.
 */
package com.tg.app.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.AdFilterHelper;
import com.tg.appcommon.android.TGLog;

/**
 * 悬浮窗管理器
 * 
 * 使用 Dialog 实现全屏遮罩，不需要特殊权限
 * 不使用渐变动画，保持简洁
 * 通过 getInstance 提供单例
 * 
 */
public class OverlayManager {
    
    public static final String TAG = "TGAdvertLog_OverlayManager";
    
    // 单例实例
    public static OverlayManager instance;
    
    /**
     * Taken from the constructor argument's application context, so the long-lived instance holds
     * no Activity through this field.
     */
    public Context appContext; // 应用级别的Context
    /**
     * Null until createDialog succeeds, and null again after a failed show or any run of
     * dismissDialog.
     */
    public Dialog dialog;
    /**
     * Set only after dialog.show() returns, and cleared by dismissDialog or a failed show; it can
     * differ from dialog.isShowing(), which is why isShowing checks both.
     */
    public boolean visible = false;
    
    public OverlayManager(Context context) {
        // 使用应用级别的Context
        this.appContext = context.getApplicationContext();
    }
    
    /**
     * 获取 OverlayManager 单例实例
     * 
     * @param context 上下文
     * @return OverlayManager 实例
     */
    public static synchronized OverlayManager getInstance(Context context) {
        // The first caller's context fixes the instance, and later calls ignore their argument;
        // the class lock serializes this lazy creation.
        if (instance == null) {
            instance = new OverlayManager(context);
        }
        return instance;
    }
    
    /**
     * 预创建 Dialog
     * 在界面初始化时调用，提前创建 Dialog
     * 
     * @param activity Activity 实例
     */
    public synchronized void prepare(Activity activity) {
        try {
            // An existing Dialog is kept even if another Activity owns it; showOverlay handles
            // that mismatch.
            if (dialog != null) {
                return;
            }
            // A finishing or destroyed Activity cannot host a new window, so nothing is built.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            createDialog(activity);
            TGLog.d(TAG, "Overlay prewarmed (dialog created)");
        } catch (Throwable t) {
            // prepare 失败直接忽略，不影响主流程
        }
    }
    
    /**
     * 显示悬浮窗
     * 
     * @param activity Activity 实例
     */
    public synchronized void showOverlay(Activity activity) {
        TGLog.i(TAG, "Overlay show blocked by AdFilter");
        // The filter is checked before the visible flag and the Activity checks, so a blocked call
        // changes no state.
        if (!AdFilterHelper.INSTANCE.isCanShowHotAd(activity, TAG)) {
            TGLog.d(TAG, "Overlay show blocked by AdFilter");
            return;
        }

        // Decides on the flag alone, without asking the Dialog whether it is on screen.
        if (visible) {
            TGLog.d(TAG, "Overlay already showing");
            return;
        }
        
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                TGLog.e(TAG, "Cannot show overlay: invalid activity context");
                return;
            }
            
            // 如果 dialog 不存在或不属于当前 Activity，创建它
            if (dialog == null || dialog.getOwnerActivity() != activity) {
                // Uses the owner set in createDialog for the comparison; if creation fails, dialog
                // becomes null and the next check takes the else branch.
                createDialog(activity);
            }
            
            // Also covers a null left by a failed createDialog, which is logged instead of shown.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                visible = true;
                TGLog.i(TAG, "Overlay shown successfully");
            } else {
                TGLog.e(TAG, "Cannot show overlay: dialog=" + dialog);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Failed to show overlay: " + e.getMessage());
            // Resets both fields so the next showOverlay starts from a newly built Dialog.
            visible = false;
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    // ignore
                }
                dialog = null;
            }
        }
    }
    
    /**
     * 隐藏悬浮窗
     * 在UI线程延迟Xms后执行dismiss
     * 
     * @param X 延迟时间（毫秒）
     */
    public synchronized void hideOverlay(long X) {
        // Returns early when nothing was shown, so no delayed task is queued.
        if (!visible) {
            TGLog.d(TAG, "Overlay not showing");
            return;
        }
        
        try {
            if (dialog != null && dialog.isShowing()) {
                // 在UI线程延迟Xms执行dismiss
                TGThreadPool.executeOnUiThreadDelayed(()->{
                    dismissDialog();
                }, X);
            } else {
                TGLog.d(TAG, "Overlay not showing");
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Failed to hide overlay: " + e.getMessage());
        }
    }
    
    /**
     * 检查悬浮窗是否显示
     */
    public boolean isShowing() {
        // True only when the flag and the live Dialog agree.
        return visible && dialog != null && dialog.isShowing();
    }
    
    /**
     * 创建 Dialog
     * 
     * @param activity Activity 实例
     */
    public final void createDialog(Activity activity) {
        try {
            // 创建 Dialog（全屏）
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            try {
                // Records the owner that showOverlay compares against the current Activity.
                dialog.setOwnerActivity(activity);
            } catch (Throwable ignore) { }
            // The back key and outside touches cannot cancel the overlay; only dismissDialog
            // removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            
            // 创建遮罩布局
            View maskView = null;
            
            // 尝试加载 layout_logo.xml
            try {
                // Looks up the layout by name at runtime, and 0 means the package has none, so a
                // plain transparent FrameLayout is used instead.
                int mask_layout_res = activity.getResources().getIdentifier("layout_logo", "layout", activity.getPackageName());
                if (mask_layout_res != 0) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Inflated with no parent, so the XML root's layout params are dropped;
                    // full-size params are set below.
                    maskView = inflater.inflate(mask_layout_res, null);
                } else {
                    // 创建简单遮罩
                    FrameLayout frameLayout = new FrameLayout(activity);
                    //叠加层完全透明
                    frameLayout.setBackgroundColor(Color.TRANSPARENT);
                    maskView = frameLayout;
                }
            } catch (Throwable ignore) {
               // 创建简单遮罩
                FrameLayout frameLayout = new FrameLayout(activity);
                // 叠加层完全透明
                frameLayout.setBackgroundColor(Color.TRANSPARENT);
                maskView = frameLayout;
            }
            
            // 设置全屏布局参数
            maskView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
            
            dialog.setContentView(maskView);
            
            // 配置 Dialog Window
            Window window = dialog.getWindow();
            if (window != null) {
                // The flags added below keep the window from taking input focus and let it lay out
                // over the whole screen, including past its limits.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Anchors the window at the top-left corner with no offset so that it covers the
                // screen.
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.x = 0;
                params.y = 0;
                
                // 追加标志
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                
                // Replaces the theme's window background so that only the mask view is drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setAttributes(params);
            }
            
            TGLog.d(TAG, "Overlay dialog created");
            
        } catch (Exception e) {
            TGLog.e(TAG, "Failed to create overlay dialog: " + e.getMessage());
            // Leaves no half-built Dialog behind, and callers test for null.
            dialog = null;
        }
    }
    
    /**
     * 真正执行dismiss操作
     * 包含安全检查和错误处理
     */
    public final void dismissDialog() {
            // With no Dialog there is nothing to close, but the flag is still cleared so that
            // showOverlay is not blocked.
            if (dialog == null) {
                visible = false;
                return;
            }
            
        // 安全检查1：dialog必须显示
        boolean canDismiss = dialog.isShowing();
        
        try {
            // 安全检查2：Window必须attach到WindowManager
            Window window = dialog.getWindow();
            View decor = (window != null) ? window.getDecorView() : null;
            // A null window token means the decor is not attached to the WindowManager, and
            // dismissing such a window can throw.
            boolean attached = decor != null && decor.getWindowToken() != null;
            
            // 安全检查3：如果dialog的Context是Activity，检查Activity状态
            boolean activityValid = true;
            // This check applies only when getContext() returns an Activity instance itself.
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                Activity ownerActivity = (Activity) context;
                if (ownerActivity.isFinishing() || ownerActivity.isDestroyed()) {
                    activityValid = false;
                }
            }
            
            // Dismissing requires that the Dialog is showing, its window is attached and its
            // Activity is still alive.
            canDismiss = canDismiss && attached && activityValid;
        } catch (Throwable ignore) {
            // 检查失败时沿用 isShowing 的结果
        }
        
        // 执行dismiss操作（带崩溃保护）
        try {
            if (canDismiss) {
                dialog.dismiss();
                        TGLog.d(TAG, "Overlay hidden successfully");
            } else {
                TGLog.d(TAG, "Skip dismiss overlay: window not attached or activity invalid");
            }
        } catch (IllegalArgumentException iae) {
            // dismiss时抛出异常，仅记录日志
            TGLog.e(TAG, "Dismiss overlay failed (IllegalArgumentException): " + iae.getMessage());
        } catch (Throwable t) {
            // 捕获其他异常，仅记录日志
            TGLog.e(TAG, "Dismiss overlay failed: " + t.getMessage());
        } finally {
            // 无论dismiss是否成功，都标记为已隐藏
                        visible = false;
                        // Runs even when the dismiss was skipped or threw, so the reference is
                        // dropped and the next show builds a new Dialog.
                        dialog = null;
                    }
                }
}
