/*
 * Gson-mapped guide and failure texts and image references attached to a binding group, each field
 * nullable and declared with an empty-string default.
 */
package com.brirolin.feature.device.binding.group

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class BindingDeviceSupport(
    @SerializedName("guideTitle") var guideTitle: String? = "",
    @SerializedName("guideDesc") var guideDesc: String? = "",
    @SerializedName("guideImage") var guideImage: String? = "",
    @SerializedName("guideCheckedText") var guideCheckedText: String? = "",
    @SerializedName("failedTitle") var failedTitle: String? = "",
    @SerializedName("failedDesc") var failedDesc: String? = "",
    @SerializedName("failedImage") var failedImage: String? = ""
)
