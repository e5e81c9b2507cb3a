package com.welveto.custom.app;

import android.app.Activity;

/**
 * Told when the app moves between foreground and background, with the activity that caused it
 * and the number of started activities.
 */
public interface AppStatusChangeListener {
    void onStatusChange(Activity activity, int activityNumber, int status);
}
