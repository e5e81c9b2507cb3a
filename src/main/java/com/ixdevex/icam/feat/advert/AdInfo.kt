/*
 * Serializable data holder for an ad's source, network firm, show, placement and segment
 * identifiers.
 */
package com.ixdevex.icam.feat.advert

import java.io.Serializable

/**
 * Every field has a default except networkFirmName2, which callers must pass explicitly, possibly
 * as null.
 */
data class AdInfo(
    val adSourceId: String = "",
    val networkFirmId: Int = 0,
    val showId: String = "",
    val placementId: String = "",
    val segmentId: Int = 0,
    val networkFirmName: String = "",
    val networkFirmName2: String?,
) :Serializable{}
