/*
 * Maps true to 1 and false to 0; parsing treats every nonzero int as true.
 */
package com.ixdevex.icam.core.common.util

fun Boolean.toInt(): Int = if (this) 1 else 0

fun Boolean.Companion.parse(value: Int): Boolean = value != 0
