/*
 * Core loads four native libraries when the object is first accessed. initialize then passes the
 * app identity, language, environment, a log directory and a console-logging flag to the native
 * side, and build metadata is read back through native getters. When the native call returns 1,
 * one RapidActivityLifecycleCallbacks instance is registered on the Application under a lock and a
 * volatile flag. Later calls to enableActivityLifecycleLogging with an Activity only resync the
 * current activity. The callbacks keep started and resumed counters to infer foreground and
 * background transitions, and they send every event through logLifecycleEvent to Logging.
 */
package com.brirolin.ai.rapid.kit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.io.File

object Core {

    private const val TAG = "_RapidKitCore_"

    /**
     * The libraries load in this order on first access to Core, before any external function here
     * can run; if one cannot be found, that first access throws UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("RapidKit")
        System.loadLibrary("RapidCore")
        System.loadLibrary("RapidSDL")
        System.loadLibrary("RapidMedia")
    }

    /**
     * Assigned once under lifecycleLoggingLock and read there to sync the current activity;
     * volatile so other threads see the registered instance.
     */
    @Volatile
    private var lifecycleCallbacks: RapidActivityLifecycleCallbacks? = null

    @Volatile
    private var lifecycleLoggingInstalled = false

    /**
     * Guards the check-and-register in enableActivityLifecycleLogging so two racing callers cannot
     * register two callback instances.
     */
    private val lifecycleLoggingLock = Any()

