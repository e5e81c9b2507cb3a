package com.ixdevex.icam.feat.device.homepage.driving.record

/** The driving-record home page sends its view model no intents of its own. */
sealed interface DrivingRecordHomepageViewIntent
