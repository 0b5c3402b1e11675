/*
 * Checks under Robolectric that foregroundState in ProcessLifecycleObserver goes false, then true,
 * then false as an activity starts and then stops. The startup provider must be set up before the
 * observer is created, so the process lifecycle exists when the observer attaches to it.
 */
package zendesk.messaging.android.internal

import android.app.Activity
import androidx.startup.InitializationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProcessLifecycleObserverTest {

    @Test
    fun foregroundStateFollowsTheProcess() {
        // What the system does at the app's start: the manifest's startup provider initialises the process lifecycle.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "de.valvidex.render.androidx-startup")
        val observer = ProcessLifecycleObserver.createObserver()
        assertFalse(observer.foregroundState.value)

        // setup runs create, start and resume, which brings the process lifecycle to the
        // foreground.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(observer.foregroundState.value)

        activity.pause().stop()
        // The process lifecycle reports a stop only after a delay posted to the main looper. The
        // looper is advanced by one second so that delayed dispatch runs before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(observer.foregroundState.value)
    }
}
