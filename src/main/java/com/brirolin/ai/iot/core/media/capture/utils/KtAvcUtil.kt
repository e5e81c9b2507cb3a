package com.brirolin.ai.iot.core.media.capture.utils

/**
 * Returns a label rather than throwing for null, empty or unrecognised input.
 */
fun ByteArray?.h264FrameType(): String {
    if (this == null || this.isEmpty()) return "Not a valid H264 frame"

    // 查找 NAL 单元起始码的位置
    val startIndex = this.indexOfFirst { it.toInt() and 0xFF == 1 }
    // -1 means no 0x01 byte was found, and index 0 has no zero bytes before it, so both are
    // rejected.
    if (startIndex <= 0 || startIndex + 1 >= size) return "Not a valid NAL start code"

    // 获取 NAL 单元类型
    val nalType = this[startIndex + 1].toInt() and 0x1F

    // The low 5 bits of the header byte give the type, e.g. 0x67 and 0x1F is 7 (SPS).
    return when (nalType) {
        1 -> "P or B"
        5 -> "I"
        7 -> "SPS"
        8 -> "PPS"
        else -> "Unknown ($nalType)"
    }
}

fun ByteArray?.isH264SPSFrame(): Boolean {
    if (this == null || this.isEmpty()) return false

    // 查找 NAL 单元起始码的位置
    val startIndex = this.indexOfFirst { it.toInt() and 0xFF == 1 }  // 查找 0x00 0x00 0x00 0x01 的起始码
    if (startIndex <= 0 || startIndex + 1 >= size) return false

    // 获取 NAL 单元类型
    val nalType = this[startIndex + 1].toInt() and 0x1F  // 提取 NAL 单元类型

    // 判断 NAL 类型是否为 7（SPS）
    return nalType == 7
}

fun ByteArray?.isH264IFrame(): Boolean {
    if (this == null || this.isEmpty()) return false

    // 查找 NAL 单元起始码的位置
    val startIndex = this.indexOfFirst { it.toInt() and 0xFF == 1 }  // 查找 0x00 0x00 0x00 0x01 的起始码
    if (startIndex <= 0 || startIndex + 1 >= size) return false

    // 获取 NAL 单元类型
    val nalType = this[startIndex + 1].toInt() and 0x1F  // 提取 NAL 单元类型

    // 判断 NAL 类型是否为 5（IDR 帧）
    return nalType == 5
}

// 判断是否为 H264 I 帧
fun ByteArray.isIFrame(): Boolean {
    // Unlike the functions above, this only matches a 4-byte start code at offset 0.
    return size >= 5 &&
            this[0].toInt() == 0x00 &&
            this[1].toInt() == 0x00 &&
            this[2].toInt() == 0x00 &&
            this[3].toInt() == 0x01 && // 起始码 00 00 00 01
            (this[4].toInt() and 0x1F) == 5 // I 帧的 NAL 类型是 5
}
