/*
 * Resumes the suspended switch command with the device's response. The isActive check skips a
 * cancelled or already resumed continuation, since resuming twice throws.
 */
package com.tg.app.activity.device.settings.sim

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** SIM 切卡指令回调 */
internal class SimSwitchResultConsumer(
    private val continuation: CancellableContinuation<Resp<ByteArray>>
) : Consumer<Resp<ByteArray>> {
    override fun accept(t: Resp<ByteArray>) {
        TGLog.i("SimSettingsViewModel", "SIM切卡指令结果: $t")
        if (continuation.isActive) continuation.resume(t)
    }
}
