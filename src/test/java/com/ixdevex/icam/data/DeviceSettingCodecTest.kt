package com.ixdevex.icam.data

import android.app.Application
import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.data.common.model.device.TimeRange
import com.ixdevex.icam.data.deviceconfig.detection.model.DetectConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkDetectionConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkPirConfig
import com.ixdevex.icam.data.deviceconfig.detection.model.PirSensitivity
import com.ixdevex.icam.data.deviceconfig.detection.model.toExternal
import com.ixdevex.icam.data.deviceconfig.detection.model.toNetwork
import com.ixdevex.icam.data.deviceconfig.work.model.NetworkWorkModeConfig
import com.ixdevex.icam.data.deviceconfig.work.model.NetworkWorkModeTaskData
import com.ixdevex.icam.data.deviceconfig.work.model.NetworkWorkTask
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.data.devicemanage.info.model.InstructDeviceSDInfo
import com.ixdevex.icam.data.devicemanage.info.model.SignalStrength
import com.ixdevex.icam.data.devicemanage.info.model.toExternal
import com.ixdevex.icam.data.devicemanage.info.model.toInstructBatteryStatusInfo
import com.ixdevex.icam.data.devicemanage.info.model.toInstructDeviceSDInfo
import com.ixdevex.icam.data.devicemanage.info.model.toInstructDeviceSignalLevel
import com.ixdevex.icam.data.devicerecording.config.model.InstructVideoRecordModeAndResolution
import com.ixdevex.icam.data.devicerecording.config.model.toByteArray
import com.ixdevex.icam.data.devicerecording.config.model.toInstructVideoRecordModeAndResolution
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Device setting commands: work modes, detection switches, PIR, recording mode and device info answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceSettingCodecTest {

    private fun le(bytes: ByteArray) = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    @Test
    fun workModeWithTasks() {
        val task = NetworkWorkTask(TimeRange(Time(22, 0, 0, 0), Time(7, 30, 0, 0)), 0x7F, 1)
        val config = NetworkWorkModeConfig(WorkMode.USER_DEFINED.value, 15, NetworkWorkModeTaskData(1, listOf(task)))
        val bytes = config.toByteArray()
        assertEquals(8 + 4 + 16, bytes.size)
        val b = le(bytes)
        assertEquals(listOf(3, 15, 1), listOf(b.getInt(0), b.getInt(4), b.getInt(8)))
        assertEquals(listOf<Byte>(22, 0, 0, 0, 7, 30), bytes.slice(12..17))
        assertEquals(0x7F, b.getInt(20))
        assertEquals(1, b.getInt(24))
        assertEquals(config, NetworkWorkModeConfig.fromByteArray(bytes))
        assertEquals(WorkMode.UNKNOWN, WorkMode.of(9))
    }

    @Test
    fun detectionSwitchesMapToBits() {
        val answer = NetworkDetectionConfig(0b10101, 0b00100).toByteArray()
        assertEquals(16, answer.size)
        val external = NetworkDetectionConfig.fromByteArray(answer).toExternal()
        assertTrue(external.humanoidDetectSupport && external.faceDetSupport && external.postureSupport)
        assertFalse(external.bodyTraceSupport || external.faceRecognizeSupport)
        assertTrue(external.faceDetOpened)
        assertFalse(external.humanoidDetectOpened)
        val sent = external.copy(humanoidDetectOpened = true).toNetwork()
        assertEquals(0b00101, sent.aiFlags)

        val pir = NetworkPirConfig(PirSensitivity.MIDDLE.value).toByteArray()
        assertEquals(listOf(0, 2), listOf(le(pir).getInt(0), le(pir).getInt(4)))
        assertEquals(PirSensitivity.MIDDLE, PirSensitivity.of(NetworkPirConfig.fromByteArray(pir).sens))
    }

    @Test
    fun recordingModeAndResolution() {
        val bytes = InstructVideoRecordModeAndResolution(2u, 200u).toByteArray()
        assertEquals(12, bytes.size)
        assertEquals(2, le(bytes).getInt(4))
        assertEquals(200.toByte(), bytes[8])
        assertEquals(InstructVideoRecordModeAndResolution(2u, 200u), bytes.toInstructVideoRecordModeAndResolution())
    }

    @Test
    fun deviceInfoAnswers() {
        fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).order(ByteOrder.LITTLE_ENDIAN).apply { v.forEach { putInt(it) } }.array()
        // SD card: status codes survive the unsigned read; sizes are in MB.
        val sd = ints(0, InstructDeviceSDInfo.TOTAL_STATE_ERROR, 30720).toInstructDeviceSDInfo().toExternal()
        assertEquals(-1f, sd.getSdTotalSizeG())
        assertEquals(30f, sd.getSdFreeSizeG())
        // Battery: an answer without the threshold leaves it invalid.
        assertEquals(-1, ints(2, 80).toInstructBatteryStatusInfo().toExternal().low)
        assertEquals(20, ints(2, 80, 20).toInstructBatteryStatusInfo().toExternal().low)
        val signal = { level: Int -> ints(2, level).toInstructDeviceSignalLevel().toExternal().getSignalStrength() }
        assertEquals(listOf(SignalStrength.STRONG, SignalStrength.MEDIUM, SignalStrength.WEAK),
            listOf(signal(66), signal(65), signal(101)))
    }
}
