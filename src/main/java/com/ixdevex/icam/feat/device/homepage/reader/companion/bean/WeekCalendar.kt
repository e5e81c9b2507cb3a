/*
 * One calendar day: a fixed date plus a lock flag that can change and starts unlocked.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion.bean

import java.time.LocalDate

data class WeekCalendar (
   var isLocked: Boolean = false,
   val date: LocalDate
)
