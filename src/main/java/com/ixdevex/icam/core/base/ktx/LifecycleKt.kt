/*
 * Extension helpers for exact lifecycle state checks, coroutine launching, observer registration
 * and version-aware Parcelable reads. Each launch helper returns the Job from the owner's scope,
 * so the coroutine is cancelled when that Activity, Fragment, Fragment view or ViewModel scope
 * ends.
 */
package com.ixdevex.icam.core.base.ktx

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Activity/Fragment 生命周期相关常用扩展（核心层统一入口）。
 */

fun Lifecycle.State.isCreated(): Boolean = this == Lifecycle.State.CREATED
/**
 * These compare for exact equality rather than isAtLeast, so a RESUMED state gives false from
 * isStarted and isCreated.
 */
fun Lifecycle.State.isStarted(): Boolean = this == Lifecycle.State.STARTED
fun Lifecycle.State.isResumed(): Boolean = this == Lifecycle.State.RESUMED
fun Lifecycle.State.isInitialize(): Boolean = this == Lifecycle.State.INITIALIZED
fun Lifecycle.State.isDestroyed(): Boolean = this == Lifecycle.State.DESTROYED

fun Activity.isExiting(): Boolean = isFinishing || isDestroyed
/**
 * A null activity counts as exiting, and the short-circuit keeps isFinishing from being read on
 * null.
 */
fun Activity?.isExitingOrNullTrue(): Boolean = this == null || isFinishing || isDestroyed
/**
 * A fragment with no attached activity therefore reports true.
 */
fun Fragment.isActivityExiting(): Boolean = activity.isExitingOrNullTrue()

fun AppCompatActivity.lifecycleScopeLaunch(
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch { block() }

fun Fragment.lifecycleScopeLaunch(
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch { block() }

/**
 * viewLifecycleOwner throws when the fragment has no view, so these view helpers belong between
 * onCreateView and onDestroyView.
 */
fun Fragment.getViewLifecycle(): Lifecycle = viewLifecycleOwner.lifecycle
fun Fragment.getViewLifecycleScope(): LifecycleCoroutineScope = viewLifecycleOwner.lifecycleScope

fun Fragment.viewLifecycleScopeLaunch(block: suspend CoroutineScope.() -> Unit): Job =
    getViewLifecycleScope().launch { block() }

fun AppCompatActivity.launchRepeatOnLifecycle(
    state: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch {
    // With STARTED, block starts at onStart, is cancelled at onStop and starts again fresh at the
    // next onStart, until the scope is destroyed.
    repeatOnLifecycle(state) { block() }
}

fun Fragment.launchRepeatOnLifecycle(
    state: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch {
    repeatOnLifecycle(state) { block() }
}

fun Fragment.launchRepeatOnViewLifecycle(
    state: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
): Job = getViewLifecycleScope().launch {
    // Bound to the view lifecycle, so collection ends at onDestroyView instead of continuing on
    // the fragment lifecycle as in the variant above.
    repeatOnLifecycle(state) { block() }
}

fun ViewModel.viewModelScopeLaunch(
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch { block() }

fun AppCompatActivity.addLifecycleObserver(observer: DefaultLifecycleObserver) {
    lifecycle.addObserver(observer)
}

fun Fragment.addLifecycleObserver(observer: DefaultLifecycleObserver) {
    lifecycle.addObserver(observer)
}

fun Fragment.addViewLifecycleObserver(observer: DefaultLifecycleObserver) {
    getViewLifecycle().addObserver(observer)
}

inline fun <reified T : Parcelable>  Intent.getParcelableExtraCompat(key: String): T? {
    // From API 33 the typed overload passes T's class; older versions use the untyped call with T
    // inferred, and both return null for a missing key.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra(key)
    }
}

inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }
}
