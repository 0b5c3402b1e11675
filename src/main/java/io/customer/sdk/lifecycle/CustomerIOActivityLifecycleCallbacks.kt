/*
 * Registers each activity lifecycle callback with the Application and also appends it to the
 * public callbacks list, in call order, with duplicates kept.
 */
package io.customer.sdk.lifecycle

import android.app.Application

/**
 * The activity callbacks that the SDK's modules register with the application.
 */
class CustomerIOActivityLifecycleCallbacks(private val application: Application) {
    val callbacks = mutableListOf<Application.ActivityLifecycleCallbacks>()

    fun registerCallback(callback: Application.ActivityLifecycleCallbacks) {
        callbacks.add(callback)
        application.registerActivityLifecycleCallbacks(callback)
    }
}
