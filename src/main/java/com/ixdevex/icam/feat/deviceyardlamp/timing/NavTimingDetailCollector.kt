/*
 * Filters TimingTasksUiEffect values, forwarding only NavTimingDetail effects to the wrapped
 * collector and dropping every other effect.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import kotlinx.coroutines.flow.FlowCollector

internal class NavTimingDetailCollector(private val collector: FlowCollector<TimingTasksUiEffect.NavTimingDetail>) :
    FlowCollector<TimingTasksUiEffect> {
    override suspend fun emit(value: TimingTasksUiEffect) {
        if (value is TimingTasksUiEffect.NavTimingDetail) collector.emit(value)
    }
}
