/*
 * Push-messaging module that, once initialized, forwards each newly registered device token to the
 * Customer.io instance and installs an activity lifecycle callback built from this module's
 * config. Collaborators come from the optional overrides, or else from the shared CustomerIO
 * instance and its DI graph, resolved on each access.
 */
package io.customer.messagingpush

import io.customer.messagingpush.di.MessagingPushInstanceProvider
import io.customer.messagingpush.lifecycle.LifecycleCallback
import io.customer.sdk.CustomerIO
import io.customer.sdk.CustomerIOInstance
import io.customer.sdk.device.DeviceStore
import io.customer.sdk.di.DIGraph
import io.customer.sdk.module.CustomerIOModule

class MessagingPushModule(
    override val moduleConfig: MessagingPushConfig,
    private val overrideCustomerIO: CustomerIOInstance?,
    private val overrideDiGraph: DIGraph?
) : CustomerIOModule<MessagingPushConfig> {

    @JvmOverloads
    constructor(config: MessagingPushConfig = MessagingPushConfig.createDefault()) : this(config, null, null)

    override val moduleName: String = "MessagingPushFCM"

    /**
     * These getters re-resolve the fallback on every use instead of storing it.
     */
    private val customerIO: CustomerIOInstance get() = overrideCustomerIO ?: CustomerIO.instance()
    private val diGraph: DIGraph get() = overrideDiGraph ?: CustomerIO.instance().diGraph

    /**
     * Created from the DI graph on first use, which is the subscription made in initialize.
     */
    private val deviceStore: DeviceStore by lazy {
        MessagingPushInstanceProvider.getDeviceStore(diGraph)
    }

    override fun initialize() {
        // Subscribe for device token changes and automatically cue the new token to be registered on the server
        subscribeToDeviceToken()
        diGraph.activityLifecycleCallbacks.registerCallback(
            LifecycleCallback(
                moduleConfig,
                MessagingPushInstanceProvider.getGlobalDataStore(diGraph),
                MessagingPushInstanceProvider.getDeepLinkUtil(diGraph)
            )
        )
    }

    /**
     * Listens for push token changes and automatically queue the server updates.
     */
    private fun subscribeToDeviceToken() {
        deviceStore.subscribeToRegisteredDeviceToken { newToken ->
            newToken?.let {
                customerIO.registerDeviceToken(it)
            }
        }
    }

    companion object
}
