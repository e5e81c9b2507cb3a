package com.brirolin.core.sim

/**
 * The network operator of a device's SIM card, by the carrier identifier the server gives.
 */
open class Operator(val identifier: String) {
    override fun equals(other: Any?): Boolean = other is Operator && other.identifier == identifier

    override fun hashCode(): Int = identifier.hashCode()

    override fun toString(): String = "Operator($identifier)"
}
