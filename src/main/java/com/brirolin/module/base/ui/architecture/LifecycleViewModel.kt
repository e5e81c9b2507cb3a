package com.brirolin.module.base.ui.architecture

/**
 * A view model that follows its host's lifecycle: bound once, paused and resumed with the host,
 * unbound when the host goes. Child view models follow their parent.
 */
abstract class LifecycleViewModel {
    private val children = ArrayList<LifecycleViewModel>()
    private var bound = false

    fun bindViewModel(child: LifecycleViewModel) {
        children.add(child)
        if (bound) child.bind()
    }

    fun bind() {
        if (bound) return
        bound = true
        onBind()
        children.toList().forEach { it.bind() }
    }

    fun unbind() {
        if (!bound) return
        children.toList().forEach { it.unbind() }
        bound = false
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
