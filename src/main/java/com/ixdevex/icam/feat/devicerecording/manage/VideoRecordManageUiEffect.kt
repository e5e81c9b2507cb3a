/*
 * One-off UI events the record management screen emits: a toast message or finishing.
 */
package com.ixdevex.icam.feat.devicerecording.manage

sealed class VideoRecordManageUiEffect {
    data class Toast(val msg: String) : VideoRecordManageUiEffect()
    object Finish : VideoRecordManageUiEffect()
}
