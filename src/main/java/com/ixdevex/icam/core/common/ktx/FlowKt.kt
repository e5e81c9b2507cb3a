/*
 * Extension helpers for Kotlin flows on Android: some tie collection to a Lifecycle, and others
 * reshape or thin out the values a flow emits. The lifecycle helpers launch in
 * lifecycle.coroutineScope and gate collection on minActiveState, which defaults to STARTED, so
 * collection pauses and resumes with the lifecycle and ends when that scope is cancelled. Most
 * helpers are deprecated thin wrappers over map, transform, distinctUntilChanged, onEach and
 * launchIn. The lifecycle-plus-action overloads first apply flowWithLifecycle and then hand off to
 * the matching scope-plus-action overload.
 */
package com.ixdevex.icam.core.common.ktx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.reflect.KProperty1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

/**
 * Each time the lifecycle reaches minActiveState a fresh collection starts, and it is cancelled
 * when the lifecycle drops below that state. Values are discarded, so only upstream side effects
 * such as onEach run, and nothing is returned to stop it early.
 */
fun <T> Flow<T>.collectOnEachStart(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED) {
    lifecycle.coroutineScope.launch {
        lifecycle.repeatOnLifecycle(minActiveState) {
            this@collectOnEachStart.collect()
        }
    }
}

/**
 * Passes only elements equal to value by ==, which means equals(); for example, with value 3 the
 * input 1, 3, 2, 3 emits 3, 3.
 */
fun <T> Flow<T>.filterIsObject(value: T): Flow<T> {
    return this.transform {
        if (it == value) {
            emit(it)
        }
    }
}

/**
 * Integer division truncates, so 2,499,999 ns gives 2 ms.
 */
private fun getNano2Millisecond(nanoTime: Long): Long {
    return nanoTime / 1000000
}

@Deprecated(
    "",
    ReplaceWith(
        "flowWithLifecycle(lifecycle = lifecycle, minActiveState = minActiveState).launchIn(scope = lifecycle.coroutineScope)",
        "androidx.lifecycle.flowWithLifecycle",
        "kotlinx.coroutines.flow.launchIn",
        "androidx.lifecycle.coroutineScope"
    )
)
/**
 * Has the same effect as launchWithLifecycle: upstream is collected only while the lifecycle is at
 * least minActiveState, and the Job from launchIn is not returned.
 */
fun <R> Flow<R>.launchIn(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED) {
    this.flowWithLifecycle(lifecycle, minActiveState = minActiveState).launchIn(lifecycle.coroutineScope)
}

fun <T> Flow<T>.launchWithLifecycle(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED) {
    this.flowWithLifecycle(lifecycle, minActiveState = minActiveState).launchIn(lifecycle.coroutineScope)
}

/** The same, with the flow handed in as an argument. */
@JvmName("launchFlowWithLifecycle")
fun <T> launchWithLifecycle(flow: Flow<T>, lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED) {
    // The JvmName keeps this from clashing on the JVM with the extension above, which compiles to
    // a static method with the same parameter list.
    flow.launchWithLifecycle(lifecycle, minActiveState)
}

/**
 * 限流
 *
 * @param T 类型
 * @param timeout 限流的间隔时间（毫秒），未超过该时间的值将被丢弃
 * @return 结果素材
 */
@Deprecated("")
fun <T> Flow<T>.limiter(timeout: Int = 500): Flow<T> {
    // 计数和时间在所有收集者之间共享
    var collectCount = 0
    // Counts how many collectors have received a value in the current round; like the other
    // counters it is shared by all collectors of the returned flow.
    var emitCount = 0
    // Millisecond stamp of when the last round closed; it starts at 0.
    var lastTime = 0L
    // Decided once when a round opens and reused by every collector until the round closes.
    var isAllowEmit = false
    return flow {
        // This counter rises when a collector starts and falls when it finishes or is cancelled.
        collectCount++
        // 获取限流的上级值
        this@limiter.onCompletion { collectCount-- }.collect {
            // A new round opens only when no collector has emitted in it yet. For example, with
            // one collector and timeout 500, a value 200 ms after the last round closed is
            // dropped, while one 600 ms after it passes.
            if (emitCount == 0) {
                val diffTime = getNano2Millisecond(System.nanoTime()) - lastTime
                isAllowEmit = diffTime >= timeout
            }
            if (isAllowEmit) {
                // 向下级回传
                emit(it)
                // The round closes once the emit count reaches the number of active collectors.
                // With two collectors, the gate stays open after the first collector emits, and
                // the clock restarts only after the second one also emits.
                emitCount++
                if (emitCount >= collectCount) {
                    emitCount = 0
                    lastTime = getNano2Millisecond(System.nanoTime())
                }
            }
        }
    }
}

@Deprecated(
    "",
    ReplaceWith(
        "map { transform(it) }.distinctUntilChanged()",
        "kotlinx.coroutines.flow.map",
        "kotlinx.coroutines.flow.distinctUntilChanged"
    )
)
/**
 * Drops consecutive equal results; for example, transform it / 2 on 1, 2, 3 gives 0, 1, 1 and
 * emits 0, 1.
 */
fun <T, R> Flow<T>.mapChanged(transform: suspend (T) -> R): Flow<R> {
    return this.map {
        transform(it)
    }.distinctUntilChanged()
}

