package com.tg.ad.core.common.network.request

/**
 * The HTTP methods an ad request is sent with.
 */
enum class METHOD {
    GET,
    POST,
    PATCH,
    DELETE
}
