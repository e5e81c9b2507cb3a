package com.brirolin.module.core.wifi.scan

/**
 * AP 扫描全局配置类
 */
object ApScanConfiguration {

    private const val DEFAULT_AP_PREFIX = "AICAM"

    /**
     * AP 前缀
     */
    private var apPrefix: String = DEFAULT_AP_PREFIX

    /**
     * 获取 AP 头
     */
    fun apNamePrefix() = apPrefix

    /**
     * 获取 AP 头，以下划线结尾
     */
    fun apNamePrefixEndsWithUnderLine() = "${apPrefix}_"

    /**
     * Unlike apPrefix, this prefix cannot be reconfigured.
     */
    const val AP_CAR_PREFIX = "Dashcam"

    /**
     * 获取车机AP头
     */
    fun apCarNamePrefix() = AP_CAR_PREFIX

    /**
     * 获取车机 AP 头，以下划线结尾
     */
    fun apCarNamePrefixEndsWithUnderLine() = "${AP_CAR_PREFIX}_"

    /**
     * AP 扫描配置
     */
    fun configure(prefix: String){
        // Only the apNamePrefix getters read this value; DeviceAccessPointNameStitching.Default
        // keeps its own fixed prefix.
        apPrefix = prefix
    }

}
