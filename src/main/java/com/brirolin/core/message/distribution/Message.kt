package com.brirolin.core.message.distribution

/**
 * One message of the persistent connection: its event name and its JSON text.
 */
data class Message(val name: String, val param: String?)
