/*
 * Immutable message whose only content is an AdType value.
 */
package com.ixdevex.icam.feat.advert

data class AdShowedMsg(val type: AdType)
