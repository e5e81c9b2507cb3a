/*
 * A named radio option with its checked state, which starts unchecked.
 */
package com.ixdevex.icam.core.widget.dialog

data class RadioItem constructor(
    var name: String,
    var isChecked: Boolean = false
)
