/*
 * Holds one search hit; the name is empty when only the identity is known.
 */
package com.brirolin.feature.device.binding.search

data class SearchedDevice constructor(val name:String = "", val identity: String)
