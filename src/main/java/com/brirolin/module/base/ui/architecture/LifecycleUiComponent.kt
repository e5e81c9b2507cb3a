package com.brirolin.module.base.ui.architecture

import android.app.Activity

/**
 * A piece of a screen's UI that follows the screen: bound once, told when the screen becomes
 * visible or hidden, unbound when it goes. Child components follow their parent.
 */
abstract class LifecycleUiComponent(private val hostActivity: Activity) {
    private val children = ArrayList<LifecycleUiComponent>()
    private var bound = false

    fun bindUiComponent(child: LifecycleUiComponent) {
        children.add(child)
        if (bound) child.bind()
    }

    fun bind() {
        if (bound) return
        bound = true
        onComponentBind()
        children.toList().forEach { it.bind() }
    }

    fun unbind() {
        if (!bound) return
        children.toList().forEach { it.unbind() }
        bound = false
        onComponentUnbind()
    }

    fun visible() {
        onComponentVisible()
        children.toList().forEach { it.visible() }
    }

    fun hidden() {
        onComponentHidden()
        children.toList().forEach { it.hidden() }
    }

    open fun onComponentBind() {}

    open fun onComponentUnbind() {}

    open fun onComponentVisible() {}

    open fun onComponentHidden() {}
}
