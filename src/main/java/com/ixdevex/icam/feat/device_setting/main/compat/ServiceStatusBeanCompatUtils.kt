/*
 * Converts a device's service status entries into compat entries that also carry a ServiceType
 * chosen from the device type and the entry's type string. The public entry point reads the entry
 * list straight from the device and maps each entry in order. The status, type, url and msg fields
 * are copied unchanged, and the derived type is added. An entry whose device and type combination
 * matches no rule gets a null type, and an empty list gives an empty result.
 */
package com.ixdevex.icam.feat.device_setting.main.compat

import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceTypeHelper
import com.tg.data.http.entity.ServiceStatusBean

object ServiceStatusBeanCompatUtils {

    /**
     * The rules are checked top to bottom and the first match wins. For example, a device that
     * passes both the doorbell check and the Wi-Fi check, with type CLOUD_SERVICE_STORAGE, gets
     * VIP and never reaches CLOUD.
     */
    private fun getServiceType(item: DeviceItem, type: String): ServiceType? {
        val cloudVip = (DeviceTypeHelper.isDoorBell(item.device_type)
                || DeviceTypeHelper.isLockBell(item.device_type))
                && "CLOUD_SERVICE_STORAGE" == type
        val feedVip = DeviceTypeHelper.isBirdFeeder(item.device_type) && "CLOUD_SERVICE_AI" == type
        return if (cloudVip || feedVip) {
            ServiceType.VIP
        } else if (DeviceTypeHelper.isLamp(item.device_type) && "CLOUD_SERVICE_AI" == type) {
            ServiceType.LEARN
        }
        else if (DeviceTypeHelper.isCar(item.device_type) && "CLOUD_SERVICE_CAR" == type) {
            ServiceType.CAR
        }
        else if (DeviceTypeHelper.is4GDevice(item.device_type) && "CLOUD_SERVICE_SIM" == type) {
            ServiceType.UNLIMITED_VIEWING
        }
        else if (DeviceTypeHelper.isWifiDevice(item.device_type) || DeviceTypeHelper.isBatteryWifiDevice(item.device_type)) {
            if ("CLOUD_SERVICE_STORAGE" == type) {
                ServiceType.CLOUD
            }
            else if ("CLOUD_SERVICE_AI" == type) {
                ServiceType.AI
            }
            else {
                null
            }
        }
        else {
            null
        }
    }

    private fun mapServerStatusBeanCompatList(
        item: DeviceItem,
        list: List<ServiceStatusBean>
    ): List<ServiceStatusBeanCompat> {
        return list.map {
            ServiceStatusBeanCompat(
                status = it.status,
                type = it.type,
                serverType = getServiceType(item, it.type),
                url = it.url,
                msg = it.msg
            )
        }
    }

    fun getServerStatusBeanCompatList(deviceItem: DeviceItem): List<ServiceStatusBeanCompat> {
        return mapServerStatusBeanCompatList(deviceItem, deviceItem.serviceStatusBeans)
    }
}
