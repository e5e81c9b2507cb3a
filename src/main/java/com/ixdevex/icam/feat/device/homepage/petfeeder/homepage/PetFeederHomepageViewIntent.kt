/*
 * Names the homepage's user actions as a sealed set: a message tag tap carrying its position, the
 * feed plan tap, and opening or dismissing the device dialog.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

sealed class PetFeederHomepageViewIntent {
  data class MessageTagItemClick(val position: Int) : PetFeederHomepageViewIntent()

  object FeedPlanClick : PetFeederHomepageViewIntent()

  object DeviceDialogClick : PetFeederHomepageViewIntent()

  object DeviceDialogDismiss : PetFeederHomepageViewIntent()
}
