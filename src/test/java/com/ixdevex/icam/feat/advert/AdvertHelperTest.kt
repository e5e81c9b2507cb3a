package com.ixdevex.icam.feat.advert

import android.app.Application
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The device ids reach their updater as JSON: here from a phone whose maker gives none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdvertHelperTest {

    @Test
    fun theIdsComeAsJsonStrings() {
        val results = mutableListOf<String>()
        AdvertHelper.getInstance().getDeviceIds(RuntimeEnvironment.getApplication(), object : AdvertHelper.AppIdsUpdater {
            override fun onIdsValid(ids: String) {
                results += ids
            }
        })

        // A strict reader, as any JSON consumer: each id is a string, the placeholder for a missing one.
        val ids = Moshi.Builder().build().adapter(Any::class.java).fromJson(results.single()) as Map<*, *>
        val none = "0000000000-0000-0000-0000-00000000000000"
        assertEquals(mapOf("OAID" to none, "VAID" to none, "AAID" to none), ids)
    }
}
