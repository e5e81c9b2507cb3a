package com.ixdevex.icam.core.mvi2

import android.os.Bundle

import androidx.viewbinding.ViewBinding

import com.base.NavigationBarUtils
import com.ixdevex.icam.core.base.app.AppActivity

/**
 * Same as the untitled base activity, plus hiding the navigation bar on every create.
 */
abstract class MviAppActivity<VB : ViewBinding, VM : MviViewModel<*, *, *>> : AppActivity<VB>() {

    /**
     * 获取ViewModel
     * @return VM
     */
    abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCollectUiState()
        onCollectUiEffect()
        // Runs last, after both collectors are registered and after the base class's onCreate.
        NavigationBarUtils.hideNavigationBar(this)
    }

    abstract fun onCollectUiState()

    abstract fun onCollectUiEffect()
}
