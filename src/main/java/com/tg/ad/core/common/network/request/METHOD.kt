package com.tg.ad.core.common.network.request

internal enum class METHOD {
    GET,
    POST,
    PATCH,
    DELETE
}
