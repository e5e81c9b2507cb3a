package com.brirolin.ai.core.router.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.brirolin.ai.core.router.annotations.Destination
import java.util.concurrent.ConcurrentHashMap

/**
 * Opens the activity whose @Destination url matches: Router.from(context).to(url).param(..).launch().
 * The urls are read from the activities the manifest declares.
 */
class Router private constructor(private val context: Context) {
    private var url: String = ""
    private val extras = Bundle()
    private var flags = 0

    companion object {
        private const val TAG = "Router"
        private val table = ConcurrentHashMap<String, Class<*>>()

        @Volatile
        private var loaded = false

        @JvmStatic
        fun from(context: Context): Router = Router(context)

        @Synchronized
        private fun load(context: Context) {
            if (loaded) return
            loaded = true
            val info = try {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            for (activity in info?.activities.orEmpty()) {
                val cls = try {
                    Class.forName(activity.name, false, context.classLoader)
                } catch (t: Throwable) {
                    continue
                }
                cls.getAnnotation(Destination::class.java)?.let { table[it.url] = cls }
            }
        }

        @JvmStatic
        fun resolve(context: Context, url: String): Class<*>? {
            load(context)
            return table[url]
        }
    }

    fun to(url: String): Router {
        this.url = url
        return this
    }

    fun param(key: String, value: String?): Router {
        extras.putString(key, value)
        return this
    }

    fun param(key: String, value: Int): Router {
        extras.putInt(key, value)
        return this
    }

    fun param(key: String, value: Boolean): Router {
        extras.putBoolean(key, value)
        return this
    }

    fun params(bundle: Bundle?): Router {
        bundle?.let { extras.putAll(it) }
        return this
    }

    fun activityFlag(flag: Int): Router {
        flags = flags or flag
        return this
    }

    /** @return false when no activity has the url */
    fun launch(): Boolean {
        val target = resolve(context, url)
        if (target == null) {
            Log.i(TAG, "no destination for $url")
            return false
        }
        val intent = Intent(context, target).putExtras(extras)
        var launchFlags = flags
        if (context !is Activity) launchFlags = launchFlags or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(launchFlags)
        context.startActivity(intent)
        return true
    }

    /**
     * Starts the destination from an activity of the flow and hands its result to onResult.
     * @return false when no activity has the url
     */
    fun launch(onResult: (ActivityResult) -> Unit): Boolean {
        val activity = context as? ComponentActivity ?: return launch()
        val target = resolve(context, url) ?: return launch()
        var launcher: ActivityResultLauncher<Intent>? = null
        val registered = activity.activityResultRegistry.register(
            "router_${url}_${System.nanoTime()}",
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            onResult(ActivityResult(result.resultCode, result.data))
        }
        launcher = registered
        registered.launch(Intent(context, target).putExtras(extras).addFlags(flags))
        return true
    }
}
