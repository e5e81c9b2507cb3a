package com.ixdevex.icam.data

import android.app.Application
import com.ixdevex.icam.core.common.serialization.fromJson
import com.ixdevex.icam.core.common.serialization.moshi.MoshiFactory
import com.ixdevex.icam.data.device_highlight.bean.HighlightResponse
import com.ixdevex.icam.data.devicemanage.event.model.Event
import com.squareup.moshi.JsonDataException
import com.tg.data.bean.DeviceAbilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Backend JSON read with the app's generated adapters and its two Moshi set-ups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendJsonTest {

    private val eventJson = """{"id":"9","uuid":"dev-1","start_time":"2024-05-01 08:00:00","is_pay":1,
        "tag_name":null,"desKey":"k","dataType":2,"unknown":[1,2]}"""

    @Test
    fun eventReadsSnakeCaseKeysAndKeepsDefaults() {
        val event = MoshiFactory.NULL_SKIP.adapter(Event::class.java).fromJson(eventJson)!!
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
        MoshiFactory.ORDINARY.adapter(Event::class.java).fromJson(eventJson)
    }

    @Test
    fun deviceAbilitiesAsTheLightSettingsReadThem() {
        val black = """{"EventSet":[["doorbell","motion"]],"Profile":{"LightSens":"Black","NoVideo":1}}"""
            .fromJson(DeviceAbilities::class.java)
        assertEquals("Black", black.profile.lightSens)
        assertTrue(black.isNoVideo())
        assertEquals(listOf(listOf("doorbell", "motion")), black.eventSet)
        // Without a profile the defaults apply: no light sensor kind, video present.
        assertFalse("""{"Microphone":"yes"}""".fromJson(DeviceAbilities::class.java).isNoVideo())
    }

    @Test
    fun highlightVideosNeedTheirListKeys() {
        val page = MoshiFactory.NULL_SKIP.adapter(HighlightResponse::class.java).fromJson(
            """{"minCreateTime":1700000000,"videos":[{"id":4,"title":"cat","deviceName":null,"enabled":false}]}""")!!
        assertEquals(1700000000L, page.minCreateTime)
        assertEquals("cat", page.videos[0].title)
        assertFalse(page.videos[0].enabled)
        assertNull(MoshiFactory.ORDINARY.adapter(HighlightResponse::class.java)
            .fromJson("""{"minCreateTime":1,"videos":[{"deviceName":null}]}""")!!.videos[0].deviceName)
        try {
            MoshiFactory.ORDINARY.adapter(HighlightResponse::class.java).fromJson("""{"videos":[]}""")
            throw AssertionError("a page without minCreateTime was accepted")
        } catch (expected: JsonDataException) {
        }
    }
}
