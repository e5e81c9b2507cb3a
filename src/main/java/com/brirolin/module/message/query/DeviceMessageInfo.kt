package com.brirolin.module.message.query

/**
 * One device message as the paged message query returns it. Every field may be absent; timestamps
 * are UTC seconds.
 */
class DeviceMessageInfo {
    var messageId: String? = null
    var messageType: String? = null
    var eventId: String? = null
    var deviceId: Long? = null
    var messageResourceId: String? = null
    var strampId: Long? = null
    var fromType: Int? = null
    var timestamp: Long? = null
    var displayType: Int? = null
    var displayContent: String? = null
    var audioDisplay: String? = null
    var coverPath: String? = null
    var resourcePath: String? = null
    var messageContent: Content? = null

    /** The typed body of a message; type is one of the DeviceMessageType values. */
    class Content {
        var type: Int? = null
        var timestamp: Long? = null
        var ttl: Long? = null
        var displayType: Int? = null
    }
}
