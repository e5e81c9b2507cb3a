/*
 * User actions on the install guide: pressing next, or swiping to a page index.
 */
package com.ixdevex.icam.feat.device_setting.guide

sealed class InstallGuideViewIntent {

    object NextClick : InstallGuideViewIntent()

    data class ScrollTo(val position: Int) : InstallGuideViewIntent()

}
