/*
 * Carries one channel's definition dialog state, with the selected entry looked up by index.
 */
package com.brirolin.feature.video.call.chat.vm

import com.brirolin.feature.video.call.chat.ui.dialog.Definition

data class DefinitionState(
    val isDialogShowing: Boolean,
    val channel: Int,
    val selectPosition: Int,
    val definitions: List<Definition>,
) {
    /**
     * Throws IndexOutOfBoundsException if selectPosition lies outside definitions, including when
     * the list is empty.
     */
    val selectDefinition: Definition
        get() = definitions[selectPosition]
}
