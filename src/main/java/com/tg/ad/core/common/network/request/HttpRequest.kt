/*
 * Describes one backend request and gives a fluent Builder that collects host, path, JSON params
 * and two auth flags, then sends through request(). Each send method creates the HttpRequest at
 * call time, subscribes, and hands the single HttpResponse to a Consumer on the Android main
 * thread. Errors from the stream also reach the Consumer, as a response with code -1. The path
 * must be set before sending; otherwise path!! throws NullPointerException on the calling thread.
 */
package com.tg.ad.core.common.network.request

import androidx.core.util.Consumer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * ignoreAuthorization is passed to createHttpHeader when headers are built; unauthorizedDispatch
 * decides whether a 401 goes to UnauthorizedDispatcher.
 */
internal class HttpRequest private constructor(

    val host: String,
    val path: String,
    val params: JSONObject,
    val unauthorizedDispatch: Boolean, // default true
    val ignoreAuthorization: Boolean
) {
    class Builder {
        private var ignoreAuthorization = false
        private var path: String? = null
        private var host: String = ""
        private var params: JSONObject = JSONObject()
        private var unauthorizedDispatch = true

        /**
         * default true
         *
         * When enabled, a 401 status code is passed to UnauthorizedDispatcher.
         */
        fun unauthorizedDispatch(unauthorizedDispatch: Boolean): Builder {
            this.unauthorizedDispatch = unauthorizedDispatch
            return this
        }

        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }

        fun param(key: String, value: String): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: Boolean): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: Long): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: Int): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: Float): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: Double): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: List<String?>?): Builder {
            // A null list is skipped, so any earlier value under the same key stays.
            if (value != null) {
                params[key] = value
            }
            return this
        }

        fun params(values: Map<out String?, Any?>): Builder {
            // Merges into the current params, and incoming keys overwrite existing ones.
            this.params.putAll(values)
            return this
        }

        fun params(jsonString: String): Builder {
            // Replaces every param collected so far instead of merging. It throws
            // IllegalArgumentException when parseObject returns null.
            this.params = JSON.parseObject(jsonString)
                ?: throw IllegalArgumentException("Failed to parse as a json object! jsonString = $jsonString")

            return this
        }

        fun ignoreAuthorization(ignoreAuthorization: Boolean): Builder {
            this.ignoreAuthorization = ignoreAuthorization
            return this
        }

        @Deprecated("Use post(Consumer) instead")
        fun post(): Observable<HttpResponse> {
            // Returns the cold Observable unsubscribed, so nothing is sent until the caller
            // subscribes and chooses the threads.
            val request = HttpRequest(
                host, path!!, params,
                unauthorizedDispatch, ignoreAuthorization
            )
            return request(request, METHOD.POST)
        }

        private fun send(method: METHOD, consumer: Consumer<HttpResponse>) {
            val request = HttpRequest(
                host, path!!, params,
                unauthorizedDispatch, ignoreAuthorization
            )
            // observeOn makes the consumer run on the main thread, while the HTTP work itself runs
            // in the task that request() submits.
            request(request, method)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    consumer.accept(it)
                }, {
                    // Maps any error signal to a response with ok and code both -1, so the
                    // consumer gets a response on every path.
                    consumer.accept(
                        HttpResponse(
                            -1,
                            -1,
                            it.message ?: "",
                            null,
                            null
                        )
                    )
                })
        }

        fun patch(consumer: Consumer<HttpResponse>) = send(METHOD.PATCH, consumer)

        fun post(consumer: Consumer<HttpResponse>) = send(METHOD.POST, consumer)

        fun get(consumer: Consumer<HttpResponse>) = send(METHOD.GET, consumer)

        fun delete(consumer: Consumer<HttpResponse>) = send(METHOD.DELETE, consumer)
    }
}
