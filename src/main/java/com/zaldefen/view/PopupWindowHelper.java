/*
 * Builds a PopupWindow from a layout resource, dims the host Activity behind it and shows it,
 * leaving the popup's wiring to subclasses. Both showPopupWindow and showPopupWindow2 run the same
 * sequence: inflate the layout, call the initView hook, create the window and apply the dimming,
 * call setPopupWindowListener, pick an anchor, make the window touchable and show it. The
 * popupWindow field holds the last created window and is shared by the dismiss, listener and touch
 * methods. setTouchableImpl therefore needs createPopupWindow to have run first.
 */
package com.zaldefen.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public abstract class PopupWindowHelper {
    public static final float POPUP_WINDOW_ALPHA_ALL = 1.0f;//背景透明度
    public static final float SHOW_POPUP_WINDOW_ALPHA = 0.7f;//背景透明度

    /**
     * Null until createPopupWindow runs; each show call replaces it with a new window.
     */
    public PopupWindow popupWindow;//弹窗
    /**
     * Alpha applied to the host window while the popup is up; exactly 1.0f turns dimming off.
     */
    public final float alpha;


    /**
     * Called after the window exists, with the inflated content, so a subclass can attach handlers
     * and reach popupWindow.
     */
    public abstract void setPopupWindowListener(@NonNull View contentView);

    public PopupWindowHelper() {
        this(SHOW_POPUP_WINDOW_ALPHA);//窗体透明度
	}

    /**
	 *
     * @param alpha 值由0到1 。0表示透明的。1表示不透明。
	 */
    public PopupWindowHelper(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Empty hook, run before the window is created.
     */
    public void initView(@NonNull View view) {

    }

    public void createPopupWindow(Activity context, View contentView, int width, int height) {
        popupWindow = new PopupWindow(contentView, width, height, true);//最后一个参数 true 获取焦点
        // The comparison is exact, so only 1.0f skips dimming; the default 0.7f sets the Activity
        // window to 70% opacity. Nothing in this class restores it on dismiss; setOldAttributes
        // does so when called.
        if(alpha != POPUP_WINDOW_ALPHA_ALL) {
            setWindowAlpha(context,alpha);
        }
    }

    public void dismissPopupWindow() {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setOldAttributes(Activity context) {
        setWindowAlpha(context, POPUP_WINDOW_ALPHA_ALL);
    }

    //设置setOnDismissListener
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    /**
	 * 设置可触摸的
	 */

	public void setTouchable() {
		setTouchableImpl(true, true, true);
    }

    public void setTouchableImpl(boolean touchable, boolean outsideTouchable, boolean focusable) {
        popupWindow.setTouchable(touchable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setFocusable(focusable);
    }

    public void showAtLocation(View view, int gravity, int x, int y) {
        // Shows only when the view's context is an Activity that is not finishing or destroyed;
        // a failure to show undoes the dimming.
        if(view.getContext() instanceof Activity) {
            Activity a = (Activity) view.getContext();
            if(!a.isFinishing() && !a.isDestroyed()) {
                try {
                    popupWindow.showAtLocation(view, gravity, x, y);
                }catch (Throwable e) {
                    setOldAttributes(a);
                }
            }
        }

    }

    public void showAtLocation2(View view, int gravity, int x, int y) {
        // Unlike showAtLocation, a non-Activity context does not block showing, and a failure is
        // ignored without restoring the window alpha.
        if(view.getContext() instanceof Activity) {
            Activity a = (Activity) view.getContext();
            if(a.isFinishing() || a.isDestroyed()) {
                return;
            }
        }
        try {
            popupWindow.showAtLocation(view, gravity, x, y);
        }catch (Throwable e) {

        }
    }

    /**
	 * @param context
     * @param layout
     * @param parentView 弹窗显示所依附的view,为空时使用Activity的内容view
     * @param gravity
     */
    public void showPopupWindow(final Activity context, @LayoutRes int layout, View parentView, int gravity) {
        // Passes -1, the value of ViewGroup.LayoutParams.MATCH_PARENT, for both width and height.
        this.showPopupWindow(context,layout,parentView,-1,-1,gravity);
    }

    public void showPopupWindow2(final Activity context, @LayoutRes int layout, View parentView, int width, int height, int gravity,
                                          int x, int y) {
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(context).inflate(layout, null);
        initView(contentView);
        createPopupWindow(context, contentView, width, height);
        setPopupWindowListener(contentView);
        // A null anchor falls back to the popup's own inflated content rather than the Activity
        // content view, and the x and y offsets are passed through.
        parentView = parentView == null ? contentView : parentView;
        //设置可触摸
        setTouchable();
        showAtLocation2(parentView, gravity, x, y);
    }

    /**
	 *
     * @param context
     * @param layout
     * @param parentView 弹窗显示所依附的view,为空时使用Activity的内容view
     * @param width
     * @param height
     * @param gravity
     */
    public void showPopupWindow(final Activity context, @LayoutRes int layout, View parentView, int width, int height, int gravity) {
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(context).inflate(layout, null);
        initView(contentView);
        createPopupWindow(context, contentView, width, height);
        setPopupWindowListener(contentView);
        // android.R.id.content is the Activity's content container, and the popup is shown at
        // offset 0, 0 from the gravity position.
        parentView = parentView == null ? context.findViewById(android.R.id.content) : parentView;
        //设置可触摸
        setTouchable();
        showAtLocation(parentView, gravity, 0, 0);
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param context
     * @param alpha 值由0到1 。0表示透明的。1表示不透明。
     */
    public final void setWindowAlpha(Activity context, float alpha) {
        // A missing Activity or window makes this a no-op.
        if(context == null || context.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The alpha applies to the whole Activity window; 0 is fully transparent and 1 is opaque.
        lp.alpha = alpha;
        context.getWindow().setAttributes(lp);
    }
}
