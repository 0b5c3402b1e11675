/*
 * Interface the SDK's singleton implements; its only operation is registering a device token.
 */
package io.customer.sdk

interface CustomerIOInstance {
    /**
     * Queues the device token to be registered for the identified profile.
     */
    fun registerDeviceToken(deviceToken: String)
}
