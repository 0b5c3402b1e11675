/*
 * Keeps the SDK's singleton in the companion's instance field. initialize builds a new DIGraph
 * from the application and stores the new object, replacing any earlier one. instance() throws
 * IllegalStateException until initialize has run. registerDeviceToken only appends to
 * queuedDeviceTokens, so duplicate tokens are kept.
 */
package io.customer.sdk

import android.app.Application
import io.customer.sdk.di.DIGraph

/**
 * The SDK's global instance: set up once by [initialize], then reached through [instance].
 */
class CustomerIO private constructor(val diGraph: DIGraph) : CustomerIOInstance {

    /**
     * Tokens waiting to be sent to the server, oldest first.
     */
    val queuedDeviceTokens = mutableListOf<String>()

    override fun registerDeviceToken(deviceToken: String) {
        queuedDeviceTokens.add(deviceToken)
    }

    companion object {
        private var instance: CustomerIO? = null

        fun initialize(application: Application): CustomerIO =
            CustomerIO(DIGraph(application)).also { instance = it }

        fun instance(): CustomerIO =
            instance ?: throw IllegalStateException("CustomerIO.initialize must be called before instance()")
    }
}
