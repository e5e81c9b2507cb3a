package com.brirolin.feature.device.query

import com.brirolin.feature.data.structure.DeviceBasicResp
import com.brirolin.feature.data.structure.DeviceBatteryResp
import com.brirolin.feature.data.structure.DeviceLocationResp
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.DeviceServiceStatusBean

/**
 * Builds the app's DeviceItem from the basic device record of /v2/device/list.
 */
fun convertBizDevice(resp: DeviceBasicResp): DeviceItem {
    val item = DeviceItem()
    item.id = resp.id ?: 0L
    item.uuid = resp.uuid
    item.name = resp.name
    item.device_type = resp.productType
    item.image_path = resp.cover
    item.p2p_id = resp.p2pId ?: ""
    item.p2p_platform = resp.p2pPlatform
    item.p2p_type = resp.p2pType
    item.password = resp.password
    item.des_key = resp.decryptKey
    item.firmware_id = resp.firmwareId
    item.current_version = resp.versionName
    item.current_version_code = resp.versionCode
    item.timezone = resp.timezone
    item.attrs = resp.attributes
    item.abilities = resp.abilities
    item.ext_attrs = resp.extraAttributes
    item.iccid = resp.iccid
    item.start_time = resp.startTime?.toLongOrNull() ?: 0L
    item.update_status = resp.updateStatus
    item.tg_relay = resp.relay
    item.tgwebrtc2 = resp.tgwebrtc2
    item.connect_way = resp.connectWay
    item.country = resp.country
    item.city = resp.city
    item.countryCode = resp.countryCode
    item.is_online = resp.isOnline?.toIntOrNull() ?: 0
    item.is_open = resp.isOpen ?: 0
    item.is_upgrade = resp.isUpgrade ?: 0
    item.bind_type = resp.bindType?.toIntOrNull() ?: 0
    item.actived = resp.actived?.toIntOrNull() ?: 0
    item.gps_model = resp.gpsModel ?: 0
    item.preconnect = resp.preconnect ?: 0
    item.has_doorlock_pwd = resp.hasLockPassword ?: false
    item.disable_card_video = resp.disableCardVideo ?: false
    item.support_wxvoip = resp.supportWxVoIp ?: false
    item.bind = resp.bind
    item.bind_pre = resp.bindPre
    item.deviceBasicResp = resp
    return item
}

/**
 * Copies a device's service state (cloud storage, AI, SIM, car, notices, entrances) onto it, as the device merges it
 * itself (DeviceItem.applyService, which also sorts its status lines by place: card, list top).
 */
fun applyService(item: DeviceItem, service: DeviceServiceStatusBean) {
    item.deviceServiceResp = service
    item.applyService(service)
}

fun applyLocation(item: DeviceItem, location: DeviceLocationResp) {
    item.lat = location.latitude
    item.lng = location.longitude
}

fun applyBattery(item: DeviceItem, battery: DeviceBatteryResp) {
    item.charging = battery.charging
    item.low_battery = battery.lowBattery
    item.qoe = battery.qoe
}

@JvmName("applyServiceTo")
fun DeviceItem.applyService(service: DeviceServiceStatusBean) = applyService(this, service)

@JvmName("applyBatteryTo")
fun DeviceItem.applyBattery(battery: DeviceBatteryResp) = applyBattery(this, battery)
