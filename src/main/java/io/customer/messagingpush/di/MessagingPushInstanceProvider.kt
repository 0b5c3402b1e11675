/*
 * Each getter returns one property of the DIGraph passed in. The push module therefore takes its
 * device store, global data store and deep link helper from the graph given on each call.
 */
package io.customer.messagingpush.di

import io.customer.sdk.data.store.GlobalDataStore
import io.customer.sdk.device.DeviceStore
import io.customer.sdk.di.DIGraph
import io.customer.sdk.util.DeepLinkUtil

/**
 * Looks the push module's services up in the SDK's graph.
 */
object MessagingPushInstanceProvider {
    fun getDeviceStore(diGraph: DIGraph): DeviceStore = diGraph.deviceStore

    fun getGlobalDataStore(diGraph: DIGraph): GlobalDataStore = diGraph.globalDataStore

    fun getDeepLinkUtil(diGraph: DIGraph): DeepLinkUtil = diGraph.deepLinkUtil
}
