package com.ixdevex.icam.data.device_feed.model

/**
 * The extra object of a feeding tag; no field of it is read.
 */
class Extra
