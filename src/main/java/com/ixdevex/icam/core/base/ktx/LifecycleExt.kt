package com.ixdevex.icam.core.base.ktx

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle

/**
 * Property and two-argument forms of the helpers in LifecycleKt.kt: `viewLifecycle`,
 * `addLifecycleObserver(activity, observer)` and `addViewLifecycleObserver(fragment, observer)`.
 */
@get:JvmName("viewLifecycleProperty")
val Fragment.viewLifecycle: Lifecycle
    get() = getViewLifecycle()

@JvmName("addLifecycleObserverTo")
fun addLifecycleObserver(activity: AppCompatActivity, observer: DefaultLifecycleObserver) =
    activity.addLifecycleObserver(observer)

@JvmName("addViewLifecycleObserverTo")
fun addViewLifecycleObserver(fragment: Fragment, observer: DefaultLifecycleObserver) =
    fragment.addViewLifecycleObserver(observer)
