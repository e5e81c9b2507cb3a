/*
 * Lets Java code start three suspend WaterRepository calls and get the result through a callback.
 * Each method launches a coroutine in the injected IO-qualified scope, waits for the repository's
 * Result and then switches to the main dispatcher to pass it to the Consumer. The returned Job
 * lets the caller cancel. If it is cancelled before the switch to Main, the callback never runs.
 */
package com.ixdevex.icam.data.deviceconfig.water.source

import androidx.core.util.Consumer
import com.ixdevex.icam.core.common.di.IOAppScope
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.water.model.WaterData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Exposes the suspend [WaterRepository] calls to Java callers; each result is
 * delivered to the callback on the main thread.
 */
class WaterRepositoryJavaBridge @Inject constructor(
    @param:IOAppScope private val scope: CoroutineScope,
    private val waterRepository: WaterRepository,
) {

    fun getWaterLevelMonitoring(
        uuid: String,
        callback: Consumer<Result<Boolean>>,
    ): Job = scope.launch {
        // The repository call runs on the scope's dispatcher. Only the callback hop moves to Main,
        // so a failed Result is delivered the same way as a success.
        val result = waterRepository.getWaterLevelMonitoring(uuid)
        withContext(Dispatchers.Main) { callback.accept(result) }
    }

    fun getWaterLevelStatus(
        uuid: String,
        callback: Consumer<Result<WaterData>>,
    ): Job = scope.launch {
        val result = waterRepository.getWaterLevelStatus(uuid)
        withContext(Dispatchers.Main) { callback.accept(result) }
    }

    fun setWaterLevelMonitoring(
        uuid: String,
        opened: Boolean,
        callback: Consumer<Result<*>>,
    ): Job = scope.launch {
        // The value of opened goes to the repository unchanged.
        val result = waterRepository.setWaterLevelMonitoring(uuid, opened)
        withContext(Dispatchers.Main) { callback.accept(result) }
    }
}
