package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.http.ClientObserver

/**
 * Delivers a stream error to the caller's consumer as a failed response (ok -1), so callers only
 * ever see responses.
 */
internal class HashCombiner(private val consumer: Consumer<HttpResponse>) :
    io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) {
        consumer.accept(HttpResponse(null, -1, ClientObserver.exceptionTransform(error)))
    }
}
