/*
 * Routes the host's chat calls to FeatureFlutterEngineManager and manages one tagged chat fragment
 * inside a host FragmentManager. The singleton holds three mutable fields: the device list
 * provider, the identity of its owner, and one page-return listener. Owner checks use reference
 * identity (===), so only the exact object that registered can update the device list or
 * unregister the provider. Every fragment method looks up the same tag, so show, pause and remove
 * all act on one instance. pauseChatFragment caps the fragment at STARTED, and showChatFragment
 * raises it back to RESUMED. The internal getter and onChatPageChanged let module code read the
 * provider and forward page returns to the listener.
 */
package com.brirolin.flutter.navigation

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.brirolin.flutter.engine.FeatureFlutterEngineManager
import com.brirolin.flutter.page.FlutterMainFragment
import com.tg.data.bean.DeviceItem

/**
 * 宿主与 Chat 模块对接时的统一门面 (Facade)。
 *
 * 该类的目标不是把 [FlutterMainFragment] 或 [FeatureFlutterEngineManager] 再包一层，而是：
 * 1. 收口原生侧对 Chat 的所有调用入口。
 * 2. 让宿主只面对一个稳定 API，而不是分散的实现细节。
 *
 * 典型接入流程：
 * 1. 进入聊天前在 Activity / Runtime 中调用 [attachHostActivity]。
 * 2. 使用 [registerChatDeviceListProvider] 与 [registerChatPageReturnListener]
 *    注册设备列表供给和返回事件监听，离开时用对应的 unregister 方法反注册。
 * 3. 使用 [prepareChatEngine] 预热 / 获取引擎，再通过 [showChatFragment] 挂载页面。
 * 4. 页面生命周期切换用 [pauseChatFragment]、[removeChatFragment]。
 *
 * 需要特别注意：
 * - 设备列表供给是单 provider 模型，重复注册会覆盖旧 provider，因此必须校验 ownership。
 */
object FeatureFlutterNavigator {

    /**
     * Java callers implement this interface instead of a Kotlin lambda. consumeChatSystemBack
     * adapts the engine manager's Boolean result into it.
     */
    interface ChatBackResultCallback {
        fun onResult(consumedByFlutter: Boolean)
    }

    interface ChatCurrentPageCallback {
        fun onResult(pageName: String?)
    }

    /**
     * Receives the events that onChatPageChanged forwards.
     */
    interface ChatPageReturnListener {
        fun onReturned(pageId: Long, fromPage: String, returnPage: String)
    }

    /**
     * Every fragment lookup in this object uses this tag, so a chat fragment added under any other
     * tag is invisible to show, pause and remove.
     */
    private const val FLUTTER_CHAT_FRAGMENT_TAG = "flutter_chat_fragment"

    // 只允许安装一套 provider，由 deviceListProviderOwner 标记其归属。
    internal var chatDeviceListProvider: ChatDeviceListProvider? = null
    /**
     * Compared with ===, never equals. Two distinct but equal owner objects count as different
     * owners.
     */
    private var deviceListProviderOwner: Any? = null
    /**
     * Single slot: registering a second listener silently replaces the first.
     */
    private var chatPageReturnListener: ChatPageReturnListener? = null

    @JvmStatic
    fun attachHostActivity(activity: Activity) {
        FeatureFlutterEngineManager.attachActivity(activity)
    }

    @JvmStatic
    fun clearChatForLogout(fragmentManager: FragmentManager, context: Context) {
        // The removal uses an asynchronous commit. The fragment may still be attached when the
        // engine cache is cleared.
        removeChatFragment(fragmentManager)
        FeatureFlutterEngineManager.clearChatLocalSessionAndCache()
    }

    @JvmStatic
    fun consumeChatSystemBack(context: Context, onResult: ChatBackResultCallback) {
        FeatureFlutterEngineManager.consumeChatSystemBack(context) { consumed ->
            onResult.onResult(consumed)
        }
    }

    @JvmStatic
    fun getCurrentChatPage(onResult: ChatCurrentPageCallback) {
        FeatureFlutterEngineManager.getCurrentChatPage { pageName ->
            onResult.onResult(pageName)
        }
    }

    @JvmStatic
    fun isDeviceListProviderOwner(owner: Any): Boolean = deviceListProviderOwner === owner

    @JvmStatic
    fun notifyChatDeviceListLoadFailed(message: String?) {
        FeatureFlutterEngineManager.notifyChatDeviceListLoadFailed(message)
    }

    @JvmStatic
    fun onChatPageHidden(context: Context) {
        FeatureFlutterEngineManager.onChatPageHidden(context)
    }

    @JvmStatic
    fun onChatPageShown(context: Context) {
        FeatureFlutterEngineManager.onChatPageShown(context)
    }

