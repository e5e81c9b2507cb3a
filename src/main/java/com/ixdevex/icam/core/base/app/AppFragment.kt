/*
 * Base fragment that inflates its ViewBinding in onCreateView and releases it in onDestroyView.
 * When the host is an AppActivity, loading calls and plain toasts go to the activity's methods, so
 * fragment and activity share one loading dialog; otherwise the fragment's own proxies are used.
 * The black-toast variants always use the fragment's own toast proxy. Show calls are skipped
 * unless the fragment is visible, but hide calls are not.
 */
package com.ixdevex.icam.core.base.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.ixdevex.icam.core.base.widget.status.loading.Loading
import com.ixdevex.icam.core.base.widget.status.loading.SlowDialogLoading
import com.ixdevex.icam.core.base.widget.toast.Toast
import com.ixdevex.icam.core.base.widget.toast.ToastUtilsImpl

abstract class AppFragment<VB : ViewBinding> : Fragment() {

    /**
     * 吐司代理类
     */
    private val mToastProxy: Toast by lazy { ToastUtilsImpl() }


    private var _viewBinding: VB? = null

    val viewBinding get() = _viewBinding!!

    /**
     * 加载动画代理类
     */
    private val mLoadingProxy: Loading? by lazy {
        context?.let { SlowDialogLoading(it) }
    }


    /**
     * Both forward to the host activity and do nothing while the fragment is detached.
     */
    open fun onBackPressed() {
        activity?.onBackPressed()
    }

    open fun finish() {
        activity?.finish()
    }

    /**
     * 创建 ViewBinding 的方法
     **/
    abstract val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB

    val viewBindingRoot: View get() = viewBinding.root


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Not attached to the container, because the fragment manager adds the returned root
        // itself.
        _viewBinding = bindingInflater.invoke(inflater, container, false)
        return viewBindingRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes only the fragment's own dialog, at once; a dialog shown through the host
        // AppActivity is left to the activity.
        mLoadingProxy?.hideLoading(0)
        _viewBinding = null
    }

    /**
     * 显示加载对话框
     */
    fun showLoading(message: String = "", delayMillis: Long = 500) {
        // isVisible is false while the fragment is hidden or its view is detached, so requests
        // from background fragments are ignored.
        if (!isVisible) return
        if (activity is AppActivity<*>) {
            (activity as AppActivity<*>).showLoading(message, delayMillis)
        } else {
            mLoadingProxy?.showLoading(message, delayMillis)
        }
    }

    /**
     * 隐藏加载对话框
     */
    fun hideLoading(delayMillis: Long = 500) {
        // Has no visibility guard, so a hidden fragment can still close the dialog.
        if (activity is AppActivity<*>) {
            (activity as AppActivity<*>).hideLoading(delayMillis)
        } else {
            mLoadingProxy?.hideLoading(delayMillis)
        }
    }

    /**
     * 判断当前是否加载对话框是否显示
     */
    fun isLoadingShowing(): Boolean {
        return if (activity is AppActivity<*>) {
            (activity as AppActivity<*>).isLoadingShowing()
        } else {
            // Reports false when no loading proxy could be built.
            mLoadingProxy?.isLoadingShowing() ?: false
        }
    }

    /**
     * 显示吐司，吐司在底部黑色弹出
     *
     * @param text      显示的内容
     */
    fun showBottomBlackToast(text: String) {
        if (!isVisible) return
        mToastProxy.showBottomBlackToast(text)
    }

    /**
     * 显示吐司，吐司在中间黑色弹出
     *
     * @param text      显示的内容
     */
    fun showCenterBlackToast(text: String) {
        if (!isVisible) return
        mToastProxy.showCenterBlackToast(text)
    }

    /**
     * 显示吐司
     *
     * @param id        显示的内容的资源Id
     */
    fun showToast(@StringRes id: Int) {
        if (!isVisible) return
        if (activity is AppActivity<*>) {
            (activity as AppActivity<*>).showToast(id)
        } else {
            mToastProxy.showToast(id)
        }
    }

    /**
     * 显示吐司，吐司在底部黑色弹出
     *
     * @param id        显示的内容的资源Id
     */
    fun showBottomBlackToast(@StringRes id: Int) {
        if (!isVisible) return
        mToastProxy.showBottomBlackToast(id)
    }

    /**
     * 显示吐司，吐司在中间黑色弹出
     *
     * @param id        显示的内容的资源Id
     */
    fun showCenterBlackToast(@StringRes id: Int) {
        if (!isVisible) return
        mToastProxy.showCenterBlackToast(id)
    }

    fun showToast(text: String) {
        if (!isVisible) return
        if (activity is AppActivity<*>) {
            (activity as AppActivity<*>).showToast(text)
        } else {
            mToastProxy.showToast(text)
        }
    }
}
