package com.ixdevex.icam.core.remote.failsafe

import android.app.Application
import com.ixdevex.icam.core.common.serialization.moshi.MoshiFactory
import com.ixdevex.icam.data.deviceconfig.reader_companion.api.ReadCompanionApi
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LastCallTime
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import unnamed.ResponsePolicy

/**
 * The app's Retrofit wiring (fail-safe adapter with ResponsePolicy, null-skipping Moshi): an
 * answer, an HTTP error and no answer at all each come back as a Response envelope.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FailSafeCallTest {

    private fun api(answer: Interceptor): ReadCompanionApi = Retrofit.Builder()
        .baseUrl("http://127.0.0.1/")
        .client(OkHttpClient.Builder().addInterceptor(answer).build())
        .addCallAdapterFactory(FailSafeCallAdapterFactory.Builder().addPolicy(ResponsePolicy()).build())
        .addConverterFactory(MoshiConverterFactory.create(MoshiFactory.NULL_SKIP))
        .build()
        .create(ReadCompanionApi::class.java)

    private fun answering(code: Int, body: String) = Interceptor { chain ->
        okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
            .code(code).message(if (code == 200) "OK" else "Server Error")
            .body(body.toResponseBody("application/json".toMediaType())).build()
    }

    @Test
    fun answerIsReadIntoTheEnvelope() = runBlocking {
        val reply = api(answering(200, """{"code":200,"msg":"ok","data":{"doorbell":17,"call_merge":null}}"""))
            .getLastCallTime(mapOf("uuid" to "dev-1"))
        assertTrue(reply.isSuccessful())
        // A null field keeps its default under the null-skipping Moshi.
        assertEquals(LastCallTime(doorbell = 17, call_merge = 0), reply.data)
    }

    @Test
    fun httpErrorAndNoAnswerBecomeErrorEnvelopes() = runBlocking {
        val failed = api(answering(500, "")).getLastCallTime(emptyMap())
        assertFalse(failed.isSuccessful())
        assertEquals(500, failed.code)
        assertEquals("Server Error", failed.msg)

        val offline = api { throw IOException("unreachable") }.getLastCallTime(emptyMap())
        assertEquals(-1, offline.code)
        assertEquals("unreachable", offline.msg)
    }
}
