package com.brirolin.feature.binding.search

/**
 * Default matching rule to filter AICAM devices
 */
class DefaultIotDeviceMatchingRule : MatchingRule {
    override fun match(name: String?): Boolean {
        // A null name never matches, and the prefix check is case-sensitive.
        return name?.startsWith("AICAM_") ?: false
    }
}
