/*
 * One-off UI events the highlight view model sends, such as toasts.
 */
package com.ixdevex.icam.feat.device.homepage.highlight

sealed class HighlightHomepageEffect {

    data class Toast(val msg: String) : HighlightHomepageEffect()

    data class Loading(val isFinish: Boolean) : HighlightHomepageEffect()

}
