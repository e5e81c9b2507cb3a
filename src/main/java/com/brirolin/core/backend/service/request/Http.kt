/*
 * Builds and runs backend HTTP calls with OkHttp, wrapped in an RxJava Observable. request()
 * creates an Observable subscribed on the io scheduler, and its emitter hands the work to
 * TGThreadPool. performRequest normalises host and path, adds the configured and extra headers,
 * and encodes params as a JSON body or as GET query parameters. It then runs the call
 * synchronously and parses the body with Gson into HttpResponse. Each outcome, including URL and
 * exception failures, is delivered as one onNext and then onComplete, with no onError. Along the
 * way it passes a log entry to Http.onRequestListener and hands 401 responses to
 * UnauthorizedDispatcher when the request asks for that.
 */
package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer
import androidx.core.util.Pair
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.backend.service.http.HttpConfigurations
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Shared Gson instance used below to parse response bodies into HttpResponse.
 */
internal val gson = Gson()

/**
 * Entry point of backend requests: build() or create() start a request on the API host.
 */
object Http {
    /**
     * Receives (path, log json) for each completed request, when set.
     */
    @JvmStatic
    var onRequestListener: Consumer<Pair<String, String>>? = null

    // build and create are interchangeable; each returns a new builder.
    @JvmStatic
    fun build(): HttpRequest.Builder = HttpRequest.Builder()

    @JvmStatic
    fun create(): HttpRequest.Builder = HttpRequest.Builder()

    // Lets callers write Http { ... }, running the block against a new HttpScope.
    operator fun invoke(block: HttpScope.() -> Unit) {
        HttpScope().block()
    }
}

/**
 * The Observable is cold: nothing is sent until subscription, and each subscriber triggers its own
 * request.
 */
internal fun request(httpRequest: HttpRequest, httpMethod: HttpMethod): Observable<HttpResponse> {
    return Observable.create<HttpResponse> { emitter ->
        emitter.onSubscribe(httpRequest, httpMethod)
    }.subscribeOn(Schedulers.io())

}

/**
 * After a disposal check, the blocking work moves to TGThreadPool, so the emitter is signalled
 * from a pool thread rather than the io thread.
 */
private fun ObservableEmitter<HttpResponse>.onSubscribe(
    httpRequest: HttpRequest,
    httpMethod: HttpMethod,
) {
    if (isDisposed) {
        return
    }
    TGThreadPool.execute {
        performRequest(this, httpRequest, httpMethod)
    }
}

