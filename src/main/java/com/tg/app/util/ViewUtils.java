package com.tg.app.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** VISIBLE when visible, else GONE; a null view is ignored. */
    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The same for each of the views. */
    public static void setVisibleOrGone(boolean visible, View... views) {
        for (View view : views) {
            setVisibleOrGone(view, visible);
        }
    }

    /** A null view is ignored. */
    public static void changeClickable(View view, boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
        }
    }
}
