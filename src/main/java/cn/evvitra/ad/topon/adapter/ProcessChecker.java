/*
 * Decides whether the calling process is the app's main process. It finds the running-process
 * entry whose pid matches this process and compares that entry's name with the package name.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessChecker {
    public static boolean isMainProcess(Context context) {
        // A null context counts as the main process.
        if (context == null) {
            return true;
        }
        try {
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(
                            Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppList =
                    activityManager.getRunningAppProcesses();
            String myProcessName = null;

            // If the list is null or holds no entry for this pid, myProcessName stays null and the
            // equals check returns false.
            if (runningAppList != null) {
                for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                    if (info.pid == myPid) {
                        myProcessName = info.processName;
                        break;
                    }
                }
            }
            return mainProcessName.equals(myProcessName);
        } catch (Exception e) {
            return false;
        }
    }
}
