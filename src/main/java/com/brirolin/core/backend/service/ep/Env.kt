package com.brirolin.core.backend.service.ep

/**
 * Backend environment. The stored name is read back with valueOf, so names must not change.
 */
enum class Env {
    PRODUCT,
    PRE_PRODUCT,
    TEST
}
