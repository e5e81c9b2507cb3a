package com.brirolin.ai.rapid.kit.service

import android.os.Looper
import com.brirolin.ai.rapid.kit.HttpBuilder
import com.brirolin.ai.rapid.kit.Ret
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/**
 * The upgrade poll asks the backend, played by [Backend] in place of the native HTTP client, for
 * the device's upgrade status every 10 s until the target version shows or time runs out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brirolin.ai.rapid.kit"], shadows = [FirmwareStatePollingTest.Backend::class])
class FirmwareStatePollingTest {

    @Implements(HttpBuilder::class)
    class Backend {
        companion object {
            var version = "1.0"
            var failCode = 0
            val paths = mutableListOf<String>()
        }

        @Implementation
        protected fun nativeHttpRequest(path: String, method: Int, content: String): Long {
            synchronized(paths) { paths.add("$method $path") }
            return 1L
        }

        @Implementation
        protected fun nativeHttpRespGetSuccess(responsePtr: Long): Int = if (failCode == 0) 1 else 0

        @Implementation
        protected fun nativeHttpRespGetData(responsePtr: Long): String =
            """{"dev1":{"status":2,"version":"$version","upgrade_time":0}}"""

        @Implementation
        protected fun nativeHttpRespGetMessage(responsePtr: Long): String = if (failCode == 0) "" else "busy"

        @Implementation
        protected fun nativeHttpRespGetCode(responsePtr: Long): Int = failCode

        @Implementation
        protected fun nativeHttpRespFree(responsePtr: Long) {
        }
    }

    private var result: Ret? = null

    @Before
    fun setUp() {
        Backend.version = "1.0"
        Backend.failCode = 0
        Backend.paths.clear()
        result = null
    }

    /** Runs the main looper for [ms] of clock time, letting each query's IO round trip finish. */
    private fun advance(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat((ms / 1000).toInt()) {
            looper.idleFor(Duration.ofSeconds(1))
            repeat(10) {
                Thread.sleep(20)
                looper.idle()
            }
        }
    }

    @Test
    fun pollingEndsWithSuccessOnceTheDeviceRunsTheTargetVersion() {
        val polling = FirmwareStatePolling.create("dev1", "2.0")
        polling.listen { result = it }
        polling.start()
        advance(20_000)
        assertNull(result)
        assertTrue(Backend.paths.size >= 2)
        assertEquals("0 /v2/device/upgrade/dev1", Backend.paths.first())

        Backend.version = "2.0"
        advance(10_000)
        assertTrue(result!!.isSuccess())
        val asked = Backend.paths.size
        advance(30_000)
        assertEquals(asked, Backend.paths.size)
    }

    @Test
    fun timeoutReportsTheLatestBackendError() {
        Backend.failCode = 503
        val polling = FirmwareStatePolling.create("dev1", "2.0")
        polling.listen { result = it }
        polling.setPollingDuration(30)
        polling.start()
        advance(40_000)
        assertEquals(Ret.error(503, "busy"), result)
        assertEquals(2, Backend.paths.size)
    }

    @Test
    fun aStartAfterATimeoutPollsAgain() {
        Backend.failCode = 503
        val polling = FirmwareStatePolling.create("dev1", "2.0")
        polling.listen { result = it }
        polling.setPollingDuration(30)
        polling.start()
        advance(40_000)
        assertEquals(Ret.error(503, "busy"), result)

        Backend.failCode = 0
        Backend.version = "2.0"
        result = null
        polling.start()
        advance(20_000)
        assertTrue(result!!.isSuccess())
    }
}
