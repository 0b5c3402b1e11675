/*
 * Checks under Robolectric how MessagingPushModule hooks into a CustomerIO instance. After
 * initialize, every token written to the device store must be forwarded in order. Exactly one
 * lifecycle callback carrying the module's config must also be registered. The second test passes
 * an explicit CustomerIOInstance and expects tokens to reach it instead of the global instance.
 */
package io.customer.messagingpush

import io.customer.messagingpush.lifecycle.LifecycleCallback
import io.customer.sdk.CustomerIO
import io.customer.sdk.CustomerIOInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessagingPushModuleTest {

    @Test
    fun initializeRegistersEachNewTokenAndTheLifecycleCallback() {
        val customerIO = CustomerIO.initialize(RuntimeEnvironment.getApplication())
        val module = MessagingPushModule(MessagingPushConfig.Builder().setAutoTrackPushEvents(false).build())
        module.initialize()

        // Two writes in a row check that each new value is forwarded, not only the first or the
        // last: the queue must read token-1, then token-2.
        customerIO.diGraph.deviceStore.registeredDeviceToken = "token-1"
        customerIO.diGraph.deviceStore.registeredDeviceToken = "token-2"
        assertEquals(listOf("token-1", "token-2"), customerIO.queuedDeviceTokens)
        // single() throws unless exactly one callback was registered.
        val callback = customerIO.diGraph.activityLifecycleCallbacks.callbacks.single() as LifecycleCallback
        assertFalse(callback.config.isAutoTrackPushEvents)
        // Only auto-tracking was switched off in the builder, so deep-link redirection is expected
        // to keep a true value.
        assertTrue(callback.config.isRedirectDeepLinksToOtherApps)
    }

    @Test
    fun anOverrideInstanceWinsOverTheGlobalOne() {
        // The global instance is still created here, because the token is written through its
        // device store.
        val customerIO = CustomerIO.initialize(RuntimeEnvironment.getApplication())
        val tokens = mutableListOf<String>()
        val override = object : CustomerIOInstance {
            override fun registerDeviceToken(deviceToken: String) { tokens.add(deviceToken) }
        }
        MessagingPushModule(MessagingPushConfig.createDefault(), override, null).initialize()

        customerIO.diGraph.deviceStore.registeredDeviceToken = "token"
        assertEquals(listOf("token"), tokens)
        // The global queue must stay empty: the override replaces the global instance rather than
        // being called alongside it.
        assertTrue(customerIO.queuedDeviceTokens.isEmpty())
    }
}