@Deprecated("", ReplaceWith("map { Pair(prop1(it), prop2(it)) }", "kotlinx.coroutines.flow.map"))
fun <T, V1, V2> Flow<T>.mapPair(prop1: (T) -> V1, prop2: (T) -> V2): Flow<Pair<V1, V2>> {
    // Emits one Pair per input, evaluating prop1 before prop2, just as map would.
    return this.transform {
        emit(Pair(prop1(it), prop2(it)))
    }
}

@Deprecated("", ReplaceWith("mapPair(prop1 = prop1, prop2 = prop2).distinctUntilChanged()", "kotlinx.coroutines.flow.distinctUntilChanged"))
fun <T, V1, V2> Flow<T>.mapPairWithChanged(prop1: (T) -> V1, prop2: (T) -> V2): Flow<Pair<V1, V2>> {
    // Pair compares both components with equals, so a value passes when either component differs
    // from the previous one.
    return mapPair(prop1 = prop1, prop2 = prop2).distinctUntilChanged()
}

@Deprecated("", ReplaceWith("map { prop1(it) }", "kotlinx.coroutines.flow.map"))
fun <T, V1> Flow<T>.mapSingle(prop1: (T) -> V1): Flow<V1> {
    return this.transform {
        emit(prop1(it))
    }
}

@Deprecated("", ReplaceWith("mapSingle(prop1 = prop1).distinctUntilChanged()", "kotlinx.coroutines.flow.distinctUntilChanged"))
fun <T, V1> Flow<T>.mapSingleWithChanged(prop1: (T) -> V1): Flow<V1> {
    return mapSingle(prop1 = prop1).distinctUntilChanged()
}

@Deprecated("", ReplaceWith("map { Triple(prop1(it), prop2(it), prop3(it)) }", "kotlinx.coroutines.flow.map"))
fun <T, V1, V2, V3> Flow<T>.mapTriple(prop1: (T) -> V1, prop2: (T) -> V2, prop3: (T) -> V3): Flow<Triple<V1, V2, V3>> {
    return this.transform {
        emit(Triple(prop1(it), prop2(it), prop3(it)))
    }
}

@Deprecated("", ReplaceWith("mapTriple(prop1 = prop1, prop2 = prop2, prop3 = prop3).distinctUntilChanged()", "kotlinx.coroutines.flow.distinctUntilChanged"))
fun <T, V1, V2, V3> Flow<T>.mapTripleWithChanged(
    prop1: (T) -> V1,
    prop2: (T) -> V2,
    prop3: (T) -> V3
): Flow<Triple<V1, V2, V3>> {
    return mapTriple(prop1 = prop1, prop2 = prop2, prop3 = prop3).distinctUntilChanged()
}

@Deprecated("", ReplaceWith("onEach(action = action).launchIn(scope = scope)", "kotlinx.coroutines.flow.onEach", "kotlinx.coroutines.flow.launchIn"))
fun <V1> Flow<V1>.launchIn(scope: CoroutineScope, action: suspend (V1) -> Unit) {
    // The Job from launchIn is not returned, so collection stops only when scope is cancelled or
    // the flow completes.
    this.onEach {
        action(it)
    }.launchIn(scope)
}

@Deprecated("", ReplaceWith("onEach { action(it.first, it.second) }.launchIn(scope = scope)", "kotlinx.coroutines.flow.onEach", "kotlinx.coroutines.flow.launchIn"))
fun <V1, V2> Flow<Pair<V1, V2>>.launchIn(scope: CoroutineScope, action: suspend (V1, V2) -> Unit) {
    // Unpacks each Pair into the two action arguments.
    this.onEach {
        action(it.first, it.second)
    }.launchIn(scope)
}

@Deprecated("", ReplaceWith("onEach { action(it.first, it.second, it.third) }.launchIn(scope = scope)", "kotlinx.coroutines.flow.onEach", "kotlinx.coroutines.flow.launchIn"))
fun <V1, V2, V3> Flow<Triple<V1, V2, V3>>.launchIn(scope: CoroutineScope, action: suspend (V1, V2, V3) -> Unit) {
    this.onEach {
        action(it.first, it.second, it.third)
    }.launchIn(scope)
}

@Deprecated("", ReplaceWith("onEach { action(it.first, it.second, it.third) }.launchIn(scope = scope)", "kotlinx.coroutines.flow.onEach", "kotlinx.coroutines.flow.launchIn"))
fun <V1> Flow<V1>.launchIn(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED, action: suspend (V1) -> Unit) {
    // After flowWithLifecycle the receiver is still Flow<V1>, so this call resolves to the
    // one-argument scope overload above; the Pair and Triple versions below reach their matching
    // overloads the same way.
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope, action)
}

@Deprecated("", ReplaceWith("onEach { action(it.first, it.second, it.third) }.launchIn(scope = scope)", "kotlinx.coroutines.flow.onEach", "kotlinx.coroutines.flow.launchIn"))
fun <V1, V2> Flow<Pair<V1, V2>>.launchIn(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED, action: suspend (V1, V2) -> Unit) {
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope, action)
}

@Deprecated("", ReplaceWith("onEach { action(it.first, it.second, it.third) }.launchIn(scope = scope)", "kotlinx.coroutines.flow.onEach", "kotlinx.coroutines.flow.launchIn"))
fun <V1, V2, V3> Flow<Triple<V1, V2, V3>>.launchIn(lifecycle: Lifecycle, minActiveState: Lifecycle.State = Lifecycle.State.STARTED, action: suspend (V1, V2, V3) -> Unit) {
    this.flowWithLifecycle(lifecycle, minActiveState).launchIn(lifecycle.coroutineScope, action)
}
