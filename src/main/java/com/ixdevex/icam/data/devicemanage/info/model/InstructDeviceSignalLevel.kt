/*
 * Raw signal reply fields, mapped one-to-one to DeviceSignalLevel.
 */
package com.ixdevex.icam.data.devicemanage.info.model

data class InstructDeviceSignalLevel(
    /**
     * 网络类型，1：有线，2： 无线
     */
    val activeNetWork : Int,

    /**
     * 信号强度，0~100
     */
    val signalLevel : Int
)
