package com.brirolin.feature.binding.search

/**
 * A search for devices waiting to be bound; its results go to the listener it was made with.
 */
interface DeviceBindingSearch {
    fun start()

    fun stop()
}
