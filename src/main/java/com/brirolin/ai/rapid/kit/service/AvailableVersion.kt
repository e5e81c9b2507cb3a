package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 新版本信息
 *
 * @property version    版本号
 * @property desc       版本描述
 */
@Serializable
data class AvailableVersion(
  val version: String? = null,
  @SerialName("content") val desc: String? = null
)
