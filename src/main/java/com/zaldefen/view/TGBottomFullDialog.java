/*
 * A full-width bottom dialog whose width and vertical offset come from two dp constants: the
 * display width less 20dp, and a 10dp offset.
 */
package com.zaldefen.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.brirolin.base.toolkit.DimenUtil;
import com.tg.appcommon.android.TGApplicationBase;

import java.util.Objects;

public class TGBottomFullDialog extends BottomFullDialog {
    public static final float TOP_MARGIN_DP = 10.0F;
    public static final float SIDE_MARGIN_DP = 20.0F;
    /**
     * 构造方法
     *
     * @param context
     * @param view    对话框的布局
     */
    public TGBottomFullDialog(Context context, View view) {
        super(context, view);
    }

    @Override
    public int getWidth() {
        Window window = getWindow();
        Objects.requireNonNull(window);
        // For example, a 1080px display at density 3 gives 1080 − 60 = 1020px. requireNonNull
        // throws NullPointerException if the dialog has no window when this runs.
        return window.getWindowManager().getDefaultDisplay().getWidth() - DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), SIDE_MARGIN_DP);
    }

    @Override
    public int getY() {
        // The 10dp offset is converted to pixels with the application context, so it scales with
        // screen density.
        return DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), TOP_MARGIN_DP);
    }
}
