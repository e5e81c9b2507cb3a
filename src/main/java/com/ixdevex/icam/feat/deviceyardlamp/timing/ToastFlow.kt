/*
 * Narrows a TimingTasksUiEffect flow to Toast effects: each collect runs the source through a
 * ToastCollector, skipping other effects.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ToastFlow(private val flow: Flow<TimingTasksUiEffect>) : Flow<TimingTasksUiEffect.Toast> {

    override suspend fun collect(collector: FlowCollector<TimingTasksUiEffect.Toast>) {
        flow.collect(ToastCollector(collector))
    }
}
