/*
 * Pairs a camera index with a transport channel, which stays null unless the plan assigns one.
 */
package com.brirolin.flutter.snapshot

internal data class SnapshotChannelRoute(
    val cameraIndex: Int,
    val transportChannel: Int? = null,
)