    @JvmStatic
    fun pauseChatFragment(fragmentManager: FragmentManager) {
        val existingFragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG)
        // A missing or hidden fragment is left untouched. Capping a visible one at STARTED pauses
        // it but keeps its view, so showChatFragment can resume it without recreating it.
        if (existingFragment != null && !existingFragment.isHidden) {
            fragmentManager.beginTransaction()
                .setMaxLifecycle(existingFragment, Lifecycle.State.STARTED)
                .commitNowAllowingStateLoss()
        }
    }

    @JvmStatic
    fun preInitializeChat(context: Context, onReady: Runnable?) {
        FeatureFlutterEngineManager.preInitializeChat(context, onReady)
    }

    @JvmStatic
    fun prepareChatEngine(context: Context, onReady: Runnable) {
        FeatureFlutterEngineManager.prepareChatEngine(context, onReady = { onReady.run() })
    }

    @JvmStatic
    fun prepareChatForCurrentAccount(fragmentManager: FragmentManager, context: Context): Boolean {
        // When clearChatCacheIfAccountChanged returns false, nothing else happens and false is
        // returned.
        if (!FeatureFlutterEngineManager.clearChatCacheIfAccountChanged(context)) {
            return false
        }

        val existingFragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG)
        if (existingFragment != null) {
            // commitNow removes the fragment synchronously, so it is gone before the second cache
            // clear runs.
            fragmentManager.beginTransaction()
                .remove(existingFragment)
                .commitNowAllowingStateLoss()
        }
        FeatureFlutterEngineManager.clearChatCacheForAccountChanged(context)
        return true
    }

    @JvmStatic
    fun registerChatDeviceListProvider(owner: Any, provider: ChatDeviceListProvider) {
        // Pending shared device list requests are cancelled only when the provider instance
        // changes. Re-registering the same provider under a new owner keeps the requests but moves
        // ownership.
        if (chatDeviceListProvider !== provider) {
            FeatureFlutterEngineManager.cancelSharedDeviceListRequests()
        }
        deviceListProviderOwner = owner
        chatDeviceListProvider = provider
    }

    @JvmStatic
    fun registerChatPageReturnListener(listener: ChatPageReturnListener) {
        chatPageReturnListener = listener
    }

    @JvmStatic
    fun removeChatDevice(context: Context, deviceUuid: String?) {
        // A null uuid is forwarded as an empty string.
        FeatureFlutterEngineManager.removeChatDevice(context, deviceUuid ?: "")
    }

    @JvmStatic
    fun removeChatFragment(fragmentManager: FragmentManager) {
        val existingFragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG)
        if (existingFragment != null) {
            // Unlike prepareChatForCurrentAccount, this commit is asynchronous, so the fragment
            // may still exist when this method returns.
            fragmentManager.beginTransaction()
                .remove(existingFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * 在宿主容器中显示 Flutter Chat 首页。
     *
     * - 尚未挂在当前容器中时创建 [FlutterMainFragment] 并 replace 到容器。
     * - 已挂在当前容器中时直接 `show()`，避免销毁与重建整个 Flutter 页面。
     * - 显式归属当前宿主 Activity。
     */
    @JvmStatic
    fun showChatFragment(
        fragmentManager: FragmentManager,
        container: ViewGroup,
        context: Context,
        activity: Activity
    ): Boolean {
        // Committing on a destroyed manager would throw IllegalStateException, so false is
        // returned instead.
        if (fragmentManager.isDestroyed) {
            return false
        }

        attachHostActivity(activity)

        val existingFragment = fragmentManager.findFragmentByTag(FLUTTER_CHAT_FRAGMENT_TAG)
        val existingFragmentView = existingFragment?.view
        // The fragment is reused only if its view's direct parent is this exact container. A
        // fragment whose view sits in a different container, or has no view, fails this check and
        // is replaced.
        val isAttachedToCurrentContainer = existingFragmentView != null &&
            existingFragmentView.parent === container
        if (existingFragment != null && existingFragment.isAdded && !existingFragment.isRemoving
            && isAttachedToCurrentContainer
        ) {
            // Raising the max lifecycle to RESUMED undoes the STARTED cap set by
            // pauseChatFragment.
            fragmentManager.beginTransaction()
                .show(existingFragment)
                .setMaxLifecycle(existingFragment, Lifecycle.State.RESUMED)
                .commitNowAllowingStateLoss()
            return true
        }

        val chatFragment = FlutterMainFragment.newInstance(context)
        // replace removes whatever fragment sits in container.id, including an old tagged one. The
        // new fragment reuses the cached chat engine.
        fragmentManager.beginTransaction()
            .replace(container.id, chatFragment, FLUTTER_CHAT_FRAGMENT_TAG)
            .setMaxLifecycle(chatFragment, Lifecycle.State.RESUMED)
            .commitNowAllowingStateLoss()
        return true
    }

    /**
     * 注销并释放当前模块持有的设备列表供给。
     *
     * 只有 owner 仍是当前登记的 owner 时才生效，
     * 这样宿主多次进出或快速切换时，不会误清掉别的页面安装的 provider。
     */
    @JvmStatic
    fun unregisterChatDeviceListProvider(owner: Any) {
        // Non-owners return here without effect, so a stale page cannot clear a newer page's
        // provider.
        if (deviceListProviderOwner !== owner) {
            return
        }
        deviceListProviderOwner = null
        chatDeviceListProvider = null
        FeatureFlutterEngineManager.cancelSharedDeviceListRequests()
    }

    @JvmStatic
    fun unregisterChatPageReturnListener(listener: ChatPageReturnListener) {
        if (chatPageReturnListener === listener) {
            chatPageReturnListener = null
        }
    }

    @JvmStatic
    fun updateChatDeviceList(owner: Any, context: Context, snapshot: ChatDeviceListSnapshot) {
        // Snapshots from anyone but the current owner are dropped silently.
        if (deviceListProviderOwner !== owner) {
            return
        }
        FeatureFlutterEngineManager.updateChatDeviceList(context, snapshot)
    }

    @JvmStatic
    fun updateChatDeviceList(context: Context, devices: List<DeviceItem>) {
        // This overload performs no owner check.
        FeatureFlutterEngineManager.updateChatDeviceList(context, devices)
    }

    /**
     * Java callers see this getter as currentChatDeviceListProvider.
     */
    @JvmName("currentChatDeviceListProvider")
    internal fun getChatDeviceListProvider(): ChatDeviceListProvider? = chatDeviceListProvider

    internal fun onChatPageChanged(pageId: Long, fromPage: String, returnPage: String) {
        // Does nothing when no listener is registered.
        chatPageReturnListener?.onReturned(pageId, fromPage, returnPage)
    }
}
