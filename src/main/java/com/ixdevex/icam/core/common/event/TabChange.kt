/*
 * Carries a tab index as an event value that compares equal by index.
 */
package com.ixdevex.icam.core.common.event

data class TabChange(val index: Int)
