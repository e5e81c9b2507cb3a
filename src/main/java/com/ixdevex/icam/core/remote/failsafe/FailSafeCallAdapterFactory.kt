package com.ixdevex.icam.core.remote.failsafe

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Decides, for a body type, what a call hands on instead of failing.
 */
interface FailSafePolicy {
    fun accepts(bodyType: Type): Boolean

    /** The body handed on in place of an HTTP error ([code] > 0) or of no answer at all (code -1). */
    fun fallback(bodyType: Type, code: Int, message: String?): Any
}

/**
 * Calls whose body type a policy accepts never fail: an HTTP error, an empty body or a network
 * failure comes back as the policy's fallback body.
 */
class FailSafeCallAdapterFactory private constructor(
    private val policies: List<FailSafePolicy>
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val bodyType = getParameterUpperBound(0, returnType)
        val policy = policies.firstOrNull { it.accepts(bodyType) } ?: return null
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<Any> = FailSafeCall(call, bodyType, policy)
        }
    }

    class Builder {
        private val policies = mutableListOf<FailSafePolicy>()

        fun addPolicy(policy: FailSafePolicy) = apply { policies += policy }

        fun build() = FailSafeCallAdapterFactory(policies.toList())
    }
}

private class FailSafeCall(
    private val delegate: Call<Any>,
    private val bodyType: Type,
    private val policy: FailSafePolicy
) : Call<Any> {

    private fun fallback(code: Int, message: String?): Response<Any> =
        Response.success(policy.fallback(bodyType, code, message))

    private fun safe(response: Response<Any>): Response<Any> =
        if (response.isSuccessful && response.body() != null) response
        else fallback(response.code(), response.message())

    override fun enqueue(callback: Callback<Any>) {
        delegate.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                callback.onResponse(this@FailSafeCall, safe(response))
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                callback.onResponse(this@FailSafeCall, fallback(-1, t.message))
            }
        })
    }

    override fun execute(): Response<Any> = try {
        safe(delegate.execute())
    } catch (e: IOException) {
        fallback(-1, e.message)
    } catch (e: RuntimeException) {
        fallback(-1, e.message)
    }

    override fun clone(): Call<Any> = FailSafeCall(delegate.clone(), bodyType, policy)
    override fun isExecuted() = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled() = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
