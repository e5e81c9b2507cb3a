package com.brirolin.flutter.snapshot

/**
 * How a device's cameras reach a live snapshot: one camera; two cameras, each on its own transport
 * channel; or up to four cameras sharing one channel.
 */
enum class SnapshotChannelMode {
    SINGLE,
    DEDICATED,
    SHARED,
}
