/*
 * Serializable count summary holding an optional day string and a nullable list of per-tag count
 * items.
 */
package com.tg.data.http.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AiSceneCountBean(
    val today: String? = null,
    @SerializedName("tag_count_arr")
    val tagCountArr: List<TagCountItem>? = null
) : Serializable {
    data class TagCountItem(
        val tag: String? = null,
        val count: Int = 0,//数量
        val name: String? = null,//标签名称（如人名等）
        val color: String? = null,//颜色
        val ext: String? = null
    ) : Serializable
}
