package com.brirolin.core.sim

/**
 * The carrier of a SIM card, under the identifier the cloud gives it.
 */
data class Operator(val identifier: String)
