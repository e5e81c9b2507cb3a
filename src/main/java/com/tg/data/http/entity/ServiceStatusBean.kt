/*
 * Wraps a service status reply with its type, URL, message and optional config list, and offers
 * checks that compare the status string against fixed values.
 */
package com.tg.data.http.entity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ServiceStatusBean(
    val status: String,
    val type: String,
    val url: String,
    val msg: String,
    val config: List<ServiceStatusData>?
) : Parcelable {
    /**
     * 判断服务状态是否为试用中
     */
    fun isInTrial(): Boolean {
        // Matching is exact and case-sensitive, so a status outside the six checked values makes
        // every check return false.
        return "in-trial" == status
    }

    /**
     * 判断服务状态是否为即将过期
     */
    fun isAboutToExpire(): Boolean {
        return "about-to-expire" == status
    }

    /**
     * 判断服务状态是否为已过期
     */
    fun isExpired(): Boolean {
        return "expired" == status
    }

    /**
     * 判断服务状态是否为免费领取
     */
    fun isFreeReceive(): Boolean {
        return "free-receive" == status
    }

    /**
     * 判断服务状态是否为未激活
     */
    fun isNonactivated(): Boolean {
        return "nonactivated" == status
    }

    /**
     * 判断服务状态是否为正常
     */
    fun isNormal(): Boolean {
        return "normal" == status
    }
}
