/*
 * Singleton bridge to a native persistent channel. Callbacks live in Kotlin fields, and native
 * code is only told whether to deliver events. Native code calls onMessageReceived and
 * onStateChanged, which forward to those fields. Integer states are mapped through
 * PersistentChannelState.fromValue.
 */
package com.brirolin.ai.rapid.kit

object PersistentChannel {
    private external fun nativeConnect()

    private external fun nativeDisconnect()

    private external fun nativeCurrentState(): Int

    private external fun nativeSetMessageCallback(enabled: Boolean)

    private external fun nativeSetStateCallback(enabled: Boolean)

    @JvmStatic
    private var messageCallback: ((String, String) -> Unit)? = null

    @JvmStatic
    private var stateCallback: ((PersistentChannelState, String) -> Unit)? = null

    // Invoked from native code.
    @JvmStatic
    private fun onMessageReceived(name: String, detail: String) {
        messageCallback?.invoke(name, detail)
    }

    // Invoked from native code.
    @JvmStatic
    private fun onStateChanged(state: Int, reason: String) {
        // An unrecognised integer from native code reaches the callback as DISCONNECTED.
        stateCallback?.invoke(PersistentChannelState.fromValue(state), reason)
    }

    fun connect() {
        nativeConnect()
    }

    fun disconnect() {
        nativeDisconnect()
    }

    /**
     * Queries native code on every read, so isConnected is never cached.
     */
    val currentState: PersistentChannelState
        get() = PersistentChannelState.fromValue(nativeCurrentState())

    val isConnected: Boolean
        get() = currentState == PersistentChannelState.CONNECTED

    fun setMessageCallback(callback: ((String, String) -> Unit)?) {
        // The field is assigned before native delivery is enabled, so an early native call already
        // finds the callback; passing null turns native delivery off.
        messageCallback = callback
        nativeSetMessageCallback(callback != null)
    }

    fun setStateCallback(callback: ((PersistentChannelState, String) -> Unit)?) {
        stateCallback = callback
        nativeSetStateCallback(callback != null)
    }
}
