/*
 * Holds a scanned device's name and address; equality and hash use only the address.
 */
package com.brirolin.feature.binding.search

import java.io.Serializable

data class SearchedDevice(val name: String, val address: String) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is SearchedDevice) {
            return false
        }
        return other.address == address
    }

    override fun hashCode(): Int {
        return address.hashCode()
    }
}
