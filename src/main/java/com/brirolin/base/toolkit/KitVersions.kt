/*
 * Reports fixed build identifiers and formats them for display; a build counts as a release only
 * when the branch name starts with "fix-".
 */
package com.brirolin.base.toolkit

object KitVersions {

    fun branchName() = "beta"

    fun commitHash() = "6e8e14e197"

    fun detail(): String {
        return "Hash: ${commitHash()}  |  Branch: ${branchName()}\nv${readableVersion()}"
    }

    fun isReleaseVersion(): Boolean {
        return branchName().startsWith("fix-")
    }

    /**
     * With the branch "beta", this returns the version name followed by " - BETA".
     */
    fun readableVersion(): String {
        val tag = versionName()
        return if (isReleaseVersion()) {
            "v$tag"
        } else {
            "$tag - BETA"
        }
    }

    fun versionName() = "2026.1008.1729.22213"
}
