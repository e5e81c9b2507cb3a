package com.brirolin.module.base.ui.architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A view model that follows its host's lifecycle: bound once, paused and resumed with the host,
 * unbound when the host goes. Child view models follow their parent.
 */
abstract class LifecycleViewModel : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    /** Started while bound, so the LiveData observed with this owner delivers; destroyed once unbound. */
    override val lifecycle: Lifecycle get() = registry

    private val children = ArrayList<LifecycleViewModel>()
    private var bound = false

    fun bindViewModel(child: LifecycleViewModel) {
        children.add(child)
        if (bound) child.bind()
    }

    fun bind() {
        if (bound) return
        bound = true
        registry.currentState = Lifecycle.State.STARTED
        onBind()
        children.toList().forEach { it.bind() }
    }

    fun unbind() {
        if (!bound) return
        children.toList().forEach { it.unbind() }
        bound = false
        registry.currentState = Lifecycle.State.DESTROYED
        onUnbind()
    }

    fun pause() {
        onPause()
        children.toList().forEach { it.pause() }
    }

    fun resume() {
        onResume()
        children.toList().forEach { it.resume() }
    }

    open fun onBind() {}

    open fun onUnbind() {}

    open fun onPause() {}

    open fun onResume() {}
}
