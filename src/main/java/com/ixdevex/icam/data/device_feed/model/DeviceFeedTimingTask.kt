package com.ixdevex.icam.data.device_feed.model

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * state and repeat fit in 0..255, and serving fits in 0..65535.
 */
data class DeviceFeedTimingTask(
    val clockTime: DeviceClockTime,
    val state: UByte,
    val repeat: UByte,
    val serving: UShort
)

/**
 * 将 FeedTiming 序列化为字节数组（小端字节序）
 *
 * # 二进制布局
 *
 * FeedTiming 二进制结构：
 * ```
 * offset 0-3:   Int32  size    (4 字节，表示 task 数组长度)
 * offset 4-11:  task[0]        (8 字节，第一个任务结构)
 * offset 12-19: task[1]        (8 字节，第二个任务结构)
 * ...
 * ```
 *
 * ## 注意
 * - size 字段固定占用 4 字节
 * - tasks 占用 size * 8 字节
 */
fun DeviceFeedTiming.toByteArray(): ByteArray {
    // Callers must keep data at exactly size tasks. With more, put throws BufferOverflowException;
    // with fewer, the tail stays zero-filled. For example, size 2 gives 2*8+4 = 20 bytes.
    val buffer = ByteBuffer.allocate(
        size * 8 + 4
    ).order(ByteOrder.LITTLE_ENDIAN)
    buffer.putInt(size)
    buffer.put(data.toByteArray())
    return buffer.array()
}

/**
 * 从字节数组反序列化为 FeedTiming（小端字节序）
 *
 * 先读取 4 字节的 size，再按 size * 8 字节解析任务列表。
 * 如果剩余数据不足，将抛出 BufferUnderflowException
 */
fun ByteArray.toDeviceFeedTiming(): DeviceFeedTiming {
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    val size = buffer.getInt()
    // Checking against remaining()/8 rather than size*8 keeps a huge size from overflowing Int.
    // With 16 bytes left, size may be at most 2. A negative size is rejected too.
    if (size < 0 || size > buffer.remaining() / 8) {
        throw BufferUnderflowException()
    }
    val tasks =
        ByteArray(size * 8).apply { buffer.get(this) }.toDeviceFeedTimingTaskList()
    return DeviceFeedTiming(size, tasks)
}

/**
 * 将 Time 结构序列化为字节数组（小端字节序）
 *
 * # 二进制布局
 *
 * Time 二进制结构（4 字节）：
 * ```
 * offset 0: UInt8 hour
 * offset 1: UInt8 minute
 * offset 2: UInt8 second
 * offset 3: UInt8 reserved
 * ```
 */
fun DeviceClockTime.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put(hour.toByte())
    buffer.put(minute.toByte())
    buffer.put(second.toByte())
    buffer.put(reserved.toByte())
    return buffer.array()
}

/**
 * 从字节数组反序列化为 Time 结构（小端字节序）
 *
 * ⚠️ 警告：缺少边界检查
 *
 * 如果 this.size < 4，将在 buffer.get() 处抛出 BufferUnderflowException
 */
fun ByteArray.toClockTime(): DeviceClockTime {
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    return DeviceClockTime(
        hour = buffer.get().toUByte(),
        minute = buffer.get().toUByte(),
        second = buffer.get().toUByte(),
        reserved = buffer.get().toUByte()
    )
}

/**
 * 将 FeedTimingTask 序列化为字节数组（小端字节序）
 *
 * 布局（8 字节）：4 字节时间、1 字节 state、1 字节 repeat、2 字节 serving
 */
fun DeviceFeedTimingTask.toByteArray(): ByteArray {
    val buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put(clockTime.toByteArray())
    buffer.put(state.toByte())
    buffer.put(repeat.toByte())
    // Only the low 16 bits of serving are written, in little-endian order.
    buffer.putShort(serving.toShort())
    return buffer.array()
}

/**
 * 从字节数组反序列化为 FeedTimingTask（小端字节序）
 *
 * ⚠️ 警告：缺少边界检查
 *
 * 如果 this.size < 8，将抛出 BufferUnderflowException
 */
fun ByteArray.toDeviceFeedTimingTask(): DeviceFeedTimingTask {
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    // Time takes the first 4 bytes, so reading it first leaves the buffer at offset 4 for state.
    val clockTime = ByteArray(4).apply { buffer.get(this) }.toClockTime()
    return DeviceFeedTimingTask(
        clockTime = clockTime,
        state = buffer.get().toUByte(),
        repeat = buffer.get().toUByte(),
        serving = buffer.getShort().toUShort()
    )
}

/**
 * 将 FeedTimingTask 列表序列化为字节数组
 *
 * # 使用场景
 *
 * 用于构建 FeedTiming 中任务数组的二进制表示
 */
fun List<DeviceFeedTimingTask>.toByteArray(): ByteArray {
    // Each task encodes to exactly 8 bytes, so size*8 fills the buffer with no slack.
    val buffer = ByteBuffer.allocate(size * 8).order(ByteOrder.LITTLE_ENDIAN)
    for (task in this) {
        buffer.put(task.toByteArray())
    }
    return buffer.array()
}

/**
 * 每 8 字节解析一个任务，末尾不足 8 字节的数据被忽略
 */
fun ByteArray.toDeviceFeedTimingTaskList(): MutableList<DeviceFeedTimingTask> {
    val tasks = mutableListOf<DeviceFeedTimingTask>()
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)

    // An empty array gives an empty list.
    while (buffer.remaining() >= 8) {
        val taskData = ByteArray(8).apply { buffer.get(this) }
        tasks.add(taskData.toDeviceFeedTimingTask())
    }

    return tasks
}
