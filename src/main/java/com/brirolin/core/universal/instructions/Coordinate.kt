/*
 * Immutable x, y, z float triple, each defaulting to zero.
 */
package com.brirolin.core.universal.instructions

data class Coordinate(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f,
)
