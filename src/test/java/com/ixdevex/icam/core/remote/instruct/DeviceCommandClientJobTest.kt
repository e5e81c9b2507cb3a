package com.ixdevex.icam.core.remote.instruct

import com.brirolin.module.core.wifi.scan.ApScanConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The device command client: a hotspot name leads to the device's own uuid, and an instruction the
 * device never answers ends as an error with code 0 once its time is up.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceCommandClientJobTest {

    @Test
    fun hotspotNamesLeadToTheDeviceUuid() {
        val ap = ApScanConfiguration.apNamePrefixEndsWithUnderLine() + "A1B2C3"
        assertEquals(true, DeviceUtils.isApConnectUuid(ap))
        assertEquals("A1B2C3", DeviceUtils.rawUuid(ap))
        assertFalse(DeviceUtils.isApConnectUuid(ApScanConfiguration.apNamePrefixEndsWithUnderLine()))
        assertEquals("plain-uuid", DeviceUtils.rawUuid("plain-uuid"))
        assertNull(SharedDeviceFacadeRegistry.find("A1B2C3"))
    }

    @Test
    fun anUnansweredInstructionEndsAsATimeoutError() = runBlocking {
        val response = DeviceClient().get("no-such-device", 0x0300, null, false, 300L)
        assertFalse(response.isSuccessful())
        assertEquals(0, response.code)
    }
}
