// Runs the example host under Robolectric against the stand-in server (README: Commands). It prints
// the IDnowResult the host's listener got, each screen (fragment) the ident screen showed, and what
// each bundled SDK part's entry gave back.
package de.valvidex.server.example

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.imagehelper.ImageHelperPackage
import com.alvoto.usersnap_sdk.UsersnapManager
import com.facebook.react.bridge.ReactApplicationContext
import de.valvidex.ai.websocket.SessionState
import de.valvidex.core.ui.IDnowActivity
import de.valvidex.server.MainLooper
import de.valvidex.server.StandInServer
import io.customer.messagingpush.MessagingPushModule
import io.customer.sdk.CustomerIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import zendesk.android.pageviewevents.internal.PageViewEventsApiFactory
import zendesk.android.pageviewevents.internal.PageViewEventsModule

@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer(SessionState.PROCESSING_DATA, SessionState.FINISHED).use { server ->
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
            host.startIdent(server.environment(), StandInServer.TOKEN)

            // The SDK asks the host activity to open its ident screen.
            val intent = MainLooper.await { shadowOf(host).nextStartedActivity }
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            val ident = Robolectric.buildActivity(IDnowActivity::class.java, intent)
            ident.get().supportFragmentManager.registerFragmentLifecycleCallbacks(
                object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                        println("Screen: " + f.javaClass.simpleName)
                    }
                }, true)
            ident.setup()
            MainLooper.await { host.result }

            // Each bundled part's entry, once.
            println("UsersnapManager.configure: " + UsersnapManager.configure(host, "12345678-1234-1234-1234-123456789012", false))
            println("UsersnapManager.openFeedback: " + UsersnapManager.openFeedback(host, mapOf("ident" to "example"), null, null))
            val customerIO = CustomerIO.initialize(app)
            MessagingPushModule().initialize()
            println("MessagingPushModule.initialize: lifecycle callbacks " + customerIO.diGraph.activityLifecycleCallbacks.callbacks)
            val retrofit = Retrofit.Builder().baseUrl(server.environment().restBaseUrl).build()
            println("PageViewEventsApiFactory.get: " + PageViewEventsApiFactory.create(PageViewEventsModule()) { retrofit }.get().javaClass.interfaces.map { it.simpleName })
            println("ImageHelperPackage.createNativeModules: " +
                ImageHelperPackage().createNativeModules(ReactApplicationContext(app)).map { it.name })
        }
    }
}
