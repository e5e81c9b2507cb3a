/*
 * Shows the chat Flutter UI on a cached engine obtained from FeatureFlutterEngineManager and
 * intercepts system back presses. On attach, it ensures the engine exists before the superclass
 * looks it up by id, registers the back callback and binds the activity; detach undoes both. A
 * back press is first offered to Flutter asynchronously. It reaches the activity's other handlers
 * only if Flutter does not consume it and the fragment is still resumed and shown. Permission
 * results claimed by the engine manager never reach the superclass.
 */
package com.brirolin.flutter.page

import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.brirolin.flutter.engine.FeatureFlutterEngineManager
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode

class FlutterMainFragment : FlutterFragment() {
    interface BackHost {
        fun isChatBackEnabled(): Boolean
        fun onChatPageReturned(pageId: Long, fromPage: String, returnPage: String)
    }

    // 已向 Flutter 发出返回请求、尚未收到结果时为 true，避免重复请求。
    private var backRequestInFlight = false

    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            private fun dispatchToHost(
                callback: OnBackPressedCallback,
                activity: FragmentActivity
            ) {
                // Disabling this callback stops the dispatcher from routing the re-dispatched
                // press back here, which would loop. The finally block re-enables it even if
                // another handler throws.
                callback.isEnabled = false
                try {
                    activity.onBackPressedDispatcher.onBackPressed()
                } finally {
                    callback.isEnabled = true
                }
            }

            override fun handleOnBackPressed() {
                val activity = activity
                // With no view or an off-screen view, back goes straight to the host. With no
                // activity at all, the press is dropped.
                if (activity == null || view == null || !requireView().isShown) {
                    dispatchToHost(this, activity ?: return)
                    return
                }
                val backHost = activity as? BackHost
                // An activity that implements BackHost can turn off Flutter handling. Any other
                // activity always goes through Flutter first.
                if (backHost != null && !backHost.isChatBackEnabled()) {
                    dispatchToHost(this, activity)
                    return
                }
                val callback = this
                // Extra presses while a request is pending are dropped, not queued.
                if (backRequestInFlight) {
                    return
                }
                backRequestInFlight = true
                FeatureFlutterEngineManager.consumeChatSystemBack(activity) { consumed ->
                    activity.runOnUiThread(Runnable {
                        backRequestInFlight = false
                        // Nothing is forwarded when Flutter consumed the press, or when the
                        // fragment was paused, removed or hidden while waiting.
                        if (consumed || !isAdded || !isResumed || view == null || !requireView().isShown) {
                            return@Runnable
                        }
                        dispatchToHost(callback, activity)
                    })
                }
            }
        }

    override fun getRenderMode(): RenderMode {
        return RenderMode.texture
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context): FlutterMainFragment {
            // destroyEngineWithFragment(false) keeps the engine alive after removal, so a later
            // replace attaches to the same engine id.
            return CachedEngineFragmentBuilder(
                FlutterMainFragment::class.java,
                FeatureFlutterEngineManager.getChatEngineId()
            )
                .shouldAttachEngineToActivity(true)
                .renderMode(RenderMode.texture)
                .transparencyMode(TransparencyMode.opaque)
                .destroyEngineWithFragment(false)
                .build()
        }
    }

    override fun onAttach(context: Context) {
        // This must run before super.onAttach, because a cached-engine FlutterFragment looks up
        // its engine by id during attach.
        FeatureFlutterEngineManager.getOrCreateChatEngine(context)
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
        activity?.let(FeatureFlutterEngineManager::attachActivity)
    }

    override fun onDetach() {
        backPressedCallback.remove()
        activity?.let { FeatureFlutterEngineManager.detachActivity(it) }
        super.onDetach()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A true result means the engine manager handled the request codes, so super is skipped.
        if (FeatureFlutterEngineManager.onRequestPermissionsResult(requestCode, grantResults)) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches on every resume, so the engine manager is bound to this fragment's activity
        // again even if another activity was attached in between.
        activity?.let(FeatureFlutterEngineManager::attachActivity)
    }
}
