/*
 * Caches a FeedConfig per uuid in a concurrent map, copying on put and get so callers' changes to
 * maxFeedAmount stay out.
 */
package com.ixdevex.icam.data.device_feed.model

import java.util.concurrent.ConcurrentHashMap

object FeedConfigCache {
    private val configs = ConcurrentHashMap<String, FeedConfig>()
    fun get(uuid: String): FeedConfig? = configs[uuid]?.copy()
    fun put(uuid: String, config: FeedConfig) { configs[uuid] = config.copy() }
    fun remove(uuid: String) { configs.remove(uuid) }
}
