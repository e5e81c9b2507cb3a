/*
 * Filters TimingTasksUiEffect values, forwarding only Toast effects to the wrapped collector and
 * dropping all other effects.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import kotlinx.coroutines.flow.FlowCollector

internal class ToastCollector(private val collector: FlowCollector<TimingTasksUiEffect.Toast>) :
    FlowCollector<TimingTasksUiEffect> {
    override suspend fun emit(value: TimingTasksUiEffect) {
        if (value is TimingTasksUiEffect.Toast) collector.emit(value)
    }
}
