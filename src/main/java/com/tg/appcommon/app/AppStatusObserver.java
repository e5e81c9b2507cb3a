/*
 * Turns activity start, resume and stop events into app-wide foreground and background status
 * changes and sends them to weakly held listeners. appStatus moves from 0 to 2 on a resume with a
 * positive count, and to 1 when a stop brings the count to 0; repeats are ignored, so each
 * transition is reported once. Going to background also schedules a delayed status-3 notice, which
 * the next resume cancels. Each notice first passes through the overlay handling. Creating the
 * singleton also hooks a start listener that prepares an overlay and shows it when the app returns
 * from background.
 */
package com.tg.appcommon.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.welveto.custom.app.AppStatusChangeListener;
import com.tg.app.manager.OverlayManager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 应用前后台状态观察者：
 * AppStatusObserver.getInstance().registerListener(listener)
 * 状态改变时回调 listener.onStatusChange(activity, activityCount, status)
 * status：2 进入前台，1 进入后台，3 进入后台后延迟通知
 */
public class AppStatusObserver {
    public final String tag = AppStatusObserver.class.getSimpleName();
    // 应用状态：0 初始，1 后台，2 前台
    public int appStatus = 0;
    // 跟踪上一个Activity，使用hash值
    public int lastActivityHash;
    public Set<WeakReference> listeners = new HashSet<>();
    public static AppStatusObserver instance;
    /**
     * For example, a stop at time 0 with no resume afterwards sends status 3 at 30 000 ms.
     */
    public long backgroundDelayMillis = 30_000; // 30秒延迟
    public static final int EVENT_ON_ACTIVITY_RESUMED = 0;
    public static final int EVENT_ON_ACTIVITY_STOPPED = 1;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that first
     * creates the instance. Message 3 is the only one handled, and it is dispatched with a null
     * activity and a count of 0.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    dispatchStatus(AppStatusObserver.this, null, 0, msg.what);
                    break;
            }
        }
    };

    /**
     * Synchronized so that only one instance is built. The start listener reads instance.appStatus
     * when it is called, so after a background stop it still sees 1, because the resume that sets
     * 2 comes after the start.
     */
    public static synchronized AppStatusObserver getInstance() {
        if (instance == null) {
            instance = new AppStatusObserver();
            try {
                TGApplicationBase.getAppLifecycleCallbacks().setActivityStartListener((activity, isAppSwitchToForeground) -> {
                    // 全局新建 overlay（但不显示）
                    try {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            OverlayManager overlayManager = OverlayManager.getInstance(TGApplicationBase.getApplication());
                            overlayManager.prepare(activity);
                        }
                    } catch (Throwable e) {
                        // 如果创建失败，不影响主流程
                    }
                    // 从后台切换到前台时，尝试显示Overlay
                    if (isAppSwitchToForeground && instance.appStatus == 1 && activity != null
                            && !activity.isFinishing() && !activity.isDestroyed()) {
                        // The overlay is shown only for a start reported as a switch to foreground
                        // while the status is still background; a cold start leaves the status at
                        // 0, so nothing is shown then.
                        try {
                            OverlayManager overlayManager = OverlayManager.getInstance(TGApplicationBase.getApplication());
                            overlayManager.showOverlay(activity);
                            TGLog.i("TGAdvertLog_AppStatusObserver", "onActivityStarted 首帧前显示overlay");
                        } catch (Throwable e) {
                            // 如果首次显示失败，不影响主流程
                        }
                    }
                });
            } catch (Throwable e) {
            }

        }
        return instance;
    }

    /**
     * Static hop used by the handler, so the delayed status 3 goes through the same
     * notifyStatusChange path as the other notices.
     */
    public static void dispatchStatus(AppStatusObserver appStatusManager, Activity activity, int appStatus, int status) {
        appStatusManager.notifyStatusChange(activity, appStatus, status);
    }

    public boolean isAppInBackground() {
        return appStatus == 1;
    }

    /**
     * Example: after a background stop appStatus is 1, so the next first start returns true
     * whatever the hash; on a cold start lastActivityHash is 0, so it also returns true. A count
     * above 1, or a start while already in foreground, returns false.
     */
    public boolean isAppSwitchToForeground(@NonNull Activity activity, int activityCount) {
        // 避免切换横竖屏(重建)与Dialog弹出误判
        // 只在第一个Activity启动且当前不是前台状态时判断
        if (activityCount == 1 && appStatus != 2) {
            // 检查是否是上一个Activity（通过hashCode比较）
            int currentActivityHash = activity.hashCode();
            if (currentActivityHash == lastActivityHash || lastActivityHash == 0 || appStatus == 1) {
                return true;
            }
        }
        return false;
    }

    public void onActivityLifecycleEvent(@NonNull Activity activity, int activityCount, int event) {
        // Serializes resume and stop handling, so each check of appStatus and its update happen
        // together.
        synchronized (AppStatusObserver.class) {
            switch (event) {
                case EVENT_ON_ACTIVITY_RESUMED:
                    // 取消任何待处理的后台延迟消息
                    handler.removeCallbacksAndMessages(null);

                    // 只在真正从后台恢复到前台时更新状态（避免横竖屏切换触发）
                    if (activityCount > 0 && appStatus != 2) {
                        // notifyStatusChange runs before appStatus changes, so handleGlobalOverlay
                        // still sees the old value and can tell a return from background (1) from
                        // a cold start (0).
                        notifyStatusChange(activity, activityCount, 2);
                        appStatus = 2;
                    }
                    // 无论如何都更新 lastActivityHash，避免误判
                    lastActivityHash = activity.hashCode();
                    break;
                case EVENT_ON_ACTIVITY_STOPPED:
                    // Fires only on the stop that brings the count to 0, and only once until the
                    // next switch to foreground.
                    if (activityCount == 0 && appStatus != 1) {
                        notifyStatusChange(activity, activityCount, 1);
                        // The delayed message 3 scheduled just after this is dropped by
                        // removeCallbacksAndMessages on the next resume; for example, a return 10
                        // s after the stop sends no status 3.
                        appStatus = 1;

                        // 延迟发送后台状态
                        handler.sendEmptyMessageDelayed(3, backgroundDelayMillis);
                    }

                    break;
            }
        }
    }

    /**
     * Stores the listener weakly, and only when no existing reference already points to it, so
     * registering twice keeps one entry.
     */
    public void registerListener(AppStatusChangeListener listener) {
        Iterator listenerIterator = listeners.iterator();

        WeakReference weakReference;
        do {
            if (!listenerIterator.hasNext()) {
                WeakReference listenerReference = new WeakReference(listener);
                listeners.add(listenerReference);
                return;
            }

            weakReference = (WeakReference) listenerIterator.next();
        } while (weakReference.get() != listener);

    }

    /**
     * Clears the first reference to the listener rather than removing it; the emptied entry stays
     * in the set, and notifyStatusChange skips it because get() returns null.
     */
    public void unregisterListener(AppStatusChangeListener listener) {
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            WeakReference weakReference = (WeakReference) iterator.next();
            if (weakReference.get() == listener) {
                weakReference.clear();
                break;
            }
        }

    }

    /**
     * Each notice runs in this order: overlay handling, then each live listener in set order, then
     * onStatusDispatched, which is empty.
     */
    public final void notifyStatusChange(Activity activity, int activityCount, int status) {
        // 全局overlay管理逻辑
        handleGlobalOverlay(status, activity);

        Iterator listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext()) {
            WeakReference weakReference = (WeakReference) listenerIterator.next();
            AppStatusChangeListener listener = (AppStatusChangeListener) weakReference.get();
            if (listener != null) {
                listener.onStatusChange(activity, activityCount, status);
            }
        }

        onStatusDispatched(status);
    }

    public final void onStatusDispatched(int status) {
    }
    
    /**
     * 处理全局overlay管理
     */
    public final void handleGlobalOverlay(int status, Activity activity) {
        try {
            OverlayManager overlayManager = OverlayManager.getInstance(TGApplicationBase.getApplication());
            
            // Status 2 shows the overlay only when appStatus is still 1, meaning the app is
            // returning from background; status 3 matches neither branch and so does nothing here.
            if (status == 2) {
                if (appStatus == 1) {
                    // 应用从后台回到前台：获取当前真正活跃的Activity（从TGApplication获取）
                    Activity currentActivity = TGApplicationBase.getAppLifecycleCallbacks().getCurrentActivity();
                    
                    if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                        // If showing fails, the same activity gets one more attempt after 50 ms on
                        // the main looper; a second failure is only logged.
                        try {
                            overlayManager.showOverlay(currentActivity); // 全局overlay
                            TGLog.i("TGAdvertLog_AppStatusObserver", "应用从后台回到前台，显示overlay");
                        } catch (Throwable e) {
                            // 如果首次显示失败，延迟重试
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                try {
                                    overlayManager.showOverlay(currentActivity);
                                    TGLog.i("TGAdvertLog_AppStatusObserver", "重试显示overlay成功");
                                } catch (Throwable ex) {
                                    TGLog.e("TGAdvertLog_AppStatusObserver", "显示overlay失败: " + ex.getMessage());
                                }
                            }, 50); // 延迟50ms
                        }
                    } else {
                        TGLog.w("TGAdvertLog_AppStatusObserver", "当前没有活跃的Activity，无法显示overlay");
                    }
                } else {
                    // 冷启动：不在这里显示overlay
                    TGLog.d("TGAdvertLog_AppStatusObserver", "冷启动前台，不显示overlay");
                }
            } else if (status == 1) {
                // 应用进入后台，显示overlay
                overlayManager.showOverlay(activity); // 全局overlay
                TGLog.i("TGAdvertLog_AppStatusObserver", "应用进入后台，显示overlay");
            }
        } catch (Exception e) {
            // 出现异常时不影响其他功能
            TGLog.e("TGAdvertLog_AppStatusObserver", "handleGlobalOverlay error: " + e.getMessage());
        }
    }

    //避免在APP进入后台仍处理页面内部的逻辑
    public static class AppStatusListener implements AppStatusChangeListener {
        /**
         * Once clear() sets this, background notices are ignored; nothing shown resets it.
         */
        public boolean cleared = false; // 标记是否已清除

        public AppStatusListener() {
        }

        public void clear() {
            this.cleared = true;
        }

        @Override
        public final void onStatusChange(Activity activity, int activityCount, int status) {
            // Only status 1 reaches onChangeToBackground; status 2 and the delayed status 3 are
            // ignored.
            if (!this.cleared && status == 1) {
                this.onChangeToBackground();
            }

        }

        /**
         * Empty hook for subclasses, called synchronously from notifyStatusChange.
         */
        public void onChangeToBackground() {
        }
    }
}
