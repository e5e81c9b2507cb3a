package com.tg.data.media

enum class CloudElementaryVideoCodec(
    val codecName: String,
    val fileExtension: String
) {
    /**
     * fileExtension values carry no leading dot.
     */
    H264(codecName = "H.264", fileExtension = "h264"),
    H265(codecName = "H.265/HEVC", fileExtension = "h265");

    companion object {
        // Maps the numeric media codec id to its elementary stream codec.
        @JvmStatic
        fun fromMediaCodec(code: Int): CloudElementaryVideoCodec? {
            // Only 78 and 80 are recognised; any other id returns null.
            return when (code) {
                78 -> H264
                80 -> H265
                else -> null
            }
        }
    }
}
