package com.brirolin.iot.core.data.statistics

/**
 * Where statistics requests go.
 */
interface Reporter {
    fun enqueue(request: Request)
}
