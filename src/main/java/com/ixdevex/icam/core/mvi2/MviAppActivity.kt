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

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCollectUiState()
        onCollectUiEffect()
        NavigationBarUtils.hideNavigationBar(this)
    }

    abstract fun onCollectUiState()

    abstract fun onCollectUiEffect()
}
