package com.brirolin.module.add.ap

import com.brirolin.feature.binding.search.MatchingRule

/**
 * A device's own access point is named "<prefix>_...".
 */
class DefaultApMatchRule(private val prefix: String) : MatchingRule {
    override fun match(name: String?): Boolean = name?.startsWith("${prefix}_") ?: false
}
