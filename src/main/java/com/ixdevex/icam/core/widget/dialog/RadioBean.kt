/*
 * Holds one title string for a radio entry.
 */
package com.ixdevex.icam.core.widget.dialog

data class RadioBean(
    /*标题*/
    var title: String
)
