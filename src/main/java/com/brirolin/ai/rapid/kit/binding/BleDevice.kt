package com.brirolin.ai.rapid.kit.binding

/**
 * BLE Device model
 *
 * @property name Device name
 * @property id Device identifier
 */
data class BleDevice(
    val name: String,
    val id: String
) {
    /**
     * Equality based on device ID
     */
    override fun equals(other: Any?): Boolean {
        // Equality and hash use only the id. Two devices with the same id but different names are
        // equal.
        if (this === other) return true
        if (other !is BleDevice) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
