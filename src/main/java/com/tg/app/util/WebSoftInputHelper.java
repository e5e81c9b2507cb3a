/*
 * Keeps an activity's content above the soft keyboard by setting the content view's bottom padding
 * to the keyboard height each time the window layout changes.
 */
package com.tg.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.tg.appcommon.android.TGLog;

public class WebSoftInputHelper {
    public static final String TAG = "WebSoftInputHelper";

    public static void assistActivity(@NonNull Activity activity) {
        // The helper is not stored here; it stays alive because the registered layout listener
        // references it.
        new WebSoftInputHelper(activity);
    }
    View mDecorView;
    public int lastKeyboardHeight;
    public final View contentView;

    public WebSoftInputHelper(@NonNull Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        contentView = mDecorView.findViewById(android.R.id.content);
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    public final void onGlobalLayout() {
        adjustContentPadding();
    }

    public final void adjustContentPadding() {
        //Get the height of the current view available to the user.
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Calculate the keyboard height
        int keyboardHeight = contentView.getBottom() - r.bottom;
        TGLog.d(TAG,contentView .getBottom() + "  " + r.bottom );
        // Negative values mean the visible frame extends past the content, and they are ignored.
        if (keyboardHeight < 0) {
            return;
        }
        // Padding changes only when the height changes, which avoids repeated relayouts. When the
        // keyboard closes, the height returns to 0 and the padding is cleared.
        if (keyboardHeight != lastKeyboardHeight) {
            // Update padding
            contentView.setPadding(contentView.getPaddingLeft(),
                    contentView.getPaddingTop(),
                    contentView.getPaddingRight(),
                    keyboardHeight);

            lastKeyboardHeight = keyboardHeight;
        }
    }
}
