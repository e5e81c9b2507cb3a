package com.tg.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * A dialog that sits at the bottom of the screen and spans its width, less the given margin on
 * each side (and below).
 */
public class BottomDialog extends Dialog {
    private final int margin;

    public BottomDialog(@NonNull Context context, int themeResId) {
        this(context, themeResId, 0);
    }

    public BottomDialog(@NonNull Context context, int themeResId, int marginPx) {
        super(context, themeResId);
        this.margin = marginPx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - 2 * margin;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = margin;
        window.setAttributes(lp);
    }
}
