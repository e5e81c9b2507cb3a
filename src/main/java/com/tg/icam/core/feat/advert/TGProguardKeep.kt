package com.tg.icam.core.feat.advert

/**
 * Marks the advert config models whose field names must survive shrinking (they are read by Gson).
 */
interface TGProguardKeep
