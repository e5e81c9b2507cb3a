/*
 * Holds one network interface's address, gateway, DNS and MAC settings for serialization.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteIpConfig(
  val intf: String,
  @SerialName("enable_dhcp") val enableDhcp: Int,
  val ip: String,
  val netmask: String,
  val gateway: String,
  val dns1: String,
  val dns2: String,
  val mac: String,
)
