/*
 * Turns connect status updates into a single outcome for a waiting coroutine. SUCCESS resumes with
 * true, while FAILED or TOKEN_UNAVAILABLE resumes with an IllegalStateException. Other statuses
 * are ignored until a final one arrives.
 */
package com.tg.app.activity.device.settings.sim

import androidx.core.util.Consumer
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.Status
import com.tg.appcommon.android.TGLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SimSwitchConnectConsumer(
    private val continuation: CancellableContinuation<Boolean>,
) : Consumer<ConnectStatus> {
    override fun accept(status: ConnectStatus) {
        TGLog.i("SimSettingsViewModel", "SIM切换连接状态: $status")
        // Updates that arrive after the continuation has resumed or been cancelled are dropped,
        // since resuming twice throws.
        if (continuation.isActive) {
            when (status.status) {
                Status.SUCCESS -> continuation.resume(true)
                Status.FAILED, Status.TOKEN_UNAVAILABLE -> {
                    continuation.resumeWithException(
                        IllegalStateException("SIM切换连接失败: $status")
                    )
                }

                else -> {
                    // 忽略其他状态，等待最终结果
                }
            }
        }
    }
}
