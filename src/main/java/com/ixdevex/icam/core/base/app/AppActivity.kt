/*
 * Base activity that inflates a ViewBinding from bindingInflater, makes its root the content view,
 * and shifts that root below the status bar while safe-zone mode is on. onCreate turns on
 * safe-zone mode and a white status bar only after setContentView, because the offset edits the
 * root's layout params. Every write to isSafeZoneMode goes through the open onSafeZoneModeChanged,
 * so subclasses can replace the offset rule. Toast and loading-dialog calls are passed to lazily
 * built proxies and are skipped once the activity is finishing or destroyed.
 */
package com.ixdevex.icam.core.base.app

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.BarUtils
import com.ixdevex.icam.core.base.ktx.getAndroidContentView
import com.ixdevex.icam.core.base.ktx.setImeVisible
import com.ixdevex.icam.core.base.widget.status.loading.Loading
import com.ixdevex.icam.core.base.widget.status.loading.SlowDialogLoading
import com.ixdevex.icam.core.base.widget.toast.Toast
import com.ixdevex.icam.core.base.widget.toast.ToastUtilsImpl

abstract class AppActivity<VB : ViewBinding> : AppCompatActivity() {

    companion object {
        /**
         * Tag key under which the root records whether its top margin includes the offset: true
         * after adding it, false after removing it, absent before the first change.
         */
        const val KEY_SAFE_ZONE = -1
    }

    /**
     * 加载动画代理类
     */
    private val mLoadingProxy: Loading by lazy { SlowDialogLoading(this) }

    /**
     * 吐司代理类
     */
    private val mToastProxy: Toast by lazy { ToastUtilsImpl() }
    private var _viewBinding: VB? = null

    /**
     * 创建 ViewBinding 的方法
     **/
    abstract val bindingInflater: (LayoutInflater) -> VB
    /**
     * Last colour this class applied, or null if none; the setter uses it to skip repeat writes
     * and the getter falls back to the window's own colour.
     */
    private var _statusBarColor: Int? = null


    /**
     * Adds or removes one status-bar height from the root's top margin, and uses the tag so the
     * change never happens twice. Example with a 72 px bar and a margin of 0: turning the mode on
     * gives 72 and tag true; another call returns early; turning it off gives 0 and tag false.
     * With no tag and the mode off, nothing changes. Throws if the root's parent gave it no margin
     * params.
     */
    private fun setupRootSafeZone() {

        val root = viewBindingRoot
        val viewBindingRootSafeZone = root.getTag(KEY_SAFE_ZONE) as? Boolean

        // 如果 SafeZoneMode 一样，则不处理
        if (isSafeZoneMode == viewBindingRootSafeZone) return


        val barHeight = BarUtils.getStatusBarHeight()
        if (isSafeZoneMode) {
            if (viewBindingRootSafeZone != true) {
                val marginLayoutParams = root.layoutParams as? ViewGroup.MarginLayoutParams
                    ?: throw IllegalStateException("Not MarginLayoutParams")
                marginLayoutParams.topMargin += barHeight
                root.setTag(KEY_SAFE_ZONE, true)
                root.requestLayout()
            }
        } else {
            if (viewBindingRootSafeZone == true) {
                val marginLayoutParams = root.layoutParams as? ViewGroup.MarginLayoutParams
                    ?: throw IllegalStateException("Not MarginLayoutParams")
                marginLayoutParams.topMargin -= barHeight
                root.setTag(KEY_SAFE_ZONE, false)
                root.requestLayout()
            }
        }
    }

    /**
     * 是否安全区模式
     */
    var isSafeZoneMode = false
        set(value) {
            field = value
            // Runs on every assignment, even an unchanged one; the tag check makes repeats
            // harmless.
            onSafeZoneModeChanged()
        }
        get() = field

    // Callers also set both in the setter's form.
    @JvmName("setSafeZoneModeBlock")
    fun setSafeZoneMode(value: Boolean) {
        isSafeZoneMode = value
    }

    /**
     * The property setters already compile to setSafeZoneMode(boolean) and setStatusBarColor(int)
     * on the JVM, so these functions get other JVM names to avoid a signature clash, while Kotlin
     * callers still use the plain names.
     */
    @JvmName("setStatusBarColorBlock")
    fun setStatusBarColor(value: Int) {
        statusBarColor = value
    }

