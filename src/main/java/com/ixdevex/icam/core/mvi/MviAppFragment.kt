/*
 * Base fragment that pairs a view binding with an MviViewModel and starts state and effect
 * collection when the view is built.
 */
package com.ixdevex.icam.core.mvi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.ixdevex.icam.core.base.app.AppFragment
import com.ixdevex.icam.core.mvi2.MviViewModel

abstract class MviAppFragment<VB : ViewBinding, VM : MviViewModel<*, *, *>> : AppFragment<VB>() {

    abstract val viewModel: VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both hooks run after the parent's onCreateView returns, state before effects, once each
        // time the view is created.
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            onCollectUiState()
            onCollectUiEffect()
        }
    }

    abstract fun onCollectUiState()
    abstract fun onCollectUiEffect()
}
