package com.tg.app.activity.device.settings.sim

import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimConfig
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.tg.appcommon.android.TGLog
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 发送 SIM 切卡指令（0x9052），并等待设备回调。
 *
 * deviceFacade.instruct 在类实现内部获取。
 *
 * @param config 目标 SIM 配置（DeviceSimConfig）
 * @param uuid   设备 UUID
 * @param deviceFacade 设备 facade
 */
internal class SimSwitchCommand(
    private val config: DeviceSimConfig,
    private val uuid: String,
    private val targetStatus: Int,
    private val deviceFacade: DeviceFacade
) {
    /**
     * 发出指令并挂起，直到收到设备回调。
     * 注意：收到回调后进行成功检查，失败则抛异常。
     */
    suspend operator fun invoke() {
        val result = suspendCancellableCoroutine<Resp<ByteArray>> { continuation ->
            val data = config.toByteArray()
            // 0x9052 is the same code passed to create below; the hex form is only used in
            // the log.
            val cmdHex = String.format("0x%04X", TciCmd.TCI_CMD_SET_APP_SIM_SWITCH_ID_STATUS)
            TGLog.i(
                "SimSettingsViewModel",
                "发送SIM切卡指令: uuid=$uuid, cmd=$cmdHex, " +
                    "targetStatus=$targetStatus(${if (targetStatus == 2) "内置卡" else "外置卡"}), " +
                    "dataSize=${data.size}, " +
                    "dataHex=${data.joinToString(
                        " "
                    ) { b -> String.format("%02X", b.toInt() and 0xFF) }}"
            )
            // The coroutine stays suspended until the consumer receives a reply, for up to the
            // 30000 ms timeout.
            deviceFacade.instruct.create(TciCmd.TCI_CMD_SET_APP_SIM_SWITCH_ID_STATUS)
                .data(data)
                .timeout(30000L)
                .send(SimSwitchResultConsumer(continuation))
        }
        // A reply with success false is turned into an IllegalStateException thrown to the caller.
        if (!result.success) {
            error("SIM切卡指令失败: $result")
        }
    }
}
