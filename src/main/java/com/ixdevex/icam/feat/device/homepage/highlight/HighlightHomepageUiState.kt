/*
 * Immutable screen state for the highlight homepage: display text, a player URL, and loading,
 * dialog and download flags, each defaulting to empty or false.
 */
package com.ixdevex.icam.feat.device.homepage.highlight

data class HighlightHomepageUiState(
    val deviceName : String = "",

    val dateTime : String = "",

    val title : String = "",

    val playerUrl: String = "",
    val isLoading : Boolean = false,
    val deviceInfoDialogShowing : Boolean = false,
    val isDownloading : Boolean = false,
    val showDownload : Boolean = false,
    val isSaved : Boolean = false,
)
