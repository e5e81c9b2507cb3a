/*
 * A named week picker entry with a mutable checked flag.
 */
package com.ixdevex.icam.core.widget.picker

import java.util.Objects

data class WeekPickerItem(
    var name: String,
    var isChecked: Boolean = false,
) {

    // Equality and hash depend on the name only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so subclass instances never compare equal to a
        // plain item.
        if (javaClass != other?.javaClass) return false
        other as WeekPickerItem
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hashCode(name)
    }
}
