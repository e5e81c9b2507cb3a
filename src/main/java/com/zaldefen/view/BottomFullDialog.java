package com.zaldefen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows a view at the bottom of the screen, getWidth() wide and getY() above the
 * bottom edge. With setOnTouchDismiss(true), a touch that no control takes closes it.
 */
public class BottomFullDialog extends Dialog {
    private final View contentView;
    private boolean touchDismiss = true;

    public BottomFullDialog(Context context, View view) {
        super(context);
        this.contentView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getWidth();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.y = getY();
            window.setAttributes(lp);
        }
    }

    /** The dialog's width: the whole screen. */
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** The gap between the dialog and the bottom of the screen, in pixels. */
    public int getY() {
        return 0;
    }

    public void setOnTouchDismiss(boolean touchDismiss) {
        this.touchDismiss = touchDismiss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDismiss && event.getAction() == MotionEvent.ACTION_UP && isShowing()) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
