/*
 * Holds raw SD capacities as unsigned ints, but the companion's total-size codes are signed, so a
 * code like -1 arrives as 4294967295 and only matches after toInt(), as toExternal does.
 */
package com.ixdevex.icam.data.devicemanage.info.model

data class InstructDeviceSDInfo(
    /** SD卡总容量 */
    val totalSize: UInt,
    /** SD卡剩余容量 */
    val freeSize: UInt
) {

    companion object {

        /**
         * SD卡状态异常
         */
        const val TOTAL_STATE_ERROR = -1

        /**
         * SD卡读取中
         */
        const val TOTAL_STATE_READ = -2

        /**
         * SD卡格式化中
         */
        const val TOTAL_STATE_FORMATTING = -3

        /**
         * SD卡初始化中
         */
        const val TOTAL_STATE_INITIALIZING = -4

        /**
         * 当不插入SD卡时, 设备仍然有数据返回。数据长度为25字节。传输数据为0x00。
         */
        const val TOTAL_STATE_NOT_SD = 0
    }
}
