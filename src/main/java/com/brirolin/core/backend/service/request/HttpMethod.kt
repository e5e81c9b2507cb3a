package com.brirolin.core.backend.service.request

enum class HttpMethod {
    GET,
    POST,
    PATCH,
    DELETE
}
