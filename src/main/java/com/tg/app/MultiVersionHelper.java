package com.tg.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdevex.icam.feat.launch.LaunchActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.login.activity.LoginActivity;
import com.tg.login.activity.OverSeaLoginActivity;

/**
 * Entry screens of the app: the launcher and the login screens.
 */
public final class MultiVersionHelper {
    private MultiVersionHelper() {
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Closes the login screens once the user is in. */
    public static void finishLoginActivity() {
        TGApplicationBase.getInstance().finishActivity(LoginActivity.class.getSimpleName());
        TGApplicationBase.getInstance().finishActivity(OverSeaLoginActivity.class.getSimpleName());
    }

    /** Restarts the app from the launcher in a fresh task, e.g. after logging out. */
    public static void gotoLauncher(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
