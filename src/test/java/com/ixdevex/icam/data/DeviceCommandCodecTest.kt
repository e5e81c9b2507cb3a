package com.ixdevex.icam.data

import android.app.Application
import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.data.device_feed.model.DeviceClockTime
import com.ixdevex.icam.data.device_feed.model.DeviceFeedTiming
import com.ixdevex.icam.data.device_feed.model.DeviceFeedTimingTask
import com.ixdevex.icam.data.device_feed.model.toByteArray
import com.ixdevex.icam.data.device_feed.model.toDeviceFeedTiming
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightControl
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.LightingTimeControl
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkBadPostureConfig
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkPostureDetectConfig
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Device command bodies as the app writes them and reads the device's answers back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceCommandCodecTest {

    private fun le(bytes: ByteArray) = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    private val evening = CourtyardLightSchedule(Time(18, 30, 0, 0), Time(6, 0, 0, 0), 1, 127)

    @Test
    fun courtyardLightControlLayoutAndAnswer() {
        val bytes = CourtyardLightControl(1, 80, listOf(evening)).toByteArray()
        assertEquals(24, bytes.size)
        val b = le(bytes)
        assertEquals(listOf(1, 80, 1), listOf(b.getInt(0), b.getInt(4), b.getInt(8)))
        assertEquals(listOf<Byte>(18, 30, 0, 0, 6), bytes.slice(12..16))
        assertEquals(1.toShort(), b.getShort(20))
        assertEquals(127.toShort(), b.getShort(22))
        assertEquals(CourtyardLightControl(1, 80, listOf(evening)), CourtyardLightControl.fromByteArray(bytes))
    }

    @Test
    fun scheduleCountsAreBoundedBothWays() {
        // At most 20 schedules go out, and the count says so.
        val many = CourtyardLightControl(1, 50, List(25) { evening }).toByteArray()
        assertEquals(12 + 12 * 20, many.size)
        assertEquals(20, le(many).getInt(8))
        // An answer announcing more schedules than it carries yields those it carries.
        val short = CourtyardLightControl(1, 50, listOf(evening)).toByteArray()
        le(short).putInt(8, 5)
        assertEquals(listOf(evening), CourtyardLightControl.fromByteArray(short).timeRanges)
        // Timed lighting: 8-byte header, same schedule slots; 0xFFFF reads back unsigned.
        val timed = LightingTimeControl(1, listOf(evening.copy(repeat = 0xFFFF))).toByteArray()
        assertEquals(20, timed.size)
        assertEquals(1, le(timed).getInt(4))
        assertEquals(65535, LightingTimeControl.fromByteArray(timed).timeRanges[0].repeat)
    }

    @Test
    fun badPostureConfigLayout() {
        val config = NetworkBadPostureConfig(1, 0, 2, NetworkPostureDetectConfig(30, 3))
        val bytes = config.toByteArray()
        val b = le(bytes)
        assertEquals(listOf(1, 0, 2, 30, 3), (0 until 5).map { b.getInt(it * 4) })
        assertEquals(config, NetworkBadPostureConfig.fromByteArray(bytes))
    }

    @Test
    fun feedTimingLayoutAndShortAnswers() {
        val task = DeviceFeedTimingTask(DeviceClockTime(7u, 45u, 0u), 1u, 0x7Fu, 300u)
        val bytes = DeviceFeedTiming(1, listOf(task)).toByteArray()
        assertEquals(12, bytes.size)
        assertEquals(1, le(bytes).getInt(0))
        assertEquals(listOf<Byte>(7, 45, 0, 0, 1, 0x7F), bytes.slice(4..9))
        assertEquals(300.toShort(), le(bytes).getShort(10))
        assertEquals(DeviceFeedTiming(1, listOf(task)), bytes.toDeviceFeedTiming())
        // A count beyond the tasks that follow is refused.
        le(bytes).putInt(0, 2)
        try {
            bytes.toDeviceFeedTiming()
            throw AssertionError("a short answer was accepted")
        } catch (expected: BufferUnderflowException) {
        }
    }
}
