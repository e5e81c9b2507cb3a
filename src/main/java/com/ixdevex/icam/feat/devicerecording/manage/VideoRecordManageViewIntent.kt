/*
 * User actions on the record management screen: format storage, or pick a resolution.
 */
package com.ixdevex.icam.feat.devicerecording.manage

sealed class VideoRecordManageViewIntent {
    object DiskFormattingClick : VideoRecordManageViewIntent()
    data class ResolutionOptionsClick(val position: Int) : VideoRecordManageViewIntent()
}
