/*
 * Extension functions that reduce each value a Flow emits to one, two or three chosen values, read
 * through property getters or lambdas, with or without dropping repeats. Further extensions pass
 * the parts of a Pair or Triple to an action as separate arguments, and one collects a flow tied
 * to a Lifecycle. Each deprecated form carries a ReplaceWith expression that the IDE can put in
 * place of a call.
 */
package com.ixdevex.icam.core.common.ktx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlin.reflect.KProperty1

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "map { prop1.get(it) }",
        imports = ["kotlinx.coroutines.flow.map"],
    )
)
/**
 * Calls the property's getter once for each element; the downstream receives the getter results,
 * not the original elements.
 */
fun <T, V1> Flow<T>.map(prop1: KProperty1<T, V1>): Flow<V1> {
    return map { prop1.get(it) }
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "map(prop1 = prop1).distinctUntilChanged()",
        imports = ["kotlinx.coroutines.flow.distinctUntilChanged"],
    )
)
/**
 * An element is dropped only when it equals the value just before it, so 1, 1, 2, 1 becomes 1, 2,
 * 1.
 */
fun <T, V1> Flow<T>.distinctUntilChanged(prop1: KProperty1<T, V1>): Flow<V1> {
    return map(prop1).distinctUntilChanged()
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "map { Pair(prop1.get(it), prop2.get(it)) }",
        imports = ["kotlinx.coroutines.flow.map"],
    )
)
fun <T, V1, V2> Flow<T>.map(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>
): Flow<Pair<V1, V2>> {
    // Both getters are read from the same element, so the two values in each Pair always come from
    // one emission.
    return map { Pair(prop1.get(it), prop2.get(it)) }
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "onEach { action(it.first, it.second) }",
        imports = ["kotlinx.coroutines.flow.onEach"],
    )
)
/**
 * The suspend action runs for each Pair before that Pair moves downstream, and the Pair itself
 * passes on unchanged.
 */
fun <V1, V2> Flow<Pair<V1, V2>>.onEach(action: suspend (V1, V2) -> Unit): Flow<Pair<V1, V2>> {
    return onEach { action(it.first, it.second) }
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "map(prop1 = prop1, prop2 = prop2).distinctUntilChanged()",
        imports = ["kotlinx.coroutines.flow.distinctUntilChanged"],
    )
)
fun <T, V1, V2> Flow<T>.distinctUntilChanged(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>
): Flow<Pair<V1, V2>> {
    // Pairs are compared with equals, so an emission passes when either part changes: (1, a), (1,
    // a), (2, a) yields the first and third.
    return map(prop1, prop2).distinctUntilChanged()
}

/** The forms above for callers that select the values with lambdas instead of properties. */
fun <T, V1> Flow<T>.distinctUntilChanged(prop1: (T) -> V1): Flow<V1> {
    return map { prop1(it) }.distinctUntilChanged()
}

fun <T, V1, V2> Flow<T>.distinctUntilChanged(prop1: (T) -> V1, prop2: (T) -> V2): Flow<Pair<V1, V2>> {
    // Each lambda runs once per element before the comparison.
    return map { Pair(prop1(it), prop2(it)) }.distinctUntilChanged()
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "map { Triple(prop1.get(it), prop2.get(it), prop3.get(it)) }",
        imports = ["kotlinx.coroutines.flow.map"],
    )
)
fun <T, V1, V2, V3> Flow<T>.map(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>,
    prop3: KProperty1<T, V3>,
): Flow<Triple<V1, V2, V3>> {
    // All three getters read the same element, and the Triple is built in the order prop1, prop2,
    // prop3.
    return map { Triple(prop1.get(it), prop2.get(it), prop3.get(it)) }
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "onEach { action(it.first, it.second, it.third) }",
        imports = ["kotlinx.coroutines.flow.onEach"],
    )
)
fun <V1, V2, V3> Flow<Triple<V1, V2, V3>>.onEach(action: suspend (V1, V2, V3) -> Unit): Flow<Triple<V1, V2, V3>> {
    return onEach { action(it.first, it.second, it.third) }
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "map(prop1 = prop1, prop2 = prop2, prop3 = prop3).distinctUntilChanged()",
        imports = ["kotlinx.coroutines.flow.distinctUntilChanged"],
    )
)
fun <T, V1, V2, V3> Flow<T>.distinctUntilChanged(
    prop1: KProperty1<T, V1>,
    prop2: KProperty1<T, V2>,
    prop3: KProperty1<T, V3>,
): Flow<Triple<V1, V2, V3>> {
    // A Triple passes when any of its three parts differs from the previous Triple.
    return map(prop1, prop2, prop3).distinctUntilChanged()
}

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        "flowWithLifecycle(lifecycle = lifecycle, minActiveState = minActiveState).launchIn(scope = lifecycle.coroutineScope)",
        imports = ["androidx.lifecycle.flowWithLifecycle", "kotlinx.coroutines.flow.launchIn", "androidx.lifecycle.coroutineScope"],
    )
)
fun <T> Flow<T>.launchInLifecycle(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED
) {
    // Collects the upstream only while the lifecycle is at least minActiveState, and starts
    // collecting again when it returns to that state. The job runs in the lifecycle's coroutine
    // scope and is not returned, so it stops only when that scope is cancelled.
    flowWithLifecycle(
        lifecycle = lifecycle,
        minActiveState = minActiveState
    ).launchIn(scope = lifecycle.coroutineScope)
}

/** The same, with the flow handed in as an argument. */
@JvmName("launchFlowInLifecycle")
fun <T> launchInLifecycle(
    flow: Flow<T>,
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED
) = flow.launchInLifecycle(lifecycle, minActiveState)
