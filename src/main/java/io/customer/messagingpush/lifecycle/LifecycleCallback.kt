/*
 * Activity lifecycle observer for the push module. It is built with the push config, the shared
 * global data store and the deep link helper, and exposes them as read-only properties. It
 * implements all seven ActivityLifecycleCallbacks methods, so an instance can be passed to
 * Application.registerActivityLifecycleCallbacks.
 */
package io.customer.messagingpush.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.customer.messagingpush.MessagingPushConfig
import io.customer.sdk.data.store.GlobalDataStore
import io.customer.sdk.util.DeepLinkUtil

/**
 * The push module's view of the activities, registered with the SDK's activity callbacks.
 */
class LifecycleCallback(
    val config: MessagingPushConfig,
    val globalDataStore: GlobalDataStore,
    val deepLinkUtil: DeepLinkUtil
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
