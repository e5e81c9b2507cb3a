/*
 * Static entry points, callable from Java, that show, hide and reset the Flutter chat fragment and
 * forward chat lifecycle calls to FeatureFlutterEngineManager. Every fragment lookup uses one tag,
 * so each FragmentManager tracks at most one chat fragment. Transactions commit immediately with
 * state loss allowed, so they take effect before the method returns and do not throw after the
 * state is saved.
 */
package com.brirolin.flutter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import kotlin.jvm.JvmStatic

object FeatureFlutterNavigator {

    /**
     * Shared by show, hide and prepare, so all three act on the same fragment instance.
     */
    private const val FLUTTER_CHAT_FRAGMENT_TAG = "flutter_chat_fragment"

    /**
     * Lets Java callers receive the result of the Kotlin lambda in consumeChatSystemBack.
     */
    interface ChatBackResultCallback {
        fun onResult(consumed: Boolean)
    }

    @JvmStatic
    fun attachHostActivity(activity: Activity) {
        FeatureFlutterEngineManager.attachActivity(activity)
    }

    @JvmStatic
    fun consumeChatSystemBack(context: Context, onResult: ChatBackResultCallback) {
        FeatureFlutterEngineManager.consumeChatSystemBack(context) { consumed ->
            onResult.onResult(consumed)
        }
    }

    @JvmStatic
    fun hideChatFragment(fragmentManager: FragmentManager) {
        // Does nothing when no chat fragment has been added yet.
        val fragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG) ?: return
        if (!fragment.isHidden) {
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitNowAllowingStateLoss()
        }
    }

    @JvmStatic
    fun onChatPageShownAndRequestDeviceList(context: Context) {
        FeatureFlutterEngineManager.onChatPageShownAndRequestDeviceList(context)
    }

    @JvmStatic
    fun preInitializeChat(context: Context, onComplete: Runnable?) {
        FeatureFlutterEngineManager.preInitializeChat(context, onComplete)
    }

    @JvmStatic
    fun prepareChatForCurrentAccount(fragmentManager: FragmentManager, context: Context) {
        // Work proceeds only when clearChatCacheIfAccountChanged returns true.
        if (!FeatureFlutterEngineManager.clearChatCacheIfAccountChanged(context)) {
            return
        }
        // The old fragment is removed before the cache is cleared, so the next showChatFragment
        // builds a fresh instance instead of showing the old one.
        val existingFragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG)
        if (existingFragment != null) {
            fragmentManager.beginTransaction()
                .remove(existingFragment)
                .commitNowAllowingStateLoss()
        }
        FeatureFlutterEngineManager.clearChatCacheForAccountChanged(context)
    }

    @JvmStatic
    fun showChatFragment(
        fragmentManager: FragmentManager,
        containerId: Int,
        context: Context,
        activity: Activity
    ) {
        // The host activity is attached before the fragment is created or shown.
        attachHostActivity(activity)
        val existingFragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG)
        // The first call uses replace, which removes any fragment already in containerId. Later
        // calls only show the existing fragment and keep its state.
        if (existingFragment == null) {
            fragmentManager.beginTransaction()
                .replace(
                    containerId,
                    FlutterMainFragment.newInstance(context),
                    FLUTTER_CHAT_FRAGMENT_TAG
                )
                .commitNowAllowingStateLoss()
        } else {
            fragmentManager.beginTransaction()
                .show(existingFragment)
                .commitNowAllowingStateLoss()
        }
    }
}
