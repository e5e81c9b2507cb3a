/*
 * Serializable scene record whose fields, including firmware details and the AI tag list, are all
 * nullable and default to null.
 */
package com.tg.data.http.entity

import java.io.Serializable

data class AiSceneInfoBean(
    val uuid: String? = null,
    val firmwareId: String? = null,
    val firmwareVersion: String? = null,
    val scene: String? = null,
    val aiTags: List<String>? = null,
    val status: String? = null,
    val sceneKey: String? = null,
) : Serializable
