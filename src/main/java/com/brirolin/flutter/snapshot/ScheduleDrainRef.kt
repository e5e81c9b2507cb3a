/*
 * Wraps a capture's scheduleDrain call as a no-argument function.
 */
package com.brirolin.flutter.snapshot

private class ScheduleDrainRef(
    private val receiver: DeviceLiveSnapshotCapture,
) : () -> Unit {
    override fun invoke() {
        receiver.scheduleDrain()
    }
}
