/*
 * Formats a byte as two uppercase hex digits, so -1 becomes FF.
 */
package com.tg.app.activity.device.settings.sim

/**
 * 将单个字节格式化为两位16进制字符串
 */
object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence =
        String.format("%02X", b.toInt() and 0xFF)
}
