/*
 * Describes a payment order decoded from JSON, with each property bound to a snake_case key
 * through SerializedName.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson therefore leaves status at -1 and the other fields null when their keys are absent.
 */
data class Order(
    /**
     * 订单ID
     */
    @SerializedName("merchant_number")
    var merchantNumber: String? = null,
    /**
     * 支付方式
     */
    @SerializedName("payment_method")
    var paymentMethod: String? = null,
    /**
     * 状态
     */
    @SerializedName("status")
    var status: Int? = -1,
    /**
     * 创建订单时间
     */
    @SerializedName("create_at")
    var createAt: Long? = null,
    /**
     * 设备信息
     */
    @SerializedName("device_id")
    var deviceId: String? = null,
    /**
     * ICCID信息
     */
    @SerializedName("iccid")
    var iccId: String? = null,
    /**
     * 用户ID信息
     */
    @SerializedName("user_id")
    var userId: Int? = null,
    /**
     * 支付金额
     */
    @SerializedName("amount")
    var amount: Double? = null,
    /**
     * 手续费
     */
    @SerializedName("fee_amount")
    var feeAmount: Double? = null,
    /**
     * 货币代码
     */
    @SerializedName("currency_code")
    var currencyCode: String? = null,
)