private fun performRequest(
    emitter: ObservableEmitter<HttpResponse>,
    request: HttpRequest,
    httpMethod: HttpMethod,
    ) {
    try {
        if (emitter.isDisposed) {
            return
        }
        var serverUrl = request.host
        if (serverUrl.endsWith("/")) {
            serverUrl = serverUrl.substring(0, request.host.length - 1)
        }
        var path = request.path
        if (!path.startsWith("/")) {
            path = "/$path"
        }
        val client = CoreHttpClient.getOkHttpClient()
        val fullUrl = serverUrl + path
        val url = fullUrl.toHttpUrlOrNull()
        // An unparseable URL is reported as an HttpResponse built from -1 values and the URL text,
        // not as an error.
        if (url == null) {
            emitter.onNext(
                HttpResponse(
                    -1,
                    -1,
                    "url parse error: $fullUrl"
                )
            )
            emitter.onComplete()
            return
        }
        val httpUrlBuilder = url.newBuilder()
        // The base headers come from HttpConfigurations according to ignoreAuthorization. Extra
        // headers then replace any same-named ones, because header() overwrites, and a null value
        // is sent as an empty string.
        val headers = HttpConfigurations.getInstance()
            .createHttpHeader(request.ignoreAuthorization)

        val requestBuilder = Request.Builder().headers(headers)
        val extraHeaders = request.extraHeaders
        if (extraHeaders != null) {
            for (key in extraHeaders.names()) {
                requestBuilder.header(key, extraHeaders[key] ?: "")
            }
        }

        // PATCH and POST send params as a JSON body, DELETE sends no body, and only GET turns
        // params into query parameters.
        if (httpMethod == HttpMethod.PATCH) {
            requestBuilder.header("content-type", "application/json")
            requestBuilder.header("charset", "utf-8")
            val mediaType = "application/json".toMediaType()
            val requestBody = RequestBody.create(mediaType, request.params.toJSONString())
            requestBuilder.patch(requestBody)
            requestBuilder.url(httpUrlBuilder.build())
        } else if (httpMethod == HttpMethod.POST) {
            requestBuilder.header("content-type", "application/json")
            val mediaType = "application/json".toMediaType()
            val requestBody = RequestBody.create(mediaType, request.params.toJSONString())
            requestBuilder.post(requestBody).url(httpUrlBuilder.build())
        } else if (httpMethod == HttpMethod.DELETE) {
            requestBuilder.delete().url(httpUrlBuilder.build())
        } else if (httpMethod == HttpMethod.GET) {
            if (request.params.size > 0) {
                for (key in request.params.keys) {
                    val value = request.params[key]
                    // A list value repeats its key, e.g. ids=[1,2] gives ids=1&ids=2. Other values
                    // use their string form, so null becomes "null".
                    if (value is List<*>) {
                        for (v in value) {
                            httpUrlBuilder.addQueryParameter(key, "$v")
                        }
                    } else {
                        httpUrlBuilder.addQueryParameter(key, "$value")
                    }
                }
            }
            requestBuilder.url(httpUrlBuilder.build())
        }
        val httpRequest = requestBuilder.build()
        val call = client.newCall(httpRequest)
        // execute() blocks this pool thread. The body is read into a string once and reused for
        // parsing and logging.
        val response = call.execute()
        val httpCode = response.code
        val respString = response.body?.string() ?: ""
        // An empty body or one Gson cannot map to HttpResponse gives null here instead of
        // throwing.
        val httpResponse = runCatching {
            gson.fromJson(respString, HttpResponse::class.java)
        }.getOrNull()

        // 请求日志上报（排除异常上报接口）
        Http.onRequestListener?.let { listener ->
            if (!path.contains("open/exception_report")) {
                // The entry uses the normalised path, params with call payloads redacted, the HTTP
                // status and the parsed requestId. A body of exactly 100 characters is still cut
                // and gets "...".
                val logJson = JSONObject()
                logJson.put("urlPath", path)
                logJson.put("request_param", buildLogParams(request.params, path))
                logJson.put("resp_status", httpCode)
                logJson.put("requestid", httpResponse?.requestId ?: "")
                // 截取前 100 字符
                val maxLen = 100
                if (respString.length < maxLen) {
                    logJson.put("resp_content", respString)
                } else {
                    logJson.put("resp_content", respString.substring(0, maxLen) + "...")
                }
                listener.accept(Pair(path, logJson.toJSONString()))
            }
        }

        // Unauthorized dispatch
        if (request.unauthorizedDispatch) {
            // The dispatcher is called before the result is emitted. It gets the parsed code and
            // message, defaulting to 0 and empty, or 401 and "Unauthorized" when the body did not
            // parse.
            if (401 == httpCode) {
                val code = if (httpResponse != null) httpResponse.code ?: 0 else 401
                val message = if (httpResponse != null) httpResponse.message ?: "" else "Unauthorized"
                UnauthorizedDispatcher.unauthorized(code, message)
            }
        }

        // Transform result
        val result = httpResponse ?: HttpResponse(
            null, -1, "http request failed , code = $httpCode"
        )

        // Disposal is checked again because the blocking call may outlast the subscriber. A parsed
        // body is emitted as is whatever its HTTP status; only an unparsed one becomes the -1
        // failure response.
        if (emitter.isDisposed) {
            return
        }
        emitter.onNext(result)
        emitter.onComplete()
    } catch (e: Throwable) {
        if (emitter.isDisposed) {
            return
        }
        // Transform exception
        val message = ClientObserver.exceptionTransform(e)
        // Any exception, including I/O failures from execute, becomes an HttpResponse with -1 and
        // the text from ClientObserver.exceptionTransform.
        emitter.onNext(
            HttpResponse(
                null, -1, message
            )
        )
        emitter.onComplete()
    }
}

private fun buildLogParams(params: JSONObject, requestPath: String): String {
    // Only call messages on the send-by-app path are redacted. The change goes into a copy, so
    // request.params itself keeps its data field.
    if (requestPath.contains("/v2/msg/device/send-by-app/") && params.getString("topic") == "call") {
        val copy = JSONObject(LinkedHashMap<String, Any>(params))
        copy["data"] = "[redacted]"
        return copy.toJSONString()
    }
    return params.toJSONString()
}
