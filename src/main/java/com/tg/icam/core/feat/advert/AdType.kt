/*
 * Maps type strings to AdType, ignoring case, underscores and hyphens.
 */
package com.tg.icam.core.feat.advert

/**
 * 广告类型枚举
 */
enum class AdType(val value: String) {
    SPLASH("splash"),
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    REWARD_VIDEO("rewardVideo"),
    /**
     * Any input that normalizes to empty, such as "_-", resolves here instead of null.
     */
    ERROR(""); // 未知类型
    
    companion object {
        /**
         * 根据字符串值获取对应的AdType
         * @param value 字符串值
         * @return 对应的AdType，如果未找到则返回null
         */
        fun fromValue(value: String): AdType? {
            // 统一处理：转成 lowercase 并移除 `_` 和 `-`
            val normalized = value.lowercase()
                .replace("_", "")
                .replace("-", "")

            // Constants are checked first, so "REWARD_VIDEO" normalizes to "rewardvideo" and
            // matches REWARD_VIDEO; only unmatched strings such as "Rewarded-Video" reach the
            // alias table.
            return values().find { type ->
                type.value.lowercase()
                    .replace("_", "")
                    .replace("-", "") == normalized
            } ?: when(normalized) {
                "reward", "rewardvideo", "rewardedvideo" -> REWARD_VIDEO
                else -> null
            }
        }
    }
}
