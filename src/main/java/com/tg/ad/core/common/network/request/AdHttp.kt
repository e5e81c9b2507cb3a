/*
 * Turns an HttpRequest into a cold Observable that runs a blocking OkHttp call inside a
 * TGThreadPool task and emits at most one HttpResponse, then completes. Host and path are joined,
 * and the method decides whether params become a JSON body or query parameters. The response body
 * is parsed with Gson into HttpResponse. A bad URL, a body that does not parse and any thrown
 * exception all become an HttpResponse with code -1 instead of an error signal. When the request
 * asks for it, a 401 status is also forwarded to UnauthorizedDispatcher.
 */
package com.tg.ad.core.common.network.request

import com.google.gson.Gson
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.tg.icam.appcommon.android.TGThreadPool
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Shared Gson instance, used here for response bodies and by HttpResponse.parse for its data
 * field.
 */
internal val gson = Gson()

/**
 * Entry point of the ad SDK's backend requests: build(host) starts a request on that host.
 */
internal object AdHttp {
    // Sets only the host; path, params and flags must be added on the Builder before one of its
    // send methods is called.
    fun build(host: String): HttpRequest.Builder = HttpRequest.Builder().host(host)
}

private const val HTTP_STATUS_UNAUTHORIZED = 401

internal fun request(
    request: HttpRequest,
    method: METHOD
): Observable<HttpResponse> {
    return Observable.create { emitter: ObservableEmitter<HttpResponse> ->
        if (emitter.isDisposed) {
            return@create
        }

        TGThreadPool.execute {
            // Checked again because the subscriber may dispose between scheduling and the task
            // actually starting.
            if (emitter.isDisposed) {
                return@execute
            }

            try {
                var host: String = request.host
                if (host.endsWith("/")) {
                    host = host.substring(0, request.host.length - 1)
                }

                var path: String = request.path
                if (!path.startsWith("/")) {
                    path = "/$path"
                }

                val client = CoreHttpClient.getOkHttpClient()

                val url = host + path
                val httpUrl = url.toHttpUrlOrNull()

                // toHttpUrlOrNull returns null for text OkHttp cannot parse, such as a URL without
                // a scheme, so this case is reported as a response, not thrown.
                if (httpUrl == null) {
                    val failed = HttpResponse(
                        -1, -1,
                        "url parse error: $url"
                    )
                    emitter.onNext(failed)
                    emitter.onComplete()
                    return@execute
                }

                val builder = httpUrl.newBuilder()

                val builderRequest = Request.Builder()
                    .headers(
                        HttpConfigurations.getInstance()
                            .createHttpHeader(
                                request.ignoreAuthorization
                            )
                    )
                // PATCH and POST send every param as one JSON body; DELETE sends none; GET copies
                // them into the query string.
                if (method == METHOD.PATCH) {
                    builderRequest.header("content-type", "application/json")
                    builderRequest.header("charset", "utf-8")
                    val mediaType = "application/json".toMediaType()
                    val jsonString: String = request.params.toJSONString()
                    val requestBody: RequestBody = RequestBody.create(
                        mediaType,
                        jsonString
                    )
                    builderRequest.patch(requestBody)
                    builderRequest.url(builder.build())
                } else if (method == METHOD.POST) {
                    builderRequest.header("content-type", "application/json")
                    val mediaType = "application/json".toMediaType()
                    val jsonString: String = request.params.toJSONString()
                    val requestBody: RequestBody = RequestBody.create(
                        mediaType,
                        jsonString
                    )
                    builderRequest
                        .post(requestBody)
                        .url(builder.build())
                } else if (method == METHOD.DELETE) {
                    builderRequest
                        .delete()
                        .url(builder.build())
                } else if (method == METHOD.GET) {
                    if (request.params.size > 0) {
                        val keys: Set<String> = request.params.keys
                        for (key in keys) {
                            // Each query value is the toString() of the stored param value.
                            builder.addQueryParameter(key, request.params[key].toString())
                        }
                    }
                    builderRequest.url(builder.build())
                }

                val call: Call = client.newCall(builderRequest.build())
                // Blocks the worker until the server answers; network exceptions go to the catch
                // block below.
                val execute: Response = call.execute()
                // An empty body makes fromJson return null, and a body that is not JSON fails;
                // either way result ends up null.
                val toJson: kotlin.Result<HttpResponse> = runCatching {
                    gson.fromJson(execute.body?.string(), HttpResponse::class.java)
                }
                val result: HttpResponse? = if (toJson.isFailure) {
                    null
                } else {
                    toJson.getOrNull()
                }

                if (request.unauthorizedDispatch) {
                    if (HTTP_STATUS_UNAUTHORIZED == execute.code) {
                        // The dispatcher receives the body's code, or 0 if the parsed body has
                        // none, or 401 if the body did not parse.
                        val errorCode: Int = result?.run {
                            code ?: 0
                        } ?: HTTP_STATUS_UNAUTHORIZED

                        val errorMsg = result?.run {
                            message ?: ""
                        } ?: "Unauthorized"

                        UnauthorizedDispatcher.unauthorized(errorCode, errorMsg)
                    }
                }

                // A parsed body is passed on as-is even when the HTTP status is an error; only an
                // unparsable body records the status, for example "http request failed , code =
                // 500".
                val response: HttpResponse = result ?: HttpResponse(
                    code = -1,
                    message = "http request failed , code = " + execute.code
                )
                // The subscriber may have disposed during the blocking call; in that case nothing
                // is emitted.
                if (emitter.isDisposed) {
                    return@execute
                }

                emitter.onNext(response)
                emitter.onComplete()
            } catch (ex: Throwable) {
                if (!emitter.isDisposed) {
                    // The message text comes from ClientObserver.exceptionTransform; ok keeps its
                    // default of 1, so isSuccess is false only because code is -1.
                    val msg: String = ClientObserver.exceptionTransform(ex)
                    val response = HttpResponse(
                        code = -1,
                        message = msg
                    )
                    emitter.onNext(response)
                    emitter.onComplete()
                }
            }
        }
    }.subscribeOn(Schedulers.io())
}
