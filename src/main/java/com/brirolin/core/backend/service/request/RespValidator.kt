package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer

/**
 * Delivers each response of a request to the caller's consumer.
 */
internal class RespValidator(private val consumer: Consumer<HttpResponse>) :
    io.reactivex.functions.Consumer<HttpResponse> {
    override fun accept(response: HttpResponse) {
        consumer.accept(response)
    }
}
