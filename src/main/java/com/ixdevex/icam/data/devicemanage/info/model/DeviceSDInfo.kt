/*
 * Gives SD capacities divided by 1024, so 2048 gives 2.0; zero or negative values are state codes
 * and are returned unchanged.
 */
package com.ixdevex.icam.data.devicemanage.info.model

data class DeviceSDInfo(
    val totalSize: Int,
    val freeSize: Int
) {

    /**
     * 获取SD卡剩余容量
     */
    fun getSdFreeSizeG(): Float = if (freeSize <= 0) {
        freeSize.toFloat()
    } else {
        freeSize / 1024f
    }

    /**
     * 获取SD卡总容量
     */
    fun getSdTotalSizeG(): Float = if (totalSize <= 0) {
        totalSize.toFloat()
    } else {
        totalSize / 1024f
    }
}
