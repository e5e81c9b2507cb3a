/*
 * Lets callback-based callers use the suspend repository: each call launches a coroutine in the
 * injected IO application scope and gives the repository's Result to the callback.
 */
package com.ixdevex.icam.data.devicerecording.video

import com.ixdevex.icam.core.common.di.IOAppScope
import com.ixdevex.icam.data.common.model.device.YearDay
import com.ixdevex.icam.data.common.result.ResultCallback
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SDVideoRepositoryBridge @Inject constructor(
    @param:IOAppScope private val scope: CoroutineScope,
    private val sdVideoRepository: SDVideoRepository
) {

    /**
     * The returned Job lets the caller cancel; if cancelled before the fetch ends, the callback
     * may never run.
     */
    fun getSDVideoRecorded(
        uuid: String,
        isApLocal: Boolean,
        resultCallback: ResultCallback<List<YearDay>>
    ): Job = scope.launch {
        resultCallback.onResult(sdVideoRepository.getSDVideoRecorded(uuid, isApLocal))
    }
}
