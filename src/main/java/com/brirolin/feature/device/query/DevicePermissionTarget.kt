/*
 * Type and id of a permission target, copied into every result.
 */
package com.brirolin.feature.device.query

data class DevicePermissionTarget(
    val targetType: Int,
    val targetId: Long
) {
}
