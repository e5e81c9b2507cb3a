package com.ixdevex.icam.data

import android.app.Application
import com.ixdevex.icam.core.common.serialization.moshi.MoshiFactory
import com.ixdevex.icam.data.devicemanage.event.model.Event
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Device events from the backend, read with the app's generated adapter and its two Moshi set-ups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventJsonTest {

    private val json = """{"id":"9","uuid":"dev-1","start_time":"2024-05-01 08:00:00","is_pay":1,
        "tag_name":null,"desKey":"k","dataType":2,"unknown":[1,2]}"""

    @Test
    fun eventReadsSnakeCaseKeysAndKeepsDefaults() {
        val event = MoshiFactory.NULL_SKIP.adapter(Event::class.java).fromJson(json)!!
        assertEquals("2024-05-01 08:00:00", event.startTime)
        assertEquals(1, event.isPay)
        assertEquals(2, event.dataType)
        assertEquals("k", event.desKey)
        // Missing and null keys keep their defaults.
        assertEquals("", event.tagName)
        assertEquals(0, event.isBody)
        assertEquals(event, MoshiFactory.NULL_SKIP.adapter(Event::class.java)
            .fromJson(MoshiFactory.ORDINARY.adapter(Event::class.java).toJson(event)))
    }

    @Test(expected = JsonDataException::class)
    fun ordinaryMoshiRefusesANullField() {
        MoshiFactory.ORDINARY.adapter(Event::class.java).fromJson(json)
    }
}
