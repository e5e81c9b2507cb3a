/*
 * Keeps the latest SD card state for each device uuid in memory, stamped with elapsed realtime so
 * that it expires after two minutes. Writers use put, or putNormalCapacity, which builds a NORMAL
 * state. Readers call get, which removes and hides entries past the limit, and clear drops one
 * uuid at once. The map is concurrent and updates go through compute, so several threads can share
 * it.
 */
package com.ixdevex.icam.core.remote.instruct

import android.os.SystemClock
import com.brirolin.core.universal.instructions.StorageInstruction
import java.util.concurrent.ConcurrentHashMap

/**
 * 按设备 uuid 缓存的 SD 卡状态，超过 [MAX_AGE_MS] 后失效。
 */
internal object SdCardStatePrefetchCache {
    /**
     * Compared against SystemClock.elapsedRealtime, so wall-clock changes don't affect expiry; an
     * entry exactly 120000 ms old is still returned because get uses a strict greater-than.
     */
    private const val MAX_AGE_MS = 120_000L

    data class Entry(
        val state: StorageInstruction.SdCardState,
        val savedAtMs: Long,
    )

    private val entries = ConcurrentHashMap<String, Entry>()

    /**
     * 有效容量 >0 才写 [StorageInstruction.State.NORMAL]。
     */
    @JvmStatic
    fun putNormalCapacity(uuid: String?, totalKb: Int, freeKb: Int) {
        if (uuid.isNullOrEmpty()) return
        /**
         * A non-positive total counts as unknown capacity and nothing is stored; for example
         * totalKb 0 with freeKb 500 leaves any existing entry untouched.
         */
        if (totalKb <= 0) return
        put(
            uuid,
            StorageInstruction.SdCardState(
                StorageInstruction.State.NORMAL,
                freeKb,
                totalKb,
            ),
        )
    }

    @JvmStatic
    fun put(uuid: String?, state: StorageInstruction.SdCardState?) {
        if (uuid.isNullOrEmpty() || state == null) return
        val e = Entry(state, SystemClock.elapsedRealtime())
        // 已有有效容量时，不被无效容量（total<=0）覆盖
        entries.compute(uuid) { _, ex ->
            if (ex != null && ex.state.total > 0 && state.total <= 0) ex else e
        }
    }

    @JvmStatic
    fun get(uuid: String?): StorageInstruction.SdCardState? {
        if (uuid.isNullOrEmpty()) return null
        val e = entries[uuid] ?: return null
        if (SystemClock.elapsedRealtime() - e.savedAtMs > MAX_AGE_MS) {
            // The two-argument remove deletes only if the entry is still this exact one, so a
            // fresh put made since the read survives.
            entries.remove(uuid, e)
            return null
        }
        return e.state
    }

    @JvmStatic
    fun clear(uuid: String?) {
        if (uuid.isNullOrEmpty()) return
        entries.remove(uuid)
    }
}
