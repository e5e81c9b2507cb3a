package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.source.impl.cloud.CloudPlaybackSeekGate.PublishDecision
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A cloud playback seek holds back frames before its target, opens on the first at or after it, and drops stale work. */
class CloudPlaybackSeekGateTest {
    private val gate = CloudPlaybackSeekGate()

    private fun seek(utcMs: Long) =
        gate.begin(CloudPlaybackSeekGateTargetPolicy.targetUtcMs(true, utcMs))

    @Test
    fun seekPublishesFromItsTargetOnward() {
        val first = seek(5_000L)
        assertEquals(PublishDecision.PREROLL, gate.evaluate(4_960L, first).decision)
        val opened = gate.evaluate(5_000L, first)
        assertEquals(PublishDecision.GATE_OPENED, opened.decision)
        assertTrue(opened.publish)
        assertEquals(PublishDecision.PUBLISH, gate.evaluate(5_040L, first).decision)
        assertEquals(PublishDecision.NON_MONOTONIC, gate.evaluate(5_020L, first).decision)

        // A newer seek makes the older one's frames stale; a failed seek blocks until the next one.
        val second = seek(9_000L)
        assertEquals(PublishDecision.STALE_GENERATION, gate.evaluate(9_500L, first).decision)
        assertFalse(gate.fail(first))
        assertTrue(gate.fail(second))
        assertEquals(PublishDecision.FAILED, gate.evaluate(9_500L, second).decision)

        // Outside playback mode no target is set and nothing is held back.
        val live = gate.begin(CloudPlaybackSeekGateTargetPolicy.targetUtcMs(false, 9_000L))
        assertFalse(gate.isBlocking())
        assertEquals(PublishDecision.PUBLISH, gate.evaluate(100L, live).decision)
    }
}
