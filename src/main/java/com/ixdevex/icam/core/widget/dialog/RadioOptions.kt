/*
 * A radio option title with an optional detail text.
 */
package com.ixdevex.icam.core.widget.dialog

data class RadioOptions constructor(
    var title: String,
    // 详情
    var description: String? = null
) {

}
