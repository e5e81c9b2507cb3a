/*
 * Wraps an Android Dialog in a fluent builder. A builder overload inflates a layout, looks up its
 * title, message, name and button views and hides them, then creates either a plain Dialog or a
 * CruiseBottomDialog whose background is sized from the display width. Setter calls store text and
 * listeners and raise flags such as titleSet and positiveButtonSet. show() turns those flags into
 * view visibility before displaying, so a builder must run before any setter or show. Clicks go
 * through handler methods that cancel the dialog around the caller's listener, and an optional
 * spinning loading icon starts on show and is cleared on cancel or dismiss.
 */
package com.tg.appcommon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.welveto.custom.R;

public class TGAlertDialog {

    /**
     * Caches the default display from the application context's window manager; only its width is
     * used later, to size the dialog background in the full builder.
     */
    public TGAlertDialog(Context context) {
        this.context = context;
        display = ((WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    /**
     * Builds and shows the lamp dialog in one call: lamp layout, title and message from resources
     * with no message-click listener, and a positive button that keeps the layout's own text but
     * calls the caller's listener. Returns null without creating anything when the context is
     * null; a returned dialog may still be unshown if show() skips it.
     */
    public static TGAlertDialog openLampDialog(Context mContext, View.OnClickListener leftBtnClick) {
        if (mContext != null) {
            TGAlertDialog alertDialog = new TGAlertDialog(mContext).builder(com.module.appcommon.R.layout.dialog_custom_lamp)
                    .setTitle(R.string.dialog_lamp_device_bottom_desc).setMessage(R.string.dialog_lamp_device_mid_desc, null)
                    .setPositiveButton(leftBtnClick);
            // Colors the title with the bottom-sheet text color instead of the black that the
            // no-argument show() uses.
            alertDialog.show(ResourcesUtil.getResources().getColor(R.color.bottom_sheet_text_color));
            return alertDialog;
        } else {
            return null;
        }
    }


    //名称
    public TextView nameView;
    //标题
    public TextView titleView;
    //内容
    public TextView messageView;
    //bg
    public View dialogContentView;
    //取消
    public TextView negativeButton;
    //确认
    public TextView positiveButton;
    /**
     * Used for inflation, resource strings and the Activity state checks in show() and cancel().
     */
    public final Context context;
    /**
     * Null until a builder call; setCancelable and setBackPressed use it without a null check, so
     * they need a builder first.
     */
    public Dialog dialog;
    public final Display display;
    /**
     * True only after builderCustom; show() then skips updateButtonVisibility and the title color,
     * since builderCustom looks up none of the standard views.
     */
    public boolean isCustomLayout = false;
    /**
     * These flags are read only by updateButtonVisibility at show time, so visibility is decided
     * when the dialog is shown, not when a setter runs.
     */
    public boolean titleSet = false;
    public boolean messageSet = false;

    /**
     * Each button flag can also be forced by showPositiveButton or showNegativeButton without
     * setting any text or listener.
     */
    public boolean positiveButtonSet = false;
    public boolean negativeButtonSet = false;
    /**
     * When true, show() hides both buttons whatever the two flags above say.
     */
    public boolean noButtons = false;

    //加载动画相关
    public ImageView loadingView;
    /**
     * Created only when the layout has an iv_loading view; otherwise it stays unset and the start
     * and stop methods do nothing.
     */
    public RotateAnimation loadingAnimation;

    /**
     * Centered dialog whose background is 0.8 of the display width, via the default ratios.
     */
    public TGAlertDialog builder(@LayoutRes int layoutId) {
        return builder(layoutId, false);
    }

    /**
     * Supplies alRatio 0.8 and btnRatio 0.95; a bottom dialog ends up at 0.95 because the full
     * builder swaps alRatio for btnRatio when isBottom is true.
     */
    public TGAlertDialog builder(@LayoutRes int layoutId, boolean isBottom) {
        return builder(layoutId, isBottom, 0.8f, 0.95f);
    }

    /**
     * Uses the module's default dialog layout, centered, at 0.8 of the display width.
     */
    public TGAlertDialog builder() {
        return builder(com.module.appcommon.R.layout.dialog_custom);
    }

    /**
     * Inflates any layout without looking up the title, message, button or loading views, so
     * setters that touch those fields work only on views a previous builder call left in them.
     * Sets isCustomLayout so show() just displays the dialog. Touching outside never cancels;
     * isCancelable reaches only the bottom dialog.
     */
    public TGAlertDialog builderCustom(@LayoutRes int layoutId, boolean isBottom, boolean isCancelable) {
        dialogContentView = LayoutInflater.from(context).inflate(
                layoutId, null);

        isCustomLayout = true;

        if (isBottom) {
            dialog = new CruiseBottomDialog(context, com.module.appcommon.R.style.alert_dialog, isCancelable);
        } else {
            dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        }
        dialog.setContentView(dialogContentView);
        dialog.setCanceledOnTouchOutside(false);
        return this;
    }


    /**
     * Forwards with isCancelable true.
     */
    public TGAlertDialog builder(@LayoutRes int layoutId, boolean isBottom, float alRatio, float btnRatio) {
        return builder(layoutId, isBottom, true, alRatio, btnRatio);
    }

    /**
     * The layout must contain lLayout_bg, txt_title, txt_msg, btn_neg and btn_pos, because these
     * are dereferenced directly; txt_name and rejectBtn may be absent, since setName and this
     * method null-check them. Title, message and buttons all start GONE, so updateButtonVisibility
     * shows only what was configured. Clears isCustomLayout, so an instance reused after
     * builderCustom goes back to the standard show path.
     */
    public TGAlertDialog builder(@LayoutRes int layoutId, boolean isBottom, boolean isCancelable, float alRatio, float btnRatio) {
        dialogContentView = LayoutInflater.from(context).inflate(
                layoutId, null);
        isCustomLayout = false;
        LinearLayout llLayoutBg = dialogContentView.findViewById(com.module.appcommon.R.id.lLayout_bg);

        titleView = dialogContentView.findViewById(com.module.appcommon.R.id.txt_title);
        titleView.setVisibility(View.GONE);
        nameView = dialogContentView.findViewById(com.module.appcommon.R.id.txt_name);
        messageView = dialogContentView.findViewById(com.module.appcommon.R.id.txt_msg);
        TextView rejectBtn = dialogContentView.findViewById(com.module.appcommon.R.id.rejectBtn);

        messageView.setVisibility(View.GONE);
        negativeButton = dialogContentView
                .findViewById(com.module.appcommon.R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = dialogContentView
                .findViewById(com.module.appcommon.R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        if (rejectBtn != null) {
            // The reject button dismisses directly, with no caller listener and without the
            // finishing check that cancel() makes.
            rejectBtn.setOnClickListener(this::onRejectClick);
        }

        if (isBottom) {
            dialog = new CruiseBottomDialog(context, com.module.appcommon.R.style.alert_dialog, isCancelable);
            // For the bottom dialog the width comes from btnRatio: with the defaults, a
            // 1080-pixel-wide display gives 0.95 × 1080 = 1026 pixels instead of 0.8 × 1080 = 864.
            alRatio = btnRatio;
        } else {
            dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        }

        dialog.setContentView(dialogContentView);
        dialog.setCanceledOnTouchOutside(false);
        // Lets long message text scroll inside the TextView.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Width is the ratio times the display width in pixels, truncated to int; height wraps its
        // content.
        llLayoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * alRatio), ViewGroup.LayoutParams.WRAP_CONTENT));

        // 初始化加载动画
        initLoadingView(dialogContentView);

        return this;
    }

    /**
     * Dismisses rather than cancels, so an OnCancelListener on the dialog is not called.
     */
    public final void onRejectClick(View v) {
        dismiss();
    }

    /**
     * Listener for the default button that updateButtonVisibility installs when neither button was
     * configured.
     */
    public final void onCancelClick(View v) {
        cancel();
    }

    /**
     * Cancels first and then forwards the click, so the listener runs after the dialog closes;
     * with a null listener the tap only closes it.
     */
    public final void onMessageClick(View.OnClickListener listener, View v) {
        cancel();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Returns null until the dialog is actually showing, or when it has no window.
     */
    public View getDecorView() {
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        return dialog.getWindow().getDecorView();
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public View getDialogContentView() {
        return this.dialogContentView;
    }

    public TextView getMessageTextView() {
        return messageView;
    }

    public boolean isShowing() {
        // False before any builder call.
        return dialog != null && dialog.isShowing();
    }

    public TGAlertDialog noButtons() {
        this.noButtons = true;
        return this;
    }

    /**
     * The key listener consumes only the first Back press (repeat count 0), so Back does not close
     * the dialog; other keys and repeats return false and get default handling. Needs a builder
     * first.
     */
    public void setBackPressed() {
        dialog.setOnKeyListener((dialog12, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
    }

    public TGAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Ignored before a builder call.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * A null message clears messageSet and hides the view; any other text, including empty, is set
     * and makes show() reveal the view. The click handler is installed in both cases, so tapping
     * the message always cancels the dialog, then calls onMessageClick if it is non-null.
     */
    public TGAlertDialog setMessage(String msg, View.OnClickListener onMessageClick) {
        messageSet = true;
        if (msg == null) {
            messageSet = false;
            messageView.setVisibility(View.GONE);
        } else {
            if (msg.isEmpty()) {
                messageView.setText("");
            } else {
                messageView.setText(msg);
            }
        }
        messageView.setOnClickListener(v -> onMessageClick(onMessageClick, v));
        return this;
    }

    /**
     * Resolves the string and delegates; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public TGAlertDialog setMessage(int resId, View.OnClickListener onMessageClick) {
        return setMessage(context.getResources().getString(resId), onMessageClick);
    }

    /**
     * Same visibility rules as the String overload, but installs no click listener; contentEquals
     * compares by characters, so a Spanned or builder holding no text counts as empty.
     */
    public TGAlertDialog setMessage(CharSequence msg) {
        messageSet = true;
        if (msg == null) {
            messageSet = false;
            messageView.setVisibility(View.GONE);
        } else {
            if ("".contentEquals(msg)) {
                messageView.setText("");
            } else {
                messageView.setText(msg);
            }
        }
        return this;
    }

    /**
     * getString returns a String, so this call resolves to the more specific String overload, not
     * the CharSequence one.
     */
    public TGAlertDialog setMessage(int resId) {
        return setMessage(context.getResources().getString(resId));
    }

    /**
     * Same rules as the other overloads, with no click listener.
     */
    public TGAlertDialog setMessage(String msg) {
        messageSet = true;
        if (msg == null) {
            messageSet = false;
            messageView.setVisibility(View.GONE);
        } else {
            if ("".equals(msg)) {
                messageView.setText("");
            } else {
                messageView.setText(msg);
            }
        }
        return this;
    }

    /**
     * Sets text only when it is non-empty and the layout has txt_name; it changes no visibility
     * and raises no flag.
     */
    public TGAlertDialog setName(String name) {
        if (!TextUtils.isEmpty(name) && nameView != null) {
            nameView.setText(name);
        }
        return this;
    }

    /**
     * A zero id is ignored entirely, leaving the negative button's flag and listener unchanged.
     */
    public TGAlertDialog setNegativeButton(int resId,
                                           View.OnClickListener onNegativeClick) {
        if (resId == 0) {
            return this;
        }
        return setNegativeButton(context.getResources().getString(resId), onNegativeClick);
    }

    /**
     * Marks the negative button set but keeps the layout's text; on click the listener runs first,
     * then the dialog is cancelled.
     */
    public TGAlertDialog setNegativeButton(View.OnClickListener onNegativeClick) {
        negativeButtonSet = true;
        negativeButton.setOnClickListener(v -> onNegativeButtonClick(onNegativeClick, v));
        return this;
    }

    /**
     * The listener runs before cancel(), so it still sees the dialog showing.
     */
    public TGAlertDialog setNegativeButton(String text,
                                           final View.OnClickListener onNegativeClick) {
        negativeButtonSet = true;
        if ("".equals(text)) {
            negativeButton.setText("");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(v -> onNegativeTextClick(onNegativeClick, v));
        return this;
    }

    /**
     * Ignored before a builder call; a later builder call creates a new Dialog that does not carry
     * this listener.
     */
    public void setOnDismissListener(
            DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Takes a color resource id, not a color int; it is resolved through ResourcesUtil.
     */
    public TGAlertDialog setPosButtonColor(int textColor) {
        positiveButton.setTextColor(ResourcesUtil.getResources().getColor(textColor));
        return this;
    }

    /**
     * A zero id is ignored, leaving the positive button unconfigured.
     */
    public TGAlertDialog setPositiveButton(int resId,
                                           View.OnClickListener onPostiveClick) {
        if (resId == 0) {
            return this;
        }
        return setPositiveButton(context.getResources().getString(resId), onPostiveClick);
    }

    /**
     * The opposite order from the negative button: the dialog is cancelled first, then the
     * listener runs.
     */
    public TGAlertDialog setPositiveButton(View.OnClickListener onPostiveClick) {
        positiveButtonSet = true;
        positiveButton.setOnClickListener(v -> onPositiveButtonClick(onPostiveClick, v));
        return this;
    }

    /**
     * Cancels before the listener runs, like the listener-only overload.
     */
    public TGAlertDialog setPositiveButton(String text,
                                           final View.OnClickListener onPostiveClick) {
        positiveButtonSet = true;
        if ("".equals(text)) {
            positiveButton.setText("");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(v -> onPositiveTextClick(onPostiveClick, v));
        return this;
    }

    /**
     * A zero id returns at once without raising titleSet.
     */
    public TGAlertDialog setTitle(int resId) {
        if (resId == 0) {
            return this;
        }
        return setTitle(context.getResources().getString(resId));
    }

    /**
     * titleSet is raised even for a null or empty title, so show() reveals the title view with
     * whatever text the layout already held. A title tap closes the dialog only when a listener is
     * given.
     */
    public TGAlertDialog setTitle(String title,
                                  final View.OnClickListener onTitleClick) {
        titleSet = true;
        if (!TextUtils.isEmpty(title) && titleView != null)
            titleView.setText(title);
        if (titleView != null) {
            titleView.setOnClickListener(v -> onTitleClick(onTitleClick, v));
        }
        return this;
    }

    /**
     * Same as the two-argument form but leaves any earlier title click listener in place.
     */
    public TGAlertDialog setTitle(String title) {
        titleSet = true;
        if (!TextUtils.isEmpty(title) && titleView != null)
            titleView.setText(title);
        return this;
    }

    /**
     * Title color defaults to black.
     */
    public void show() {
        show(ResourcesUtil.getResources().getColor(R.color.black));
    }

    /**
     * Both paths show only when the context is an Activity that is neither finishing nor
     * destroyed; for any other Context the call returns without displaying. The standard path
     * first applies the flags and colors the title.
     */
    public void show(@ColorInt int color) {
        if (isCustomLayout) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return;
                }
                dialog.show();
                // 启动加载动画
                startLoadingAnimation();
            }
        } else {
            updateButtonVisibility();
            titleView.setTextColor(color);
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return;
                }
                dialog.show();
                // 启动加载动画
                startLoadingAnimation();
            }
        }
    }


    /**
     * Cases: noButtons hides both buttons and stops. If neither button was set, the positive one
     * is shown with empty text and a plain cancel listener. If both were set, both are shown; if
     * only one was set, only that one is. The title is cleared and hidden only when neither title
     * nor message was set; otherwise it keeps the GONE state from the builder unless titleSet.
     */
    public final void updateButtonVisibility() {
        if (titleSet || messageSet) {
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (messageSet) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (noButtons) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            return;
        } else if (!positiveButtonSet && !negativeButtonSet) {
            positiveButton.setText("");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this::onCancelClick);
        }

        if (positiveButtonSet && negativeButtonSet) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (positiveButtonSet && !negativeButtonSet) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (!positiveButtonSet && negativeButtonSet) {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals the message view at once and raises messageSet, so show() keeps it visible even when
     * no text was set.
     */
    public TGAlertDialog showMessage() {
        messageSet = true;
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Sets the flag directly: passing false after setNegativeButton hides the button at show time
     * but keeps its listener.
     */
    public TGAlertDialog showNegativeButton(boolean showNegativeButton) {
        negativeButtonSet = showNegativeButton;
        return this;
    }

    public TGAlertDialog showPositiveButton(boolean showPositiveButton) {
        positiveButtonSet = showPositiveButton;
        return this;
    }

    /**
     * Stops the loading animation even when the dialog is not showing. While the dialog shows,
     * context must be an Activity because of the cast, and the cancel is skipped when that
     * Activity is finishing.
     */
    public void cancel() {
        // 停止加载动画
        stopLoadingAnimation();
        if (dialog != null && dialog.isShowing()) {
            if (!((Activity) context).isFinishing()) {
                dialog.cancel();
            }
        }
    }

    /**
     * Unlike cancel(), makes no Activity check; ignored before a builder call.
     */
    public void dismiss() {
        // 停止加载动画
        stopLoadingAnimation();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Used by setPositiveButton(listener): the dialog is cancelled first, then the listener runs.
     */
    public final void onPositiveButtonClick(View.OnClickListener listener, View v) {
        cancel();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Used by setNegativeButton(listener): the listener runs first, then the dialog is cancelled.
     */
    public final void onNegativeButtonClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        cancel();
    }

    /**
     * Text variant of the positive handler, with the same cancel-then-listener order.
     */
    public final void onPositiveTextClick(View.OnClickListener listener, View v) {
        cancel();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Text variant of the negative handler, with the same listener-then-cancel order.
     */
    public final void onNegativeTextClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        cancel();
    }

    /**
     * Acts only when a listener is given; without one a title tap neither closes the dialog nor
     * does anything else.
     */
    public final void onTitleClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            cancel();
            listener.onClick(v);
        }
    }

    /**
     * 初始化加载动画
     */
    public final void initLoadingView(View dialogView) {
        // Pivots are 0.5 relative to the view itself, so the icon spins about its center.
        // Exceptions are logged as warnings so the builder still returns. loadingView is
        // reassigned on each call, so it goes null for a layout without iv_loading.
        try {
            // 从对话框布局中获取加载动画ImageView
            loadingView = dialogView.findViewById(com.module.appcommon.R.id.iv_loading);
            if (loadingView != null) {
                // 创建旋转动画
                loadingAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                loadingAnimation.setDuration(1500); // 1.5秒一圈
                loadingAnimation.setRepeatCount(Animation.INFINITE); // 无限重复
                loadingAnimation.setInterpolator(new LinearInterpolator()); // 匀速旋转
            }
        } catch (Exception e) {
            Log.w("TGAlertDialog", "设置加载动画失败: " + e.getMessage());
        }
    }

    /**
     * 启动加载动画
     */
    public final void startLoadingAnimation() {
        // Needs both the view and the animation; show() calls it after dialog.show(), so the view
        // is attached.
        if (loadingView != null && loadingAnimation != null) {
            try {
                loadingView.startAnimation(loadingAnimation);
            } catch (Exception e) {
                Log.w("TGAlertDialog", "启动加载动画失败: " + e.getMessage());
            }
        }
    }

    /**
     * 停止加载动画
     */
    public final void stopLoadingAnimation() {
        // Clears the running animation but keeps loadingAnimation, so a later show() can restart
        // it.
        if (loadingView != null) {
            try {
                loadingView.clearAnimation();
            } catch (Exception e) {
                Log.w("TGAlertDialog", "停止加载动画失败: " + e.getMessage());
            }
        }
    }

}
