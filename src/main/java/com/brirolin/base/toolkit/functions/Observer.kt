package com.brirolin.base.toolkit.functions

/**
 * A callback told that something happened, with no value.
 */
fun interface Observer {
    fun onChanged()
}
