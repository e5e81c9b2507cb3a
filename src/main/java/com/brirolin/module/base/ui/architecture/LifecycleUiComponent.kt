package com.brirolin.module.base.ui.architecture

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A piece of a screen's UI that follows the screen: bound once, told when the screen becomes
 * visible or hidden, unbound when it goes. Child components follow their parent.
 */
abstract class LifecycleUiComponent(private val hostActivity: Activity) : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    /** Started while bound, so the LiveData observed with this owner delivers; destroyed once unbound. */
    override val lifecycle: Lifecycle get() = registry

    val context: Context get() = hostActivity

    private val children = ArrayList<LifecycleUiComponent>()
    private var bound = false

    fun bindUiComponent(child: LifecycleUiComponent) {
        children.add(child)
        if (bound) child.bind()
    }

    fun bind() {
        if (bound) return
        bound = true
        registry.currentState = Lifecycle.State.STARTED
        onComponentBind()
        children.toList().forEach { it.bind() }
    }

    fun unbind() {
        if (!bound) return
        children.toList().forEach { it.unbind() }
        bound = false
        registry.currentState = Lifecycle.State.DESTROYED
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
