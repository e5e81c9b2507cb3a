/*
 * Narrows a TimingTasksUiEffect flow to NavTimingDetail effects: each collect runs the source
 * through a NavTimingDetailCollector, skipping other effects.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class NavTimingDetailFlow(private val flow: Flow<TimingTasksUiEffect>) :
    Flow<TimingTasksUiEffect.NavTimingDetail> {

    override suspend fun collect(collector: FlowCollector<TimingTasksUiEffect.NavTimingDetail>) {
        flow.collect(NavTimingDetailCollector(collector))
    }
}
