/*
 * An alert bar that shows a message in its text view and, when tapped anywhere, opens a
 * non-cancelable dialog repeating that message. The content field feeds both the text view and the
 * dialog. The dialog field holds at most one dialog created here, and it is dismissed before a new
 * one replaces it.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;

/**
 * Description：滚动的错误显示view
 */
public class MarqueeAlertView extends RelativeLayout {

    public String content;
    public TGAlertDialog dialog;
    public TextView alertTextView;

    public MarqueeAlertView(@NonNull Context context) {
        this(context, null);
    }

    public MarqueeAlertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeAlertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called before the dialog is replaced and by the dialog's own positive button; a null or
     * already hidden dialog is left alone.
     */
    public void dismissDialogIfNeeded() {
        if (null != dialog) {
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * The dialog reads content only when it is built, so an update does not change a message that
     * is already showing.
     */
    public void updateContent(String content) {
        this.content = content;
        alertTextView.setText(content);
    }

    /**
     * Does nothing unless the layout params are margin params, which includes the case where the
     * view has no params yet.
     */
    public void updateTopMargin(int topMargin) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = ((MarginLayoutParams) layoutParams);
            marginLayoutParams.topMargin = topMargin;
            setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Runs from the constructor, so alertTextView is set before any other method here uses it.
     */
    public final void initView() {
        inflate(getContext(), R.layout.widget_marquee_alert, this);
        setBackgroundColor(getContext().getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_error));
        alertTextView = findViewById(R.id.error_alert_tv);
        setOnClickListener(this::showDialog);
    }

    public final void showDialog(View view) {
        dismissDialogIfNeeded();
        // Because setCancelable(false) is set, the positive button is the dialog's own way to
        // close.
        dialog = new TGAlertDialog(getContext())
                .builder(R.layout.brirolin_dialog_custom_blue_btn)
                .setCancelable(false)
                .setTitle(ResourcesUtil.getString(com.welveto.custom.R.string.server_alert_title))
                .setMessage(content)
                .setPositiveButton(ResourcesUtil.getString(com.welveto.custom.R.string.sure), view1 -> {
                    dismissDialogIfNeeded();
                });
        dialog.show();
    }

}
