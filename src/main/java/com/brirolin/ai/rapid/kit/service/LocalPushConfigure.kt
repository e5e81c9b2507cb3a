/*
 * Local push settings, serialized with keys global_status and tag; fromRemote copies the remote
 * flags and keeps only labels of enabled switchers.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocalPushConfigure(
  @SerialName("global_status") val enable: Boolean? = null,
  val interval: Int? = null,
  val undisturbed: PushUndisturbed? = null,
  @SerialName("tag") val tagWhichNeedToPush: List<String>? = null,
) {
  companion object {
    fun fromRemote(remote: RemotePushConfigure): LocalPushConfigure {
      // A null or false enable and a null label both drop a switcher; a null switcher list leaves
      // tags null.
      val tagWhichNeedToPush = remote.switcher?.filter {
        it.enable == true
      }?.mapNotNull { it.categoryLabel }

      return LocalPushConfigure(
        enable = remote.enable,
        interval = remote.interval,
        undisturbed = remote.undisturbed,
        tagWhichNeedToPush = tagWhichNeedToPush,
      )
    }
  }
}
