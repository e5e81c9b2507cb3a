package com.tg.icam.core.feat.advert

/**
 * The empty body of an accepted advert report.
 */
class TGAdEmptyBean : TGProguardKeep
