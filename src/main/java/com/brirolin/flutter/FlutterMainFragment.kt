/*
 * Shows a Flutter screen that runs on a shared, cached chat engine kept by
 * FeatureFlutterEngineManager. Both newInstance and onAttach make sure the engine exists before
 * anything looks it up by id. On a back press, the callback first offers the back event to the
 * chat engine. Only if the engine does not consume it is back sent on to the activity, with the
 * callback switched off for that one dispatch. The manager is told when the activity attaches on
 * attach and resume, and when it detaches on detach.
 */
package com.brirolin.flutter

import android.content.Context
import androidx.activity.OnBackPressedCallback
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode

class FlutterMainFragment : FlutterFragment() {

    /**
     * Stays enabled only while the fragment is visible, because onHiddenChanged sets it to the
     * opposite of hidden.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val host = activity
            // With no activity there is no dispatcher to pass back to, so the callback turns
            // itself off and stops taking back presses.
            if (host == null) {
                isEnabled = false
                return
            }
            FeatureFlutterEngineManager.consumeChatSystemBack(host) { consumed ->
                if (consumed) return@consumeChatSystemBack
                // The result can arrive after the fragment has been removed, and in that case the
                // back press is dropped.
                if (!isAdded) return@consumeChatSystemBack
                host.runOnUiThread {
                    // Disable this callback so the dispatcher falls through to the next handler.
                    isEnabled = false
                    try {
                        host.onBackPressedDispatcher.onBackPressed()
                    } finally {
                        // Because this runs in finally, the callback comes back on even if the
                        // dispatched back throws, but only if the fragment is not hidden.
                        isEnabled = !isHidden
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        backPressedCallback.isEnabled = !hidden
    }

    override fun onAttach(context: Context) {
        // Runs before super.onAttach so the cached engine id used by the fragment already maps to
        // an engine.
        FeatureFlutterEngineManager.getOrCreateChatEngine(context)
        super.onAttach(context)
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
        activity?.let { FeatureFlutterEngineManager.attachActivity(it) }
    }

    override fun onDetach() {
        backPressedCallback.remove()
        activity?.let { FeatureFlutterEngineManager.detachActivity(it) }
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Attaching again on every resume, not only on attach, tells the manager about this
        // activity each time it returns to the foreground.
        activity?.let { FeatureFlutterEngineManager.attachActivity(it) }
    }

    companion object {

        @JvmStatic
        fun newInstance(context: Context): FlutterMainFragment {
            FeatureFlutterEngineManager.getOrCreateChatEngine(context)
            return FlutterFragment.CachedEngineFragmentBuilder(
                FlutterMainFragment::class.java,
                FeatureFlutterEngineManager.getChatEngineId(),
            )
                .shouldAttachEngineToActivity(true)
                .renderMode(RenderMode.texture)
                .transparencyMode(TransparencyMode.opaque)
                .destroyEngineWithFragment(false)
                .build<FlutterMainFragment>()
        }
    }
}
