/*
 * Extension operators for Kotlin Flow. They cover time-based throttling, projecting each value
 * through property references into a single value, Pair or Triple (optionally deduplicated), and
 * launchIn overloads that collect in a CoroutineScope or a Lifecycle. Each Lifecycle overload
 * wraps the flow with flowWithLifecycle and passes it on to the matching scope overload. That
 * overload unpacks Pair or Triple components into separate action arguments.
 */
package com.tg.ad.core.common.ktx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KProperty1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Keeps values equal to data by ==, so every repeat of an equal value passes.
 */
fun <T> Flow<T>.filterIsObject(data: T): Flow<T> = this.filter { it == data }

// Drops values that arrive within [time] ms of the last accepted one.
fun <T> Flow<T>.filterViolent(time: Int = 500): Flow<T> {
    // Declared outside the flow builder, so lastTime is shared by every collection of the returned
    // flow, and one collector's accepted values throttle another's.
    var lastTime: Long? = null
    var collectCount = 0
    var emitCount = 0
    return flow {
        collectCount++
        val flow = this@filterViolent.filter { data ->
            val now = System.currentTimeMillis()
            // A null lastTime counts as 0, so the first value passes. With time 500, values at t,
            // t+300 and t+600 give pass, drop, pass. A gap of exactly 500 ms is dropped because
            // the test is strictly greater.
            if ((now - (lastTime ?: 0L)) > time) {
                emitCount++
                lastTime = now
                true
            } else {
                emitCount++
                false
            }
        }
        flow.collect {
            emit(it)
        }
    }
}

// Same as filterViolent, but the throttle state is guarded by a lock.
fun <T> Flow<T>.filterViolentSafety(time: Int = 500): Flow<T> {
    val lock = Any()
    var lastTime: Long? = null
    val collectCountAtomic = AtomicInteger(0)
    var emitCount = 0
    return flow {
        collectCountAtomic.getAndIncrement()
        val flow = this@filterViolentSafety.filter { data ->
            synchronized(lock) {
                val now = System.currentTimeMillis()
                if ((now - (lastTime ?: 0L)) > time) {
                    emitCount++
                    lastTime = now
                    true
                } else {
                    emitCount++
                    false
                }
            }
        }
        flow.collect {
            emit(it)
        }
    }
}

private fun getNano2Millisecond(nano: Long): Long {
    // Integer division truncates, so 1,999,999 ns gives 1 ms.
    return nano / 1000000
}

fun <R : Any> Flow<R>.launchIn(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED) {
    // The Job is not returned, so collection ends only when lifecycle.coroutineScope is cancelled,
    // which happens when the lifecycle is destroyed.
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope)
}

fun <T, R> Flow<T>.mapChanged(
    transform: suspend (value: T) -> R
): Flow<R> = map(transform).distinctUntilChanged()

fun <T, V1, V2> Flow<T>.mapPair(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>
): Flow<Pair<V1, V2>> = map {
    prop1.get(it) to prop2.get(it)
}

fun <T, V1, V2> Flow<T>.mapPairWithChanged(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>
): Flow<Pair<V1, V2>> = mapPair(prop1, prop2).distinctUntilChanged()

fun <T, V1> Flow<T>.mapSingle(
    prop1: KProperty1<T, V1>
): Flow<V1> = map {
    prop1.get(it)
}

fun <T, V1> Flow<T>.mapSingleWithChanged(
    prop1: KProperty1<T, V1>
): Flow<V1> = mapSingle(prop1).distinctUntilChanged()

fun <T, V1, V2, V3> Flow<T>.mapTriple(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>,
    prop3: KProperty1<T, V3>,
): Flow<Triple<V1, V2, V3>> = map {
    Triple(prop1.get(it), prop2.get(it), prop3.get(it))
}


fun <T, V1, V2, V3> Flow<T>.mapTripleWithChanged(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>,
    prop3: KProperty1<T, V3>,
): Flow<Triple<V1, V2, V3>> = mapTriple(prop1, prop2, prop3).distinctUntilChanged()

fun <V1> Flow<V1>.launchIn(
    scope: CoroutineScope, action: suspend (V1) -> Unit
) {
    // An exception thrown by action ends the whole collection started in scope.
    this.onEach(action).launchIn(scope)
}

fun <V1, V2> Flow<Pair<V1, V2>>.launchIn(
    scope: CoroutineScope, action: suspend (V1, V2) -> Unit
) {
    this.onEach { action(it.first, it.second) }.launchIn(scope)
}

fun <V1, V2, V3> Flow<Triple<V1, V2, V3>>.launchIn(
    scope: CoroutineScope, action: suspend (V1, V2, V3) -> Unit
) {
    this.onEach { action(it.first, it.second, it.third) }.launchIn(scope)
}

fun <V1> Flow<V1>.launchIn(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (V1) -> Unit
) {
    // Collection is gated by the lifecycle first, then each value goes to the single-value scope
    // overload.
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope, action)
}

fun <V1, V2> Flow<Pair<V1, V2>>.launchIn(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (V1, V2) -> Unit
) {
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope, action)
}

fun <V1, V2, V3> Flow<Triple<V1, V2, V3>>.launchIn(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (V1, V2, V3) -> Unit
) {
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope, action)
}
