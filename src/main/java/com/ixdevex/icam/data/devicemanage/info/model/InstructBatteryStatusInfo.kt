package com.ixdevex.icam.data.devicemanage.info.model

/**
 * Raw device fields; power becomes electricQuantity in BatteryStatusInfo.
 */
data class InstructBatteryStatusInfo(
    /**
     * 1 使用充电电池, 2 使用干电池
     */
    val mode: Int,
    /**
     * 剩余的电量, -1无效
     * (充电电池=剩余的电量: 只能读取mV, 干电池=剩余的电量百分比0～100)
     */
    val power: Int,
    /**
     * 低电量阈值, -1无效
     * (充电电池=低电量阈值: 只能读取mV, 干电池=低电量阈值百分比0～100)
     */
    val low: Int
)
