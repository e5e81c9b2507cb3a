package com.brirolin.module.qrcode.scan;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class SystemUiUtils {

    /**
     * Sets a bottom margin equal to the gap between the root view and the visible frame. Example:
     * root 2400 px, frame bottom at 2268 px gives a 132 px margin. Posted so both are measured. A
     * zero or negative gap leaves the margin unchanged.
     */
    public static void applyBottomMargin(View view) {
        view.post(() -> {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = r.bottom;
            int rootHeight = view.getRootView().getHeight();
            int bottomInset = rootHeight - screenHeight;

            if (bottomInset > 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.bottomMargin = bottomInset;
                view.setLayoutParams(params);
            }
        });
    }
}
