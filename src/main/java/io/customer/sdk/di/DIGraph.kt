/*
 * Builds four services eagerly when constructed. The activity-callback registry and the global
 * data store receive the Application, and the device store and deep-link helper take no arguments.
 */
package io.customer.sdk.di

import android.app.Application
import io.customer.sdk.data.store.GlobalDataStore
import io.customer.sdk.device.DeviceStore
import io.customer.sdk.lifecycle.CustomerIOActivityLifecycleCallbacks
import io.customer.sdk.util.DeepLinkUtil

/**
 * The SDK's services, made once for the application.
 */
class DIGraph(application: Application) {
    val activityLifecycleCallbacks = CustomerIOActivityLifecycleCallbacks(application)
    val deviceStore = DeviceStore()
    val globalDataStore = GlobalDataStore(application)
    val deepLinkUtil = DeepLinkUtil()
}
