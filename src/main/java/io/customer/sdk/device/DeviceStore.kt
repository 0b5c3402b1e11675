/*
 * Observable token holder: each assignment to registeredDeviceToken, even of the same value or
 * null, calls every listener in subscription order.
 */
package io.customer.sdk.device

/**
 * Holds the device's push token, set by the push service whenever it issues a new one.
 */
class DeviceStore {
    private val listeners = mutableListOf<(String?) -> Unit>()

    var registeredDeviceToken: String? = null
        set(value) {
            field = value
            listeners.forEach { it(value) }
        }

    /**
     * The listener gets the current token at once and every token after it.
     */
    fun subscribeToRegisteredDeviceToken(listener: (String?) -> Unit) {
        listeners.add(listener)
        // A new subscriber first gets the current value, which is null before any token is set.
        listener(registeredDeviceToken)
    }
}
