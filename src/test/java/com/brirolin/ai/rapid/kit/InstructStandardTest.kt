package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Standard instructions go through Instruct and a Pipe whose native transport is played by
 * [DevicePipe]: it records each request and answers it from [DevicePipe.replies].
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brirolin.ai.rapid.kit"], shadows = [InstructStandardTest.DevicePipe::class])
class InstructStandardTest {

    @Implements(Pipe::class)
    class DevicePipe {
        companion object {
            var state = PipeState.ESTABLISHED
            val replies = mutableMapOf<String, String>()
            val requests = mutableListOf<JSONObject>()
        }

        @Implementation
        protected fun nativeCreate(deviceId: String): Long = 1L

        @Implementation
        protected fun nativeGetStatus(pipePtr: Long): Int = state.value

        @Implementation
        protected fun nativeInstructRequest(
            pipePtr: Long,
            id: Int,
            buffer: ByteArray,
            timeoutSeconds: Int,
            callback: (Int, ByteArray?) -> Unit
        ) {
            val request = JSONObject(String(buffer, Charsets.UTF_8))
            requests.add(request)
            val reply = replies[request.getString("name")]
            if (reply == null) callback(7, null) else callback(0, reply.toByteArray(Charsets.UTF_8))
        }
    }

    private lateinit var standard: InstructStandard

    @Before
    fun setUp() {
        DevicePipe.state = PipeState.ESTABLISHED
        DevicePipe.replies.clear()
        DevicePipe.requests.clear()
        standard = InstructStandard.create(Pipe.create("rk-test"))
    }

    @Test
    fun feedingScheduleIsSentAsWeekdayBitmaskAndReadBackIntoTimers() = runBlocking {
        val sent = standard.setFeedingSchedule(
            FeedingSchedule(1, listOf(FeedingTimer(7, 30, 0, listOf(0, 2, 6), 3, 1)))
        )
        // No reply for set_feed_schedule: the device's error code comes back as is.
        assertFalse(sent.isSuccess())
        assertEquals(7, sent.code)
        val request = DevicePipe.requests.single()
        assertEquals("set_feed_schedule", request.getString("name"))
        val timer = request.getJSONObject("param").getJSONArray("timer_list").getJSONObject(0)
        assertEquals(69, timer.getInt("repeat"))
        assertEquals(3, timer.getInt("serving"))

        DevicePipe.replies["get_feed_schedule"] =
            """{"timer_count":1,"timer_list":[{"hour":7,"minute":30,"repeat":69,"serving":3,"state":1}]}"""
        val schedule = standard.feedingSchedule()
        assertTrue(schedule.isSuccess())
        assertEquals(1, schedule.data!!.total)
        assertEquals(FeedingTimer(7, 30, 0, listOf(0, 2, 6), 3, 1), schedule.data!!.list!!.single())
    }

    @Test
    fun recordsOfADayAreAskedForItsWholeWindowAndParsedIntoIndexes() = runBlocking {
        DevicePipe.replies["list_record_index"] =
            """{"total":2,"items":[{"start":100,"end":160,"duration":60,"event":4,"event_ts":120}]}"""
        val records = standard.listRecords("2024-03-05")
        val param = DevicePipe.requests.single().getJSONObject("param")
        assertEquals(86400L, param.getLong("end_time") - param.getLong("start_time"))
        assertEquals(2, records.data!!.total)
        assertEquals(RecordIndex(100, 160, 60, 4, 120), records.data!!.list.single())

        // A date that cannot be read never reaches the device.
        assertEquals(30, standard.listRecords("05/03/2024").code)
        assertEquals(1, DevicePipe.requests.size)
    }

    @Test
    fun aPipeThatIsNotEstablishedOrAnUnreadableReplyGiveErrors() = runBlocking {
        DevicePipe.replies["get_feed_config"] = "[1]"
        assertEquals(20, standard.feedingSpec().code)

        DevicePipe.state = PipeState.ATTEMPTING
        val spec = standard.feedingSpec()
        assertEquals(1, spec.code)
        assertNull(spec.data)
        assertEquals(1, DevicePipe.requests.size)
    }

    @Test
    fun anAlarmStateTheDeviceRejectsIsAFailure() = runBlocking {
        DevicePipe.replies["set_alarm_state"] = """{"result":1}"""
        assertFalse(standard.setAlarmState(1).isSuccess())
        assertEquals(1, DevicePipe.requests.single().getJSONObject("param").getInt("enable"))

        DevicePipe.replies["set_alarm_state"] = """{"result":0}"""
        assertTrue(standard.setAlarmState(1).isSuccess())
    }
}
