package com.brirolin.core.backend.service.request

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The block form of a request: Http { post(path) { params(..); receive { request, resp -> }; error { } } }.
 * The response and a stream error are delivered on the main thread.
 */
class HttpScope internal constructor() {
    fun post(path: String, block: HttpCall.() -> Unit) {
        HttpCall(Http.build().path(path)).apply(block).send(HttpMethod.POST)
    }
}

class HttpCall internal constructor(private val builder: HttpRequest.Builder) {
    private var onReceive: ((HttpRequest, HttpResponse) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null

    fun params(vararg pairs: Pair<String, Any?>) {
        builder.params(mapOf(*pairs))
    }

    fun receive(block: (HttpRequest, HttpResponse) -> Unit) {
        onReceive = block
    }

    fun error(block: (Throwable) -> Unit) {
        onError = block
    }

    internal fun send(method: HttpMethod) {
        val httpRequest = builder.build()
        request(httpRequest, method)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onReceive?.invoke(httpRequest, it) }, { onError?.invoke(it) })
    }
}
