/*
 * Sorts the signal level into a strength: 66 hits the strong branch first, so medium covers
 * 33..65, and anything else, including negatives or values above 100, is weak.
 */
package com.ixdevex.icam.data.devicemanage.info.model

data class DeviceSignalLevel(
    /**
     * 网络类型，1：有线，2： 无线
     */
    val activeNetWork: Int,

    /**
     * 信号强度，0~100
     */
    val signalLevel: Int
) {

    /**
     * 66~100 强、33~65 一般、其余 弱
     */
    fun getSignalStrength(): SignalStrength = when (signalLevel) {
        in 66..100 -> SignalStrength.STRONG
        in 33..66 -> SignalStrength.MEDIUM
        else -> SignalStrength.WEAK
    }
}
