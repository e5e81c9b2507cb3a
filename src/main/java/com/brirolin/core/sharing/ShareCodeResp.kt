/*
 * Holds the code string that handleCodeResponse parses from createCode.
 */
package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

data class ShareCodeResp(
    @SerializedName("code")
    var code: String? = ""
)
