/*
 * Keeps a NoticeListener for a HashCombiner subclass. It returns the listener through the
 * overridden getter and clears it in destroy before the parent's cleanup runs.
 */
package com.ja.adx.qiming.checkapk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ja.adx.qiming.internal.HashCombiner;
import com.ja.adx.qiming.internal.NoticeListener;

public class NoticeAdContainer extends HashCombiner {
    public NoticeAdContainer(@NonNull Context context) {
        // Both shorter constructors chain to the three-argument one, with a null attribute set and
        // defStyleAttr 0.
        this(context, null);
    }

    public NoticeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoticeListener notificationListener;

    public void setNotificationListener(NoticeListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    @Override
    public NoticeListener getNotificationListener() {
        return notificationListener;
    }

    @Override
    public void destroy() {
        // Cleared before super.destroy, so getNotificationListener returns null from then on.
        notificationListener = null;
        super.destroy();
    }
}
