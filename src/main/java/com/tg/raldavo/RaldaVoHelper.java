/*
 * Reports whether the running app is one particular application by comparing its package name with
 * a fixed string, using the application-wide context when none is given.
 */
package com.tg.raldavo;

import android.content.Context;

import com.tg.appcommon.android.TGApplicationBase;

public class RaldaVoHelper {

    /**
     * 是否 WoSee 应用（按包名判断）。
     */
    public static boolean isWoseeApp(Context context) {
        Context appContext = context != null ? context : TGApplicationBase.getApplicationContext();
        if (appContext == null) {
            return false;
        }
        return "com.norrator.wosee".equals(appContext.getPackageName());
    }

}