    /**
     * Its counters and flags are changed by the lifecycle callbacks and by syncCurrentActivity,
     * with no lock inside this class.
     */
    class RapidActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        private var startedCount = 0
        private var resumedCount = 0
        private var foreground = false
        // Identity hash of the last started or resumed activity, or of one passed to
        // syncCurrentActivity; cleared when startedCount reaches zero or when that activity is
        // destroyed.
        private var currentActivityIdentity: Int? = null

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            logLifecycleEvent(
                event = "activity_created",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
                extra = "savedState=${savedInstanceState != null}",
            )
        }

        override fun onActivityStarted(activity: Activity) {
            currentActivityIdentity = System.identityHashCode(activity)
            startedCount += 1
            // The foreground event fires only on the step from 0 to 1 started activities; a second
            // activity starting (count 2), or a start after syncCurrentActivity already set
            // foreground, logs nothing extra.
            val becameForeground = !foreground && startedCount == 1
            if (becameForeground) {
                foreground = true
                logLifecycleEvent(
                    event = "app_foreground",
                    activity = activity,
                    startedCount = startedCount,
                    resumedCount = resumedCount,
                    foreground = true,
                    extra = "source=onActivityStarted",
                )
            }
            logLifecycleEvent(
                event = "activity_started",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
            )
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityIdentity = System.identityHashCode(activity)
            resumedCount += 1
            logLifecycleEvent(
                event = "activity_resumed",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
            )
        }

        override fun onActivityPaused(activity: Activity) {
            // Clamped at zero so a pause for an activity resumed before registration does not push
            // the count negative.
            if (resumedCount > 0) {
                resumedCount -= 1
            }
            logLifecycleEvent(
                event = "activity_paused",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
            )
        }

        override fun onActivityStopped(activity: Activity) {
            if (startedCount > 0) {
                startedCount -= 1
            }
            if (startedCount == 0) {
                currentActivityIdentity = null
            }
            // Read once so the same value is both logged and used to decide whether the app counts
            // as backgrounded.
            val changingConfigurations = activity.isChangingConfigurations
            logLifecycleEvent(
                event = "activity_stopped",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
                extra = "changingConfig=$changingConfigurations",
            )

            // A stop during a configuration change leaves foreground true, so when the count goes
            // 0 to 1 on the next start, becameForeground is false and no second app_foreground is
            // logged.
            if (startedCount == 0 && foreground && !changingConfigurations) {
                foreground = false
                logLifecycleEvent(
                    event = "app_background",
                    activity = activity,
                    startedCount = startedCount,
                    resumedCount = resumedCount,
                    foreground = false,
                    extra = "source=onActivityStopped",
                )
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            logLifecycleEvent(
                event = "activity_save_instance_state",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
            )
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Clears the tracked identity only when the destroyed activity is the one being
            // tracked; destroying any other activity leaves it unchanged.
            val tracked = currentActivityIdentity
            val current = System.identityHashCode(activity)
            if (tracked != null && tracked == current) {
                currentActivityIdentity = null
            }
            logLifecycleEvent(
                event = "activity_destroyed",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = foreground,
            )
        }

        // Marks an activity as current and the app as foreground without touching the counters,
        // and returns silently if that activity is already tracked while foreground is true. For
        // example, after a sync with startedCount 0, that activity's stop keeps the count at 0 and
        // logs app_background.
        fun syncCurrentActivity(activity: Activity, source: String) {
            val current = System.identityHashCode(activity)
            val tracked = currentActivityIdentity
            if (tracked != null && tracked == current && foreground) {
                return
            }

            currentActivityIdentity = current
            foreground = true
            logLifecycleEvent(
                event = "activity_snapshot",
                activity = activity,
                startedCount = startedCount,
                resumedCount = resumedCount,
                foreground = true,
                extra = "source=$source",
            )
        }
    }

    private fun describeActivity(activity: Activity): String {
        // The hex identity hash tells apart instances of the same activity class in the log.
        return "${activity.javaClass.name}@${Integer.toHexString(System.identityHashCode(activity))} taskId=${activity.taskId} finishing=${activity.isFinishing} changingConfig=${activity.isChangingConfigurations}"
    }

    private fun describeApplication(application: Application): String {
        return "${application.javaClass.name}@${Integer.toHexString(System.identityHashCode(application))}"
    }

    private fun logLifecycleEvent(
        event: String,
        activity: Activity,
        startedCount: Int,
        resumedCount: Int,
        foreground: Boolean,
        extra: String = "",
    ) {
        // extra gets a leading space only when it is non-empty, so events without extra end right
        // after the foreground field.
        val suffix = if (extra.isEmpty()) "" else " $extra"
        Logging.i(
            TAG,
            "[lifecycle] event=$event activity=${describeActivity(activity)} started=$startedCount resumed=$resumedCount foreground=$foreground$suffix",
        )
    }

    @JvmStatic
    fun enableActivityLifecycleLogging(context: Context): Boolean {
        // Returns false only when the application context is not an Application; any other
        // context, Activity or not, leads to registration (once) and a true result.
        val application = context.applicationContext as? Application
        if (application == null) {
            Logging.w(TAG, "[enableActivityLifecycleLogging] skipped: application unavailable, context=${context.javaClass.name}")
            return false
        }

        val activity = context as? Activity
        // The block's Boolean says whether this call did the registration, so the install message
        // is logged once and outside the lock.
        val shouldLogInstall = synchronized(lifecycleLoggingLock) {
            if (!lifecycleLoggingInstalled) {
                val callbacks = RapidActivityLifecycleCallbacks()
                application.registerActivityLifecycleCallbacks(callbacks)
                lifecycleCallbacks = callbacks
                lifecycleLoggingInstalled = true
                true
            } else {
                false
            }.also {
                // Runs on every call, first or not, so passing an Activity marks it as current and
                // foreground even when the callbacks were already installed.
                if (activity != null) {
                    lifecycleCallbacks?.syncCurrentActivity(activity, source = "context")
                }
            }
        }

        if (shouldLogInstall) {
            Logging.i(TAG, "[enableActivityLifecycleLogging] installed, application=${describeApplication(application)}")
        }
        return true
    }

    /**
     * initialize counts only a return value of 1 as success.
     */
    private external fun nativeCoreInitialize(
        appId: String,
        packageName: String,
        platform: String,
        language: String,
        environment: Int,
        loggingCacheDirectory: String,
        consoleLogging: Int,
    ): Int

    private external fun nativeAppId(): String
    private external fun nativeBuildId(): String
    private external fun nativeCommitHash(): String
    private external fun nativePackageName(): String
    private external fun nativeVersionName(): String

    fun initialize(
        context: Context,
        appId: String,
        packageName: String,
        language: String = "zh-cn",
        debugging: Boolean = false,
        environment: Int = 0,
    ): Boolean {
        // Directory handed to the native side for its log files.
        val loggingCacheDirectory = File(context.cacheDir, "rapid_logging")
        // The result of mkdirs is ignored, so an existing directory and a failed creation both
        // reach the native call with the same path.
        loggingCacheDirectory.mkdirs()

        val result = nativeCoreInitialize(
            appId,
            packageName,
            "android",
            language,
            environment,
            loggingCacheDirectory.absolutePath,
            if (debugging) 1 else 0,
        )
        val success = result == 1
        // Lifecycle logging is installed only after native init succeeds; on failure this call
        // registers no callbacks and returns false.
        if (success) {
            enableActivityLifecycleLogging(context)
        }

        return success
    }

    /**
     * Each getter calls into native code on every read, and nothing is cached on the Kotlin side.
     */
    val appId: String get() = nativeAppId()
    val buildId: String get() = nativeBuildId()
    val commitHash: String get() = nativeCommitHash()
    val packageName: String get() = nativePackageName()
    val versionName: String get() = nativeVersionName()
}
