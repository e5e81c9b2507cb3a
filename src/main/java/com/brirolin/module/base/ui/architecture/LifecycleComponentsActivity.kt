package com.brirolin.module.base.ui.architecture

import androidx.appcompat.app.AppCompatActivity

/**
 * An activity built from LifecycleViewModels and LifecycleUiComponents: each bound one is bound
 * at once, paused/resumed and shown/hidden with the activity, and unbound when it is destroyed.
 */
open class LifecycleComponentsActivity : AppCompatActivity() {
    private val viewModels = ArrayList<LifecycleViewModel>()
    private val uiComponents = ArrayList<LifecycleUiComponent>()

    fun bindViewModel(viewModel: LifecycleViewModel) {
        viewModels.add(viewModel)
        viewModel.bind()
    }

    fun bindUiComponent(component: LifecycleUiComponent) {
        uiComponents.add(component)
        component.bind()
    }

    override fun onStart() {
        super.onStart()
        uiComponents.toList().forEach { it.visible() }
    }

    override fun onResume() {
        super.onResume()
        viewModels.toList().forEach { it.resume() }
    }

    override fun onPause() {
        super.onPause()
        viewModels.toList().forEach { it.pause() }
    }

    override fun onStop() {
        super.onStop()
        uiComponents.toList().forEach { it.hidden() }
    }

    override fun onDestroy() {
        uiComponents.toList().forEach { it.unbind() }
        uiComponents.clear()
        viewModels.toList().forEach { it.unbind() }
        viewModels.clear()
        super.onDestroy()
    }
}
