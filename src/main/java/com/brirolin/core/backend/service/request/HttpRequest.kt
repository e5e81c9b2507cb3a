/*
 * Builds a request description from chained setter calls and sends it through an RxJava pipeline.
 * Builder collects the host, path, parameters, headers and two authorization flags. build() turns
 * them into an HttpRequest, and send() passes that request with a method to request(). send()
 * subscribes on the io scheduler and delivers results on the Android main thread. The POST, GET,
 * PATCH and DELETE helpers just choose the method for send().
 */
package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.brirolin.core.backend.service.api.CoreApiUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Headers

class HttpRequest private constructor(
    val host: String,
    val path: String,
    val params: JSONObject,
    val unauthorizedDispatch: Boolean,
    val ignoreAuthorization: Boolean,
    val extraHeaders: Headers? = null
) {
    class Builder {
        /**
         * This host is the default unless host() overrides it. Path has no default, so path() must
         * be called before build().
         */
        private var host: String = CoreApiUrl.TG_HOST
        private var path: String? = null
        private var params = JSONObject()
        private var unauthorizedDispatch = true
        private var ignoreAuthorization = false
        /**
         * Headers are keyed by name, so calling header() twice with the same name keeps only the
         * last value.
         */
        private val headers = mutableMapOf<String, String>()

        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }

        fun header(name: String, value: String): Builder {
            headers[name] = value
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

        fun param(key: String, value: Int): Builder {
            params[key] = value
            return this
        }

        fun param(key: String, value: Long): Builder {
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

        /**
         * A null list is ignored, which leaves any earlier value under the key unchanged.
         */
        fun param(key: String, value: List<String>?): Builder {
            value?.let {
                params[key] = it
            }
            return this
        }

        fun params(m: Map<out String, Any?>): Builder {
            params.putAll(m)
            return this
        }

        /**
         * This replaces the whole parameter object instead of merging into it. Earlier param()
         * calls are lost, while later ones add to the parsed object. A null parse result throws
         * IllegalArgumentException.
         */
        fun params(jsonString: String): Builder {
            params = JSON.parseObject(jsonString)
                ?: throw IllegalArgumentException("Failed to parse as a json object! jsonString = $jsonString")
            return this
        }

        fun ignoreAuthorization(ignore: Boolean): Builder {
            ignoreAuthorization = ignore
            return this
        }

        fun unauthorizedDispatch(dispatch: Boolean): Builder {
            unauthorizedDispatch = dispatch
            return this
        }

        /**
         * path!! throws NullPointerException if path() was never called. The built request keeps
         * this builder's own JSONObject, so param calls made after build() also show up in it.
         */
        fun build(): HttpRequest {
            // With no headers, extraHeaders is null rather than an empty Headers.
            val headers = if (headers.isEmpty()) {
                null
            } else {
                // Flatten the header map into alternating name/value pairs
                val list = mutableListOf<String>()
                headers.forEach { (key, value) ->
                    list.add(key)
                    list.add(value)
                }
                // For example, a map of A to 1 and B to 2 becomes headersOf("A", "1", "B", "2").
                Headers.headersOf(*list.toTypedArray())
            }
            return HttpRequest(
                host = host,
                path = path!!,
                params = params,
                unauthorizedDispatch = unauthorizedDispatch,
                ignoreAuthorization = ignoreAuthorization,
                extraHeaders = headers,
            )
        }

        /**
         * Returns the Observable unsubscribed and with no schedulers applied, so the caller
         * chooses the threads and subscribes.
         */
        @Deprecated("Use post(Consumer) instead")
        fun post(): Observable<HttpResponse> {
            return request(build(), HttpMethod.POST)
        }

        /**
         * Calls build() on every call. The work runs on the io scheduler and both callbacks run on
         * the main thread. The same consumer is wrapped for both onNext and onError.
         */
        fun send(method: HttpMethod, consumer: Consumer<HttpResponse>) {
            val observable = request(build(), method)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            val onNext = RespValidator(consumer)
            val onError = HashCombiner(consumer)
            observable.subscribe(onNext, onError)
        }

        fun post(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.POST, consumer)
        }

        fun get(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.GET, consumer)
        }

        fun patch(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.PATCH, consumer)
        }

        fun delete(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.DELETE, consumer)
        }
    }
}
