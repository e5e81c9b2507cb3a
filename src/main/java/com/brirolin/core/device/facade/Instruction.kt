package com.brirolin.core.device.facade

/**
 * One device instruction: its id and body.
 */
class Instruction(val id: Int, val data: ByteArray?) {
    override fun toString(): String = "Instruction(0x${id.toString(16)}, ${data?.size ?: 0} bytes)"
}
