package com.ixdevex.icam.core.mvi2

import android.os.Bundle

import androidx.viewbinding.ViewBinding

import com.base.NavigationBarUtils
import com.ixdevex.icam.core.base.app.AppTitleActivity

/**
 * 带头部Title Mvi 常规封装类
 * 如果不带头部Title 可使用MviAppActivity类实现
 */
abstract class MviAppTitleActivity<VB : ViewBinding, VM : MviViewModel<*, *, *>> : AppTitleActivity<VB>() {

    /**
     * 获取ViewModel
     * @return VM
     */
    abstract val viewModel: VM

    /**
     * Title variant that also hides the navigation bar each time the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCollectUiState()
        onCollectUiEffect()
        // Runs last, after the base onCreate and both collector registrations have completed.
        NavigationBarUtils.hideNavigationBar(this)
    }

    abstract fun onCollectUiState()

    abstract fun onCollectUiEffect()
}
