package com.brirolin.core.device.facade.connect

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp

/**
 * LAN search without a known address: the device is recognised by its serial alone.
 */
class LANAutoSearchDeviceConfigure(deviceId: String, consumer: Consumer<Resp<Device>>) :
    LANSpecifyDeviceConfigure(deviceId, null, consumer)
