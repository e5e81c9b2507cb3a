package com.brirolin.module.message.query

/** Values of DeviceMessageInfo.Content.type. */
object DeviceMessageType {
    /** An event whose resource is an image, so the resource can stand as the cover. */
    const val EVENT_IMAGE = 2
}