    /**
     * 状态栏颜色
     */
    var statusBarColor: Int
        set(value) {
            val statusBarColor = _statusBarColor
            if (statusBarColor == null || statusBarColor != value) {
                _statusBarColor = value
                BarUtils.setStatusBarColor(this, value)
            }
        }
        get() {
            return _statusBarColor ?: window.statusBarColor
        }

    /**
     * 生命周期
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Inflated without a parent; setContentView then attaches it to the content frame, which
        // supplies the margin layout params that the safe-zone offset needs.
        _viewBinding = bindingInflater.invoke(layoutInflater)

        // 设置当前 Activity 界面布局
        setContentView(viewBindingRoot)

        // 设置默认状态栏安全区颜色
        isSafeZoneMode = true
        // This is the first assignment, so _statusBarColor is still null and white is always
        // applied here.
        statusBarColor = Color.WHITE

        // 点击内容区域时，隐藏软键盘
        getAndroidContentView(this).setOnClickListener {
            setImeVisible(this, false)
        }

    }

    override fun onDestroy() {
        // Closes the dialog with no delay before the binding is cleared; a failure is only logged
        // so teardown goes on.
        try {
            // 关闭加载对话框
            hideLoading(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 隐藏输入法
        setImeVisible(this, false)
        // Cleared before super.onDestroy; any later viewBinding access throws a
        // NullPointerException.
        _viewBinding = null
        super.onDestroy()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it instead of the intent that
        // started the activity.
        setIntent(intent)
    }

    /**
     * 显示吐司，吐司在底部黑色弹出
     *
     * @param text      显示的内容
     */
    fun showBottomBlackToast(text: String) {
        // Toasts are dropped while finishing or destroyed; every toast method below uses the same
        // guard.
        if (isFinishing || isDestroyed) {
            return
        }
        mToastProxy.showBottomBlackToast(text)
    }

    /**
     * 显示吐司，吐司在中间黑色弹出
     *
     * @param text      显示的内容
     */
    fun showCenterBlackToast(text: String) {
        if (isFinishing || isDestroyed) {
            return
        }
        mToastProxy.showCenterBlackToast(text)
    }

    /**
     * 显示吐司
     *
     * @param id        显示的内容的资源Id
     */
    fun showToast(@StringRes id: Int) {
        if (isFinishing || isDestroyed) {
            return
        }
        mToastProxy.showToast(id)
    }

    /**
     * 显示吐司，吐司在底部黑色弹出
     *
     * @param id        显示的内容的资源Id
     */
    fun showBottomBlackToast(@StringRes id: Int) {
        if (isFinishing || isDestroyed) {
            return
        }
        mToastProxy.showBottomBlackToast(id)
    }

    /**
     * 显示吐司，吐司在中间黑色弹出
     *
     * @param id        显示的内容的资源Id
     */
    fun showCenterBlackToast(@StringRes id: Int) {
        if (isFinishing || isDestroyed) {
            return
        }
        mToastProxy.showCenterBlackToast(id)
    }

    fun showToast(text: String) {
        if (isFinishing || isDestroyed) {
            return
        }
        mToastProxy.showToast(text)
    }

    /**
     * 显示加载对话框
     */
    fun showLoading(message: String = "", delayMillis: Long = 500) {
        if (!isFinishing && !isDestroyed) {
            mLoadingProxy.showLoading(message, delayMillis)
        }
    }

    /**
     * 隐藏加载对话框
     */
    fun hideLoading(delayMillis: Long = 500) {
        mLoadingProxy.hideLoading(delayMillis)
    }

    val viewBinding get() = _viewBinding!!

    val viewBindingRoot: View get() = viewBinding.root

    /**
     * 判断当前是否加载对话框是否显示
     */
    fun isLoadingShowing(): Boolean {
        return mLoadingProxy.isLoadingShowing()
    }

    /**
     * 默认安全区模式发生改变
     */
    open fun onSafeZoneModeChanged() {
        // The default rule offsets by the status bar height only; AppTitleActivity overrides this
        // to include its title bar.
        setupRootSafeZone()
    }
}
