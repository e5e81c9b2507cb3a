package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备自定义数据分页列表响应
 *
 * 封装设备上传的自定义数据分页查询结果
 *
 * @property list 自定义数据列表
 * @property total 总记录条数
 */
@NotProguard
data class DeviceCustomDataPagination(
    @SerializedName("items") var list: List<DeviceCustomData>? = null,
    @SerializedName("total") var total: Int? = 0
)
